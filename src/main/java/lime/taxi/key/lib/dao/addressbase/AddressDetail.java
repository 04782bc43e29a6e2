package lime.taxi.key.lib.dao.addressbase;

/**
 * Уточнение адреса (подъезд, вход), name - его текст.
 */
public class AddressDetail extends BaseAddress {

	public AddressDetail(int idx, String name) {
		this.idx = idx;
		this.name = name;
	}
}
