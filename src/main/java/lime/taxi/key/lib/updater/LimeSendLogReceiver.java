/*
 * Uploads the app log when a broadcast arrives and a Wi-Fi or mobile network reports connected.
 * The upload runs as LogUpload.startUpload on a new thread. The alarm broadcast that targets this
 * receiver is then cancelled. The shared logger becomes the default uncaught-exception handler
 * first, so failures on the upload thread also reach it. haveNetworkConnection only decides
 * whether to go ahead, logging the state of each network it checks.
 */
package lime.taxi.key.lib.updater;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lime.taxi.key.lib.utils.LimeLogger;

public class LimeSendLogReceiver extends BroadcastReceiver {

    Context ctx;
    private LimeLogger logger;
    NotificationManager nm;

    public LimeSendLogReceiver() {
    }

    @Override
    public void onReceive(Context ctx, Intent in) {

        logger = LimeLogger.getLog();
        // The handler is process-wide, not limited to this receiver, and is set again on every
        // broadcast.
        Thread.setDefaultUncaughtExceptionHandler(logger);

        this.ctx = ctx;
        logger.Log(true, "on recieve sendlog start");

        if (haveNetworkConnection(ctx)) {

            // onReceive runs on the main thread, so the network upload is moved to its own thread,
            // and its exceptions are logged there.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        new LogUpload().startUpload();
                    }
                    catch (Exception e){
                        logger.error("Ошибка выгрузки лога ",e);
                    }
                }
            }).start();


            logger.Log(true, "cancel timer upload log");
            // The alarm is cancelled as soon as the thread starts, before the upload finishes, so
            // a failed upload is not retried by this alarm.
            Intent intentLog = new Intent(ctx, LimeSendLogReceiver.class);
            PendingIntent pendingIntentLog = PendingIntent.getBroadcast(ctx, 0, intentLog, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntentLog);

        }


    }



    /**
     * Types other than WIFI and MOBILE are ignored, and the logger field must already be set by
     * onReceive.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (
                NetworkInfo ni : netInfo)

        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                    logger.Log(true, "WIFI CONNECTION AVAILABLE");
                } else
                    logger.Log(true, "WIFI CONNECTION NOT AVAILABLE");
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                    logger.Log(true, "MOBILE INTERNET CONNECTION AVAILABLE");
                } else
                    logger.Log(true, "MOBILE INTERNET CONNECTION NOT AVAILABLE");
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

}
