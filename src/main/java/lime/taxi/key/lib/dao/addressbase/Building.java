/*
 * Holds one building row: the constructor fills the five table columns, and ulicaRef stays null
 * until setUlicaRef attaches the resolved street. The coordinates override the BaseAddress
 * getters, and getType answers BUILDING_TYPE so code holding a BaseAddress can tell the kinds
 * apart.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Здание: name - номер дома, idxstreet - улица.
 */
public class Building extends BaseAddress {
	int idxstreet;
	double latitude;
	double longitude;
	Ulica ulicaRef;

	public Building(int idx, String name, int idxstreet, double latitude, double longitude) {
		this.idx = idx;
		this.name = name;
		this.idxstreet = idxstreet;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getIdxstreet() {
		return idxstreet;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public Ulica getUlicaRef() {
		return ulicaRef;
	}

	public void setUlicaRef(Ulica ulicaRef) {
		this.ulicaRef = ulicaRef;
	}

	@Override
	public int getType() {
		return BUILDING_TYPE;
	}
}
