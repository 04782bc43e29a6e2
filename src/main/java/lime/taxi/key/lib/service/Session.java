/*
 * Process-wide singleton that links the screens to the server and the local databases.
 * initByApplicationContext must run first, because until then appContext, settings and restApi are
 * null. Calls that catch their errors report them through onRestError and return null, false or an
 * error answer. Background reads run on short-lived named threads that store the result and
 * announce it by local broadcast. Registered with AppStateManager, it brings up frmRedirect on
 * every state change and broadcasts every order change; between startOrderService and
 * stopOrderService a thread polls the order and feeds answers back on the main thread.
 */
package lime.taxi.key.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.HistoryTripHeader;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.TripHistoryDBHelper;
import lime.taxi.key.lib.ngui.BackgroundTaskFragment;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.service.actions.ActionAutoArrivedConfirm;
import lime.taxi.key.lib.service.appstates.AbstractState;
import lime.taxi.key.lib.service.appstates.AbstractStateExecutingOrderOnServer;
import lime.taxi.key.lib.service.appstates.AppStateManager;
import lime.taxi.key.lib.service.appstates.IApplicationStateCallback;
import lime.taxi.key.lib.service.appstates.IDisplayOrderDataCallback;
import lime.taxi.key.lib.updater.LimeSendLogReceiver;
import lime.taxi.key.lib.updater.LimeUpdateMapReceiver;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.utils.SoundUtil;
import lime.taxi.key.lib.web.RestAPIImpl;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.EstimCostList;
import lime.taxi.key.lib.webAPIv1.ITaxiClientAPI;
import lime.taxi.key.lib.webAPIv1.ParamReqAuthRec;
import lime.taxi.key.lib.webAPIv1.ParamReqEstimCost;
import lime.taxi.key.lib.webAPIv1.ParamReqFeedback;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderAction;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderCreate;
import lime.taxi.key.lib.webAPIv1.ParamReqRateAuto;
import lime.taxi.key.lib.webAPIv1.ParamReqRegisterAsFriend;
import lime.taxi.key.lib.webAPIv1.ParamReqRequestPin;
import lime.taxi.key.lib.webAPIv1.ParamRespClientInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefsAdd;
import lime.taxi.key.lib.webAPIv1.ParamRespSucces;
import lime.taxi.key.lib.webAPIv1.TripInfo;

/**
 * The app's session: settings, the server API, the app state and what runs beside the screens
 * (order polling, location, local broadcasts to the screens). Screens and states reach it through
 * getInstance().
 */
public class Session implements IApplicationStateCallback, IDisplayOrderDataCallback
{
	/**
	 * How often a running order is asked from the server (ms).
	 */
	public static long ORDER_POLL_PERIOD=5L*1000;

	private static Session instance;

	/**
	 * Synchronized, so two threads asking at once still get one Session.
	 */
	public static synchronized Session getInstance()
	{
		if (instance == null)
			instance = new Session();
		return instance;
	}

	private LimeLogger logger = LimeLogger.getLog();
	private Context appContext;
	private Settings settings;
	private ITaxiClientAPI restApi;
	private final AppStateManager appState = new AppStateManager();
	private OrderService orderService;
	private BackgroundTaskFragment backgroundTaskFragment;
	/**
	 * Volatile because the flag is set by one thread and read by another.
	 */
	private volatile boolean backgroundADBLoading = false;
	/**
	 * The identity of this field is the loop condition of the poll thread, so assigning null or
	 * another thread ends it.
	 */
	private volatile Thread orderPollThread;
	private Location lastLocation;
	/**
	 * A concurrent map, because loader threads put photos while screens read them.
	 */
	private final Map<String, Bitmap> imageHash = new ConcurrentHashMap<String, Bitmap>();

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix delivered to this listener becomes lastLocation, with nulls ignored by
			// updateLastKnownLoaction.
			updateLastKnownLoaction(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Session()
	{
	}

	public void initByApplicationContext(Context ctx)
	{
		appContext = ctx;
		settings = new Settings(ctx);
		// The REST client is built once from the server URL and protocol suffix stored in settings
		// at this moment.
		restApi = new RestAPIImpl(settings.getServerURL(), settings.getVersionProtocolSuffix());
		// From here on, state and order changes of appState come back to stateChanged and
		// orderChanged.
		appState.addStateListener(this);
		appState.addDisplayOrderListener(this);

		// фоновая проверка актуальности адресной базы
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread so startup does not wait on the network; any
					// exception is only logged.
					new AddressBaseDownloader().startDownload();
				} catch (Exception e) {
					onRestError("address base check", e);
				}
			}
		}, "AddressBaseDownloader").start();

		// выгрузка лога и подкачка карты по таймеру
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		// Both alarms first fire an hour from now. Log upload repeats hourly and the map update
		// daily; RTC alarms do not wake a sleeping device.
		am.setInexactRepeating(AlarmManager.RTC, now + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
				PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, LimeSendLogReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
		// Request code 0 is shared, but the Intents name different receivers, so the two
		// PendingIntents stay distinct. FLAG_CANCEL_CURRENT drops any earlier one of the same
		// receiver.
		am.setInexactRepeating(AlarmManager.RTC, now + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, LimeUpdateMapReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
	}

	public Settings getSettings()
	{
		return settings;
	}

	public AppStateManager getAppState()
	{
		return appState;
	}

	public ITaxiClientAPI getRestApi()
	{
		return restApi;
	}

	/**
	 * Logs a failed server call. A server of another protocol version (HTTP 418) gets the "update
	 * the app" dialog.
	 */
	private void onRestError(String what, Exception e)
	{
		logger.LogExeption(false, "Ошибка при обращении к серверу: " + what, e);
		// Any other exception is only logged.
		if (e instanceof WrongAPIProtocolVersionException)
			ClientApplication.getInstance().showUnsupportedVersionDialog();
	}

	// Регистрация

	/**
	 * @return the regions the server serves, or null when it could not be asked
	 */
	public List<Config> getConfigList()
	{
		try {
			return restApi.getPrefs().getConfigList();
		} catch (Exception e) {
			onRestError("getprefs", e);
			return null;
		}
	}

	public boolean loadAddressBase(Config config)
	{
		try {
			// The base is fetched for the chosen region and saved together with it; the result is
			// whatever the save returns, or false on failure.
			return settings.setAndSaveAddressBaseAndConfig(config, restApi.getAddressBase(config.getIdx()));
		} catch (Exception e) {
			onRestError("getadb", e);
			return false;
		}
	}

	public void setBackgroundADBLoading(boolean loading)
	{
		backgroundADBLoading = loading;
	}

	public boolean getBackgroundADBLoading()
	{
		return backgroundADBLoading;
	}

	public boolean requestPin(String phone)
	{
		// Not wrapped in try: exceptions of the call reach the caller, and a null answer counts as
		// failure.
		ParamRespSucces res = restApi.requestPin(new ParamReqRequestPin(phone));
		return res != null && res.isSuccess();
	}

	public boolean registerPin(String phone, String pinCode)
	{
		// Needs a current region in settings, since its idx is sent with the phone and pin.
		ParamRespSucces res = restApi.registerPin(new ParamReqAuthRec(phone, pinCode, settings.getCurrentConfig().getIdx()));
		return res != null && res.isSuccess();
	}

	/**
	 * @return the server's answer; a failed call gives an unsuccessful answer with the connection
	 * error text, never null
	 */
	public ParamRespSucces registerPromoCode(String phone, String pincode, String promoCode)
	{
		try {
			ParamRespSucces res = restApi.registerAsFriend(new ParamReqRegisterAsFriend(
					new ParamReqAuthRec(phone, pincode, settings.getCurrentConfig().getIdx()), promoCode));
			if (res != null)
				return res;
		} catch (Exception e) {
			onRestError("registerasfriend", e);
		}
		// Reached both when the call threw and when it returned null.
		return new ParamRespSucces(false, appContext.getString(R.string.app_connerror_desc));
	}

	// Составление заказа

	public void readClientInfo()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions are not caught on this thread. A null answer leaves settings as they
				// were and sends no broadcast.
				ParamRespClientInfo info = restApi.getClientInfo(settings.getAuthRec());
				if (info != null) {
					settings.setAndSaveClientInfo(info);
					notifyComposingOrderDataChanged();
				}
			}
		}, "ReadClientInfo").start();
	}

	public void readPrefsAdd()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ParamRespPrefsAdd prefsAdd = restApi.getPrefsAdd(settings.getAuthRec());
					settings.setAndSavePrefsAdd(prefsAdd);
					// Screens composing an order reload their data on this broadcast.
					notifyComposingOrderDataChanged();
				} catch (Exception e) {
					onRestError("getprefsadd", e);
				}
			}
		}, "ReadPrefsAdd").start();
	}

	/**
	 * @return the options with their prices, or null when the server could not be asked
	 */
	public EstimCostList calcEstimCostList(ComposingOrderData od)
	{
		try {
			// Both addresses must be set. A null from the getters raises NullPointerException,
			// which is caught below, logged as getestimcost, and turned into null.
			return restApi.getEstimateCostList(new ParamReqEstimCost(settings.getAuthRec(),
					od.getAddressFrom().getSerializedAddress(), od.getAddressTo().getSerializedAddress(),
					od.getEndTime(), od.getWithbonus()));
		} catch (Exception e) {
			onRestError("getestimcost", e);
			return null;
		}
	}

	/**
	 * @return "OK" when the server took the order, else its message; null when it could not be
	 * asked
	 */
	public String createOrder(ComposingOrderData order)
	{
		try {
			ParamReqOrderCreate req = order.asParamReqOrderCreate();
			req.setAuth(settings.getAuthRec());
			ParamRespSucces res = restApi.createOrder(req);
			// A null answer throws inside the try and so also ends in null.
			return res.isSuccess() ? "OK" : res.getMsg();
		} catch (Exception e) {
			onRestError("createorder", e);
			return null;
		}
	}

	public void writeAddressToHistory(Address adr)
	{
		AddressHistoryDBHelper.getInstance().writeAddressToHistory(adr, null);
	}

	public void deleteAddressFromHistory(Address adr)
	{
		// History rows are found by the address's type and idx.
		AddressHistoryDBHelper.getInstance().deleteAddressFromHistory(adr.getSerializedAddress().getType(), adr.getSerializedAddress().getIdx());
	}

	/**
	 * @return the address closest to the point within Settings.CLOSEST_RANGE_KM, or null
	 */
	public Address getClosestLastObj(double lat, double lon, int limitMinCount)
	{
		List<Address> list = settings.getAddressEngine().getClosestAddress(lat, lon, Settings.CLOSEST_RANGE_KM, limitMinCount);
		// Takes the first entry the engine returns; an empty list gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	// Местоположение

	public LocationListener getLocationListener()
	{
		return locationListener;
	}

	public void updateLastKnownLoaction(Location loc)
	{
		// A null location keeps the previous fix.
		if (loc != null)
			lastLocation = loc;
	}

	public Location getLastLocation()
	{
		return lastLocation;
	}

	// Выполнение заказа

	/**
	 * Starts the order service (its notification names the state) and the polling of the order.
	 */
	public void startOrderService()
	{
		appContext.startService(new Intent(appContext, OrderService.class));
		// Only one poll thread at a time; a repeated call while one runs only asks for the service
		// again.
		if (orderPollThread == null) {
			orderPollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The check is also the exit path: after stopOrderService, or once a newer
					// thread takes the field, this thread quits at its next pass even if the
					// interrupt was missed.
					while (orderPollThread == Thread.currentThread()) {
						try {
							// Sleeps before asking, so the first poll comes ORDER_POLL_PERIOD
							// after start, 5000 ms by default. An interrupt ends the thread at
							// once.
							Thread.sleep(ORDER_POLL_PERIOD);
						} catch (InterruptedException e) {
							return;
						}
						pollOrder();
					}
				}
			}, "OrderPolling");
			orderPollThread.start();
		}
	}

	/**
	 * Asks the server for the running order and hands the answer to the app state on the main
	 * thread. A failed call is skipped.
	 */
	private void pollOrder()
	{
		AbstractState state = appState.getCurrentState();
		// Polls only while the state is one that runs an order on the server; otherwise the pass
		// does nothing.
		if (!(state instanceof AbstractStateExecutingOrderOnServer))
			return;
		try {
			final ParamRespOrderInfo resp = restApi.getCurrentOrderInfo(
					new ParamReqOrderAction(settings.getAuthRec(), appState.getDisplayDataIfCorrectState().getRefId()));
			// The answer goes to the state manager on the main thread, so state changes and their
			// callbacks happen there.
			ClientApplication.getInstance().post(new Runnable() {
				@Override
				public void run() {
					appState.orderChangedOnServer(resp);
				}
			});
		} catch (Exception e) {
			onRestError("getcurrorderinfo", e);
		}
	}

	public void stopOrderService()
	{
		// The field is cleared before the interrupt, so a thread woken early already sees that it
		// is no longer current.
		Thread pollThread = orderPollThread;
		orderPollThread = null;
		if (pollThread != null)
			pollThread.interrupt();
		// the service may not be created yet: startService is asynchronous
		if (orderService != null)
			orderService.stopService();
		else
			appContext.stopService(new Intent(appContext, OrderService.class));
	}

	public void setOrderService(OrderService service)
	{
		orderService = service;
	}

	public boolean confirmOrder(String refid)
	{
		ParamRespSucces res = restApi.doConfirm(new ParamReqOrderAction(settings.getAuthRec(), refid));
		return res != null && res.isSuccess();
	}

	public boolean cancelOrder(String refid)
	{
		try {
			// A null answer throws NullPointerException, which is caught and gives false.
			return restApi.doReject(new ParamReqOrderAction(settings.getAuthRec(), refid)).isSuccess();
		} catch (Exception e) {
			onRestError("doreject", e);
			return false;
		}
	}

	public void confirmAutoArrived(String refid)
	{
		restApi.doConfirmAutoArrived(new ParamReqOrderAction(settings.getAuthRec(), refid));
	}

	public void autoArrivedConfirmAsync(String refid)
	{
		// ActionAutoArrivedConfirm runs on its own thread with this session.
		new Thread(new ActionAutoArrivedConfirm(this, refid), "AutoArrivedConfirm").start();
	}

	public void notifyAutoOnAddress()
	{
		sendLocalBroadcast(new Intent("AutoOnAddress"));
	}

	public void playBeep(int count)
	{
		SoundUtil.playSound(appContext, count);
	}

	/**
	 * Loads the photo of the order's driver into the cache, then tells the screens.
	 */
	public void loadImageToHash(final String refId)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = restApi.getOrderImage(refId);
				// A null or undecodable answer leaves the cache as it was and sends no broadcast.
				Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (image != null) {
					// Photos are kept by order refId; a later load for the same refId replaces the
					// earlier one.
					imageHash.put(refId, image);
					sendLocalBroadcast(new Intent("AutoImageLoaded"));
				}
			}
		}, "LoadOrderImage").start();
	}

	public Bitmap getImageFromHash(String refId)
	{
		return imageHash.get(refId);
	}

	public void rateOrder(float rating, String refid, String comment)
	{
		restApi.rateAuto(new ParamReqRateAuto(settings.getAuthRec(), refid, rating, comment));
	}

	public void sendFeedback(String text)
	{
		restApi.addFeedback(new ParamReqFeedback(settings.getAuthRec(), text));
	}

	// История поездок

	public void addTripHeaderToHistory(ComposingOrderData od)
	{
		TripHistoryDBHelper.getInstance().addAddressTripToHistory(od);
	}

	public void updateTripDataHistory(ParamRespOrderInfo oi)
	{
		TripHistoryDBHelper.getInstance().updateTripHistoryAtEndSucc(oi);
	}

	public List<HistoryTripHeader> getTripHistoryList()
	{
		return TripHistoryDBHelper.getInstance().getHistoryTripHeadersList();
	}

	public HistoryTripHeader getTripHistoryRec(String refid)
	{
		return TripHistoryDBHelper.getInstance().getHistoryTripHeader(refid);
	}

	public TripInfo getTripHistoryInfo(String refid)
	{
		return TripHistoryDBHelper.getInstance().getHistoryTripInfo(refid);
	}

	// Экраны

	public void setBackgroundTaskFragment(BackgroundTaskFragment fragment)
	{
		backgroundTaskFragment = fragment;
	}

	public BackgroundTaskFragment getBackgroundTaskFragment()
	{
		return backgroundTaskFragment;
	}

	public void notifyTaskComplete(HashMap<String, String> params)
	{
		Intent intent = new Intent("TaskCompleteLoaded");
		// Each map entry becomes a string extra with the same key.
		for (Map.Entry<String, String> param : params.entrySet())
			intent.putExtra(param.getKey(), param.getValue());
		sendLocalBroadcast(intent);
	}

	public void notifyComposingOrderDataChanged()
	{
		sendLocalBroadcast(new Intent("ComposingOrderDataChanged"));
	}

	public void notifyCreatingOrderFailed()
	{
		sendLocalBroadcast(new Intent("CreatingOrderFailed"));
	}

	private void sendLocalBroadcast(Intent intent)
	{
		// Local broadcasts stay in this process and reach only receivers registered with
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	/**
	 * Brings frmRedirect up (from any thread), which shows the screen of the current state.
	 */
	public void redirectToFormAccordingToState()
	{
		ClientApplication.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(appContext, frmRedirect.class);
				// NEW_TASK is needed because the start comes from the application context.
				// CLEAR_TOP with SINGLE_TOP reuses a running frmRedirect instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				appContext.startActivity(intent);
			}
		});
	}

	@Override
	public void stateChanged(AbstractState prevState, AbstractState newState)
	{
		// Every state change redirects; which screen appears is left to frmRedirect.
		redirectToFormAccordingToState();
	}

	@Override
	public void orderChanged(ParamRespOrderInfo displayOrder)
	{
		// Screens showing the order reload it when this broadcast arrives.
		sendLocalBroadcast(new Intent("DisplayOrderChanged"));
	}
}
