package lime.taxi.key.lib.webAPIv1;

/**
 * Answer of "getclientinfo": the client's bonus balance and own referral code.
 */
public class ParamRespClientInfo
{
	private double bonusSum;
	private String refInviterCode;

	public ParamRespClientInfo()
	{
	}

	public double getBonusSum() {
		return bonusSum;
	}

	public void setBonusSum(double bonusSum) {
		this.bonusSum = bonusSum;
	}

	public String getRefInviterCode() {
		return refInviterCode;
	}

	public void setRefInviterCode(String refInviterCode) {
		this.refInviterCode = refInviterCode;
	}
}
