/*
 * Holds seat-class prices grouped by class number, with the JSON keys 1 to 4 mapped to four arrays
 * of ClassPrice. Lookups pick an array by class number, then read either its first entry or the
 * entry matching a seat class name.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

import com.google.gson.annotations.SerializedName;

public class ClassesPrices implements DataModel {

    public static final int FIRST_CLASS_SEAT = 1;
    public static final int SECOND_CLASS_SEAT = 2;
    public static final int THIRD_CLASS_SEAT = 3;
    public static final int FOURTH_CLASS_SEAT = 4;
    @SerializedName("1")
    private ClassPrice firstClass[];
    @SerializedName("2")
    private ClassPrice secondClass[];
    @SerializedName("3")
    private ClassPrice thirdClass[];
    @SerializedName("4")
    private ClassPrice fourthClass[];

    /**
     * A missing key leaves the field null; the getter replaces it with an empty array and keeps
     * it, so the class getters never return null.
     */
    public ClassPrice[] getFirstClass() {
        if (firstClass == null) {
            firstClass = new ClassPrice[0];
        }
        return firstClass;
    }

    public void setFirstClass(ClassPrice firstClass[]) {
        this.firstClass = firstClass;
    }

    public ClassPrice[] getSecondClass() {
        if (secondClass == null) {
            secondClass = new ClassPrice[0];
        }
        return secondClass;
    }

    public void setSecondClass(ClassPrice secondClass[]) {
        this.secondClass = secondClass;
    }

    public ClassPrice[] getThirdClass() {
        if (thirdClass == null) {
            thirdClass = new ClassPrice[0];
        }
        return thirdClass;
    }

    public void setThirdClass(ClassPrice thirdClass[]) {
        this.thirdClass = thirdClass;
    }

    public ClassPrice[] getFourthClass() {
        if (fourthClass == null) {
            fourthClass = new ClassPrice[0];
        }
        return fourthClass;
    }

    public void setFourthClass(ClassPrice fourthClass[]) {
        this.fourthClass = fourthClass;
    }

    /**
     * Numbers 1 to 4 pick their own array; any other number, such as 0 or 7, falls back to the
     * second-class array.
     */
    public ClassPrice[] getClassPriceForSeatClass(int seatClass) {
        //noinspection Duplicates
        return seatClass == FIRST_CLASS_SEAT ? getFirstClass() :
                seatClass == SECOND_CLASS_SEAT ? getSecondClass()
                        : (seatClass == THIRD_CLASS_SEAT ? getThirdClass()
                        : (seatClass == FOURTH_CLASS_SEAT ? getFourthClass() : getSecondClass()));
    }

    /**
     * Keeps scanning after a match, so when several entries share the class name the last one is
     * returned; null when none matches. Each entry's seat class name must be non-null for the
     * comparison.
     */
    public ClassPrice resolveClassPrice(int seatClass, String seatClassType) {
        ClassPrice[] classPriceArray = getClassPriceForSeatClass(seatClass);
        ClassPrice classPriceToReturn = null;
        for (ClassPrice fetchedClassPrice : classPriceArray) {
            if (fetchedClassPrice.getSeatKlass().equals(seatClassType)) {
                classPriceToReturn = fetchedClassPrice;
            }
        }
        return classPriceToReturn;
    }

    public float getPriceForClass(int seatClass) {
        return getPriceForClass(seatClass, "CLP");
    }

    /**
     * Reads only the first entry of the chosen array, so that array must not be empty; USD gives
     * its USD price, and any other code gives its CLP price as a float, so 12000 becomes 12000.0.
     */
    public float getPriceForClass(int seatClass, String currency) {
        float value = getClassPriceForSeatClass(seatClass)[0].getPrice();
        if ("USD".equals(currency)) {
            value = getClassPriceForSeatClass(seatClass)[0].getPriceUsd();
        }
        return value;
    }
}
