/*
 * Android service that keeps the app in the foreground while an order is being executed on the
 * server. It registers itself with the Session singleton on create and clears that reference on
 * destroy, so other code reaches it through the session only while it lives. Each start command
 * reads the current application state. Only for an order-executing state does it post an ongoing
 * notification whose text is that state's description. Binding returns a LocalBinder that hands
 * back this instance.
 */
package lime.taxi.key.lib.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.service.appstates.AbstractState;
import lime.taxi.key.lib.service.appstates.AbstractStateExecutingOrderOnServer;
import lime.taxi.key.lib.utils.LimeLogger;

public class OrderService extends Service {
	LimeLogger logger = LimeLogger.getLog();
	
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public OrderService getService() {
			return OrderService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		Session.getInstance().setOrderService(this);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Session.getInstance().setOrderService(null);
	}
	

	public void stopService() 
	{
		logger.Log(true, "OrderService stop Service");
		// Removes the foreground notification before the service stops itself.
		stopForeground(true);
		stopSelf();
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		logger.Log(true, "OrderService onStartCommand, flags="+flags+", startId="+startId);

		notifyAppStateOnStartService();
		// START_NOT_STICKY: if the system kills the process, the service is not recreated until it
		// is started again.
		return START_NOT_STICKY;
	}

	public void notifyAppStateOnStartService()
	{
		AbstractState appState = Session.getInstance().getAppState().getCurrentState();
		if(appState instanceof AbstractStateExecutingOrderOnServer) 
		{
			AbstractStateExecutingOrderOnServer appStateO = (AbstractStateExecutingOrderOnServer)appState;
			String currentStateText = appStateO.getStateDescription();
			Notification notifCurrentState = new Notification(R.drawable.icon_notification, currentStateText, System.currentTimeMillis());
            Intent intentTL = new Intent(this, frmRedirect.class);
            intentTL.setAction(Intent.ACTION_MAIN);
            intentTL.addCategory(Intent.CATEGORY_LAUNCHER);
            intentTL.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intentTL, 0);
            notifCurrentState.setLatestEventInfo(this, getString(R.string.config_app_name), currentStateText, pi);
			// The fixed id 100 means each start replaces the same notification, so a later start
			// refreshes its text. Tapping it opens frmRedirect with SINGLE_TOP.
			startForeground(100, notifCurrentState);
		}
	}
	
}
