package lime.taxi.key.lib.webAPIv1;

/**
 * Answer of "getadb": the encrypted address base (base64 in JSON).
 */
public class ParamRespAddressData
{
	private byte[] data;

	public ParamRespAddressData()
	{
	}

	public ParamRespAddressData(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
