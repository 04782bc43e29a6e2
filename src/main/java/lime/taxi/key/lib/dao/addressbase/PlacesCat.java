/*
 * Holds one place category row. AddressPlacesCatDBHelper builds it from the placescat columns idx,
 * name, abbrs and iconfilename, in that order, and getType answers PLACECAT_TYPE.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Категория мест. iconfilename - имя константы PlacesIcons с иконкой категории.
 */
public class PlacesCat extends BaseAddress {
	String abbrs;
	String iconfilename;

	public PlacesCat(int idx, String name, String abbrs, String iconfilename) {
		this.idx = idx;
		this.name = name;
		this.abbrs = abbrs;
		this.iconfilename = iconfilename;
	}

	public String getAbbrs() {
		return abbrs;
	}

	public String getIconfilename() {
		return iconfilename;
	}

	@Override
	public int getType() {
		return PLACECAT_TYPE;
	}
}
