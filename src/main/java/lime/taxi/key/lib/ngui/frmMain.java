/*
 * A fragment that shows the taxi order being composed and lets the user edit it: pickup and
 * destination rows, time, options, bonus payment, a comment, the cost and a small preview map.
 * Every value shown is read from the session's composing order data. updateDisplayState redraws
 * all of it and runs once after the first layout, on each "ComposingOrderDataChanged" local
 * broadcast and after a bonus toggle. Taps on rows replace this fragment with a sub-form on the
 * "main" back stack. The broadcast receiver is registered in onCreateView and unregistered in
 * onDestroy. Location updates are requested in onResume and removed in onPause.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.ngui.utils.MapUtils;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.EstimCostInfo;
import lime.taxi.key.lib.webAPIv1.Point;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;

public class frmMain extends AbstractBaseFragment {
	
	private LimeLogger logger = LimeLogger.getLog();
/**
 * Bundle key under which onSaveInstanceState stores whether llAddInfo is expanded; onCreateView
 * reads it back when the fragment is recreated.
 */
private static final String LLADDINFO_OPENED = "llAddInfoOpened";


	ListItemWidget liFrom;
	ListItemWidget liTo;
	
	ImageView lineStartToFinish;
	
	LinearLayout llAddInfo;
	EditText edOrderComment;
	ListItemWidget liOption;
	ListItemWidget liTime;
	TextView tvCostCaption;
	TextView tvCost;
	LinearLayout llCost;


	ListItemWidget liBonus;
	CheckBox cbWithBonus;
	FrameLayout llBonus;

	private LimeMapView map;
	/**
	 * Taken from map.getOverlays(), so each add to this list is an add to the map itself.
	 */
	private List<Overlay> overlays;
	/**
	 * A single path overlay kept for the fragment's life; updateDisplayState clears it and refills
	 * it with route points on every redraw.
	 */
	private PathOverlay pathOverlay;
	
	/**
	 * Marker overlays for pickup and destination; each redraw removes their point before adding
	 * the current one, so each shows at most one marker.
	 */
	LimeItemizedOverlay overlayItemFrom;
	LimeItemizedOverlay overlayItemTo;

	private LocationManager locationManager;

	ScrollView svContainer;
	/**
	 * Carries the panel's expanded state from onPause or the restored Bundle to onResume, where it
	 * is applied; false means collapsed.
	 */
	private boolean savedllAddinfoVisible = false;
	

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View res = inflater.inflate(R.layout.frmmain, container, false);


		svContainer = (ScrollView) res.findViewById(R.id.svContainer);

		liFrom = (ListItemWidget) res.findViewById(R.id.liFrom);
		liFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFromForm();
			}
		});

		liTo = (ListItemWidget) res.findViewById(R.id.liTo);
		liTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToForm();
			}
		});

		lineStartToFinish = (ImageView) res.findViewById(R.id.lineStartToFinish);

		llAddInfo = (LinearLayout) res.findViewById(R.id.llAddInfo);
		
		final LinearLayout liAddInfoCaption = (LinearLayout) res.findViewById(R.id.liAddInfoCaption);
		liAddInfoCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAddInfo();
			}
		});

		// Shared by the bonus row and its checkbox. When the current estimate allows bonus
		// payment, a row click flips the checkbox by hand, while a checkbox click has already
		// flipped it. Either way the resulting state is stored in the order data and the screen
		// redrawn. When bonus payment is not allowed, a toast is shown and the box is unchecked.
		OnClickListener bonusOnClick = new OnClickListener() {
			public void onClick(View v) {
				ComposingOrderData od = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
				if(od.getEstimCostInfo().getBonusInfo()!=null && od.getEstimCostInfo().getBonusInfo().getBonusPayEnabled()) {
					Boolean withBonus;
					if(od.getEstimCostInfo().getBonusInfo()!=null && od.getEstimCostInfo().getBonusInfo().getBonusPayEnabled()) {
						// a click on the checkbox itself has already toggled it
						if(v instanceof CheckBox) {
						} else {
							cbWithBonus.setChecked(cbWithBonus.isChecked() ? false : true);
						}
						withBonus = cbWithBonus.isChecked();
						getSession().getAppState().COMPOSINGORDER.getComposingOrderData().setWithbonus(withBonus);
						// The redraw may override the user's choice: if prefs require bonus
						// payment it forces withbonus to true and re-checks the box.
						updateDisplayState();
					}
				} else {
					Toast.makeText(getActivity(), "Вы не можете оплатить бонусами по этой услуге", Toast.LENGTH_SHORT).show();
					cbWithBonus.setChecked(false);
				}
			}
		};


		liBonus = (ListItemWidget) res.findViewById(R.id.liBonus);
		llBonus = (FrameLayout) res.findViewById(R.id.llBonus);
		liBonus.setOnClickListener(bonusOnClick);


		cbWithBonus = (CheckBox) res.findViewById(R.id.cbWithBonus);
		cbWithBonus.setOnClickListener(bonusOnClick);
		
		edOrderComment = (EditText) res.findViewById(R.id.edOrderComment);
		// Every edit is written straight into the order data. updateDisplayState calls
		// edOrderComment.setText, which fires this watcher again and writes getComment() back
		// through setCommentRaw.
		edOrderComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				getSession().getAppState().COMPOSINGORDER.getComposingOrderData().setCommentRaw(s.toString());
			}
		});

		// Only set when the fragment is recreated; the value takes effect in onResume, not here.
		if (savedInstanceState!=null) {
			savedllAddinfoVisible = savedInstanceState.getBoolean(LLADDINFO_OPENED, false);
		}

		
		liOption = (ListItemWidget) res.findViewById(R.id.liOption);
		liTime = (ListItemWidget) res.findViewById(R.id.liTime);

		tvCostCaption = (TextView) res.findViewById(R.id.tvCostCaption);
		tvCost = (TextView) res.findViewById(R.id.tvCostVal);
		llCost = (LinearLayout) res.findViewById(R.id.llCost);
		
		View btnCreateOrder = res.findViewById(R.id.btnCreateOrder); 
		btnCreateOrder.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				createOrder(); 
			} 
		}); 
		
		
		
		liTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeForm();
			}
		});
		
		View llOptionGroup = res.findViewById(R.id.llOptionGroup);
		llOptionGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptinForm();
			}
		});

		map = (LimeMapView) res.findViewById(R.id.map);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Preview map height is a quarter of the screen height, e.g. 1920 px tall gives 480 px.
		int mapheight = displayMetrics.heightPixels / 4;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mapheight);
		map.setLayoutParams(layoutParams);
		// Zoom, multitouch and motion are off, so the map is a static preview; taps on the
		// enclosing llMap open the full map instead.
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(false);
		map.setMotionEnabled(false);
		res.findViewById(R.id.llMap).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});

		// ------------------- INIT MAP
		ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
		overlays = map.getOverlays();

		// The path is added before both markers, so it is drawn beneath them.
		pathOverlay = new PathOverlay(getResources().getColor(R.color.theme_map_path), getActivity());
		Paint pPaint = pathOverlay.getPaint();
		pPaint.setStrokeWidth(5);
		pathOverlay.setPaint(pPaint);
		overlays.add(pathOverlay);

		Drawable markerFrom = getResources().getDrawable(R.drawable.map_man);
		overlayItemFrom = new LimeItemizedOverlay(markerFrom, map, mResourceProxy);
		overlays.add(overlayItemFrom);

		Drawable markerTo = getResources().getDrawable(R.drawable.map_finish);
		overlayItemTo = new LimeItemizedOverlay(markerTo, map, mResourceProxy);
		overlays.add(overlayItemTo);

		// ------------------- END INIT MAP

		localBroadcastManager.registerReceiver(mComposingDataChangedBroadcastReceiver,
				new IntentFilter("ComposingOrderDataChanged"));
		
		// Obtained from the application object, not from the activity.
		locationManager = (LocationManager) ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

		// Posted so the first fill runs after the view is attached; updateDisplayState itself
		// returns early if no activity is attached.
		res.post(new Runnable() {
			public void run() {
				updateDisplayState();
            }
		});

	    return res;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.trace();
		// llAddInfo is null if the view was never created, so the state is saved only when it
		// exists.
		if (outState!=null && llAddInfo!=null) {
			outState.putBoolean(LLADDINFO_OPENED, llAddInfo.getVisibility()==View.VISIBLE);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the updates requested in onResume, using the same listener from the session.
		locationManager.removeUpdates(getSession().getLocationListener());
		savedllAddinfoVisible = llAddInfo.getVisibility()==View.VISIBLE;
	}

	@Override
	public void onResume() {
		boolean myLocation = false;
		// Each enabled provider is registered with zero time and distance thresholds, so every fix
		// is delivered, and its last known location is passed to the session at once. myLocation
		// becomes true if at least one provider is on.
		if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, getSession().getLocationListener());
			getSession().updateLastKnownLoaction(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			myLocation = true;
		}
		if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, getSession().getLocationListener());
			getSession().updateLastKnownLoaction(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			myLocation = true;
		}
		super.onResume();
		// Applies the state remembered in onPause or read from the saved Bundle.
		llAddInfo.setVisibility(savedllAddinfoVisible?View.VISIBLE:View.GONE);
		// With neither provider on, a dialog offers to open the system location settings; Cancel
		// only closes it.
		if(!myLocation) {
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.main_attention)
			.setMessage(R.string.no_provider_found)
			.setPositiveButton(R.string.app_set_on, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) { 
				        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				    }
				})
			 .setNegativeButton(R.string.app_cancel, null)
			 .show();
		} else {
			// Один из провайдеров активен
			ComposingOrderData composingOrderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
			// A provider is on now, but the previous auto-detection ended for lack of one, so
			// newOrder is called to start a new composing order.
			if(composingOrderData.getAutoDetectingState()==ComposingOrderData.AutoDetectingFromAddress.AutoDetectingStates.END_ERRORPROVIDER) {
				getSession().getAppState().COMPOSINGORDER.newOrder();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(mComposingDataChangedBroadcastReceiver);
	}

	private void showMap() {
		frmMap fragment = frmMap.newInstance(1);

		// All sub-forms open the same way: slide animations for enter, exit and the reverse pop,
		// replacement of fragment_content, and a "main" back stack entry so Back returns here.
		getFragmentManager().beginTransaction()
		.setCustomAnimations(
			R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
			R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(R.id.fragment_content, fragment)
				.addToBackStack("main")
				.commit();
	}

	private void showFromForm() {
		// updateDisplayState calls this on END_FOUNDLOCATION and can run from a broadcast while
		// this fragment is not shown; the visibility check keeps it from committing a transaction
		// then.
		if (isVisible()) {
			ComposingOrderData composingOrderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
			// The auto-detecting state is cancelled before the form opens; that state is what
			// makes updateDisplayState call this method.
			composingOrderData.cancelAutoDetectingState();
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
					.replace(R.id.fragment_content, new frmFromPre())
					.addToBackStack("main")
					.commit();
			logger.verbose("launch frmFromPre");
		}
	}

	private void showToForm() {
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(R.id.fragment_content, new frmToPre())
				.addToBackStack("main")
				.commit();
	}
	
	private void showTimeForm() {
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(R.id.fragment_content, new frmTime())
				.setBreadCrumbShortTitle("Когда")
				.setBreadCrumbTitle("Когда")
				.addToBackStack("main")
				.commit();
	}
	
	private void showOptinForm() {
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(R.id.fragment_content, new frmOptions())
				.addToBackStack("main")
				.commit();
	}

	/**
	 * MAIN ACTION: createOrder OnClickListener
	 */
	public void createOrder() {
		// Pickup must be set. A missing destination is an error only when the estimate requires
		// it; otherwise the user confirms with a different message. Both confirmation paths call
		// tryCreateOrderOnServer on Yes, and No only closes the dialog.
		ComposingOrderData composingOrderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		
		// Identity comparison with the NULL_ADDRESS sentinel, not equals().
		if (composingOrderData.getAddressFrom()==Address.NULL_ADDRESS) {
			Toast.makeText(getActivity(), "Укажите адрес Откуда", Toast.LENGTH_SHORT).show();
			// The error colour stays until the next updateDisplayState, which resets it with
			// setFirstLineTextColor(null).
			liFrom.setFirstLineTextColor(getResources().getColor(R.color.theme_text_color_error));
			return;
		}
		
		if (composingOrderData.getAddressTo()==Address.NULL_ADDRESS) {
			if (composingOrderData.getEstimCostInfo().getRequiredto()) {
				Toast.makeText(getActivity(), "Укажите адрес Куда", Toast.LENGTH_SHORT).show();
				liTo.setFirstLineTextColor(getResources().getColor(R.color.theme_text_color_error));
			} else {
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.main_confirm)
				.setMessage(R.string.main_confirmcreate_noto)
				.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) { 
						logger.trace();
						logger.verbose("frmMain tryCreateOrderOnServer");
						getSession().getAppState().tryCreateOrderOnServer();
				    }
				})
				 .setNegativeButton(R.string.app_no, null)
				 .show();
			}
		} else {
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.main_confirm)
			.setMessage(R.string.main_confirmcreate)
			.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int which) { 
					logger.trace();
					logger.verbose("frmMain tryCreateOrderOnServer");
					getSession().getAppState().tryCreateOrderOnServer();
			    }
			})
			 .setNegativeButton(R.string.app_no, null)
			 .show();
		}
	}

	private BroadcastReceiver mComposingDataChangedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				updateDisplayState();
		}
	};

	
	
	
	/**
	 * update display
	 */
	protected void updateDisplayState() {
		logger.verbose("call updateDisplayState (this.getActivity()="+this.getActivity()+")");
		// getActivity() is null while the fragment is detached, and a broadcast or the posted
		// runnable can still arrive then.
		if (this.getActivity()==null) return;
		ComposingOrderData composingOrderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		
		Address from = composingOrderData.getAddressFrom();
		// The row is first filled from the address; for the sentinel the first line is then
		// replaced below.
		liFrom.setFirstLine(from.getFirstLine(), false);
		liFrom.setSecondLine(from.getSecondLine());
		liFrom.setFirstLineTextColor(null);
		
		if (from==Address.NULL_ADDRESS) {
			liFrom.setFirstLine(getString(R.string.address_not_specified), false);
			// The auto-detection state picks the second line; END_FOUNDLOCATION instead opens the
			// pickup form, which acts only if this fragment is visible.
			switch (composingOrderData.getAutoDetectingState()) {
			case PROGRESS:
				liFrom.setSecondLine("Поиск ближайшего адреса...");
				break;
			case END_ERRORPROVIDER:
				liFrom.setSecondLine("Включите GPS для автоматического поиска адреса");
				break;
			case END_FAIL:
				liFrom.setSecondLine("Не удалось определить адрес");
				break;
			case END_FOUNDLOCATION:
				this.showFromForm();
				break;
			default:
				break;
			}
		}
		
		EstimCostInfo estim = composingOrderData.getEstimCostInfo();
		
		Address to = composingOrderData.getAddressTo();
		liTo.setFirstLine(to.getFirstLine(), false);
		liTo.setSecondLine(to.getSecondLine());
		liTo.setFirstLineTextColor(null);

		// The first line is the same in both cases; only when a destination is optional is the
		// second line replaced with the hint.
		if (to==Address.NULL_ADDRESS) {
			if (estim.getRequiredto()) {
				liTo.setFirstLine(getString(R.string.address_not_specified), false);
			} else {
				liTo.setFirstLine(getString(R.string.address_not_specified), false);
				liTo.setSecondLine("Укажите для расчета стоимости");
			}
		}
		
		if (composingOrderData.isPredvar()) {
			liTime.setFirstLine(composingOrderData.getEndTimeAsString());
		} else {
			liTime.setFirstLine(getString(R.string.main_nopredvar));
		}
		liOption.setFirstLine(estim.getOptionname());
		
		String str="";
		// Appended on a new line only when non-null and non-empty, e.g. tariff "T" with account
		// info "I" gives "T\nI".
		if (estim.getBonusInfo()!=null && estim.getBonusInfo().getBonusAccInfo()!=null && (!estim.getBonusInfo().getBonusAccInfo().equals("")))
			str+="\n"+estim.getBonusInfo().getBonusAccInfo();

			
		liOption.setSecondLine(String.format("%s%s", estim.getTariffname(), str));
		
		// The cost is shown only when no estimate refresh is in progress and the cost is non-zero.
		// It is formatted with no decimals, e.g. 249.6 becomes "250" before the suffix. When a
		// destination is optional the caption is cost_estimate and a prefix character is added;
		// otherwise the caption is cost_exact.
		if (!composingOrderData.isEstimCostListUpdateInProggress()) {
			if (estim.getCost() != 0) {
	        	String cost = String.format("%.0f "+"\u0420", estim.getCost());
	        	if (!estim.getRequiredto()) {
	        		tvCostCaption.setText(R.string.cost_estimate);
	        		cost = "\u2248"+cost;
	        	} else
	        		tvCostCaption.setText(R.string.cost_exact);
	        	tvCost.setText(cost);
	        	llCost.setVisibility(View.VISIBLE);
	        } else { 
				llCost.setVisibility(View.GONE);
	        }
		} else { 
			llCost.setVisibility(View.GONE);
		}
		// The bonus block appears only when the current config enables bonuses. If the estimate
		// allows bonus payment and prefs require it, withbonus is forced true and the checkbox
		// locked; if bonus payment is not allowed, withbonus is forced false. The checkbox then
		// mirrors the stored value.
		if (getSession().getSettings().getCurrentConfig().getBonusEnabled()) {
			llBonus.setVisibility(View.VISIBLE);
			liBonus.setFirstLine("Оплата бонусами");
			if(composingOrderData.getEstimCostInfo().getBonusInfo()!=null && composingOrderData.getEstimCostInfo().getBonusInfo().getBonusPayEnabled()) {
				if (getSession().getSettings().getPrefsAdd().getRequiredBonusPay()) {
					composingOrderData.setWithbonus(true);
					cbWithBonus.setEnabled(false);
				} else {
					cbWithBonus.setEnabled(true);
				}
			} else {
				composingOrderData.setWithbonus(false);
			}

			cbWithBonus.setChecked(composingOrderData.getWithbonus());
			String add = "";
			if(estim.getBonusInfo()!=null) {
				add = estim.getBonusInfo().getBonusPayInfo();
			}
			// The bonus sum comes from the client info via prettyDoubleFmt, followed by the pay
			// info, which is empty when the estimate has no bonus info.
			liBonus.setSecondLine(String.format("У Вас %s бонусов. %s", Settings.prettyDoubleFmt(getSession().getSettings().getClientInfo().getBonusSum()),add));
		} else {
			llBonus.setVisibility(View.GONE);
		}


		edOrderComment.setText(composingOrderData.getComment());
		
		// Markers and path are cleared first, so a point that is no longer set disappears from the
		// map.
		overlayItemFrom.removePoint();
		overlayItemTo.removePoint();
		pathOverlay.clearPath();
		
		
		GeoPoint fromPoint = composingOrderData.getAddressFrom().getGeoPoint();
		if (fromPoint!=null)
			overlayItemFrom.addPoint(fromPoint, "Откуда", "");
		
		GeoPoint toPoint = composingOrderData.getAddressTo().getGeoPoint();
		if (toPoint!=null)
			overlayItemTo.addPoint(toPoint, "Куда", "");
		
		// The bounds start at 0, and inside the loop 0 counts as unset, so the first route point
		// fills all four. For example, points (55.7, 37.6) and (55.8, 37.5) give min 55.7/37.5 and
		// max 55.8/37.6. Without a route all four stay 0 when passed to fitMap.
		double min_lat = 0;
		double min_lon = 0;
		double max_lat = 0;
		double max_lon = 0;
		
		// The route is drawn only when both endpoints have coordinates and no estimate refresh is
		// running; its points come from getEstimCostInfoWithCoords.
		if (fromPoint!=null && toPoint!=null) {
        	if (!composingOrderData.isEstimCostListUpdateInProggress()) {
	        	EstimCostInfo fistInfo = composingOrderData.getEstimCostInfoWithCoords();
	        	if (fistInfo.getCoords()!=null) {
					logger.verbose("fistInfo.getCoords().size="+fistInfo.getCoords().size());
	        		for (Point pt : fistInfo.getCoords()) {
			        	GeoPoint ptMap = new GeoPoint(pt.getLat(), pt.getLon());
			        	pathOverlay.addPoint(ptMap);

			        	if (min_lat==0 || pt.getLat() < min_lat)
			        		min_lat = pt.getLat();
			        	if (min_lon==0 || pt.getLon() < min_lon)
			        		min_lon = pt.getLon();
			        	if (max_lat==0 || pt.getLat() > max_lat)
			        		max_lat = pt.getLat();
			        	if (max_lon==0 || pt.getLon() > max_lon)
			        		max_lon = pt.getLon();
	        		}
					logger.verbose("end add point loop");
	        	}
        	}
		} else {
			// Without a pickup point, the last known location from the session becomes the point
			// passed to fitMap.
			if (fromPoint==null && getSession().getLastLocation()!=null)
				fromPoint = new GeoPoint(getSession().getLastLocation().getLatitude(), getSession().getLastLocation().getLongitude());
		}

		MapUtils.fitMap(map, fromPoint, toPoint, min_lat, min_lon, max_lat, max_lon);
	}

	private void toggleAddInfo() {
		// Only GONE counts as collapsed; any other visibility collapses the panel.
		if(llAddInfo.getVisibility() == View.GONE){
			expand(llAddInfo);
		}else{
			collapse(llAddInfo);
		}

	}
	public void expand(final View v) {
	    // Measured at the parent's exact width with unspecified height to get the panel's natural
	    // height before it is shown.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targetHeight = v.getMeasuredHeight();

	    // The height is set to 0 before the panel becomes visible, so it grows from nothing
	    // instead of flashing at full size.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // The final frame sets WRAP_CONTENT so later content changes still resize the
	            // panel. The container scrolls to the panel's top on every frame.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? LayoutParams.WRAP_CONTENT
	                    : (int)(targetHeight * interpolatedTime);
	            v.requestLayout();
				svContainer.scrollTo(0, v.getTop());
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Expansion speed of 1dp/ms
	    a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	/**
	 * Starts from the current measured height and shrinks it linearly; the last frame hides the
	 * view and leaves its layout height at the last value set, which expand resets to 0.
	 */
	public static void collapse(final View v) {
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                // For example, 300 px at interpolatedTime 0.5 gives 300 - 150 = 150 px.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Collapse speed of 1dp/ms
	    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
}
