/*
 * Holds one street category row of the ulicacat table; getType answers ULICACAT_TYPE so it can be
 * told apart from other BaseAddress kinds.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Категория улицы; abbrs - сокращение, например "ул.".
 */
public class UlicaCat extends BaseAddress {
	String abbrs;

	public UlicaCat(int idx, String name, String abbrs) {
		this.idx = idx;
		this.name = name;
		this.abbrs = abbrs;
	}

	public String getAbbrs() {
		return abbrs;
	}

	@Override
	public int getType() {
		return ULICACAT_TYPE;
	}
}
