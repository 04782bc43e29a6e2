/*
 * Map fragment for picking the pickup address (searchType 1) or the destination. A touch arms a
 * flag. The delayed map listener then calls onScroll or onZoom, which start a background thread
 * that finds the nearest address to the map centre and posts it to the UI thread, where
 * selectAddress fills the address panel. The searchThread field ties each result to the latest
 * lookup, so cancelled or superseded lookups are dropped. OK writes the chosen address into the
 * composing order data and moves to the next screen according to the search type.
 */
package lime.taxi.key.lib.ngui;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.suggest.PlaceSuggest;
import lime.taxi.key.lib.ngui.map.IOnTouchEventMap;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.webAPIv1.Config;

import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;

@SuppressLint("NewApi")
public class frmMap extends AbstractBaseFragment implements MapListener {

    /**
     * Zoom used by every path that sets the map position.
     */
    public static final int DEFAULTZOOM = 16;
    protected static final String limeTaskBlocking = "TASKBLOCKING";

    private lime.taxi.key.lib.ngui.map.LimeMapView map;
    private LinearLayout llAddress;
    private ListItemWidget liAddress;
    private int searchType; // 1=for "откуда" else for "куда"
    /**
     * Starts as the NULL_ADDRESS sentinel, which onOkClick refuses with a toast.
     */
    private lime.taxi.key.lib.ngui.address.Address selectedAddress = Address.NULL_ADDRESS;
    /**
     * True means the next delayed scroll or zoom should start a lookup. Touches, positioning
     * without a known address and panToCurrentLocation set it. startSearch and selectAddress clear
     * it, so the map moves made by selectAddress do not trigger another search.
     */
    private boolean willNeedToSearchAddressAtPointAfterScroll = false;

    protected Animation anim_hide;
    protected Animation anim_show;
    private LocationManager locationManager;
    private ComposingOrderData orderData;

    /**
     * searchType travels in the arguments bundle, so it survives fragment recreation; onCreateView
     * reads it back.
     */
    public static frmMap newInstance(int searchType) {
        Bundle args = new Bundle();

        args.putInt("searchtype", searchType);

        frmMap res = new frmMap();
        res.setArguments(args);

        return res;
    }

    @Override
    public String getTitle() {
        // Any type other than 1 is titled as a destination.
        return searchType == 1 ? "Откуда" : "Куда";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation, so a lookup starts only after defaultMarkerAndPosition or
        // a touch arms it.
        willNeedToSearchAddressAtPointAfterScroll = false;
        orderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();

        View res = inflater.inflate(R.layout.frmmap, container, false);

        locationManager = (LocationManager) ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        searchType = getArguments().getInt("searchtype");

        map = (LimeMapView) res.findViewById(R.id.map);

        llAddress = (LinearLayout) res.findViewById(R.id.llAddress);
        liAddress = (ListItemWidget) res.findViewById(R.id.liAddress);
        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);
        map.setOnTouchEventMap(new IOnTouchEventMap() {

			@Override
			public void onTouchEvent(MotionEvent ev) {		
				// Every touch action arms the flag, including up, so the delayed scroll that
				// follows a drag or pinch starts a lookup.
				willNeedToSearchAddressAtPointAfterScroll=true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                	// Dropping the reference makes a lookup that is still running, or whose result
                	// is still waiting to be applied, discard its result. Stopping the animation
                	// lets the finger take over.
                	searchThread=null;
                    map.getController().stopAnimation(false);
                }
                
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                	// The panel fades out on a drag only when it is fully shown and not animating,
                	// so a fade already running is not restarted.
                	if (llAddress.getAnimation()==null && llAddress.getVisibility()==View.VISIBLE ){
            			llAddress.clearAnimation();
            			llAddress.startAnimation(anim_hide);
            		}
                }
			}
		});

        // DelayedMapListener passes an event on to this fragment's onScroll or onZoom only after
        // 100 ms without further events. These overrides cancel the pending lookup at once, on
        // every raw event.
        map.setMapListener(new DelayedMapListener(this, 100) {
            @Override
            public boolean onScroll(ScrollEvent arg0) {
                //Отменяем текущий поиск адреса
                searchThread = null;
            	return super.onScroll(arg0);		
            }

            @Override
            public boolean onZoom(ZoomEvent arg0) {
                //Отменяем текущий поиск адреса
                searchThread = null;
            	return super.onZoom(arg0);
            }
        });

        if (searchType == 1) {
            ((ImageView) res.findViewById(R.id.ivCurrent)).setImageDrawable(getResources().getDrawable(R.drawable.map_man));
        } else {
            ((ImageView) res.findViewById(R.id.ivCurrent)).setImageDrawable(getResources().getDrawable(R.drawable.map_finish));
        }

        res.findViewById(R.id.ivPricel).setOnClickListener(onClickPricel);
        res.findViewById(R.id.ivPricelBack).setOnClickListener(onClickPricel);
        res.findViewById(R.id.btnOK).setOnClickListener(onClickOk);
        res.findViewById(R.id.tvOK).setOnClickListener(onClickOk);

        // Positioning is posted so it runs later from the UI thread's queue, after the view has
        // been attached.
        res.post(new Runnable() {

            @Override
            public void run() {
                defaultMarkerAndPosition();
            }
        });

        anim_show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        anim_show.setDuration(300);
        anim_show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Making the panel visible when the fade-in starts lets the fade be seen;
                // anim_hide sets it to GONE only when its fade ends.
                llAddress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        anim_hide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        anim_hide.setDuration(300);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAddress.setVisibility(View.GONE);
            }
        });


        return res;
    }

    /**
     * Chooses the start position in order: the existing pickup address, the existing destination,
     * the last known location (pickup only), then the centre of the current config's bounds. Only
     * the last two arm a lookup, since the first two already have an address.
     */
    public void defaultMarkerAndPosition() {
        Location loc = getSession().getLastLocation();

        // Compared by reference against the NULL_ADDRESS sentinel.
        if (searchType == 1 && orderData.getAddressFromEdit() != lime.taxi.key.lib.ngui.address.Address.NULL_ADDRESS) {
            //Если заполнен адрес "откуда", то ставим на него позицию и маркер
            map.getController().setZoom(DEFAULTZOOM);
            selectAddress(orderData.getAddressFromEdit(), null, true);
        } else if (searchType == 2 && orderData.getAddressToEdit() != lime.taxi.key.lib.ngui.address.Address.NULL_ADDRESS) {
            //Если заполнен адрес "куда", то ставим на него позицию и маркер
            map.getController().setZoom(DEFAULTZOOM);
            selectAddress(orderData.getAddressToEdit(), null, true);
        } else if (loc != null && searchType == 1) {
            //Если у клиента есть последние координаты, идет заполнение адреса "откуда" и
            //адрес "откуда" не задан
            willNeedToSearchAddressAtPointAfterScroll = true;

            GeoPoint p = new GeoPoint(loc);
            map.getController().setZoom(DEFAULTZOOM);
            map.getController().setCenter(p);
        } else {
            willNeedToSearchAddressAtPointAfterScroll = true;

            Config config = getSession().getSettings().getCurrentConfig();
            BoundingBoxE6 bb = new BoundingBoxE6(config.getBound_latne(), config.getBound_lonne(), config.getBound_latsw(), config.getBound_lonsw());

            map.getController().setZoom(DEFAULTZOOM);
            map.getController().setCenter(bb.getCenter());
        }
    }

    /**
     * Shows newAddr in the panel and moves the map to it. The flag is cleared first, so the scroll
     * this causes does not look the address up again.
     */
    private void selectAddress(
            lime.taxi.key.lib.ngui.address.Address newAddr,
            List<PlaceSuggest> placesAtAddress,
            boolean initialSet) {
        willNeedToSearchAddressAtPointAfterScroll = false;

        selectedAddress = newAddr;
        //Обновляем инфо в панели адреса
        if (selectedAddress == lime.taxi.key.lib.ngui.address.Address.NULL_ADDRESS) {
            liAddress.setFirstLine("Не удалось определить адрес");
            liAddress.setSecondLine(null);
        } else {
            liAddress.setFirstLine(selectedAddress.getFirstLine());
            // The places are joined with ", " and the last separator is cut: places A and B give
            // "A, B, ", then "A, B". The cut relies on the list not being empty.
            if (placesAtAddress != null && placesAtAddress.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (PlaceSuggest pl : placesAtAddress) {
                    sb.append(pl.getFirstLine());
                    sb.append(", ");
                }
                sb.setLength(sb.length() - 2);
                liAddress.setSecondLine("Организации: " + sb.toString());
            } else {
                liAddress.setSecondLine(selectedAddress.getSecondLine());
            }
        }
        // The panel is shown if it is hidden or still fading out, not while it is fading in.
        if (llAddress.getAnimation() == anim_hide || (llAddress.getAnimation() == null && llAddress.getVisibility() == View.GONE)) {
            llAddress.clearAnimation();
            llAddress.startAnimation(anim_show);
        }

        //Сместить точку
        if (selectedAddress != null) {
            GeoPoint p = selectedAddress.getGeoPoint();

            if (p != null) {
                if (initialSet) {
                    map.getController().setZoom(DEFAULTZOOM);
                    map.getController().setCenter(p);
                } else {
                    map.getController().animateTo(p);
                }
            }
        }

        map.invalidate();
    }

    /**
     * Does nothing without a last location. Otherwise it hides the panel, cancels any pending
     * lookup and arms the flag, so the scroll caused by animateTo looks up the address at the new
     * centre.
     */
    public void panToCurrentLocation() {    	
        logger.trace();
        Location loc = getSession().getLastLocation();

        if (loc != null) {
            if (llAddress.getAnimation() == null && llAddress.getVisibility() == View.VISIBLE) {
                llAddress.clearAnimation();
                llAddress.startAnimation(anim_hide);
            }

            searchThread = null;
            willNeedToSearchAddressAtPointAfterScroll = true;
            map.getController().animateTo(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
        }
    }

    View.OnClickListener onClickPricel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onPricelClick();
        }
    };

    private void onPricelClick() {
    	
      panToCurrentLocation();
    }

    View.OnClickListener onClickOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onOkClick();
        }
    };

    /**
     * The pickup is stored as the edit address first. It becomes the final pickup only if it is
     * good enough with a comment; otherwise the detail screen opens when the address engine has a
     * detail list for it, else the comment screen. A destination is stored and recorded in history
     * at once.
     */
    private void onOkClick() {
        if (selectedAddress == Address.NULL_ADDRESS) {
            Toast.makeText(getActivity(), "Адрес не выбран!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (searchType == 1) {
            orderData.setAddressFromEdit(selectedAddress);
            if (selectedAddress.isGoodForFromWithComment()) {
                orderData.setAddressFrom(selectedAddress);
                getSession().writeAddressToHistory(selectedAddress);
                gotoFrmMain();
            } else if (getSession().getSettings().getAddressEngine().hasDetailList(selectedAddress)) {
                gotoFrmFromDetail();
            } else {
                gotoFrmFromComment();
            }
        } else {
            orderData.setAddressTo(selectedAddress);
            getSession().writeAddressToHistory(selectedAddress);
            gotoFrmMain();
        }
    }

    private void gotoFrmMain() {
        // Pops every entry above the one named "main", and that entry too.
        getFragmentManager().popBackStack("main",FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void gotoFrmFromDetail() {
        frmAddressDetail newFragment = frmAddressDetail.newInstance(searchType);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

// Replace whatever is in the fragment_content view with this fragment,
// and add the transaction to the back stack
        transaction.replace(R.id.fragment_content, newFragment);
        transaction.addToBackStack(null);

// Commit the transaction
        transaction.commit();
    }

    private void gotoFrmFromComment() {
        frmAddressComment newFragment = frmAddressComment.newInstance(searchType);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

// Replace whatever is in the fragment_content view with this fragment,
// and add the transaction to the back stack
        transaction.replace(R.id.fragment_content, newFragment);
        // Named "frmMap", so a later popBackStack by that name can target it.
        transaction.addToBackStack("frmMap");

// Commit the transaction
        transaction.commit();
    }

    /**
     * Reached only through the delayed listener, once scrolling has paused; returns false.
     */
    @Override
    public boolean onScroll(ScrollEvent arg0) {
        logger.verbose("onScroll arg0=" + arg0);


        startSearch();
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent arg0) {
        logger.verbose("onZoom arg0=" + arg0);
        startSearch();
        return false;
    }

    /**
     * Registers the session's listener with the network and GPS providers, if enabled, and passes
     * each provider's last known fix to the session. onPause removes the listener from both.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, getSession().getLocationListener());
            getSession().updateLastKnownLoaction(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, getSession().getLocationListener());
            getSession().updateLastKnownLoaction(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        locationManager.removeUpdates(getSession().getLocationListener());
    }

    Handler handler = new Handler();

    /**
     * Runs only when the flag is armed, and disarms it at once, so repeated delayed events start
     * one lookup. The centre point is read on the UI thread before the worker starts.
     */
    protected void startSearch() {
        if (willNeedToSearchAddressAtPointAfterScroll) {
            willNeedToSearchAddressAtPointAfterScroll = false;

            BoundingBoxE6 bb = map.getBoundingBox();
            final GeoPoint pt = bb.getCenter();
            logger.trace();
            searchThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    final List<PlaceSuggest> placesAtAddress;
                    final Address adr;

                    List<Address> ar = null;
                    if (pt != null) {
                        // The radius is a quarter of the screen width in km: 1080 px at 1.2 m/px
                        // is 1296 m, and 1296 / 4000 gives 0.324 km. It is raised to at least
                        // CLOSEST_RANGE_SEARCH_KM.
                        double metersInPixel = TileSystem.GroundResolution(pt.getLatitude(), map.getZoomLevel());

                        Display display = ((WindowManager) ClientApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        Point size = new Point();
                        try {
                            display.getSize(size);
                        } catch (NoSuchMethodError t) {
                            size.x = display.getWidth();
                            size.y = display.getHeight();
                        }
                        int width = size.x;

                        double radius = Math.max((width * metersInPixel / 4000), Settings.CLOSEST_RANGE_SEARCH_KM);
                        ar = getSession().getSettings().getAddressEngine().getClosestAddress(
                                pt.getLatitude(), pt.getLongitude(), radius, 0);
                    }

                    // Only the first result is used. No result yields NULL_ADDRESS, which the
                    // panel shows as a failure.
                    if (ar != null && ar.size() > 0) {
                        adr = ar.get(0);

                        //Если здание, то ищем организации в нём
                        if (adr instanceof lime.taxi.key.lib.ngui.address.BuildingAddress) {
                            placesAtAddress = getSession().getSettings().getAddressEngine().getDetailListPlacesForBuilding((BuildingAddress) adr);
                        } else {
                            placesAtAddress = null;
                        }
                    } else {
                        adr = lime.taxi.key.lib.ngui.address.Address.NULL_ADDRESS;
                        placesAtAddress = null;
                    }

                    logger.verbose("found adr=" + adr);

                    // Checked on the worker thread so a lookup cancelled meanwhile does not post.
                    // It is checked again on the UI thread, because a touch, scroll or zoom can
                    // clear searchThread between the post and the run. Clearing the field before
                    // selectAddress marks the result as applied.
                    if (isActive() && searchThread == Thread.currentThread()) {
                        final Thread current = Thread.currentThread();
                        logger.verbose("start select");

                        map.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive()) {
                                    if (searchThread == current) {
                                        searchThread = null;
                                        selectAddress(adr, placesAtAddress, false);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            searchThread.start();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // Opens the street-or-place search with the same searchType, stacked under the name
        // "frmMap".
        if (item.getItemId() == R.id.menu_search) {
            frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(null,searchType, null, null);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

// Replace whatever is in the fragment_content view with this fragment,
// and add the transaction to the back stack
            transaction.replace(R.id.fragment_content, fragment);
            transaction.addToBackStack("frmMap");

// Commit the transaction
            transaction.commit();

            res = true;
        }
        return res;
    }


    public class DeterminateAddressTask {

        long dt;
        GeoPoint pt;

        public DeterminateAddressTask(long dt, GeoPoint pt) {
            super();
            this.dt = dt;
            this.pt = pt;
        }
    }

    List<DeterminateAddressTask> listTask = new ArrayList<DeterminateAddressTask>();

    /**
     * Identifies the current lookup until its result is applied; null means none is pending or it
     * was cancelled.
     */
    Thread searchThread = null;

}
