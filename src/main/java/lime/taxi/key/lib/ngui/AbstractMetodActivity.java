/*
 * Runs a load on a background thread each time the activity starts, behind a progress dialog.
 * onStart shows the dialog and calls onPreExecute on the main thread, then starts a thread for
 * onBackGroundRun. If that thread is not interrupted, onBackGroundAfter is posted back through
 * mesHandler and the dialog is dismissed. onStop interrupts the thread and closes the dialog, so
 * every stop and restart runs the whole cycle again.
 */
package lime.taxi.key.lib.ngui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

abstract public class AbstractMetodActivity  extends AbstractBaseActionBarActivity {

    protected ProgressDialog dialogLoad;
    protected String dialogLoadTitle="Загрузка данных...";
    protected Handler mesHandler = new Handler();
    /**
     * Read only when the dialog is built, so it must be set before onStart to have any effect.
     */
    protected boolean cancelable=true;
    @Override
    protected void onStart() {
        super.onStart();
        showDialog();
        onPreExecute();
        thrRun = new Thread() {
            public void run() {
                // The interrupt flag is checked only here and after onBackGroundRun returns, so
                // onBackGroundRun runs to its end unless it reacts to interruption itself.
                if (isInterrupted() == false) {
                    onBackGroundRun();
                    if (isInterrupted() == false) {
                        mesHandler.post(new Runnable() {
                            public void run() {
                                onBackGroundAfter();
                                Dialog dlg = dialogLoad;
                                dialogLoad = null;
                                if (dlg != null) {
                                    try {
                                        dlg.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
        thrRun.start();
    }

    private void showDialog(){
        if (dialogLoad==null){
            ProgressDialog newDialog = new ProgressDialog(this);
            newDialog.setMessage(dialogLoadTitle);
            newDialog.setIndeterminate(true);
            newDialog.setCancelable(cancelable);
            newDialog.show();
            dialogLoad = newDialog;
        }
    }

    Thread thrRun;
    @Override
    protected void onStop() {
        // Interrupting after onBackGroundRun has finished prevents onBackGroundAfter from being
        // posted, so the dialog is dismissed here; the next onStart shows a new one.
        if (thrRun!=null)thrRun.interrupt();
        if (dialogLoad!=null)dialogLoad.dismiss();
        dialogLoad=null;
        super.onStop();
    }
    protected abstract void onPreExecute();
    protected abstract void onBackGroundRun();
    protected abstract void onBackGroundAfter();


}
