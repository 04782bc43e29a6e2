/*
 * Runs the first run and registration against the dispatch server object: the first-run screen,
 * the region picked on frmDistrict, the phone typed, the PIN from the SMS either typed or
 * delivered as an SMS broadcast, the promo code, and arrival on the order form.
 * chooseRegionAndRequestPin drives every step up to the PIN request, and the registration tests go
 * on from there. Other tests check the start screen for a registered user and for a saved running
 * order, a single region applied without a choice, an unreachable server, a server of another
 * protocol version and a stale order form after a long absence.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.webAPIv1.AutoInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

/**
 * First run and registration, as a new user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends Host
{
	/**
	 * The number the tests register; typed as 9120000009 it shows as +7 912 000-00-09 and is saved
	 * for the user in this form.
	 */
	private static final String PHONE = "89120000009";

	private Session session()
	{
		return Session.getInstance();
	}

	private boolean showsFragment(Class<?> fragment)
	{
		// The instanceof check comes first, so the cast runs only when frmRedirect is on top.
		return activity() instanceof frmRedirect && fragment.isInstance(
				((frmRedirect) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_content));
	}

	private boolean showsRegisterFragment(Class<?> fragment)
	{
		// The same test for the fragments of the registration activity.
		return activity() instanceof frmRegister && fragment.isInstance(
				((frmRegister) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_content));
	}

	/** the region picked on frmDistrict, then the phone typed and sent */
	private void chooseRegionAndRequestPin(final int regionPosition) throws Exception
	{
		launch();
		waitFor("the first-run screen", () -> activity() instanceof frmLogo);
		click(R.id.OkButton);
		// Both regions must be listed before the click, or getChildAt would find no child at
		// regionPosition.
		waitFor("the regions", () -> activity() instanceof frmDistrict
				&& ((RadioGroup) activity().findViewById(R.id.rgDistrict)).getChildCount() == 2);
		((RadioGroup) activity().findViewById(R.id.rgDistrict)).getChildAt(regionPosition).performClick();
		click(R.id.btnOK);
		waitFor("the phone screen", () -> showsRegisterFragment(frmRegisterPhone.class));

		EditText edPhone = (EditText) activity().findViewById(R.id.edPhone);
		edPhone.setText("91200");
		click(R.id.btnOK);
		// A five-digit number is refused by an error set on the field.
		assertNotNull("an incomplete number is refused", edPhone.getError());
		edPhone.setText("9120000009");
		// The field formats the ten typed digits as +7 912 000-00-09.
		assertEquals("+7 912 000-00-09", edPhone.getText().toString());
		click(R.id.btnOK);
		// The PIN request is done once the server holds an SMS for PHONE.
		waitFor("the PIN sent by SMS", () -> server.getLastSms(PHONE) != null);
	}

	private String pin()
	{
		// Greedy .*\s drops everything up to the last whitespace and leaves the last word, e.g.
		// "code 1234" gives "1234".
		return server.getLastSms(PHONE).replaceAll(".*\\s", "");
	}

	private void waitForDialog(final int message) throws Exception
	{
		waitFor("the message " + app.getString(message),
				() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& screenText().contains(app.getString(message)));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** an SMS as the phone delivers it: a GSM SMS-DELIVER PDU in UCS-2 */
	private static byte[] smsPdu(String from, String text) throws Exception
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The byte after the first two is the count of phone digits, not of bytes, so it is
		// from.length() before any padding.
		pdu.write(new byte[] {0, 0x04, (byte) from.length(), (byte) 0x81});
		// Digits go two to a byte with each pair swapped and an odd count padded with F:
		// "79121112233" becomes "79121112233F", and its first pair "79" is written as 0x97.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(new byte[] {0, 0x08, 0x62, 0x21, (byte) 0x81, 0, 0, 0, 0});
		byte[] body = text.getBytes("UTF-16BE");
		// write(int) keeps only the low byte, so the text must stay within 255 UTF-16 bytes for
		// this length to match the body.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	@Test
	public void freshInstallStartsWithTheFirstRunScreen() throws Exception
	{
		launch();
		waitFor("the first-run screen", () -> activity() instanceof frmLogo);
	}

	@Test
	public void registeredUserStartsWithTheOrderForm() throws Exception
	{
		registeredUser("89120000001", 1);
		launch();
		waitFor("the order form", () -> showsFragment(frmMain.class));
	}

	@Test
	public void savedRunningOrderStartsWithTheScreenOfItsState() throws Exception
	{
		registeredUser("89120000001", 1);
		ParamRespOrderInfo order = new ParamRespOrderInfo();
		order.setRefId("saved");
		order.setState(2);
		order.setAutoinfo(new AutoInfo());
		// A saved order in state 2 with car info makes the launch open the car confirmation
		// screen.
		session().getSettings().saveLastOrderData(order);
		launch();
		waitFor("the car confirmation", () -> showsFragment(frmAutoConfirm.class));
	}

	@Test
	public void severalRegionsAreOfferedAndTheCheckedOneApplied() throws Exception
	{
		chooseRegionAndRequestPin(1);
		// Position 1 of the two regions leads to the config with idx 2.
		assertEquals(2, session().getSettings().getCurrentConfig().getIdx());
	}

	@Test
	public void oneRegionIsAppliedDirectly() throws Exception
	{
		// With the region list changed by serveWithout, OK leads straight to frmRegister with
		// config idx 1 and no frmDistrict.
		serveWithout("regions", 1);

		launch();
		// OK is clicked only after FIRSTRUN has read the config list in the background.
		waitFor("the region list read", () -> activity() instanceof frmLogo
				&& session().getAppState().FIRSTRUN.getBackgroundReadedConfigList() != null);
		click(R.id.OkButton);
		waitFor("the registration", () -> activity() instanceof frmRegister);
		assertEquals(1, session().getSettings().getCurrentConfig().getIdx());
	}

	@Test
	public void noAnswerFromTheServerIsReported() throws Exception
	{
		// With the server stopped, OK shows the connection toast and the app ends back on frmLogo.
		server.stop();
		launch();
		waitFor("the first-run screen", () -> activity() instanceof frmLogo);
		click(R.id.OkButton);
		waitFor("the message", () -> "Не удалось подключиться к серверу, попробуйте позже".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the first-run screen again", () -> activity() instanceof frmLogo);
	}

	@Test
	public void pinFromTheSmsRegistersAndPromoCodeIsChecked() throws Exception
	{
		chooseRegionAndRequestPin(0);
		// The SMS is sent once the PIN step is shown, so the app receives it there.
		waitFor("the progress step", () -> screenText().contains("Шаг 2 из 5"));
		// The server's SMS text goes to the app as an ordered SMS_RECEIVED broadcast with one PDU,
		// as a phone delivers it; the app takes the PIN from it with nothing typed.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {smsPdu("79121112233", server.getLastSms(PHONE))}), null);

		waitFor("the promo code screen", () -> showsRegisterFragment(frmRegisterPromoCode.class));
		((EditText) activity().findViewById(R.id.edPromoCode)).setText("NOSUCH");
		// An unknown code brings the promo error and keeps the promo screen; a known one completes
		// registration.
		click(R.id.btnOK);
		waitForDialog(R.string.phone_regerrpromo);
		waitFor("the promo code screen again", () -> showsRegisterFragment(frmRegisterPromoCode.class));
		((EditText) activity().findViewById(R.id.edPromoCode)).setText("OZR001");
		click(R.id.btnOK);

		waitFor("the order form", () -> showsFragment(frmMain.class));
		assertEquals(PHONE, session().getSettings().getUserInfo().getPhone());
		// After registration the current config carries the address base hash of the first listed
		// config, and its engine finds Ленина for "ЛЕН".
		assertEquals(session().getConfigList().get(0).getAddressBase_md5hash(), session().getSettings().getCurrentConfig().getAddressBase_md5hash());
		assertEquals("Ленина", session().getSettings().getAddressEngine().addressSuggest(1, "ЛЕН").get(0).getFirstLine());
	}

	@Test
	public void wrongPinTypedByHandIsRefusedAndTheRightOneRegisters() throws Exception
	{
		long smsTimeout = Settings.TIMEOUT_PINCODE;
		// 500 ms makes the PIN wait end quickly with the registration error, so the PIN must be
		// typed; finally restores the static even if a step fails.
		Settings.TIMEOUT_PINCODE = 500;
		try {
			chooseRegionAndRequestPin(0);
		} finally {
			Settings.TIMEOUT_PINCODE = smsTimeout;
		}
		waitForDialog(R.string.phone_regerr);
		waitFor("the PIN screen", () -> showsRegisterFragment(frmRegisterPinCode.class));
		((EditText) activity().findViewById(R.id.edPinCode)).setText(pin().equals("0000") ? "1111" : "0000");
		click(R.id.btnOK);
		waitForDialog(R.string.phone_regerrpin);
		waitFor("the PIN screen again", () -> showsRegisterFragment(frmRegisterPinCode.class));
		((EditText) activity().findViewById(R.id.edPinCode)).setText(pin());
		click(R.id.btnOK);

		waitFor("the promo code screen", () -> showsRegisterFragment(frmRegisterPromoCode.class));
		click(R.id.btnCancel);
		waitFor("the order form", () -> showsFragment(frmMain.class));
	}

	@Test
	public void serverOfAnotherProtocolVersionAsksToUpdateTheApp() throws Exception
	{
		// A server reporting protocol version v2 brings the update dialog on frmLogo.
		server.setProtocolVersion("v2");
		launch();
		waitFor("the update dialog", () -> activity() instanceof frmLogo && ShadowDialog.getLatestDialog() != null
				&& screenText().contains(app.getString(R.string.app_errorversion_desc)));
	}

	@Test
	public void longAbsenceWhileComposingGivesAFreshOrderForm() throws Exception
	{
		registeredUser("89120000001", 1);
		launch();
		waitFor("the order form", () -> showsFragment(frmMain.class));
		ComposingOrderData before = session().getAppState().COMPOSINGORDER.getComposingOrderData();
		long timeout = Settings.TIMEOUT_NEWAPP;
		// 100 ms against a 200 ms stop makes the restart count as a long absence, so
		// COMPOSINGORDER gets new ComposingOrderData; finally restores the static.
		Settings.TIMEOUT_NEWAPP = 100;
		try {
			top().pause().stop();
			Thread.sleep(200);
			top().restart().resume();
		} finally {
			Settings.TIMEOUT_NEWAPP = timeout;
		}
		waitFor("a fresh order form", () -> showsFragment(frmMain.class));
		assertNotSame(before, session().getAppState().COMPOSINGORDER.getComposingOrderData());
	}
}
