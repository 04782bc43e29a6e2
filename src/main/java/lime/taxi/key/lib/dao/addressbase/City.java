/*
 * Holds one city row with its coordinates, and getType answers CITY_TYPE. The city loader writes
 * defaultcity as the text "true" or "false" from String.valueOf, not as a number.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Город адресной базы. defaultcity отмечает город, в котором ищут по умолчанию.
 */
public class City extends BaseAddress {
	boolean defaultcity;
	double latitude;
	double longitude;

	public City(int idx, String name, boolean defaultcity, double latitude, double longitude) {
		this.idx = idx;
		this.name = name;
		this.defaultcity = defaultcity;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public boolean getDefaultcity() {
		return defaultcity;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public int getType() {
		return CITY_TYPE;
	}
}
