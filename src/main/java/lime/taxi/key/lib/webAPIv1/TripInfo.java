/*
 * Mutable receipt of a finished trip, filled through setters: distance, duration, price with and
 * without bonus, bonus amounts spent and earned, the remaining balance, and the travelled track as
 * points.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.List;

/**
 * Receipt of a finished trip: distance in km, time in minutes, costs and bonuses; the track.
 */
public class TripInfo
{
	private double distance;
	private double time;
	/**
	 * No relation between cost, costWithoutBonus and bonusPaySum is enforced here: values of 300
	 * without bonus and 50 paid by bonus need not come with a cost of 250.
	 */
	private double cost;
	private double costWithoutBonus;
	private double bonusPaySum;
	private double bonusAccSum;
	private double balanceBonus;
	/**
	 * Track points in list order; null until set.
	 */
	private List<Point> coords;

	public TripInfo()
	{
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getCostWithoutBonus() {
		return costWithoutBonus;
	}

	public void setCostWithoutBonus(double costWithoutBonus) {
		this.costWithoutBonus = costWithoutBonus;
	}

	public double getBonusPaySum() {
		return bonusPaySum;
	}

	public void setBonusPaySum(double bonusPaySum) {
		this.bonusPaySum = bonusPaySum;
	}

	public double getBonusAccSum() {
		return bonusAccSum;
	}

	public void setBonusAccSum(double bonusAccSum) {
		this.bonusAccSum = bonusAccSum;
	}

	public double getBalanceBonus() {
		return balanceBonus;
	}

	public void setBalanceBonus(double balanceBonus) {
		this.balanceBonus = balanceBonus;
	}

	public List<Point> getCoords() {
		return coords;
	}

	public void setCoords(List<Point> coords) {
		this.coords = coords;
	}
}
