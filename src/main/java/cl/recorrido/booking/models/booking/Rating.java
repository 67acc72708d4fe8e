/*
 * Holds a traveler's scores for bus, staff and punctuality, a stored average, an opinion, and a
 * separate score and opinion for the booking service. calculateAverageScore works out the mean of
 * the three trip scores to one decimal. It does not write that value into averageScore.
 */
package cl.recorrido.booking.models.booking;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Rating {
	private int busScore;
	private int staffScore;
	private int punctualityScore;
	private float averageScore;
	private String opinion;
	private int recorridoScore;
	private String opinionRecorrido;
	
	/**
	 * The parameter order, punctuality then staff then bus, differs from the field order, so
	 * callers must pass arguments in this order.
	 */
	public Rating(int punctualityScore, int staffScore, int busScore, float averageScore, String opinion, int recorridoScore, String opinionRecorrido) {
		super();
		this.punctualityScore = punctualityScore;
		this.staffScore = staffScore;
		this.busScore = busScore;
		this.averageScore = averageScore;
		this.opinion = opinion;
		this.recorridoScore = recorridoScore;
		this.opinionRecorrido = opinionRecorrido;
	}
	
	public float getAverageScore() {
		return averageScore;
	}
	public void setAverageScore(float averageScore) {
		this.averageScore = averageScore;
	}
	public int getPunctualityScore() {
		return punctualityScore;
	}
	public void setPunctualityScore(int punctualityScore) {
		this.punctualityScore = punctualityScore;
	}
	public int getStaffScore() {
		return staffScore;
	}
	public void setStaffScore(int staffScore) {
		this.staffScore = staffScore;
	}
	public int getBusScore() {
		return busScore;
	}
	public void setBusScore(int busScore) {
		this.busScore = busScore;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public int getRecorridoScore() {
		return recorridoScore;
	}
	
	public void setRecorridoScore(int recorridoScore) {
		this.recorridoScore = recorridoScore;
	}

	public String getOpinionRecorrido() {
		return opinionRecorrido;
	}

	public void setOpinionRecorrido(String opinionRecorrido) {
		this.opinionRecorrido = opinionRecorrido;
	}

	public float calculateAverageScore(){
        // Dividing by 3.0 forces floating-point division; integer division would drop the
        // fraction.
        double average = (getBusScore() + getStaffScore()+ getPunctualityScore())/3.0;
        // Rounds half up to one decimal. Scores 4, 4 and 5 give 13/3.0 = 4.333…, which becomes
        // 4.3, and 5, 5 and 4 give 4.666…, which becomes 4.7. Sums divided by three never land
        // exactly on a .x5 tie.
        BigDecimal decimal = new BigDecimal(average).setScale(1, RoundingMode.HALF_UP);
        return decimal.floatValue();
    }
}
