package lime.taxi.key.lib.webAPIv1;

/**
 * The client's rating (stars) of the car of the order, with a comment.
 */
public class ParamReqRateAuto
{
	private ParamReqAuthRec auth;
	private String refId;
	private float rating;
	private String comment;

	public ParamReqRateAuto(ParamReqAuthRec auth, String refId, float rating, String comment)
	{
		this.auth = auth;
		this.refId = refId;
		this.rating = rating;
		this.comment = comment;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public String getRefId() {
		return refId;
	}

	public float getRating() {
		return rating;
	}

	public String getComment() {
		return comment;
	}
}
