/*
 * A mutable bean with one getter and setter per field and no checks, so any field stays null until
 * its setter runs. toString joins all four fields into one line, using Date.toString for endtime
 * and Address.toString for the two addresses.
 */
package lime.taxi.key.lib.dao;

import java.util.Date;

import lime.taxi.key.lib.ngui.address.Address;

/**
 * One row of the trip history: the order's refId, its time and its addresses.
 */
public class HistoryTripHeader
{
	private String refId;
	private Date endtime;
	private Address addressFrom;
	private Address addressTo;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public Address getAddressFrom() {
		return addressFrom;
	}

	public void setAddressFrom(Address addressFrom) {
		this.addressFrom = addressFrom;
	}

	public Address getAddressTo() {
		return addressTo;
	}

	public void setAddressTo(Address addressTo) {
		this.addressTo = addressTo;
	}

	@Override
	public String toString() {
		return "HistoryTripHeader [refId=" + refId + ", endtime=" + endtime + ", addressFrom=" + addressFrom
				+ ", addressTo=" + addressTo + "]";
	}
}
