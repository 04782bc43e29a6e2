/*
 * Adds a second local receiver, for the DisplayOrderChanged action, to the base fragment. Each
 * broadcast reads the current display data from the session's app state and hands it to the
 * abstract onDisplayDataChanged. Registration needs localBroadcastManager, which super.onCreate
 * sets, so super must run first. onDestroy removes this receiver before the base class removes its
 * own.
 */
package lime.taxi.key.lib.ngui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

abstract public class AbstractDisplayOrderChangedAwareFragment  extends AbstractBaseFragment {

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDisplayDataChanged(getSession().getAppState().getDisplayDataIfCorrectState());
        }//public void onReceive(Context context, Intent intent) {
    };//private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //add listeners
        localBroadcastManager.registerReceiver(mMessageReceiver, new IntentFilter("DisplayOrderChanged"));
    }
    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    //событие вызывается при трансляции изменения отображаемого заказа
    protected abstract void onDisplayDataChanged(ParamRespOrderInfo displayData);
}
