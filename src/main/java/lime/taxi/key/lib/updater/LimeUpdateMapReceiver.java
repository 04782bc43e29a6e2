/*
 * Starts a map tile download when a broadcast arrives, but only if a Wi-Fi network is connected.
 * The download runs on a new thread through LoadTiles.loadTiles, using the session's settings. The
 * state of the mobile network is logged but never allows the download. The shared logger is
 * installed as the default uncaught-exception handler before anything else.
 */
package lime.taxi.key.lib.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;

public class LimeUpdateMapReceiver extends BroadcastReceiver {

    Context ctx;
    private LimeLogger logger;
    NotificationManager nm;
    Settings prefs;

    public LimeUpdateMapReceiver() {
    }

    @Override
    public void onReceive(Context ctx, Intent in) {
        // The settings are read on the main thread and handed to LoadTiles, which takes the
        // current config and context from them.
        prefs = Session.getInstance().getSettings();
        logger = LimeLogger.getLog();
        Thread.setDefaultUncaughtExceptionHandler(logger);
        this.ctx = ctx;

        logger.Log(true, "on recieve start");

        if (haveNetworkConnection(ctx))
        {
            //starting update
            new Thread(new Runnable() {
                // loadTiles catches exceptions inside its zoom loop; anything thrown outside that
                // loop reaches the default handler set above.
                public void run() {
                    new LoadTiles(prefs).loadTiles();
                }
            }).start();


        }
    }


    /**
     * Returns true only for a connected WIFI network, so mobile data alone never starts the tile
     * download.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo)
        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                {
                    haveConnectedWifi = true;
                    logger.Log(true,"WIFI CONNECTION AVAILABLE");
                }
                else logger.Log(true,"WIFI CONNECTION NOT AVAILABLE");
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                {
                    logger.Log(true, "MOBILE INTERNET CONNECTION AVAILABLE");
                } else logger.Log(true, "MOBILE INTERNET CONNECTION NOT AVAILABLE");
        }
        return haveConnectedWifi;


    }

    private void sendNotif(int id, Context ctx, PendingIntent pIntent, String title)
    {

        Notification notif = new Notification(R.drawable.icon_launch, "Notif " ,System.currentTimeMillis());
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.setLatestEventInfo(ctx, title, "Content ", pIntent);
        nm.notify(id , notif);

    }
}
