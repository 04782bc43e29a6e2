package lime.taxi.key.lib.webAPIv1;

/**
 * An action on the client's order, named by its refId.
 */
public class ParamReqOrderAction
{
	private ParamReqAuthRec auth;
	private String refId;

	public ParamReqOrderAction(ParamReqAuthRec auth, String refId)
	{
		this.auth = auth;
		this.refId = refId;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public String getRefId() {
		return refId;
	}
}
