/*
 * Callback through which an SMS receiver hands over the pin code it extracted.
 */
package lime.taxi.key.lib.service;

public interface IPinSmsReceivedCallback {

	public void onSMSWithPincodeReceived(String pincode);
}
