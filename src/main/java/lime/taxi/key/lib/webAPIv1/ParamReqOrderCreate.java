/*
 * Order-creation request whose fields are all fixed by the constructor except auth, which starts
 * null and is the only field with a setter.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.Date;

/**
 * A new order: addresses, comment, tariff option, time (null = now), the client's order id,
 * platform and device, pay with bonuses. The credentials are added by the session.
 */
public class ParamReqOrderCreate
{
	/**
	 * Null until setAuth is called; the constructor takes no credentials, so a request sent before
	 * setAuth carries none.
	 */
	private ParamReqAuthRec auth;
	private SerializedAddress from;
	private SerializedAddress to;
	private String comment;
	private int optionid;
	private Date endtime;
	/**
	 * A client-chosen id set at creation, unlike the refId of ParamReqOrderAction, which names an
	 * order that already exists.
	 */
	private String refid;
	private String platform;
	private String deviceModel;
	/**
	 * A boxed Boolean, so null is possible besides true and false.
	 */
	private Boolean withbonus;

	public ParamReqOrderCreate(SerializedAddress from, SerializedAddress to, String comment, int optionid, Date endtime,
			String refid, String platform, String deviceModel, Boolean withbonus)
	{
		this.from = from;
		this.to = to;
		this.comment = comment;
		this.optionid = optionid;
		this.endtime = endtime;
		this.refid = refid;
		this.platform = platform;
		this.deviceModel = deviceModel;
		this.withbonus = withbonus;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public void setAuth(ParamReqAuthRec auth) {
		this.auth = auth;
	}

	public SerializedAddress getFrom() {
		return from;
	}

	public SerializedAddress getTo() {
		return to;
	}

	public String getComment() {
		return comment;
	}

	public int getOptionid() {
		return optionid;
	}

	public Date getEndtime() {
		return endtime;
	}

	public String getRefid() {
		return refid;
	}

	public String getPlatform() {
		return platform;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public Boolean getWithbonus() {
		return withbonus;
	}
}
