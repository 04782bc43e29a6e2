/*
 * Mutable snapshot of an order as reported back, holding ids, addresses with coordinates, comment
 * and option name, a predvar flag, creation and end times, a numeric state, and nested car, trip
 * and nearby-car details. It can be built empty and filled through setters, or filled in one call
 * through the full constructor, whose fifteen arguments follow field order. toString prints only
 * the id, the state, predvar and the end time.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.Date;
import java.util.List;

/**
 * State of the client's order ("getcurrorderinfo"); stored as "lastSavedOrderData".
 * state: 1 searching, 2 car found, 3 and 8 car coming, 4 car arrived, 5 trip, 6 trip done, 7 cancelled.
 */
public class ParamRespOrderInfo
{
	private String refId;
	private String fromAddressText;
	private Point fromCoord;
	private String toAddressText;
	private Point toCoord;
	private String comment;
	private String optionName;
	private boolean predvar;
	private Date createTime;
	private Date endtime;
	/**
	 * State codes follow the class comment, and 0, the default when unset, is not among them. For
	 * example, 4 means the car has arrived, while 3 and 8 both mean it is on its way, so a check
	 * for a coming car must test both values.
	 */
	private int state;
	/**
	 * autoinfo, tripInfo and autoOnMap stay null until set, and nothing here ties them to the
	 * state, so readers should check for null in any state.
	 */
	private AutoInfo autoinfo;
	private TripInfo tripInfo;
	private List<AutoOnMap> autoOnMap;
	/**
	 * Nothing here requires this to be set only when the state is 7.
	 */
	private String cancel_reason;

	public ParamRespOrderInfo()
	{
	}

	public ParamRespOrderInfo(String refId, String fromAddressText, Point fromCoord, String toAddressText, Point toCoord, String comment, String optionName, boolean predvar, Date createTime, Date endtime, int state, AutoInfo autoinfo, TripInfo tripInfo, List<AutoOnMap> autoOnMap, String cancel_reason)
	{
		this.refId = refId;
		this.fromAddressText = fromAddressText;
		this.fromCoord = fromCoord;
		this.toAddressText = toAddressText;
		this.toCoord = toCoord;
		this.comment = comment;
		this.optionName = optionName;
		this.predvar = predvar;
		this.createTime = createTime;
		this.endtime = endtime;
		this.state = state;
		this.autoinfo = autoinfo;
		this.tripInfo = tripInfo;
		this.autoOnMap = autoOnMap;
		this.cancel_reason = cancel_reason;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getFromAddressText() {
		return fromAddressText;
	}

	public void setFromAddressText(String fromAddressText) {
		this.fromAddressText = fromAddressText;
	}

	public Point getFromCoord() {
		return fromCoord;
	}

	public void setFromCoord(Point fromCoord) {
		this.fromCoord = fromCoord;
	}

	public String getToAddressText() {
		return toAddressText;
	}

	public void setToAddressText(String toAddressText) {
		this.toAddressText = toAddressText;
	}

	public Point getToCoord() {
		return toCoord;
	}

	public void setToCoord(Point toCoord) {
		this.toCoord = toCoord;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public boolean getPredvar() {
		return predvar;
	}

	public void setPredvar(boolean predvar) {
		this.predvar = predvar;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public AutoInfo getAutoinfo() {
		return autoinfo;
	}

	public void setAutoinfo(AutoInfo autoinfo) {
		this.autoinfo = autoinfo;
	}

	public TripInfo getTripInfo() {
		return tripInfo;
	}

	public void setTripInfo(TripInfo tripInfo) {
		this.tripInfo = tripInfo;
	}

	public List<AutoOnMap> getAutoOnMap() {
		return autoOnMap;
	}

	public void setAutoOnMap(List<AutoOnMap> autoOnMap) {
		this.autoOnMap = autoOnMap;
	}

	public String getCancel_reason() {
		return cancel_reason;
	}

	public void setCancel_reason(String cancel_reason) {
		this.cancel_reason = cancel_reason;
	}

	@Override
	public String toString() {
		// Compact form for logs: it omits addresses, coordinates and nested details, and a null
		// endtime prints as null.
		return "ParamRespOrderInfo [refId=" + refId + ", state=" + state + ", predvar=" + predvar + ", endtime=" + endtime + "]";
	}

}
