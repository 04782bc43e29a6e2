/*
 * Confirms the order with the given refid through the session singleton in the background step and
 * returns the session's success flag. It also sets a waiting message for the progress dialog.
 */
package lime.taxi.key.lib.service.asynctask;

import android.content.res.Resources;

import lime.taxi.key.lib.service.Session;

public class ApproveOrderTask extends BaseTask {

	String refid;
	
	public ApproveOrderTask(Resources resources, String refid) {
		super(resources);
		Thread.setDefaultUncaughtExceptionHandler(logger);
		this.refid = refid;
		mProgressMessage = "Идет подтверждение заказа, подождите пожалуйста";
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Thread.setDefaultUncaughtExceptionHandler(logger);
		return Session.getInstance().confirmOrder(refid);
	}

}
