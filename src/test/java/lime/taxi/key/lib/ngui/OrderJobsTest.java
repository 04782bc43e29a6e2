/*
 * Drives a registered user's order through the app under Robolectric while the dispatch server
 * object moves the order between states, and checks the screen, the notification and the server's
 * record at each step. The helpers build on one another: orderForm launches onto the order form,
 * addresses fills the pickup and, if asked, the destination and waits for the estimate,
 * createOrder confirms and waits for the search screen, and carFound has car 1 assigned and waits
 * for the car confirmation. waitForScreen requires the shown fragment and the AppStateManager's
 * current state together. The order poll period is shortened before each test and put back after
 * it.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.address.AddressEngine;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.service.appstates.AbstractState;
import lime.taxi.key.lib.service.appstates.AppStateManager;
import lime.taxi.key.lib.webAPIv1.Point;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;
import lime.taxi.key.lib.webAPIv1.TripInfo;
import stubs.dispatch.DispatchServer;

/**
 * An order from the form to its end, the stand-in's control calls playing the dispatcher and
 * the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends Host
{
	/**
	 * The Session's poll period as it was before the test, kept so pollAsBefore can restore the
	 * static for the next test.
	 */
	private long pollPeriod;

	@Before
	public void pollOften()
	{
		pollPeriod = Session.ORDER_POLL_PERIOD;
		// 100 ms polling lets each change made on the server reach the app within a short wait.
		Session.ORDER_POLL_PERIOD = 100;
		// the search screen's endless ring animation: frames only as the clock goes on, as on a device
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void pollAsBefore()
	{
		// Session.ORDER_POLL_PERIOD is static and outlives the test, so restoring it keeps later
		// tests on the value they expect.
		Session.ORDER_POLL_PERIOD = pollPeriod;
	}

	private AppStateManager states()
	{
		return Session.getInstance().getAppState();
	}

	private ComposingOrderData composing()
	{
		return states().COMPOSINGORDER.getComposingOrderData();
	}

	private <T> T shown(Class<T> fragment)
	{
		Fragment f = ((frmRedirect) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// Returns null rather than throwing when another fragment is shown, so the waits can poll
		// it as a condition.
		return fragment.isInstance(f) ? fragment.cast(f) : null;
	}

	private void waitForScreen(final Class<?> fragment, final AbstractState state) throws Exception
	{
		// The activity check comes first so the cast in shown cannot fail, and the fragment and
		// the state are checked together so the wait ends only when the screen and the state
		// manager agree.
		waitFor(fragment.getSimpleName(), () -> activity() instanceof frmRedirect && shown(fragment) != null
				&& states().getCurrentState() == state);
		// a frame: the screen laid out, what it posted has run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** the order form of a registered user */
	private void orderForm() throws Exception
	{
		// A registered user saved before launch makes the app open on the order form rather than
		// the first-run screen.
		registeredUser("89120000001", 1);
		launch();
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
	}

	/** the pickup (ул. Ленина, 1) and the destination (the station) as the address screens set them */
	private void addresses(boolean to) throws Exception
	{
		// The pickup is the address base entry of kind "building" and index 1, built through
		// AddressEngine.getAdrrObj the way the address screens build it.
		composing().setAddressFrom(AddressEngine.getAdrrObj(new SerializedAddress("building", 1, null)));
		if (to)
			composing().setAddressTo(AddressEngine.getAdrrObj(new SerializedAddress("place", 4, null)));
		// Waits until the estimate update has finished, so getEstimCostList is filled when a test
		// picks a tariff from it.
		waitFor("the estimate", () -> !composing().isEstimCostListUpdateInProggress());
	}

	/**
	 * Clicks a button of the newest dialog; which is a DialogInterface.BUTTON_* constant, and the
	 * newest dialog must be an AlertDialog or the cast fails.
	 */
	private void dialogButton(int which)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		follow();
	}

	/** "create order", confirmed; the search for a car */
	private String createOrder() throws Exception
	{
		click(R.id.btnCreateOrder);
		// The create button first asks for confirmation; the positive button sends the order.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(frmSearchingForAuto.class, states().SEARCHINGAUTO);
		// The server's last reference id belongs to the order just sent, as
		// orderIsCreatedSearchedForAndCancelled checks against ComposingOrderData.getRefid.
		return server.getLastRefId();
	}

	/** a new order with both addresses; the dispatcher assigns car 1 */
	private String carFound() throws Exception
	{
		orderForm();
		addresses(true);
		String ref = createOrder();
		// Assigning car 1 on the server moves the polled order to the car confirmation screen.
		server.assignCar(ref, 1);
		waitForScreen(frmAutoConfirm.class, states().AUTOCONFIRM);
		return ref;
	}

	private String notification()
	{
		// Needs the order service to be running; after the trip is checked the service is gone and
		// this would fail.
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void orderIsCreatedSearchedForAndCancelled() throws Exception
	{
		orderForm();
		// Each refusal is a toast: first for the missing pickup, then, with only a pickup and the
		// tariff at index 2 chosen, for the missing destination; with index 0 and no destination
		// the confirmation asks to go without one.
		click(R.id.btnCreateOrder);
		assertEquals("Укажите адрес Откуда", ShadowToast.getTextOfLatestToast());
		addresses(false);
		composing().setEstimCostInfo(composing().getEstimCostList().get(2));	// Межгород, as frmOptions sets it
		click(R.id.btnCreateOrder);
		assertEquals("Укажите адрес Куда", ShadowToast.getTextOfLatestToast());
		composing().setEstimCostInfo(composing().getEstimCostList().get(0));
		// The form's data object is kept so the test can check that cancelling replaces it with a
		// new one.
		ComposingOrderData order = composing();
		click(R.id.btnCreateOrder);
		assertTrue(screenText().contains(app.getString(R.string.main_confirmcreate_noto)));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(frmSearchingForAuto.class, states().SEARCHINGAUTO);
		String ref = server.getLastRefId();
		assertEquals(order.getRefid(), ref);
		assertEquals("ул. Ленина, 1", server.getOrder(ref).getFromAddressText());
		// Three free cars are expected on the search map from the server's data.
		waitFor("the free cars on the map", () -> shown(frmSearchingForAuto.class).overlayItemAuto.size() == 3);

		// Back on the search screen asks to cancel; confirming sends doreject and leaves the order
		// in server state 7, the state cancelledOrderShowsTheReason sets for a cancelled order.
		activity().onBackPressed();
		follow();
		assertTrue(screenText().contains(app.getString(R.string.cancel_confirmcancel)));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		assertTrue(server.getActions().contains("doreject " + ref));
		assertEquals(7, server.getOrder(ref).getState());
		// After cancelling, COMPOSINGORDER holds a new ComposingOrderData, not the one that was
		// sent.
		assertNotSame(order, composing());
	}

	@Test
	public void cancelConfirmedAfterTheCarWasFoundCancelsTheOrder() throws Exception
	{
		orderForm();
		addresses(true);
		String ref = createOrder();
		activity().onBackPressed();
		follow();
		// The dialog is taken before the car is found and clicked only after the app has moved to
		// frmAutoConfirm, so a confirmation given on the search screen must still cancel the
		// order.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// the dispatcher finds a car while the user makes up his mind; frames at 60 Hz as he reads it
		server.assignCar(ref, 1);
		waitForScreen(frmAutoConfirm.class, states().AUTOCONFIRM);
		// 40 frames of 16 ms, about 0.64 s, let the new screen draw and run its posted work while
		// the old dialog stays open.
		for (int i = 0; i < 40; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		assertTrue(server.getActions().contains("doreject " + ref));
	}

	@Test
	public void orderRefusedByTheServerShowsItsMessageAndKeepsTheForm() throws Exception
	{
		orderForm();
		addresses(true);
		ComposingOrderData order = composing();
		// meanwhile the taxi has withdrawn the tariff chosen on the form
		serveWithout("options", 0);

		click(R.id.btnCreateOrder);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The expected text is the dialog marker, the connection-error title and the server's
		// message, one per line.
		waitFor("the server's message", () -> screenText().contains("[dialog]\n" + app.getString(R.string.app_connerror_title) + "\nНет такого тарифа"));
		// The negative button closes the error; the same ComposingOrderData and the pickup still
		// shown prove that a refused order keeps the form.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		assertSame(order, composing());
		assertTrue(screenText().contains("Ленина"));
	}

	@Test
	public void eachStateOnTheServerShowsItsScreenAndNotification() throws Exception
	{
		// Walks server states 3, 8, 4, 5 and 6: 3 leads to AUTOARRIVING, 8 changes the displayed
		// state but keeps AUTOARRIVING, 4 leads to AUTOARRIVED on the same frmAutoArrive, 5 to the
		// trip and 6 to the check.
		String ref = carFound();
		assertEquals("Найден автомобиль, требуется подтверждение", notification());
		server.setState(ref, 3, null);
		waitForScreen(frmAutoArrive.class, states().AUTOARRIVING);
		assertEquals(states().AUTOARRIVING.getStateDescription(), notification());
		// The arriving notification is the state's own description and begins with the arrival
		// time text.
		assertTrue(notification().startsWith("К Вам подъедет авто, через "));
		server.setState(ref, 8, null);
		waitFor("state 8", () -> states().getDisplayDataIfCorrectState().getState() == 8);
		assertSame(states().AUTOARRIVING, states().getCurrentState());
		server.setState(ref, 4, null);
		waitForScreen(frmAutoArrive.class, states().AUTOARRIVED);
		assertEquals("Вас ожидает автомобиль белый Лада Гранта А123ВС74", notification());
		server.setState(ref, 5, null);
		waitForScreen(frmProgressTrip.class, states().PROGRESSTRIP);
		assertEquals("Начало поездки, запущен таксометр", notification());
		server.setState(ref, 6, null);
		waitForScreen(frmCheckTrip.class, states().CHECKTRIP);
		// Reaching CHECKTRIP stops the order service, so notification() could no longer be read
		// here.
		assertNull("the order service stops", service);
	}

	@Test
	public void orderTheServerNoLongerKnowsReturnsToTheForm() throws Exception
	{
		orderForm();
		addresses(false);
		createOrder();
		// A new server on the same port, started from the town data alone, no longer knows the
		// polled order, and the app returns to the form without any click.
		server.stop();
		server = new DispatchServer(18080, new File("stubs/dispatch/town.json"));
		server.start();
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
	}

	@Test
	public void foundCarIsShownAndRejected() throws Exception
	{
		String ref = carFound();
		// The photo view is awaited first so the whole screen is filled when its text is read.
		waitFor("the driver's photo", () -> activity().findViewById(R.id.ivOrder).getVisibility() == View.VISIBLE);
		String text = screenText();
		// The plate is shown over lines, series and number on one and the region code on the next;
		// the waiting minutes come from the server's autoinfo.
		for (String s : new String[] {"белый Лада Гранта", "\nА123ВС\n74\n", "Сергей",
				"Подача через " + server.getOrder(ref).getAutoinfo().getWaiting() + " мин."})
			assertTrue(s + " in " + text, text.contains(s));

		click(R.id.btnCancelOrder);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		assertTrue(server.getActions().contains("doreject " + ref));
	}

	@Test
	public void confirmedCarComesAndArrivesAndTheOrderIsCancelled() throws Exception
	{
		final String ref = carFound();
		// Confirming sends doconfirm and moves the app to AUTOARRIVING.
		click(R.id.btnConfirmOrder);
		waitForScreen(frmAutoArrive.class, states().AUTOARRIVING);
		assertTrue(server.getActions().contains("doconfirm " + ref));
		frmAutoArrive screen = shown(frmAutoArrive.class);
		Point from = server.getOrder(ref).getFromCoord();
		// The pickup marker sits at the order's pickup coordinates on the server.
		assertEquals(new GeoPoint(from.getLat(), from.getLon()), screen.overlayItemFrom.getItem(0).getPoint());
		// the car where the last poll put it; a poll may land between the two reads
		waitFor("the car on the map", () -> {
			Point car = states().getDisplayDataIfCorrectState().getAutoinfo().getCoord();
			return new GeoPoint(car.getLat(), car.getLon()).equals(screen.overlayItemAuto.getItem(0).getPoint());
		});
		assertTrue(screenText().contains("Сергей, белый Лада Гранта А123ВС74"));

		// Server state 4 while the arriving screen is open brings an attention dialog, and the app
		// acknowledges it to the server with doconfirmautoarrived.
		server.setState(ref, 4, null);
		waitFor("the arrival alert", () -> screenText().contains("[dialog]\n" + app.getString(R.string.app_attention_title)
				+ "\n" + app.getString(R.string.app_autoonaddress_desc)));
		waitFor("the arrival acknowledged", () -> server.getActions().contains("doconfirmautoarrived " + ref));
		ShadowDialog.getLatestDialog().dismiss();

		// Both call items dial the same number, so exactly two ACTION_DIAL intents for it are
		// expected.
		shadowOf(activity()).clickMenuItem(R.id.menu_callvoditel);
		shadowOf(activity()).clickMenuItem(R.id.menu_calldisp);
		follow();
		assertEquals(2, external.size());
		for (Intent dial : external)
			assertEquals(Intent.ACTION_DIAL + " tel:+73433212121", dial.getAction() + " " + dial.getDataString());

		// Cancelling from the menu after the car has arrived still leaves the order in server
		// state 7.
		shadowOf(activity()).clickMenuItem(R.id.menu_ordercancel);
		follow();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		assertEquals(7, server.getOrder(ref).getState());
	}

	@Test
	public void preOrderShowsItsTime() throws Exception
	{
		orderForm();
		addresses(true);
		// A time two hours ahead makes a pre-order; in state 8 the arriving screen shows that time
		// as HH:mm dd.MM.yyyy and hides the map.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR, 2);
		composing().setEndTime(at.getTime());	// as frmTime sets it
		String ref = createOrder();
		server.assignCar(ref, 1);
		server.setState(ref, 8, null);
		waitForScreen(frmAutoArrive.class, states().AUTOARRIVING);
		assertTrue(screenText().contains("Время Вашего заказа: " + new SimpleDateFormat("HH:mm dd.MM.yyyy").format(at.getTime())));
		assertEquals(View.GONE, activity().findViewById(R.id.llMap).getVisibility());
	}

	@Test
	public void tripInProgressDrawsTheTrackOfTheCar() throws Exception
	{
		String ref = carFound();
		server.setState(ref, 5, null);
		waitForScreen(frmProgressTrip.class, states().PROGRESSTRIP);
		final frmProgressTrip screen = shown(frmProgressTrip.class);
		// At least three points are needed for the comparison of the first and third point below.
		waitFor("the track", () -> screen.pathOverlay.getNumberOfPoints() >= 3);
		List<GeoPoint> track = states().PROGRESSTRIP.getLiveTrack();
		// The drawn path holds exactly the live track the state keeps, and the car marker sits
		// both at the polled coordinates and at the track's last point.
		assertEquals(track.size(), screen.pathOverlay.getNumberOfPoints());
		Point car = states().getDisplayDataIfCorrectState().getAutoinfo().getCoord();
		assertEquals(new GeoPoint(car.getLat(), car.getLon()), screen.overlayItemAuto.getItem(0).getPoint());
		assertEquals(track.get(track.size() - 1), screen.overlayItemAuto.getItem(0).getPoint());
		Point to = server.getOrder(ref).getToCoord();
		GeoPoint dest = new GeoPoint(to.getLat(), to.getLon());
		// The first point is farther from the destination than the third, so the car is moving
		// toward it.
		assertTrue("the car nears the destination", track.get(0).distanceTo(dest) > track.get(2).distanceTo(dest));
	}

	@Test
	public void finishedTripIsRatedAndKeptInTheHistory() throws Exception
	{
		String ref = carFound();
		server.setState(ref, 5, null);
		waitForScreen(frmProgressTrip.class, states().PROGRESSTRIP);
		server.setState(ref, 6, null);
		waitForScreen(frmCheckTrip.class, states().CHECKTRIP);
		TripInfo t = server.getOrder(ref).getTripInfo();
		String text = screenText();
		// Expected texts built from the server's TripInfo: the distance in km, the time in the
		// middle slot of 00:%02d:00, the cost without bonus cut to a whole number, and the bonus
		// figures through Settings.prettyDoubleFmt.
		for (String s : new String[] {t.getDistance() + " км", String.format("00:%02d:00", (int) t.getTime()),
				(int) t.getCostWithoutBonus() + " Р", "Начислено " + Settings.prettyDoubleFmt(t.getBonusAccSum()) + " бонусов",
				"Баланс " + Settings.prettyDoubleFmt(t.getBalanceBonus()) + " бонусов"})
			assertTrue(s + " in " + text, text.contains(s));

		// Rating with no stars is refused by a toast; four stars and a comment are then accepted
		// and sent to the server.
		click(R.id.btnRate);
		assertEquals("Поставьте оценку водителю", ShadowToast.getTextOfLatestToast());
		((RatingBar) activity().findViewById(R.id.rbVoditel)).setRating(4);
		((EditText) activity().findViewById(R.id.edCommentTrip)).setText("Вежливый водитель");
		click(R.id.btnRate);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		// The rating reaches the server apart from the screen change, so it is awaited on its own.
		waitFor("the rating", () -> server.getRatings().size() == 1);
		JsonNode rating = server.getRatings().get(0);
		assertEquals(ref + " 4.0 Вежливый водитель", rating.get("refId").asText() + " " + rating.get("rating").asDouble()
				+ " " + rating.get("comment").asText());
		// The finished order heads the trip history, and its stored cost equals the server's
		// within 0.001.
		assertEquals(ref, Session.getInstance().getTripHistoryList().get(0).getRefId());
		assertEquals(t.getCost(), Session.getInstance().getTripHistoryInfo(ref).getCost(), 0.001);
	}

	@Test
	public void cancelledOrderShowsTheReason() throws Exception
	{
		orderForm();
		addresses(false);
		String ref = createOrder();
		// State 7 with a reason text brings the cancelled-order screen showing that reason.
		server.setState(ref, 7, "Нет свободных машин");
		waitForScreen(frmCanceledOrder.class, states().CANCELEDORDER);
		assertTrue(screenText().contains("Нет свободных машин"));
		click(R.id.btnOk);
		waitForScreen(frmMain.class, states().COMPOSINGORDER);
		// OK gives a new form whose refid differs from the cancelled order's.
		assertNotEquals(ref, composing().getRefid());
	}
}
