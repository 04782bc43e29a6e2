package lime.taxi.key.lib.webAPIv1;

/**
 * Answer of "getprefsadd": extra preferences of the client.
 */
public class ParamRespPrefsAdd
{
	private boolean requiredBonusPay;

	public ParamRespPrefsAdd()
	{
	}

	public boolean getRequiredBonusPay() {
		return requiredBonusPay;
	}

	public void setRequiredBonusPay(boolean requiredBonusPay) {
		this.requiredBonusPay = requiredBonusPay;
	}
}
