/*
 * Application subclass that publishes itself as a static instance, measures time spent in the
 * background, builds analytics trackers and handles the unsupported-version flow. Activities call
 * enterBackground on pause and enterForeground on resume. If the gap between them exceeds
 * Settings.TIMEOUT_NEWAPP while an order is being composed, a new order is started and the session
 * redirects to the screen for that state. onCreate stores the tracking id and initialises the
 * session before any activity runs.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.Session;

public class ClientApplication extends Application {

	private static ClientApplication instance;

	public static ClientApplication getInstance() {
		return instance;
	}

	public ClientApplication() {
	    // Assigned in the constructor, so getInstance is non-null as soon as the platform creates
	    // the application, before attachBaseContext and onCreate.
	    instance = this;
	}

    /**
     * Zero means no background period is pending, so the first resume after launch skips the
     * timeout check.
     */
    private long lastTimeEnterBackground = 0;
    private long timeSpentInBackground = 0;
    public void enterBackground(){
        lastTimeEnterBackground = Calendar.getInstance().getTimeInMillis();
    }
    public void enterForeground(){
        // Example: a pause at 10,000 ms and a resume at 70,000 ms give 60,000 ms in the
        // background, and the order is reset only if that exceeds TIMEOUT_NEWAPP. Resetting the
        // start time to zero keeps a later resume without a pause from reusing the old timestamp.
        if (lastTimeEnterBackground>0){
            long nowTime = Calendar.getInstance().getTimeInMillis();
            timeSpentInBackground = nowTime - lastTimeEnterBackground;
            lastTimeEnterBackground = 0;
            if (
                    (timeSpentInBackground>Settings.TIMEOUT_NEWAPP)
                    && Session.getInstance().getAppState().getCurrentState()==Session.getInstance().getAppState().COMPOSINGORDER
                    ){
                //разбуженные данные устарели, переносимся на страничку ввода нового заказ
                Session.getInstance().getAppState().newOrder();
                Session.getInstance().redirectToFormAccordingToState();
            }
        }//if (lastTimeEnterBackground>0){
    }
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
        // Installs multidex support as soon as the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static, so getTracker can read it; it stays null until this line runs.
        ClientApplication.trackingId = getResources().getString(R.string.config_app_google_analytic_id);
        Session.getInstance().initByApplicationContext(this);
    }

    /**
     * Bound to the main thread that creates the application, so post runs work on the UI thread
     * from any caller.
     */
    Handler handler = new Handler();
    public void post(Runnable runnable){
        handler.post(runnable);
    }

    protected static String trackingId;
    private final String SHARED_TRACKINGID = "UA-XXXXXXXX-X";

    /**
     * Each call asks GoogleAnalytics for a tracker using the id read in onCreate.
     */
    synchronized Tracker getTracker() {
        return GoogleAnalytics.getInstance(this).newTracker(ClientApplication.trackingId);
    }

    synchronized Tracker getSharedTracker() {
        return GoogleAnalytics.getInstance(this).newTracker(SHARED_TRACKINGID);
    }

    //контекст главной активити
    protected Context mainActivity;
    public void setMainActivity(Context mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Context getMainActivity() {
        return mainActivity;
    }

    public void showUnsupportedVersionDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                Intent intentRedirect = new Intent(ClientApplication.this, frmRedirect.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing frmRedirect and removes the
                // activities above it; NEW_TASK is required when starting an activity from the
                // application context.
                intentRedirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentRedirect.putExtra("errcode", "WRONGVERSION");
                startActivity(intentRedirect);
            }
        });
    }

    /**
     * Does nothing unless errMsg equals WRONGVERSION. The OK button opens this package's page in
     * the store app, and opens the web page instead when no app handles the market link.
     */
    public void showAlertIfNeed(final Activity act, String errMsg) {
        if ("WRONGVERSION".equals(errMsg)) {
            new AlertDialog.Builder(act)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_errorversion_title)
                    .setMessage(R.string.app_errorversion_desc)
                    .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            try {
                                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .show();
        }//if ("WRONGVERSION".equals(errMsg)) {
    }
}//public class ClientApplication extends Application {
