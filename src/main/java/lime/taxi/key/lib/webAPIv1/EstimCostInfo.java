/*
 * Mutable bean for one priced tariff option in an estimate, filled through setters. It holds an
 * option id, option and tariff names, a requiredto flag, the price, distance and time, the route
 * as points, and the option's bonus terms.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.List;

/**
 * One tariff option with its estimated price, distance (km), time (min) and route.
 */
public class EstimCostInfo
{
	/**
	 * An int id for the option; ParamReqOrderCreate also carries an int optionid when an order is
	 * placed.
	 */
	private int optionid;
	private String optionname;
	private String tariffname;
	/**
	 * A primitive boolean, so it is false until set.
	 */
	private boolean requiredto;
	private double cost;
	private double distance;
	private double time;
	/**
	 * Route points in list order; null until set, because no list is created here, unlike
	 * EstimCostList.
	 */
	private List<Point> coords;
	private BonusInfo bonusInfo;

	public EstimCostInfo()
	{
	}

	public int getOptionid() {
		return optionid;
	}

	public void setOptionid(int optionid) {
		this.optionid = optionid;
	}

	public String getOptionname() {
		return optionname;
	}

	public void setOptionname(String optionname) {
		this.optionname = optionname;
	}

	public String getTariffname() {
		return tariffname;
	}

	public void setTariffname(String tariffname) {
		this.tariffname = tariffname;
	}

	public boolean getRequiredto() {
		return requiredto;
	}

	public void setRequiredto(boolean requiredto) {
		this.requiredto = requiredto;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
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

	public List<Point> getCoords() {
		return coords;
	}

	public void setCoords(List<Point> coords) {
		this.coords = coords;
	}

	public BonusInfo getBonusInfo() {
		return bonusInfo;
	}

	public void setBonusInfo(BonusInfo bonusInfo) {
		this.bonusInfo = bonusInfo;
	}
}
