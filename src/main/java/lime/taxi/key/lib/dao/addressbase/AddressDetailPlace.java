/*
 * Built once through the constructor and read through getters only. addressdetailid names an
 * AddressDetail row and placeid a Place; the loader stores idx, both ids and numord, but not name.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Связь уточнения адреса с местом; numord - порядок в списке уточнений места.
 */
public class AddressDetailPlace extends BaseAddress {
	int addressdetailid;
	int placeid;
	int numord;

	public AddressDetailPlace(int idx, String name, int addressdetailid, int placeid, int numord) {
		this.idx = idx;
		this.name = name;
		this.addressdetailid = addressdetailid;
		this.placeid = placeid;
		this.numord = numord;
	}

	public int getAddressdetailid() {
		return addressdetailid;
	}

	public int getPlaceid() {
		return placeid;
	}

	public int getNumord() {
		return numord;
	}
}
