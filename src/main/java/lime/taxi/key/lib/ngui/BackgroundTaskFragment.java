/*
 * Retained fragment with no UI that keeps a running BaseTask alive while the activity is
 * recreated. Each attach builds a new AsyncTaskManager for the new activity and hands it the task
 * saved at the previous detach. Completion is forwarded to the host activity when it implements
 * OnTaskCompleteListener.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.service.asynctask.BaseTask;
import lime.taxi.key.lib.service.asynctask.OnTaskCompleteListener;

public class BackgroundTaskFragment extends Fragment
        implements OnTaskCompleteListener {

    private AsyncTaskManager mAsyncTaskManager;

    private BaseTask retainedTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps retainedTask alive across configuration changes, and the
        // hand-off between detach and attach depends on that.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mAsyncTaskManager = new AsyncTaskManager(activity, this, true);
        mAsyncTaskManager.handleRetainedTask(retainedTask);

    }

    @Override
    public void onDetach() {

        if (mAsyncTaskManager != null) {
            // Save the current task to retain it
            retainedTask = mAsyncTaskManager.getTask();
            mAsyncTaskManager = null;
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mAsyncTaskManager = null;
        super.onDestroy();
    }

    public AsyncTaskManager getAsyncTaskManager(){
        // Null between onDetach and the next onAttach, and after onDestroy.
        return mAsyncTaskManager;
    }
    @Override
    public void onTaskComplete(BaseTask task) {
        Activity target = getActivity();
        // A task that finishes while no activity is attached is not delivered, because getActivity
        // returns null.
        if(target != null) {
            if(target instanceof OnTaskCompleteListener) {
                ((OnTaskCompleteListener) target).onTaskComplete(task);
            }
        }
    }


}
