/*
 * Drives the order form and its address, time and option screens in Robolectric the way a user
 * would, then checks the ComposingOrderData in the Session and the text shown on screen. Each test
 * starts the same way: it registers a user, launches the app and waits for a resumed frmMain with
 * no estimate update still running. It then taps rows, types into the search box, delivers
 * location fixes or drags the map. The helpers read the fragment in R.id.fragment_content of the
 * frmRedirect activity and find visible, non-editable TextViews by their exact text. They then
 * climb to the list row or clickable view that holds that text. The map tests pause the
 * Choreographer and step the main looper in 16 ms frames, so they control when the map's lookup
 * thread starts and when its result runs on the main thread.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.suggest.CitySuggest;
import lime.taxi.key.lib.service.Session;

/**
 * Composing an order on the order form of a registered user, as a new user goes about it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest extends Host
{
	/**
	 * Read through the Session on every call instead of being kept in a field, so each assertion
	 * sees whatever order the app state holds at that moment.
	 */
	private ComposingOrderData order()
	{
		return Session.getInstance().getAppState().COMPOSINGORDER.getComposingOrderData();
	}

	private Fragment fragment()
	{
		// The cast fails if another activity is on top, so callers that may run before frmRedirect
		// appears must go through shows() first.
		return ((frmRedirect) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private boolean shows(Class<?> screen)
	{
		// The instanceof check comes first and short-circuits, so fragment() is never reached for
		// another activity. Requiring isResumed keeps a wait from passing while the new fragment
		// has been added but has not yet reached onResume.
		return activity() instanceof frmRedirect && screen.isInstance(fragment()) && fragment().isResumed();
	}

	private int rows(int list)
	{
		// The id must name a ListView in the current activity, or the cast throws.
		return ((ListView) activity().findViewById(list)).getCount();
	}

	private void startForm(String phone) throws Exception
	{
		registeredUser(phone, 1);
		launch();
		// The wait also needs the cost estimate update to be finished, so later assertions on
		// costs and bonuses do not race with a request still in flight.
		waitFor("the order form", () -> shows(frmMain.class) && !order().isEstimCostListUpdateInProggress());
	}

	private void open(int row, Class<?> screen) throws Exception
	{
		// The wait is labelled with the screen's simple class name, which is what a timeout will
		// show.
		click(row);
		waitFor(screen.getSimpleName(), () -> shows(screen));
	}

	/** the first shown text with this text in the screen's fragment, not a typed one */
	private TextView find(View v, String text)
	{
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree, so hidden
		// copies of the text never match.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// EditTexts are left out so that text typed into a field cannot be mistaken for a shown
		// row with the same text.
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		TextView res = null;
		// Depth-first search in child order that stops at the first match, so the row nearest the
		// top of the hierarchy wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && res == null; i++)
				res = find(((ViewGroup) v).getChildAt(i), text);
		return res;
	}

	private View waitForText(final String text) throws Exception
	{
		// getView() may still be null while the fragment builds its view, so it is checked before
		// the search.
		waitFor(text, () -> fragment().getView() != null && find(fragment().getView(), text) != null);
		// The search runs again after the wait, because the wait's condition returns only a
		// boolean, not the view it found.
		return find(fragment().getView(), text);
	}

	/** a tap on the list row or the control showing the text */
	private void tap(String text) throws Exception
	{
		// The loop has no end condition of its own: the text must sit in a list row or under a
		// view with a click listener. The parent check comes first, so a view that is a direct
		// child of an AdapterView is clicked as a list item at its own position, not through a
		// listener.
		for (View v = waitForText(text); ; v = (View) v.getParent())
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), 0);
				break;
			} else if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		follow();
	}

	/** a long press on the list row showing the text, then the item of its context menu */
	private void menu(String row, int item) throws Exception
	{
		View v = waitForText(row);
		// Climbs to the row itself, the view whose parent is the AdapterView, because the long
		// press must land on the row to open its context menu.
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		v.performLongClick();
		follow();
		// The context menu is shown as an AlertDialog whose list adapter holds MenuItems. Every
		// entry whose id matches is clicked, with no break after the first one.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item)
				items.performItemClick(null, i, i);
		follow();
	}

	private void type(String text)
	{
		((SearchView) activity().findViewById(R.id.edtSearch)).setQuery(text, false);
	}

	/** a fix as the location provider reports it */
	private static Location fix(double lat, double lon)
	{
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		// Accuracy of 10 metres, attached to the GPS provider name.
		loc.setAccuracy(10);
		return loc;
	}

	/** a manual destination: the first letters of the place typed, then the place tapped */
	private void chooseTo(String place) throws Exception
	{
		open(R.id.liTo, frmToPre.class);
		open(R.id.liManual, frmSuggestUlicaOrPlace.class);
		// The first four characters of the place are typed, e.g. "Вокзал Озёрный" gives "Вокз". A
		// place shorter than four characters would make substring throw.
		type(place.substring(0, 4));
		tap(place);
		waitFor("the order form", () -> shows(frmMain.class));
	}

	@Test
	public void formShowsTheOrderAndItsEstimate() throws Exception
	{
		startForm("89120000002");
		// The form before any location fix: the pickup is still being searched and the destination
		// is not set.
		assertTrue(screenText().contains("Не указан\nПоиск ближайшего адреса...\nКуда\nНе указан\nУкажите для расчета стоимости\nКогда\nСейчас\nУслуга\nЭконом\nГородской\nОплата бонусами\nУ Вас 40 бонусов."));
		CheckBox bonus = (CheckBox) activity().findViewById(R.id.cbWithBonus);
		// Before a fix the bonus box refuses with a toast and stays unchecked; the same box is
		// checked again after the fix.
		click(R.id.cbWithBonus);
		assertEquals("Вы не можете оплатить бонусами по этой услуге", ShadowToast.getTextOfLatestToast());
		assertFalse(bonus.isChecked());
		click(R.id.liAddInfoCaption);
		((EditText) activity().findViewById(R.id.edOrderComment)).setText("у шлагбаума");
		assertEquals("у шлагбаума", order().getComment());

		// The fix goes straight to the Session's listener, not through LocationManager.
		Session.getInstance().getLocationListener().onLocationChanged(fix(56.2001, 61.0));
		waitForText("≈60 Р");
		assertEquals("Ленина 1", order().getAddressFrom().getFirstLine());
		assertEquals(ComposingOrderData.AutoDetectingFromAddress.AutoDetectingStates.END_FOUNDADDRESS, order().getAutoDetectingState());
		assertTrue(screenText().contains("У Вас 40 бонусов. Можно оплатить бонусами: 40 Р"));
		// the client must pay with bonuses
		assertTrue(bonus.isChecked() && !bonus.isEnabled() && order().getWithbonus());
	}

	@Test
	public void nearestAddressesAndStreetHouseEntranceTypedByHand() throws Exception
	{
		startForm("89120000001");
		Session.getInstance().getLocationListener().onLocationChanged(fix(56.2001, 61.0));
		// NULL_ADDRESS is compared by identity, so the wait ends as soon as any other Address
		// object is set.
		waitFor("the address found", () -> order().getAddressFrom() != Address.NULL_ADDRESS);
		click(R.id.liFrom);
		waitFor("the nearest addresses", () -> shows(frmFromPre.class) && rows(R.id.nearestAddressList) > 0);
		// The from-address screen opens on the first page of its pager.
		assertEquals(0, ((ViewPager) activity().findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Ленина 1", ((Address) ((ListView) activity().findViewById(R.id.nearestAddressList)).getItemAtPosition(0)).getFirstLine());

		open(R.id.liManual, frmSuggestUlicaOrPlace.class);
		type("мир");
		tap("Мира");
		// The street "Мира" has four houses in the test data. The later test that types "1"
		// narrows this to two.
		waitFor("the houses", () -> shows(frmSuggestBuilding.class) && rows(R.id.address_list) == 4);
		tap("Мира, 10");
		waitFor("the entrances", () -> shows(frmAddressDetail.class));
		tap("2-й подъезд");
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Мира 10, 2-й подъезд", order().getAddressFrom().getFirstLine());
		assertTrue(screenText().contains("Откуда\nМира 10, 2-й подъезд\nОзёрный"));
	}

	@Test
	public void phoneTurnedAsAHouseIsTypedSearchesOnTheNewScreen() throws Exception
	{
		startForm("89120000001");
		open(R.id.liTo, frmToPre.class);
		open(R.id.liManual, frmSuggestUlicaOrPlace.class);
		type("мир");
		tap("Мира");
		// After tapping the street, the same search screen has been replaced by the house list.
		assertTrue(shows(frmSuggestBuilding.class));
		type("1");
		// Recreating the activity after typing "1" rebuilds the fragment, which must keep the
		// typed query.
		top().recreate();
		// the new screen searches what was typed: houses 1 and 10
		waitFor("the houses", () -> shows(frmSuggestBuilding.class) && rows(R.id.address_list) == 2);
	}

	@Test
	public void cityOpensItsListAndTheCommentScreenCompletesTheAddress() throws Exception
	{
		startForm("89120000001");
		open(R.id.liFrom, frmFromPre.class);
		open(R.id.liManual, frmSuggestUlicaOrPlace.class);
		type("озё");
		// the default city's own row, then the city found
		waitFor("the city found", () -> rows(R.id.address_list) > 1);
		ListView found = (ListView) activity().findViewById(R.id.address_list);
		// Row 0 is the default city's own row, so the typed "озё" finds the city at position 1. It
		// is clicked with a null view, which the list accepts.
		assertTrue(found.getItemAtPosition(1) instanceof CitySuggest);
		found.performItemClick(null, 1, 1);
		follow();
		waitFor("the city's list", () -> shows(frmSuggestUlicaOrPlace.class) && "Озёрный".equals(((frmSuggestUlicaOrPlace) fragment()).getTitle()));
		tap("Без указания точного адреса");
		waitFor("the comment screen", () -> shows(frmAddressComment.class));
		// Pressing OK with an empty comment only shows a toast and keeps the comment screen.
		click(R.id.btnOK);
		assertEquals("Укажите, пожалуйста, куда подъехать", ShadowToast.getTextOfLatestToast());
		((EditText) activity().findViewById(R.id.edComment)).setText("у почты");
		click(R.id.btnOK);
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Озёрный, у почты", order().getAddressFrom().getFirstLine());
	}

	@Test
	public void mapOpensAtTheLocationAndItsAddressGoesToTheOrder() throws Exception
	{
		startForm("89120000001");
		open(R.id.liFrom, frmFromPre.class);
		// a fix the phone got while the app was not listening
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The last known location is set after the form has started, so the map can only open
		// there by asking LocationManager, not the Session's listener.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(56.1994, 61.003));
		open(R.id.liMap, frmMap.class);
		waitForText("Организации: Уют");
		assertTrue(screenText().contains("Мира 3\nОрганизации: Уют"));
		click(R.id.btnOK);
		waitFor("the entrances", () -> shows(frmAddressDetail.class));
		tap("Со двора");
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Мира 3, Со двора", order().getAddressFrom().getFirstLine());
	}

	/** a finger drags the point to the map's centre */
	private void drag(GeoPoint to)
	{
		MapView map = (MapView) activity().findViewById(R.id.map);
		// c is the map centre and p the target, both in screen pixels. The finger moves by c − p,
		// the opposite of the target's offset. For example, a target 30 px right and 40 px below
		// the centre gives a move of (−30, −40), which brings the target to the centre.
		Point c = map.getProjection().toPixels(map.getMapCenter(), null);
		Point p = map.getProjection().toPixels(to, null);
		long t = SystemClock.uptimeMillis();
		// Integer division before the conversion to float, so an odd width such as 481 puts x at
		// 240.
		float x = map.getWidth() / 2, y = map.getHeight() / 2;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each covering i/10 of the way. The finger lifts at t + 220 at the
		// full offset.
		for (int i = 1; i <= 10; i++)
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (c.x - p.x) * i / 10f, y + (c.y - p.y) * i / 10f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + c.x - p.x, y + c.y - p.y, 0));
	}

	/** the map of the destination, opened from the order form; nothing is found at its first centre */
	private frmMap destinationMap() throws Exception
	{
		startForm("89120000001");
		open(R.id.liTo, frmToPre.class);
		open(R.id.liMap, frmMap.class);
		// Waiting for the "not found" text ensures the first lookup has finished before the test
		// moves the map.
		waitForText("Не удалось определить адрес");
		return (frmMap) fragment();
	}

	/** the clock goes on by frames at 60 Hz */
	private void frames(int ms)
	{
		// Steps of 16 ms while t < ms: 96 gives 6 steps and 500 gives 32 steps, that is 512 ms.
		for (int t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/**
	 * the map settles 100 ms after the drag, its lookup starts and ends; the result waits for the
	 * main thread. Frames from now on only as the clock goes on, as on a device.
	 */
	private void settled(frmMap screen) throws Exception
	{
		// The pause is not undone here, so every later frame in the test needs the clock to be
		// advanced.
		ShadowChoreographer.setPaused(true);
		// 96 ms plus at most 16 single-millisecond steps reaches 112 ms, which covers the 100 ms
		// settle.
		frames(96);
		// by the millisecond, so that no frame drawn after the lookup's start runs its result
		for (int i = 0; i < 16 && screen.searchThread == null; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// If no thread appears within those 16 ms, nothing is joined. The join only waits for the
		// lookup thread; its result is left for the main looper.
		Thread lookup = screen.searchThread;
		if (lookup != null)
			lookup.join();
	}

	@Test
	public void movedMapFindsTheAddressClosestToItsCentre() throws Exception
	{
		frmMap screen = destinationMap();
		// OK before any address is chosen only shows a toast.
		click(R.id.btnOK);
		assertEquals("Адрес не выбран!", ShadowToast.getTextOfLatestToast());

		// a finger drags the house at 56.1994, 61.003 to the centre; the address is found while
		// the address panel still fades out
		drag(new GeoPoint(56.1994, 61.003));
		settled(screen);
		// 32 frames of 16 ms run the queued result and the fade of the address panel.
		frames(500);
		assertTrue(screenText().contains("Мира 3\nОрганизации: Уют"));
		click(R.id.btnOK);
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Мира 3", order().getAddressTo().getFirstLine());
	}

	@Test
	public void fingerOnTheMapDropsTheFoundAddressNotYetShown() throws Exception
	{
		frmMap screen = destinationMap();
		// No frame runs between settled and the second drag, so the first lookup's result is still
		// queued when the finger touches the map.
		drag(new GeoPoint(56.1994, 61.003));
		settled(screen);
		// before "Мира 3" is shown the finger moves the map on to the house of Пятёрочка
		drag(new GeoPoint(56.2, 61.0012));
		waitForText("Организации: Пятёрочка");
		assertTrue(screenText().contains("Ленина 5\nОрганизации: Пятёрочка"));
	}

	@Test
	public void phoneTurnedRightAfterADragLooksUpWithoutTheOldScreen() throws Exception
	{
		frmMap old = destinationMap();
		drag(new GeoPoint(56.1994, 61.003));
		// The activity is recreated after the drag but before the map settles, so the lookup
		// thread belongs to the discarded screen.
		top().recreate();
		// the old screen's lookup starts when the map settles; its thread must not crash the app
		settled(old);
		// A crash on the lookup thread shows up as a log message starting with
		// "UncaughtException".
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.startsWith("UncaughtException"));
	}

	@Test
	public void historyListsUsedAddressesToEditAndDelete() throws Exception
	{
		startForm("89120000001");
		// Two destinations chosen one after the other leave two rows in the history.
		chooseTo("Вокзал Озёрный");
		chooseTo("Пятёрочка");
		open(R.id.liTo, frmToPre.class);
		waitFor("the history", () -> rows(R.id.historyAddressList) == 2);
		menu("Пятёрочка", R.id.menu_pre_edit);
		waitFor("the address editor", () -> shows(frmAddressEdit.class));
		// Checking this box in the editor makes the destination a favourite, which the next screen
		// shows as one favourites row.
		click(R.id.cbSelTo);
		click(R.id.btnOK);
		waitFor("the order form", () -> shows(frmMain.class));
		assertTrue(order().getAddressTo().isFavorited());

		open(R.id.liTo, frmToPre.class);
		waitFor("the favourites", () -> rows(R.id.favoriteAddressList) == 1);
		// a place without a building: its place row searches again in its city
		menu("Вокзал Озёрный", R.id.menu_pre_edit);
		waitFor("the address editor", () -> shows(frmAddressEdit.class));
		open(R.id.liPlace, frmSuggestUlicaOrPlace.class);
		assertEquals("Озёрный", ((frmSuggestUlicaOrPlace) fragment()).getTitle());
		tap("Вокзал Озёрный");
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Вокзал Озёрный", order().getAddressTo().getFirstLine());

		open(R.id.liTo, frmToPre.class);
		menu("Вокзал Озёрный", R.id.menu_pre_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		waitFor("the history without it", () -> shows(frmToPre.class) && rows(R.id.historyAddressList) == 1);
		tap("Пятёрочка");
		waitFor("the order form", () -> shows(frmMain.class));
		assertEquals("Пятёрочка", order().getAddressTo().getFirstLine());
	}

	/** a date and a time chosen in the pickers */
	private void pick(Calendar c)
	{
		// The date picker opens first. Pressing its positive button opens the time picker, which
		// becomes the latest dialog.
		click(R.id.llSetTime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, the same convention DatePickerDialog.updateDate uses.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
	}

	@Test
	public void orderTimeIsNowOrWithinTwoWeeks() throws Exception
	{
		startForm("89120000001");
		open(R.id.liTime, frmTime.class);
		Calendar c = Calendar.getInstance();
		// One hour in the past gives the too-early toast.
		c.add(Calendar.HOUR_OF_DAY, -1);
		pick(c);
		assertEquals("Дата не должна быть ранее текущей", ShadowToast.getTextOfLatestToast());
		// Now one hour ahead and fourteen days on, which is past the two-week limit, so the time
		// stays unset.
		c.add(Calendar.HOUR_OF_DAY, 2);
		c.add(Calendar.DAY_OF_MONTH, 14);
		pick(c);
		assertEquals("Дата не должна быть позднее 2 недель от текущей", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(frmTime.class) && order().getEndTime() == null);

		// Back thirteen days: one day and one hour ahead, which is accepted and closes the time
		// screen.
		c.add(Calendar.DAY_OF_MONTH, -13);
		pick(c);
		waitFor("the order form", () -> shows(frmMain.class));
		// A two-digit day, month and year, then the 24-hour time. This is the same text the order
		// and the form show.
		String when = new SimpleDateFormat("dd.MM.yy HH:mm").format(c.getTime());
		assertEquals(when, order().getEndTimeAsString());
		assertTrue(screenText().contains("Когда\n" + when));

		open(R.id.liTime, frmTime.class);
		click(R.id.llNow);
		waitFor("the order form", () -> shows(frmMain.class));
		assertNull(order().getEndTime());
	}

	@Test
	public void chosenOptionIsTheOrders() throws Exception
	{
		startForm("89120000001");
		Session.getInstance().getLocationListener().onLocationChanged(fix(56.2001, 61.0));
		waitForText("≈60 Р");
		open(R.id.llOptionGroup, frmOptions.class);
		waitForText("Межгород");
		// Each option row shows its estimate and the bonuses it earns; the intercity option shows
		// no estimate.
		assertTrue(screenText().contains("Эконом\n≈60 Р\nГородской\nБудет начислено бонусов: 3\nКомфорт\n≈90 Р\nГородской\nБудет начислено бонусов: 4\nМежгород\nЗагородный"));
		tap("Комфорт");
		waitFor("the order form", () -> shows(frmMain.class));
		waitForText("≈90 Р");
		// After "Комфорт" is chosen, the request built for order creation carries option id 2.
		assertEquals(2, order().asParamReqOrderCreate().getOptionid());
	}
}
