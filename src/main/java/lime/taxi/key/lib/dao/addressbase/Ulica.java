/*
 * Holds one street row: cityRef and ulicaCatRef stay null until their setters run, and getType
 * answers ULICA_TYPE. The constructor takes cityid before displaypriority, which is the reverse of
 * their order in the ulica table, so pass arguments by meaning, not by column position.
 */
package lime.taxi.key.lib.dao.addressbase;

/**
 * Улица. Ссылки на город и категорию заполняют помощники чтения базы.
 */
public class Ulica extends BaseAddress {
	String comment;
	int ulicacategoryid;
	int cityid;
	int displaypriority;
	City cityRef;
	UlicaCat ulicaCatRef;

	public Ulica(int idx, String name, String comment, int ulicacategoryid, int cityid, int displaypriority) {
		this.idx = idx;
		this.name = name;
		this.comment = comment;
		this.ulicacategoryid = ulicacategoryid;
		this.cityid = cityid;
		this.displaypriority = displaypriority;
	}

	public String getComment() {
		return comment;
	}

	public int getUlicacategoryid() {
		return ulicacategoryid;
	}

	public int getCityid() {
		return cityid;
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

	public UlicaCat getUlicaCatRef() {
		return ulicaCatRef;
	}

	public void setUlicaCatRef(UlicaCat ulicaCatRef) {
		this.ulicaCatRef = ulicaCatRef;
	}

	@Override
	public int getType() {
		return ULICA_TYPE;
	}
}
