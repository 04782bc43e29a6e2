/*
 * Shows one past trip in detail: start and end addresses, end time, cost with bonus lines, and a
 * non-interactive map with the driven path and start and finish markers. newInstance stores the
 * trip's reference id in the fragment arguments. onCreateView reads the id back and sets up the
 * widgets and map overlays, onBackGroundRun loads the trip header and trip info by that id, and
 * onBackGroundAfter fills the widgets and map from them. createOrder copies the trip's two
 * addresses into the shared composing-order data and pops the back stack through "main".
 */
package lime.taxi.key.lib.ngui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.HistoryTripHeader;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.ngui.utils.MapUtils;
import lime.taxi.key.lib.webAPIv1.Point;
import lime.taxi.key.lib.webAPIv1.TripInfo;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;

public class frmTripHistoryRec extends AbstractMetodFragment {
	private static String REFID = "refid";
	private String tripRecRefId;
	private HistoryTripHeader tripRec;
	private LimeMapView map;
	TripInfo tripInfo;

	/**
	 * The id goes into the arguments Bundle rather than a field, so it is restored when Android
	 * recreates the fragment through the empty constructor below.
	 */
	public static frmTripHistoryRec newInstance(String refid) {
		Bundle args = new Bundle();
		args.putString(REFID, refid);
		frmTripHistoryRec res = new frmTripHistoryRec();
		res.setArguments(args);
		return res;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public frmTripHistoryRec() {
	}

	// rec widgets
	ListItemWidget liFrom, liTo, liTime;
	TextView tvCost, tvBonusAcc, tvBonusPay;
	LinearLayout llCost;
	
	@Override
	public String getTitle() {
		return "История";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmtriphistoryrec, container, false);

		Bundle extras = getArguments();
		tripRecRefId = extras.getString(REFID);

		liFrom = (ListItemWidget) res.findViewById(R.id.liFrom);
		liTo = (ListItemWidget) res.findViewById(R.id.liTo);
		liTime = (ListItemWidget) res.findViewById(R.id.liTime);
		tvCost = (TextView) res.findViewById(R.id.tvCostVal);
		llCost = (LinearLayout)res.findViewById(R.id.llCost);
		tvBonusPay = (TextView) res.findViewById(R.id.tvBonusPay);
		tvBonusAcc = (TextView) res.findViewById(R.id.tvBonusAcc);
		
		map = (LimeMapView) res.findViewById(R.id.map);
		// All map interaction is switched off: the view only displays the trip, and its framing is
		// set in onBackGroundAfter.
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(false);
		map.setMotionEnabled(false);

		ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
		overlays = map.getOverlays();
		pathOverlay = new PathOverlay(getResources().getColor(R.color.theme_map_path), getActivity());
		Paint pPaint = pathOverlay.getPaint();
		pPaint.setStrokeWidth(5);
		pathOverlay.setPaint(pPaint);

		// The path overlay is added first and the two marker overlays after it, so the markers are
		// drawn over the path.
		overlays.add(pathOverlay);

		overlayItemFrom = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_man), map, mResourceProxy);
		overlays.add(overlayItemFrom);

		overlayItemTo = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_finish), map, mResourceProxy);
		overlays.add(overlayItemTo);

		return res;
	}

	LimeItemizedOverlay overlayItemFrom, overlayItemTo;
	private List<Overlay> overlays;
	private PathOverlay pathOverlay;
	
	protected void onBackGroundRun() {
		// Both loads use the same id; onBackGroundAfter handles a null tripInfo by hiding the cost
		// block and keeping the address-based points.
		tripRec = getSession().getTripHistoryRec(tripRecRefId);
		tripInfo = getSession().getTripHistoryInfo(tripRecRefId);
	}

	/**
	 * Bounding box of the track, where 0 marks a bound not yet set. The first coordinate fills all
	 * four bounds and later ones widen them: latitudes 55.70, 55.80 and 55.75 give min_lat 55.70
	 * and max_lat 55.80.
	 */
	double min_lat = 0;
	double min_lon = 0;
	double max_lat = 0;
	double max_lon = 0;
	
	@Override
	protected void onBackGroundAfter() {
		// Starts at a fixed zoom centred on the pickup point; MapUtils.fitMap at the end then
		// reframes the view.
		map.getController().setZoom(16);
		map.getController().setCenter(tripRec.getAddressFrom().getGeoPoint());

		liFrom.setFirstLine(tripRec.getAddressFrom().getFirstLine(), false);
		liFrom.setSecondLine(tripRec.getAddressFrom().getSecondLine());

		liTo.setFirstLine(tripRec.getAddressTo().getFirstLine(), false);
		liTo.setSecondLine(tripRec.getAddressTo().getSecondLine());

		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, HH:mm", frmTripHistory.myDateFormatSymbols); 
		String d = "n/a";
		try{
			d = sdf.format(tripRec.getEndtime());
		}catch (Exception ignored){};
		liTime.setFirstLine(d);
		
		// The markers default to the addresses' own points and are replaced below by the first and
		// last track coordinates when a track exists.
		GeoPoint fromPt = tripRec.getAddressFrom().getGeoPoint();
		GeoPoint toPt = tripRec.getAddressTo().getGeoPoint();

		// The cost block appears only when trip info exists with a positive cost. The amount shown
		// is the cost without bonus cast to int, so 349.9 becomes "349 Р", and each bonus line
		// appears only when its sum is positive.
		if (tripInfo != null && tripInfo.getCost() > 0){				
			tvCost.setText((int)tripInfo.getCostWithoutBonus() + " Р");		
			if (tripInfo.getBonusPaySum() > 0){
				tvBonusPay.setVisibility(View.VISIBLE);
				tvBonusPay.setText(String.format("Списано %s бонусов", Settings.prettyDoubleFmt(tripInfo.getBonusPaySum())));
			}else tvBonusPay.setVisibility(View.GONE);
			
			if (tripInfo.getBonusAccSum() > 0){
				tvBonusAcc.setVisibility(View.VISIBLE);
				tvBonusAcc.setText(String.format("Начислено %s бонусов", Settings.prettyDoubleFmt(tripInfo.getBonusAccSum())));
			}else tvBonusAcc.setVisibility(View.GONE);
		}else{
			llCost.setVisibility(View.GONE);
			tvBonusPay.setVisibility(View.GONE);
			tvBonusAcc.setVisibility(View.GONE);
		}
		
		// A track with at least one point replaces both marker points, rebuilds the path from
		// scratch after clearPath, and widens the bounding box point by point.
		if (tripInfo != null && tripInfo.getCoords() != null && tripInfo.getCoords().size() > 0) {
			fromPt = new GeoPoint(tripInfo.getCoords().get(0).getLat(), tripInfo.getCoords().get(0).getLon());
			toPt = new GeoPoint(tripInfo.getCoords().get(tripInfo.getCoords().size() - 1).getLat(), tripInfo.getCoords()
					.get(tripInfo.getCoords().size() - 1).getLon());
			pathOverlay.clearPath();
			for (Point pt : tripInfo.getCoords()) {
				pathOverlay.addPoint(new GeoPoint(pt.getLat(), pt.getLon()));				
				if (min_lat == 0 || pt.getLat() < min_lat)
					min_lat = pt.getLat();				
				if (min_lon == 0 || pt.getLon() < min_lon)
					min_lon = pt.getLon();
				if (max_lat == 0 || pt.getLat() > max_lat)
					max_lat = pt.getLat();
				if (max_lon == 0 || pt.getLon() > max_lon)
					max_lon = pt.getLon();
			}
		}
		// Each marker overlay is cleared before a point is added, so it holds a single point. The
		// finish marker is skipped when toPt is null, which happens only when the destination
		// address has no geo point and there is no track.
		overlayItemFrom.removePoint();
		overlayItemFrom.addPoint(fromPt, "Откуда", null);

		overlayItemTo.removePoint();
		if (toPt != null) {
			overlayItemTo.addPoint(toPt, "Куда", null);
		}

		// Passes both end points and the bounding box; on a fresh instance with no track, the four
		// bounds are still 0.
		MapUtils.fitMap(map, fromPt, toPt, min_lat, min_lon, max_lat, max_lon);
		
		map.invalidate();
	}

	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * Reuses the trip's addresses as pickup and destination for a new order in the shared
	 * composing data, then leaves through the "main" entry, as the destination screen does.
	 */
	protected void createOrder(){
		ComposingOrderData composingData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		composingData.setAddressFrom(tripRec.getAddressFrom());
		composingData.setAddressTo(tripRec.getAddressTo());
		// pop up to and including the "main" entry
		getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);		
	}
}
