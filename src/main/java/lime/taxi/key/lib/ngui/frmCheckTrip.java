/*
 * Shows the receipt for a finished trip: distance, duration and cost, plus the bonus amounts
 * written off, accrued and the balance when the current config enables bonuses. All values come
 * from the trip info in the session's display data and are read once in onCreateView. The map and
 * its overlays are set up, but the map container is hidden, and fitMap, run after layout, hides it
 * again. Rating the driver sends the rating on a background thread and then moves straight to a
 * new order.
 */
package lime.taxi.key.lib.ngui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;

public class frmCheckTrip extends AbstractBaseFragment {

  LinearLayout llMap;
  TextView tvDistance;
  TextView tvTime;
  TextView tvCost;
  TextView tvBonusPay;
  TextView tvBonusAcc;
  TextView tvBonusStatus;
  LinearLayout llRating;
  RatingBar rbVoditel;
  EditText edCommentTrip;
  Button btnRate;

  private LimeMapView map;
  private List<Overlay> overlays;

  private PathOverlay pathOverlay;

  LimeItemizedOverlay overlayItems;

  public static String EXT_FROMLIST = "fromlist";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View res = inflater.inflate(R.layout.frmchecktrip, container, false);

    llMap = (LinearLayout) res.findViewById(R.id.llMap);

    llRating = (LinearLayout) res.findViewById(R.id.llRating);

    tvDistance = (TextView) res.findViewById(R.id.tvDistance);
    tvTime = (TextView) res.findViewById(R.id.tvTime);
    tvCost = (TextView) res.findViewById(R.id.tvCost);

    rbVoditel = (RatingBar) res.findViewById(R.id.rbVoditel);

    edCommentTrip = (EditText) res.findViewById(R.id.edCommentTrip);

    tvBonusPay = (TextView) res.findViewById(R.id.tvBonusPay);
    tvBonusAcc = (TextView) res.findViewById(R.id.tvBonusAcc);
    tvBonusStatus = (TextView) res.findViewById(R.id.tvBonusStatus);

    // Zoom controls, multi-touch and motion are all turned off, so the map only displays.
    map = (LimeMapView) res.findViewById(R.id.map);
    map.setBuiltInZoomControls(false);
    map.setMultiTouchControls(false);

    llMap.setVisibility(View.GONE);

    map.setMotionEnabled(false);

    ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(
        getActivity().getApplicationContext());

    overlays = map.getOverlays();

    // The marker overlay is added first and the red path overlay after it, both into the map's own
    // overlay list.
    overlayItems = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.ic_place_grey600_24dp),
        map, mResourceProxy);

    overlays.add(overlayItems);

    pathOverlay = new PathOverlay(Color.RED, getActivity());
    overlays.add(pathOverlay);

    btnRate = (Button) res.findViewById(R.id.btnRate);

    btnRate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rateVoditel(edCommentTrip.getText().toString());
      }
    });

    // Posting runs fitMap on a later pass of the UI thread's message queue, after onCreateView has
    // returned.
    res.post(new Runnable() {
      @Override
      public void run() {
        fitMap();
      }
    });

    ParamRespOrderInfo oi = getSession().getAppState().getDisplayDataIfCorrectState();

    logger.Log(true,"getSession().getPrefs()="+getSession().getSettings());

    logger.Log(true,"getSession().getPrefs().getAddressEngine()="+getSession().getSettings().getAddressEngine());

    logger.Log(true,"oi="+oi);

    tvDistance.setText((oi.getTripInfo().getDistance()) + " км");
    // The duration is shown as a clock value: minutes are converted to milliseconds from the epoch
    // and formatted in GMT so no local offset is added, e.g. 75.5 minutes gives 4,530,000 ms and
    // "01:15:30". HH covers hours within one day only.
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    TimeZone timezone = TimeZone.getTimeZone("GMT+0");
    formatter.setTimeZone(timezone);
    // trip time is given in minutes
    Date d = new Date((long) (oi.getTripInfo().getTime() * 60.0 * 1000.0));
    tvTime.setText(formatter.format(d));
    // The int cast truncates toward zero, e.g. 249.9 shows as 249.
    tvCost.setText((int) (oi.getTripInfo().getCostWithoutBonus()) + " Р");

    if (getSession().getSettings().getCurrentConfig().getBonusEnabled()) {
      // Written-off and accrued amounts appear only when positive; the balance line appears
      // whenever bonuses are enabled, even when it is zero.
      if (oi.getTripInfo().getBonusPaySum() > 0.0) {
        tvBonusPay.setVisibility(View.VISIBLE);
        tvBonusPay.setText(
            String.format("Списано %s бонусов", Settings
                .prettyDoubleFmt(oi.getTripInfo().getBonusPaySum())));
      } else {
        tvBonusPay.setVisibility(View.GONE);
      }
      if (oi.getTripInfo().getBonusAccSum() > 0.0) {
        tvBonusAcc.setVisibility(View.VISIBLE);
        tvBonusAcc.setText(
            String.format("Начислено %s бонусов", Settings
                .prettyDoubleFmt(oi.getTripInfo().getBonusAccSum())));
      } else {
        tvBonusAcc.setVisibility(View.GONE);
      }
      tvBonusStatus.setVisibility(View.VISIBLE);
      tvBonusStatus.setText(
          String.format("Баланс %s бонусов", Settings
              .prettyDoubleFmt(oi.getTripInfo().getBalanceBonus())));
    } else {
      tvBonusPay.setVisibility(View.GONE);
      tvBonusAcc.setVisibility(View.GONE);
      tvBonusStatus.setVisibility(View.GONE);
    }
    return res;
  }

  @Override
  public String getTitle() {
    return "Чек";
  }

  /**
   * Reads the display data and keeps the map container hidden; nothing is added to the overlays
   * here.
   */
  protected void fitMap() {
    getSession().getAppState().getDisplayDataIfCorrectState();
    llMap.setVisibility(View.GONE);
  }

  public void copyOrder() {
    getSession().getAppState().newOrder();
  }

  /**
   * Same effect as copyOrder: starts a new order.
   */
  public void copyReverseOrder() {
    getSession().getAppState().newOrder();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_checktrip, menu);
    // The copy item is added in a disabled state.
    menu.findItem(R.id.menu_copyorder).setEnabled(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true only for the copy item, so other items are left to other handlers.
    boolean res = false;
    if (item.getItemId() == R.id.menu_copyorder) {
      copyOrder();
      res = true;
    }
    return res;
  }

  /**
   * A rating of 0 means no stars were chosen and only shows a reminder. Otherwise the rating and
   * refId are captured first, because newOrder runs right after the thread starts and the display
   * data may change. The send is not awaited, so the thanks toast and the new order follow whether
   * or not it succeeds.
   */
  private void rateVoditel(String commentTrip) {
    final float rating = rbVoditel.getRating();
    final String refid = getSession().getAppState().getDisplayDataIfCorrectState().getRefId();
    if (rating > 0) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          getSession().rateOrder(rating, refid,commentTrip);
        }
      }).start();

      Toast.makeText(getActivity(), "Ваша оценка учтена, спасибо!", Toast.LENGTH_SHORT).show();
      llRating.setVisibility(View.GONE);
      getSession().getAppState().newOrder();
    } else {
      Toast.makeText(getActivity(), "Поставьте оценку водителю", Toast.LENGTH_SHORT).show();
    }
  }
}
