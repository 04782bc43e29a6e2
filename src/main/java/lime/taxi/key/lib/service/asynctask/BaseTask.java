package lime.taxi.key.lib.service.asynctask;

import android.content.res.Resources;
import android.os.AsyncTask;

import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Background task run by AsyncTaskManager: shows mProgressMessage through the progress tracker
 * and tells the tracker when it completes. A result that arrives while no tracker is attached is
 * handed on when one is attached again.
 */
public abstract class BaseTask extends AsyncTask<Void, String, Boolean> {

	protected LimeLogger logger = LimeLogger.getLog();
	protected String mProgressMessage;
	private String mResultMessage;
	private IProgressTracker mProgressTracker;
	private boolean completed = false;

	public BaseTask(Resources resources) {
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage, 0);
			if (completed)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		completed = true;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
	}

	@Override
	protected void onCancelled() {
		// AsyncTaskManager tells its listener itself when it cancels a task
		mProgressTracker = null;
	}

	public String getmResultMessage() {
		return mResultMessage;
	}

	protected void setmResultMessage(String resultMessage) {
		mResultMessage = resultMessage;
	}
}
