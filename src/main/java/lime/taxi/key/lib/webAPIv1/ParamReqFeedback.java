/*
 * Immutable request pairing the client's credentials with a free-text message, both fixed at
 * construction.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * The client's feedback text.
 */
public class ParamReqFeedback
{
	private ParamReqAuthRec auth;
	private String text;

	public ParamReqFeedback(ParamReqAuthRec auth, String text)
	{
		this.auth = auth;
		this.text = text;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public String getText() {
		return text;
	}
}
