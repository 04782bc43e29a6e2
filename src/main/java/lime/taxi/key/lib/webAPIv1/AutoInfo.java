/*
 * Mutable bean for the car assigned to an order, built with the no-argument constructor and filled
 * through setters, with makeFullName joining colour, model and plate into one display string.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * The car assigned to the order; waiting is the minutes until it arrives.
 */
public class AutoInfo
{
	private String auto_color;
	private String auto_model;
	private String auto_number;
	private String voditelname;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int waiting;
	private Point coord;

	public AutoInfo()
	{
	}

	public String getAuto_color() {
		return auto_color;
	}

	public void setAuto_color(String auto_color) {
		this.auto_color = auto_color;
	}

	public String getAuto_model() {
		return auto_model;
	}

	public void setAuto_model(String auto_model) {
		this.auto_model = auto_model;
	}

	public String getAuto_number() {
		return auto_number;
	}

	public void setAuto_number(String auto_number) {
		this.auto_number = auto_number;
	}

	public String getVoditelname() {
		return voditelname;
	}

	public void setVoditelname(String voditelname) {
		this.voditelname = voditelname;
	}

	public int getWaiting() {
		return waiting;
	}

	public void setWaiting(int waiting) {
		this.waiting = waiting;
	}

	public Point getCoord() {
		return coord;
	}

	public void setCoord(Point coord) {
		this.coord = coord;
	}

	/**
	 * Colour, model and plate, e.g. "белый Лада A123BC77".
	 */
	public String makeFullName() {
		// Plain concatenation with single spaces: a field never set shows as the text null, so a
		// missing colour gives "null Lada A123BC77".
		return auto_color + " " + auto_model + " " + auto_number;
	}

}
