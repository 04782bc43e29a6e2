/*
 * Has only a constructor and getters, so a link keeps the values it was built with.
 * addressdetailid names an AddressDetail row and buildingid a Building; the loader writes idx, the
 * two ids and numord, but not name.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Связь уточнения адреса со зданием; numord - порядок в списке уточнений здания.
 */
public class AddressDetailBuilding extends BaseAddress {
	int addressdetailid;
	int buildingid;
	int numord;

	public AddressDetailBuilding(int idx, String name, int addressdetailid, int buildingid, int numord) {
		this.idx = idx;
		this.name = name;
		this.addressdetailid = addressdetailid;
		this.buildingid = buildingid;
		this.numord = numord;
	}

	public int getAddressdetailid() {
		return addressdetailid;
	}

	public int getBuildingid() {
		return buildingid;
	}

	public int getNumord() {
		return numord;
	}
}
