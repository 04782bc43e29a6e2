/*
 * Walks through the items of the side drawer as a registered user and checks where each one leads.
 * The test opens the drawer through the home menu item and lets the slide finish by idling the
 * main looper for a second and drawing the decor view into a bitmap. It then taps an item and
 * slides again. Results are read from the fragment in R.id.fragment_content, from the last intent
 * recorded in external (with a chooser unwrapped to its target), from the requests recorded by
 * server, and from the Session's settings and app state. pastTrip uses the Session and server
 * directly, before launch, to create finished trips for the history screen.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.AddressEngine;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderAction;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;
import lime.taxi.key.lib.webAPIv1.TripInfo;

/**
 * The side drawer's items as a registered user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends Host
{
	/**
	 * JUnit builds a new test instance for each test method, so the Session is taken again for
	 * every test.
	 */
	private final Session session = Session.getInstance();

	private void startRegistered() throws Exception
	{
		registeredUser("89120000001", 1);
		launch();
		waitFor("the order form", () -> shows(frmMain.class));
	}

	private Fragment content()
	{
		return ((frmRedirect) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private boolean shows(Class<?> fragment)
	{
		// Unlike the order-form tests, this check does not require the fragment to be resumed.
		return activity() instanceof frmRedirect && fragment.isInstance(content());
	}

	/** the drawer opened by the home button, as a person opens it, and the item tapped */
	private void drawer(int item)
	{
		// The drawer is opened with the home menu item, and the slide is run to its end before the
		// item is clicked; the slide after the click runs the closing.
		activity().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		slide();
		click(item);
		slide();
	}

	/** the drawer's slide run to its end: Robolectric draws no frames, so one is drawn after the slide's time */
	private void slide()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After an exit there is no activity left to draw.
		if (stack.isEmpty())
			return;
		View decor = activity().getWindow().getDecorView();
		// The decor view must already have a size, because createBitmap throws for a width or
		// height of zero.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		follow();
	}

	private Intent lastExternal()
	{
		// The list must not be empty. For a chooser, its EXTRA_INTENT target is returned, so
		// assertions see the real action and extras.
		Intent i = external.get(external.size() - 1);
		return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
	}

	private String title()
	{
		// Throws if the action bar has no title.
		return ((ActionBarActivity) activity()).getSupportActionBar().getTitle().toString();
	}

	/** a trip of an earlier run as the app left it: created on the server, driven there to its end */
	private String pastTrip(String toType, int toIdx, Date preorder)
	{
		// The trip goes from building 1 to the given address type and index. Its estimate is the
		// first entry of the computed cost list.
		ComposingOrderData od = new ComposingOrderData(false);
		od.setAddressFrom(AddressEngine.getAdrrObj(new SerializedAddress("building", 1, null)));
		od.setAddressTo(AddressEngine.getAdrrObj(new SerializedAddress(toType, toIdx, null)));
		od.setEndTime(preorder);
		od.setEstimCostInfo(session.calcEstimCostList(od).getCostlist().get(0));
		// Creation must succeed with "OK" before the trip is added to the history and the server
		// is told to move it on.
		assertEquals("OK", session.createOrder(od));
		session.addTripHeaderToHistory(od);
		server.assignCar(od.getRefid(), 0);
		server.setState(od.getRefid(), 6, null);
		// The history entry is updated from the server's current order info, so the stored trip
		// holds what the server reports for it.
		session.updateTripDataHistory(session.getRestApi().getCurrentOrderInfo(
				new ParamReqOrderAction(session.getSettings().getAuthRec(), od.getRefid())));
		return od.getRefid();
	}

	@Test
	public void tripHistoryListsPastTripsNewestFirstAndShowsATrip() throws Exception
	{
		registeredUser("89120000001", 1);
		String today = pastTrip("place", 4, null);
		// The second trip is a preorder three days back, so it sorts after the trip made today.
		String earlier = pastTrip("building", 8, new Date(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS));
		launch();
		waitFor("the order form", () -> shows(frmMain.class));
		drawer(R.id.liHistory);
		final ListView list = (ListView) activity().findViewById(R.id.listTrip);
		// Both trips are created before launch, so the list must hold exactly those two.
		waitFor("the trips", () -> list.getAdapter().getCount() == 2);
		assertEquals(today, ((frmTripHistory.TripListAdapter) list.getAdapter()).getItem(0).getRefId());
		assertEquals(earlier, ((frmTripHistory.TripListAdapter) list.getAdapter()).getItem(1).getRefId());
		assertTrue(screenText(), screenText().contains("Вокзал Озёрный"));

		shadowOf(list).performItemClick(0);
		// The wait also requires a dialog that was shown and has since been dismissed, so the
		// trip's data has loaded.
		waitFor("the trip", () -> shows(frmTripHistoryRec.class) && screenText().contains("Ленина")
				&& screenText().contains("Вокзал Озёрный") && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		TripInfo trip = server.getOrder(today).getTripInfo();
		// The server's cost without bonus is cut to an int and shown with the ruble sign.
		assertEquals((int) trip.getCostWithoutBonus() + " Р", ((TextView) activity().findViewById(R.id.tvCostVal)).getText().toString());
		// The track is the map's first overlay and has one point for each of the trip's
		// coordinates.
		PathOverlay track = (PathOverlay) ((LimeMapView) activity().findViewById(R.id.map)).getOverlays().get(0);
		assertEquals(trip.getCoords().size(), track.getNumberOfPoints());
		assertEquals("История", title());
	}

	@Test
	public void inviteFriendsSharesTheRegionTextWithOwnCode() throws Exception
	{
		startRegistered();
		// The invitation screen needs the client's own code, so the test waits for the client info
		// to arrive first.
		waitFor("the client info", () -> session.getSettings().getClientInfo().getRefInviterCode() != null);
		drawer(R.id.liBonusInviteFriends);
		waitFor("the invitation", () -> shows(frmInviteFriends.class));
		assertEquals("OZR001", ((TextView) activity().findViewById(R.id.tvPromoCode)).getText().toString());
		assertTrue(screenText().contains("Друг, указавший Ваш промокод, получит 100 бонусов"));
		String text = "Дарю 100 бонусов на такси в Озёрном! Укажите мой промокод OZR001 при регистрации в приложении.";
		ViewGroup buttons = (ViewGroup) activity().findViewById(R.id.llImages1);
		assertEquals(3, buttons.getChildCount());	// SMS, mail, the chooser: no messenger installed

		buttons.getChildAt(0).performClick();
		follow();
		// The SMS button sends an "sms:" intent with the text in "sms_body". The mail button uses
		// "mailto:" with text and subject. The third button goes through a chooser whose target is
		// ACTION_SEND.
		assertEquals("sms:", lastExternal().getDataString());
		assertEquals(text, lastExternal().getStringExtra("sms_body"));
		buttons.getChildAt(1).performClick();
		follow();
		assertEquals("mailto:", lastExternal().getDataString());
		assertEquals(text, lastExternal().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Бонусы на такси", lastExternal().getStringExtra(Intent.EXTRA_SUBJECT));
		buttons.getChildAt(2).performClick();
		follow();
		assertEquals(Intent.ACTION_SEND, lastExternal().getAction());
		assertEquals(text, lastExternal().getStringExtra(Intent.EXTRA_TEXT));

		// a tablet with no messaging app: the SMS button does nothing
		shadowOf(app).checkActivities(true);
		buttons.getChildAt(0).performClick();
		follow();
		// After the failed SMS intent, the invitation screen is still the one shown.
		assertTrue(shows(frmInviteFriends.class));
	}

	@Test
	public void promoCodeFromTheDrawerIsRegisteredAndTheBonusLineFollows() throws Exception
	{
		startRegistered();
		drawer(R.id.liBonusRegisterPromocode);
		waitFor("the promo code screen", () -> shows(frmRegisterPromoCode.class));
		((EditText) activity().findViewById(R.id.edPromoCode)).setText("ozr001");
		click(R.id.btnOK);
		waitFor("the answer", () -> screenText().contains("Это Ваш собственный промокод"));
		ShadowDialog.getLatestDialog().cancel();
		waitFor("the order form again", () -> shows(frmMain.class));

		drawer(R.id.liBonusRegisterPromocode);
		waitFor("the promo code screen", () -> shows(frmRegisterPromoCode.class));
		((EditText) activity().findViewById(R.id.edPromoCode)).setText("OZR002");
		click(R.id.btnOK);
		waitFor("the answer", () -> "Ваш промо-код зарегистрирован.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the order form again", () -> shows(frmMain.class));
		// The test waits for the new bonus sum before opening the drawer, so the drawer's bonus
		// line is built from 350.
		waitFor("the client info", () -> session.getSettings().getClientInfo().getBonusSum() == 350);
		// The drawer is only opened here, with no item tapped, to read its bonus line.
		activity().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		slide();
		waitFor("the bonus line", () -> screenText().contains("Бонусов 350"));
	}

	@Test
	public void aboutProgramTaxiAndTariffs() throws Exception
	{
		startRegistered();
		drawer(R.id.liAboutProggram);
		waitFor("about the program", () -> shows(frmAboutProgram.class));
		assertEquals(session.getSettings().getAppVersion(), ((TextView) activity().findViewById(R.id.tvVersion)).getText().toString());
		click(R.id.liPhone);
		assertEquals(Intent.ACTION_DIAL, lastExternal().getAction());
		// Each contact row sends its own intent: a dial intent for the phone, the URL for the
		// site, and a SENDTO mailto with an address for the email.
		assertEquals("tel:" + app.getString(R.string.limetaxi_about_phone), lastExternal().getDataString());
		click(R.id.liUrl);
		assertEquals(app.getString(R.string.limetaxi_about_url), lastExternal().getDataString());
		click(R.id.liEmail);
		assertEquals(Intent.ACTION_SENDTO, lastExternal().getAction());
		assertEquals("mailto", lastExternal().getData().getScheme());
		assertTrue(lastExternal().getData().getSchemeSpecificPart().contains("@"));
		activity().onBackPressed();
		waitFor("the order form", () -> shows(frmMain.class));

		Config region = session.getSettings().getCurrentConfig();
		drawer(R.id.liAboutTaxi);
		waitFor("about the taxi", () -> shows(frmBrowser.class));
		assertEquals(app.getString(R.string.menu_abouttaxi), title());
		// The browser fragment's root view is the WebView, and it loads the URL from the region's
		// config.
		assertEquals(region.getUrl_abouttaxi(), shadowOf((WebView) content().getView()).getLastLoadedUrl());
		activity().onBackPressed();
		waitFor("the order form", () -> shows(frmMain.class));
		drawer(R.id.liAboutTarrifs);
		waitFor("about the tariffs", () -> shows(frmBrowser.class));
		assertEquals("О тарифах", title());
		assertEquals(region.getUrl_abouttarrifs(), shadowOf((WebView) content().getView()).getLastLoadedUrl());
		// The tariffs page is served from the app's own server URL.
		assertTrue(region.getUrl_abouttarrifs().startsWith(app.getString(R.string.config_app_serverurl)));
	}

	@Test
	public void feedbackAndClaim() throws Exception
	{
		startRegistered();
		String email = "feedback@ozerny-taxi.example";
		drawer(R.id.liFeedback);
		// button1 is the dialog's positive button. It records one kind of feedback and opens the
		// app's market page; button2 records the other kind and opens mail to the address above.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor("the feedback sent", () -> server.getFeedback().size() == 1);
		assertEquals("Нравится", server.getFeedback().get(0).get("text").asText());
		assertEquals("market://details?id=" + app.getPackageName(), lastExternal().getDataString());

		drawer(R.id.liFeedback);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		waitFor("the feedback sent", () -> server.getFeedback().size() == 2);
		assertEquals("Не нравится", server.getFeedback().get(1).get("text").asText());
		assertEquals(email, lastExternal().getData().getSchemeSpecificPart());

		drawer(R.id.liClaim);
		// The claim item opens mail to the same address, with the claim menu text as its subject.
		assertEquals(email, lastExternal().getData().getSchemeSpecificPart());
		assertEquals(app.getString(R.string.menu_claim), lastExternal().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void prefsPhoneRowRegistersAnew() throws Exception
	{
		startRegistered();
		drawer(R.id.liPreferences);
		waitFor("the preferences", () -> shows(frmPrefs.class) && screenText().contains("89120000001") && screenText().contains("Озёрный"));
		click(R.id.liPrefPhone);
		waitFor("the registration", () -> activity() instanceof frmRegister);
		// The phone row starts registration again without changing the region: its index remains
		// 1.
		assertEquals(session.getAppState().REGISTERING, session.getAppState().getCurrentState());
		assertEquals(1, session.getSettings().getCurrentConfig().getIdx());
	}

	@Test
	public void prefsRegionRowAppliesANewRegion() throws Exception
	{
		startRegistered();
		drawer(R.id.liPreferences);
		waitFor("the preferences", () -> shows(frmPrefs.class));
		click(R.id.liPrefDistrict);
		waitFor("the regions", () -> activity() instanceof frmDistrict
				&& ((RadioGroup) activity().findViewById(R.id.rgDistrict)).getChildCount() == 2);
		((RadioGroup) activity().findViewById(R.id.rgDistrict)).getChildAt(1).performClick();
		click(R.id.btnOK);
		waitFor("the registration", () -> activity() instanceof frmRegister);
		assertEquals(2, session.getSettings().getCurrentConfig().getIdx());
	}

	@Test
	public void newOrderGivesAFreshForm() throws Exception
	{
		startRegistered();
		ComposingOrderData before = session.getAppState().COMPOSINGORDER.getComposingOrderData();
		drawer(R.id.liNewOrder);
		// A new order first asks for confirmation; its positive button replaces the composing
		// order.
		assertTrue(screenText().contains(app.getString(R.string.app_asknewordernotwork_desc)));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor("a fresh order form", () -> shows(frmMain.class)
				&& session.getAppState().COMPOSINGORDER.getComposingOrderData() != before);
	}

	@Test
	public void exitAndBackAtTheBottomEndTheApp() throws Exception
	{
		startRegistered();
		drawer(R.id.liExit);
		assertEquals(session.getAppState().EXIT, session.getAppState().getCurrentState());
		// Exiting leaves no activity on the stack.
		assertTrue(stack.isEmpty());

		launch();
		waitFor("the order form", () -> shows(frmMain.class));
		// Pressing back on the order form exits the same way as the exit item in the drawer.
		activity().onBackPressed();
		follow();
		assertEquals(session.getAppState().EXIT, session.getAppState().getCurrentState());
		assertTrue(stack.isEmpty());
	}
}
