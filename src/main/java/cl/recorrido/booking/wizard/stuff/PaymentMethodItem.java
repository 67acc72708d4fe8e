package cl.recorrido.booking.wizard.stuff;

/**
 * One payment method offered by the wizard: the id saved as the payment method setting, its
 * logo and its texts.
 */
public class PaymentMethodItem {

    private String id;
    private int imageRes;
    private int titleRes;
    private int sutTitleRes;
    private int infoTextRes;

    public PaymentMethodItem(String id, int imageRes, int titleRes, int sutTitleRes, int infoTextRes) {
        this.id = id;
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.sutTitleRes = sutTitleRes;
        this.infoTextRes = infoTextRes;
    }

    public String getId() {
        return id;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSutTitleRes() {
        return sutTitleRes;
    }

    public int getInfoTextRes() {
        return infoTextRes;
    }
}
