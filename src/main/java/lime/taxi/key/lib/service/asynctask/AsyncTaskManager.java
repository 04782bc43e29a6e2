/*
 * Runs one BaseTask at a time and shows its progress in an optional dialog. setupTask makes this
 * manager the task's progress tracker and starts the task. The task's onProgress call shows the
 * dialog, and onComplete dismisses it and passes the task to the listener. Cancelling the dialog,
 * or starting a new task while one is running, cancels the current task and also passes it to the
 * listener, so the listener receives finished and cancelled tasks alike. retainTask and
 * handleRetainedTask carry a running task over to a new owner.
 */
package lime.taxi.key.lib.service.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import lime.taxi.key.lib.R;

public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener{

	private BaseTask mAsyncTask;

	private Dialog mDialogTask; //диалог простого сообщения о работе асинхронного процесса Если Null то используем существующий Progress

    private boolean externalDialog = false; //Если диалог был предоставлен из ВЬЮ то верни истину

	private OnTaskCompleteListener mTaskCompleteListener;

	private ProgressBar mProgressBar;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener, boolean needPB) {
		mTaskCompleteListener = taskCompleteListener;
		mDialogTask = null;
		mProgressBar = null;
		if (needPB) {
			mDialogTask = new Dialog(context);
			mDialogTask.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogTask.setContentView(R.layout.dialogtaskdefault);
			mDialogTask.setTitle("");
			mDialogTask.setCancelable(true);
			mDialogTask.setOnCancelListener(this);
		}
	}

	
	/**
	 * Any running task is cancelled and reported to the listener before it is replaced. asyncTask
	 * must not be null, because it is used right away.
	 */
	public void setupTask(BaseTask asyncTask){
		if (mAsyncTask!=null){
			mAsyncTask.cancel(true);
			mTaskCompleteListener.onTaskComplete(mAsyncTask);
			mAsyncTask=null;
		}
		mAsyncTask = asyncTask;
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.execute();
	}
	
	public BaseTask getTask() {
		return mAsyncTask;
	}
	
	public void setCancelableDialog(boolean c){
		if (mDialogTask!=null)
			mDialogTask.setCancelable(c);
	}

	@Override
	public void onProgress(String message, int progress) {
		// The text is set only when the dialog first appears. Messages that arrive while it is
		// showing are dropped, and a null or empty message leaves the layout's own text in place.
		if (mDialogTask != null && !mDialogTask.isShowing()) {
			mDialogTask.show();
			if (message != null && !message.equals("")) {
				TextView tv = (TextView) mDialogTask.findViewById(R.id.tvText);
				tv.setText(message);
			}
		} else if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mDialogTask != null && mDialogTask.isShowing()) {
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mAsyncTask.cancel(true);
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	@Override
	public void onComplete() {
		// When needPB was false there is no dialog, so dismiss throws on null. The empty catch
		// absorbs that, and the listener is still notified.
		if (!externalDialog) {
			try {
				mDialogTask.dismiss();
			} catch (Exception e) {
			}
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	/**
	 * Returns the running task, or null, after detaching it from this manager so the old owner is
	 * not kept reachable. A new manager reattaches it with handleRetainedTask, which ignores any
	 * object that is not a BaseTask.
	 */
	public Object retainTask() {
		if (mAsyncTask != null) {
			// Detach the task from the activity so that it isn't
			// leaked when the orientation change completes.
			mAsyncTask.setProgressTracker(null);
		}
		return mAsyncTask;
	}

	public void handleRetainedTask(Object instance) {
		if (instance instanceof BaseTask) {
			mAsyncTask = (BaseTask) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}

	/**
	 * True from setupTask until the task completes or is cancelled.
	 */
	public boolean isWorking() {
		return mAsyncTask != null;
	}
    
    public void setOnTaskCompleteListener(OnTaskCompleteListener l){
        mTaskCompleteListener=l;
    }
}
