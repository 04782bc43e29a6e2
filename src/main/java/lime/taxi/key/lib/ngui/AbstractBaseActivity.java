/*
 * Base for plain activities with the same behaviour as the action-bar base. Each overridden
 * lifecycle callback is logged with the subclass name. onResume marks the app as in the
 * foreground, which may reset a stale order, then records a screen view on two trackers and
 * flushes the analytics queue. onPause marks the app as in the background. Subclasses get a
 * main-thread Handler and a getSession shortcut.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;

abstract public class AbstractBaseActivity extends Activity {

    /**
     * Created with no Looper argument, so it posts to the thread that built the activity, normally
     * the main thread.
     */
    protected Handler mesHandler = new Handler();
    protected LimeLogger logger=LimeLogger .getLog ();


    protected Session getSession() {
        return Session.getInstance();
    }

    @Override
    protected void onResume() {
        logger.verbose(getClass().getSimpleName() + " onResume");

        // Runs before the analytics calls and super.onResume, and together with enterBackground in
        // onPause it measures how long the app was away.
        ClientApplication.getInstance().enterForeground();

        Tracker t = ((ClientApplication) getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        // Sends the same hit again to the tracker with the fixed shared id, so each resume
        // produces two hits.
        t = ((ClientApplication) getApplication()).getSharedTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        // Pushes the queued hits out right away instead of at the next scheduled dispatch.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

        super.onResume();
    }//protected void onResume() {
    @Override
    protected void onPause() {
        logger.verbose(getClass().getSimpleName() + " onPause");
        ClientApplication.getInstance().enterBackground();
        super.onPause();
    }//protected void onPause() {
    @Override
    protected void onStart() {
        logger.verbose(getClass().getSimpleName() + " onStart");
        super.onStart();
    }//protected void onStart() {
    @Override
    protected void onStop() {
        logger.verbose(getClass().getSimpleName() + " onStop");
        super.onStop();
    }//protected void onStop() {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.verbose(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
    }//protected void onCreate(Bundle savedInstanceState) {
    @Override
    protected void onNewIntent(Intent intent) {
        logger.verbose(getClass().getSimpleName() + " onNewIntent");
        super.onNewIntent(intent);
    }
    @Override
    protected void onDestroy() {
        logger.verbose(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();

    }//protected void onDestroy() {
}//public class AbstractBaseActivity  extends Activity {
