/*
 * Mutable bean for one served region, built with the no-argument constructor and filled through
 * setters. It holds an index for the region, a phone number, links and an e-mail address, bonus
 * and referral switches with their texts, a hash string for the region's address base, and a
 * rectangle given by four corner coordinates.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * Region (district) configuration from "getprefs"; the chosen one is stored as "currentConfig".
 * Bounds are the region's north-east and south-west corners in degrees.
 */
public class Config
{
	/**
	 * Number identifying the region: code picks a region by comparing this value, and
	 * ParamReqAuthRec carries an int configIdx alongside the credentials.
	 */
	private int idx;
	private String name;
	private String taxiphone;
	/**
	 * Primitive flags default to false, so bonuses and referral bonuses are off until they are
	 * set.
	 */
	private boolean bonusEnabled;
	private boolean refBonusEnabled;
	private String refBonusInviteInfoBody;
	private String refBonusInviteInfoSubj;
	private String refBonusInviterInfo;
	private String refBonusFriendInfo;
	private String url_abouttaxi;
	private String url_abouttarrifs;
	private String feedback_email;
	/**
	 * Kept as text exactly as set; no format check is made here.
	 */
	private String addressBase_md5hash;
	/**
	 * Each coordinate defaults to 0.0, which gives a zero-sized box at 0,0 until set. A box is
	 * sensible only when latne is greater than latsw. For a box with north-east 55.9, 37.9 and
	 * south-west 55.5, 37.3, the point 55.7, 37.6 lies inside because each coordinate falls
	 * between the matching corner values.
	 */
	private double bound_latne;
	private double bound_lonne;
	private double bound_latsw;
	private double bound_lonsw;

	public Config()
	{
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTaxiphone() {
		return taxiphone;
	}

	public void setTaxiphone(String taxiphone) {
		this.taxiphone = taxiphone;
	}

	public boolean getBonusEnabled() {
		return bonusEnabled;
	}

	public void setBonusEnabled(boolean bonusEnabled) {
		this.bonusEnabled = bonusEnabled;
	}

	public boolean getRefBonusEnabled() {
		return refBonusEnabled;
	}

	public void setRefBonusEnabled(boolean refBonusEnabled) {
		this.refBonusEnabled = refBonusEnabled;
	}

	public String getRefBonusInviteInfoBody() {
		return refBonusInviteInfoBody;
	}

	public void setRefBonusInviteInfoBody(String refBonusInviteInfoBody) {
		this.refBonusInviteInfoBody = refBonusInviteInfoBody;
	}

	public String getRefBonusInviteInfoSubj() {
		return refBonusInviteInfoSubj;
	}

	public void setRefBonusInviteInfoSubj(String refBonusInviteInfoSubj) {
		this.refBonusInviteInfoSubj = refBonusInviteInfoSubj;
	}

	public String getRefBonusInviterInfo() {
		return refBonusInviterInfo;
	}

	public void setRefBonusInviterInfo(String refBonusInviterInfo) {
		this.refBonusInviterInfo = refBonusInviterInfo;
	}

	public String getRefBonusFriendInfo() {
		return refBonusFriendInfo;
	}

	public void setRefBonusFriendInfo(String refBonusFriendInfo) {
		this.refBonusFriendInfo = refBonusFriendInfo;
	}

	public String getUrl_abouttaxi() {
		return url_abouttaxi;
	}

	public void setUrl_abouttaxi(String url_abouttaxi) {
		this.url_abouttaxi = url_abouttaxi;
	}

	public String getUrl_abouttarrifs() {
		return url_abouttarrifs;
	}

	public void setUrl_abouttarrifs(String url_abouttarrifs) {
		this.url_abouttarrifs = url_abouttarrifs;
	}

	public String getFeedback_email() {
		return feedback_email;
	}

	public void setFeedback_email(String feedback_email) {
		this.feedback_email = feedback_email;
	}

	public String getAddressBase_md5hash() {
		return addressBase_md5hash;
	}

	public void setAddressBase_md5hash(String addressBase_md5hash) {
		this.addressBase_md5hash = addressBase_md5hash;
	}

	public double getBound_latne() {
		return bound_latne;
	}

	public void setBound_latne(double bound_latne) {
		this.bound_latne = bound_latne;
	}

	public double getBound_lonne() {
		return bound_lonne;
	}

	public void setBound_lonne(double bound_lonne) {
		this.bound_lonne = bound_lonne;
	}

	public double getBound_latsw() {
		return bound_latsw;
	}

	public void setBound_latsw(double bound_latsw) {
		this.bound_latsw = bound_latsw;
	}

	public double getBound_lonsw() {
		return bound_lonsw;
	}

	public void setBound_lonsw(double bound_lonsw) {
		this.bound_lonsw = bound_lonsw;
	}
}
