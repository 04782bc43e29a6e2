/*
 * Immutable credentials record: phone, PIN and region index are set once in the constructor and
 * are embedded as the auth field of the other request beans.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * The client's credentials: phone, PIN and region.
 */
public class ParamReqAuthRec
{
	private String phone;
	private String pincode;
	private int configIdx;

	public ParamReqAuthRec(String phone, String pincode, int configIdx)
	{
		this.phone = phone;
		this.pincode = pincode;
		this.configIdx = configIdx;
	}

	public String getPhone() {
		return phone;
	}

	public String getPincode() {
		return pincode;
	}

	public int getConfigIdx() {
		return configIdx;
	}
}
