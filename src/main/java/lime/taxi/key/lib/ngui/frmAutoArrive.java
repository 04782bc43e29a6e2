/*
 * Shows a taxi order while the car is on its way or waiting at the address, with a pickup marker
 * and a car marker on the map and the car and driver details from the session's display data.
 * onCreateView builds the overlays and posts the first updateDisplayState call, and later
 * refreshes arrive through the base class's onDisplayDataChanged. Between onStart and onStop a
 * local broadcast receiver listens for the car-on-address intent and shows an alert. A touch on
 * the map stores lastUserClickTime, and fitMap leaves the map alone until DELAY_MAP_ALIGN_SECONDS
 * have passed since then. A finished cancel task moves the app state to a new order.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.map.IOnTouchEventMap;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.appstates.AbstractStateExecutingOrderOnServer;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.service.asynctask.CancelOrderTask;
import lime.taxi.key.lib.webAPIv1.AutoInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class frmAutoArrive extends frmAutoBase implements IOnTouchEventMap {
	private TextView tvAutoName;
	private TextView tvTime;
	private TextView tvTime2;
	private TextView tvWaiting;
	/**
	 * Registered in onStart and removed in onStop, so the arrival alert can appear only while the
	 * fragment is started.
	 */
	private BroadcastReceiver mAutoArrivedReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			autoArrived();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmautoarrive, container, false);
		tvAutoName = (TextView) res.findViewById(R.id.tvAutoName);
		tvTime = (TextView) res.findViewById(R.id.tvTime);
		tvTime2 = (TextView) res.findViewById(R.id.tvTime2);
		tvWaiting = (TextView) res.findViewById(R.id.tvWaiting);
		// The base class reads this flag in onCreateOptionsMenu to show the cancel item on this
		// screen.
		this.menuOrderCancel = true;
		this.map = (LimeMapView) res.findViewById(R.id.map);
		this.map.setBuiltInZoomControls(false);
		this.map.setMultiTouchControls(true);
		// Every map touch comes back to onTouchEvent below, which postpones automatic refitting.
		this.map.setOnTouchEventMap(this);
		ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());

		this.overlays = this.map.getOverlays();
		// The pickup overlay goes into the list before the car overlay, so osmdroid draws the taxi
		// marker above the pickup marker where they overlap.
		this.overlayItemFrom = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_man),
				this.map, mResourceProxy);
		this.overlays.add(this.overlayItemFrom);
		this.overlayItemAuto = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_taxi),
				this.map, mResourceProxy);
		this.overlays.add(this.overlayItemAuto);
		
		this.overlayItemFrom.removePoint();

		ParamRespOrderInfo si = getSession()
				.getAppState().getDisplayDataIfCorrectState();
		// Without pickup coordinates the overlay stays empty, and fitMap then does nothing because
		// it needs at least one pickup point.
		if (si.getFromCoord() != null) {
			this.overlayItemFrom.addPoint(
					new GeoPoint(si.getFromCoord().getLat(), si.getFromCoord()
							.getLon()), "Адрес заказа", "");
			map.getController().setZoom(16);
			this.map.getController().setCenter(
					this.overlayItemFrom.getItem(0).getPoint());
		}
		// On recreation, whatever the activity kept from its previous instance is handed to the
		// new task manager.
		mAsyncTaskManager = new AsyncTaskManager(getActivity(), this, true);
		if (savedInstanceState != null) {
			mAsyncTaskManager.handleRetainedTask(getActivity().getLastNonConfigurationInstance());
		}

		
		// A pre-booked order hides the map and car panels and shows only the pre-booking panel;
		// updateDisplayState branches on the same flag.
		if(si.getPredvar()){
			res.findViewById(R.id.llMap).setVisibility(View.GONE);
			res.findViewById(R.id.llAuto).setVisibility(View.GONE);
			res.findViewById(R.id.llPredvar).setVisibility(View.VISIBLE);
		}
		else{
			res.findViewById(R.id.llMap).setVisibility(View.VISIBLE);
			res.findViewById(R.id.llAuto).setVisibility(View.VISIBLE);
			res.findViewById(R.id.llPredvar).setVisibility(View.GONE);
			
		}
		// Posting runs the first fill after the view has been returned and attached, rather than
		// during inflation.
		res.post(new Runnable() {
			
			@Override
			public void run() {
				updateDisplayState();
			}
		});

		return res;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.localBroadcastManager.registerReceiver(mAutoArrivedReceiver, new IntentFilter("AutoOnAddress"));
	}
	@Override
	public String getTitle() {
		return "Ожидание авто";
	}
	@Override
	public void onStop() {
		this.localBroadcastManager.unregisterReceiver(mAutoArrivedReceiver);
		super.onStop();
	}
	
	@Override
	protected void updateDisplayState() {
		logger.Log(true, "frmAutoArrive updateDisplayState");
		ParamRespOrderInfo si = getSession().getAppState()
				.getDisplayDataIfCorrectState();
		
		if(si.getPredvar()){
			// The cast requires the current state to be an AbstractStateExecutingOrderOnServer
			// whenever the order is pre-booked; any other state type throws ClassCastException
			// here.
			tvTime.setText(((AbstractStateExecutingOrderOnServer) getSession().getAppState()
					.getCurrentState()).getStateDescription());
			tvTime2.setText("Предварительно, Вам назначен автомобиль. За 20 минут до времени заказа, Вы будете уведомлены об исполнении.");
		}
		else{

			AutoInfo autoinfo = si.getAutoinfo();
			if (autoinfo != null) {
				// The text is colour, model and number, with the driver's name and a comma put in
				// front only when the name is non-null and non-empty; for example D plus C, M, N
				// gives "D, C M N".
				String autoStr = si.getAutoinfo().getAuto_color() + " "
						+ si.getAutoinfo().getAuto_model() + " "
						+ si.getAutoinfo().getAuto_number();
				if (autoinfo.getVoditelname() != null
						&& !autoinfo.getVoditelname().equals("")) {
					autoStr = autoinfo.getVoditelname() + ", "
							+ autoStr;
				}
				this.tvAutoName.setText(autoStr);
				
				
				// States are compared by identity; in any state other than AUTOARRIVING and
				// AUTOARRIVED, tvWaiting keeps its previous text.
				if (getSession().getAppState().getCurrentState() == this
						.getSession().getAppState().AUTOARRIVING) {
					tvWaiting.setText(this
							.getSession().getAppState().AUTOARRIVING
							.getStateDescription());
				} else if (getSession().getAppState().getCurrentState() == this
						.getSession().getAppState().AUTOARRIVED) {
					tvWaiting.setText("Автомобиль ожидает Вас по указанному адресу");

				}
			}
			// The car marker is cleared on each refresh and added again only when coordinates are
			// known, so a missing position removes the old marker.
			overlayItemAuto.removePoint();
			if(si.getAutoinfo() != null && si.getAutoinfo().getCoord() != null){
				Point coord = si.getAutoinfo().getCoord();
				overlayItemAuto.addPoint(
						new GeoPoint(coord.getLat(), coord.getLon()), "Авто",
						"");
			}
			map.invalidate();
			fitMap();
		}
	}
	


	 /**
	  * The OK button has no listener, so pressing it only dismisses the dialog.
	  */
	 public void autoArrived() {
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.app_attention_title)
					.setMessage(R.string.app_autoonaddress_desc)
					.setNegativeButton(R.string.app_ok, null)
					.show();
	 }
		
	 @Override
	 protected void fitMap(){
		    long currentTime = Calendar.getInstance().getTimeInMillis();
		    logger.Log(true,"try fitMap (currentTime - lastUserClickTime )="+(currentTime-this.lastUserClickTime));
			// Refits only when more than 10 000 ms (1000 * DELAY_MAP_ALIGN_SECONDS) have passed
			// since the last touch and a pickup point exists; a touch at t=5000 ms blocks refits
			// until after t=15000 ms. lastUserClickTime starts at 0, so the time check passes
			// before any touch.
			if ((currentTime - this.lastUserClickTime) > 1000*DELAY_MAP_ALIGN_SECONDS && this.overlayItemFrom.size() > 0) {
				if (this.overlayItemAuto.size() > 0) {
					GeoPoint pt1 = (GeoPoint) this.overlayItemFrom.getItem(0).getPoint();
					GeoPoint pt2 = (GeoPoint) this.overlayItemAuto.getItem(0).getPoint();
					// Taking max and min of the two points keeps north above south and east above
					// west whichever point lies further out; equal points give a box of zero size.
					double north = Math.max(pt1.getLatitude(), pt2.getLatitude());
					double south = Math.min(pt1.getLatitude(), pt2.getLatitude());
					double east = Math.max(pt1.getLongitude(), pt2.getLongitude());
					double west = Math.min(pt1.getLongitude(), pt2.getLongitude());
					BoundingBoxE6 bb = new BoundingBoxE6(north, east, south,
							west);
					map.zoomToBoundingBox(bb);
				} else {
					// With no car marker, the map animates to the pickup point at zoom 16.
					map.getController().setZoom(16);
					map.getController().animateTo(
							this.overlayItemFrom.getItem(0).getPoint());
				}
			}
	 }
	
	@Override
	protected void onTaskComplete(String taskClassName, boolean result, String resultMsg) {
		if (result) {
			// Only CancelOrderTask results are handled; other task names are ignored.
			if (CancelOrderTask.class.getSimpleName().equals(taskClassName)) {
				Toast.makeText(getActivity(), "Ваш заказ снят",
						Toast.LENGTH_SHORT).show();
				getSession().getAppState().newOrder();
			}
		} else {
			if (CancelOrderTask.class.getSimpleName().equals(taskClassName)) {
				// On failure both the close button and cancelling the dialog call newOrder, so the
				// user leaves this screen either way.
				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_connerror_title)
						.setMessage(R.string.app_connerror_cancel_desc)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								getSession().getAppState().newOrder();
							}
						})
						.setNegativeButton(R.string.app_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
	
										getSession().getAppState().newOrder();
									}
								}).show();
	
			}
		}
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		// Any touch, pinch zoom included, restarts the delay that fitMap checks.
		this.lastUserClickTime = Calendar.getInstance().getTimeInMillis();
	}
}
