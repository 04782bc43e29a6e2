package lime.taxi.key.lib.webAPIv1;

/**
 * A free car near the pickup, shown while a car is searched for.
 */
public class AutoOnMap
{
	private Point coord;

	public AutoOnMap()
	{
	}

	public Point getCoord() {
		return coord;
	}

	public void setCoord(Point coord) {
		this.coord = coord;
	}
}
