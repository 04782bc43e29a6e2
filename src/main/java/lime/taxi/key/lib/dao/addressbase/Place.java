/*
 * Holds one row of the place table, and the constructor takes its eleven columns in the same order
 * as AddressPlaceDBHelperBase.CREATE_TABLE. publicplacecategoryid, buildingid, ulicaid and cityid
 * are plain keys. cityRef, placesCatRef and buildingRef start null and hold objects only once
 * their setters run. getType answers PLACE_TYPE.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Место (организация, объект). Поля в порядке place.proto; ссылки на город, категорию и здание
 * заполняют помощники чтения базы.
 */
public class Place extends BaseAddress {
	int publicplacecategoryid;
	int buildingid;
	String comment;
	double latitude;
	double longitude;
	int ulicaid;
	int cityid;
	String namesyn;
	int displaypriority;
	/**
	 * No Ulica reference is kept here; the street is known only by ulicaid, or through the
	 * ulicaRef of a Building once buildingRef is set.
	 */
	City cityRef;
	PlacesCat placesCatRef;
	Building buildingRef;

	public Place(int idx, String name, int publicplacecategoryid, int buildingid, String comment,
			double latitude, double longitude, int ulicaid, int cityid, String namesyn, int displaypriority) {
		this.idx = idx;
		this.name = name;
		this.publicplacecategoryid = publicplacecategoryid;
		this.buildingid = buildingid;
		this.comment = comment;
		this.latitude = latitude;
		this.longitude = longitude;
		this.ulicaid = ulicaid;
		this.cityid = cityid;
		this.namesyn = namesyn;
		this.displaypriority = displaypriority;
	}

	public int getPublicplacecategoryid() {
		return publicplacecategoryid;
	}

	public int getBuildingid() {
		return buildingid;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public int getUlicaid() {
		return ulicaid;
	}

	public int getCityid() {
		return cityid;
	}

	public String getNamesyn() {
		return namesyn;
	}

	public int getDisplaypriority() {
		return displaypriority;
	}

	public City getCityRef() {
		return cityRef;
	}

	public void setCityRef(City cityRef) {
		this.cityRef = cityRef;
	}

	public PlacesCat getPlacesCatRef() {
		return placesCatRef;
	}

	public void setPlacesCatRef(PlacesCat placesCatRef) {
		this.placesCatRef = placesCatRef;
	}

	public Building getBuildingRef() {
		return buildingRef;
	}

	public void setBuildingRef(Building buildingRef) {
		this.buildingRef = buildingRef;
	}

	@Override
	public int getType() {
		return PLACE_TYPE;
	}
}
