/*
 * Immutable estimate request that combines credentials, pickup and destination address references,
 * an optional time and an optional bonus flag, all fixed by the constructor.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.Date;

/**
 * Asks the price of each tariff option for the addresses and time (null = now).
 */
public class ParamReqEstimCost
{
	private ParamReqAuthRec auth;
	private SerializedAddress from;
	private SerializedAddress to;
	private Date endtime;
	/**
	 * A boxed Boolean, so besides true and false it can be null, which leaves the bonus choice
	 * unstated.
	 */
	private Boolean withbonus;

	public ParamReqEstimCost(ParamReqAuthRec auth, SerializedAddress from, SerializedAddress to, Date endtime, Boolean withbonus)
	{
		this.auth = auth;
		this.from = from;
		this.to = to;
		this.endtime = endtime;
		this.withbonus = withbonus;
	}

	public ParamReqAuthRec getAuth() {
		return auth;
	}

	public SerializedAddress getFrom() {
		return from;
	}

	public SerializedAddress getTo() {
		return to;
	}

	public Date getEndtime() {
		return endtime;
	}

	public Boolean getWithbonus() {
		return withbonus;
	}
}
