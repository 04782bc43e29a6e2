/*
 * Registers a promo code in the background step, using the phone number and pin from the stored
 * auth record.
 */
package lime.taxi.key.lib.service.asynctask;

import android.content.res.Resources;

import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.webAPIv1.ParamRespSucces;

public class RegisterPromoCodeTask extends BaseTask {

	String promoCode;
	
	public RegisterPromoCodeTask(Resources resources, String promoCode) {
		super(resources);
		Thread.setDefaultUncaughtExceptionHandler(logger);
		this.promoCode = promoCode;
		mProgressMessage = "Идет регистрация промо-кода, подождите пожалуйста";
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Thread.setDefaultUncaughtExceptionHandler(logger);
		Session sess=Session.getInstance();
		ParamRespSucces res=sess.registerPromoCode(sess.getSettings().getAuthRec().getPhone(), 
				sess.getSettings().getAuthRec().getPincode(), promoCode);
		// Stores the server's message whether or not the call succeeded. The Boolean result
		// carries only the success flag.
		setmResultMessage(res.getMsg());
		return res.isSuccess();
	}

}
