package lime.taxi.key.lib.webAPIv1;

/**
 * Registers the client as invited by the owner of the promo code.
 */
public class ParamReqRegisterAsFriend
{
	private ParamReqAuthRec auth;
	private String promoCode;

	public ParamReqRegisterAsFriend(ParamReqAuthRec auth, String promoCode)
	{
		this.auth = auth;
		this.promoCode = promoCode;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public String getPromoCode() {
		return promoCode;
	}
}
