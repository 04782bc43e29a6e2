/*
 * Base for action-bar activities that logs each overridden lifecycle callback at verbose level,
 * tagged with the subclass's simple name, and reports screen views. On resume it first tells
 * ClientApplication the app is back in the foreground, which may replace a stale order being
 * composed. It then sends an app-view hit named after the subclass to two analytics trackers and
 * flushes queued hits. On pause it records when the app went to the background. getSession and
 * mesHandler are helpers shared with subclasses.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;

abstract public class AbstractBaseActionBarActivity extends ActionBarActivity {

    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, normally
     * the main thread, so runnables posted to it run on the UI thread.
     */
    protected Handler mesHandler = new Handler();
    protected LimeLogger logger=LimeLogger .getLog ();

    protected Session getSession() {
        return Session.getInstance()  ;
    }

    @Override
    protected void onResume() {
        logger.verbose(getClass().getSimpleName() + " onResume");
        // Pairs with enterBackground in onPause: the time between the two calls is what
        // ClientApplication compares with its timeout.
        ClientApplication.getInstance().enterForeground();
        Tracker t = ((ClientApplication) getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        // The second tracker reports the same screen name under the fixed id held in
        // ClientApplication, not the id read from resources.
        t = ((ClientApplication) getApplication()).getSharedTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        // Asks the analytics library to send queued hits now rather than wait for its periodic
        // dispatch.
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
    }//protected void onNewIntent(Intent intent) {
    @Override
    protected void onDestroy() {
        logger.verbose(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();

    }//protected void onDestroy() {
}//public class AbstractBaseActionBarActivity  extends ActionBarActivity {
