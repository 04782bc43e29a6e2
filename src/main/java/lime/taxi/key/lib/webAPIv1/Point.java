/*
 * Mutable latitude/longitude pair used for car positions, address points, routes and tracks in
 * these beans.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * Geographic point in degrees.
 */
public class Point
{
	private double lat;
	private double lon;

	/**
	 * Both fields stay 0.0, a real spot at the equator and the prime meridian, so an unset point
	 * cannot be told apart from one at 0,0.
	 */
	public Point()
	{
	}

	public Point(double lat, double lon)
	{
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	@Override
	public String toString() {
		return "Point [lat=" + lat + ", lon=" + lon + "]";
	}

}
