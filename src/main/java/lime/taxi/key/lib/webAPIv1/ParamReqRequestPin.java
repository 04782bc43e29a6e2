package lime.taxi.key.lib.webAPIv1;

/**
 * Asks the server to send a PIN by SMS to the phone.
 */
public class ParamReqRequestPin
{
	private String phone;

	public ParamReqRequestPin(String phone)
	{
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}
}
