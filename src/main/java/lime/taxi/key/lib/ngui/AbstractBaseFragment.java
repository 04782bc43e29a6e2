/*
 * Base for support fragments that listens on the local broadcast bus for finished background
 * tasks, records screen views and keeps simple lifecycle flags. onCreate registers a receiver for
 * the TaskCompleteLoaded action and onDestroy unregisters it, so results arrive from creation to
 * destruction and not only while the fragment is visible. Each broadcast is unpacked and passed to
 * onTaskComplete, which subclasses override. active is true only between onResume and onPause, and
 * destroyed turns true as onDestroy starts.
 */
package lime.taxi.key.lib.ngui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.utils.LimeLogger;

abstract public class AbstractBaseFragment  extends Fragment {

    protected LocalBroadcastManager localBroadcastManager;
    protected Handler mesHandler = new Handler();
    protected LimeLogger logger=LimeLogger .getLog ();

    private BroadcastReceiver mTaskCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results that arrive while the fragment is not attached to an activity are dropped,
            // so onTaskComplete runs only while isAdded is true.
            if (isAdded() == false) {
                return;
            }
            Bundle b = intent.getExtras();
            if (b!=null) {
                String taskClassName = b.getString("taskClassName");
                // The result travels as a string: only "true" in any letter case gives true, and a
                // missing extra parses as false.
                boolean taskResult = Boolean.parseBoolean(b.getString("taskResult"));
                String taskResultMsg = b.getString("taskResultMsg");
                onTaskComplete(taskClassName, taskResult, taskResultMsg);
            }//if (b!=null) {
        }//public void onReceive(Context context, Intent intent) {
    };//private BroadcastReceiver mTaskCompleteReceiver = new BroadcastReceiver() {

    /**
     * The default does nothing; taskClassName and taskResultMsg are null when the broadcast lacks
     * those extras.
     */
    protected void onTaskComplete(String taskClassName, boolean taskResult, String taskResultMsg) {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.verbose(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        // Obtained with the application instance, so the manager does not depend on the current
        // host activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(ClientApplication.getInstance());
        localBroadcastManager.registerReceiver(mTaskCompleteReceiver, new IntentFilter("TaskCompleteLoaded"));
        // Lets this fragment and its subclasses add items to the host activity's options menu.
        setHasOptionsMenu(true);

    }

    public AsyncTaskManager getAsyncTaskManager(){
        // Returns null while the session's BackgroundTaskFragment is detached, because that
        // fragment clears its manager in onDetach.
        return getSession().getBackgroundTaskFragment().getAsyncTaskManager();
    }

    protected Session getSession() {
        return Session.getInstance();
    }
    @Override
    public void onPause() {
        logger.verbose(getClass().getSimpleName() + " onPause");
        active = false;
        super.onPause();
    }
    @Override
    public void onResume() {
        logger.verbose(getClass().getSimpleName() + " onResume");
        Tracker t = ((ClientApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        t = ((ClientApplication) getActivity().getApplication()).getSharedTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();

        super.onResume();
        // Set only after super.onResume returns, so isActive still reads false during the
        // superclass call.
        active = true;

    }
    @Override
    public void onStart() {
        logger.verbose(getClass().getSimpleName() + " onStart");
        super.onStart();
    }
    @Override
    public void onStop() {
        logger.verbose(getClass().getSimpleName() + " onStop");
        super.onStop();
    }
    @Override
    public void onDestroy() {
        destroyed = true;
        logger.verbose(getClass().getSimpleName() + " onDestroy");

        // Releases the receiver registered in onCreate; subclasses that add their own receivers
        // unregister them before calling super, as the display-order fragment does.
        localBroadcastManager.unregisterReceiver(mTaskCompleteReceiver);
        super.onDestroy();

    }


    private boolean active = false;
    private boolean destroyed = false;

    public boolean isActive() {
        return active;
    }
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Hook for subclasses; the base version always returns false.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Defaults to the config_app_name string resource.
     */
    public String getTitle(){
        return getString(R.string.config_app_name);
    }

}
