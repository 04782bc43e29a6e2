package lime.taxi.key.lib.ngui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Fragment version of AbstractMetodActivity. On every start it shows a dialog, runs
 * onBackGroundRun on a new thread, then runs onBackGroundAfter on the handler's thread.
 */
abstract public class AbstractMetodFragment  extends AbstractBaseFragment {

    protected ProgressDialog dialogLoad;
    protected String dialogLoadTitle="Загрузка данных...";
    protected Handler mesHandler = new Handler();
    protected boolean cancelable=true;
    @Override
    public void onStart() {
        super.onStart();
        // The dialog comes up before onPreExecute. showDialog does nothing while a dialog is
        // already held.
        showDialog();
        onPreExecute();
        thrRun = new Thread() {
            public void run() {
                // Interruption only skips stages that have not begun. onBackGroundRun is not
                // stopped unless it checks the flag.
                if (isInterrupted() == false) {
                    onBackGroundRun();
                    if (isInterrupted() == false) {
                        // Result handling and dismissal run on the thread that created this
                        // fragment's handler.
                        mesHandler.post(new Runnable() {
                            public void run() {
                                onBackGroundAfter();
                                Dialog dlg = dialogLoad;
                                // Cleared before dismissing, so the next onStart builds a fresh
                                // dialog. A dismiss failure is swallowed.
                                dialogLoad = null;
                                if (dlg != null) {
                                    try {
                                        dlg.dismiss();
                                    } catch (Exception e) {
                                    }
                                }//if (dlg != null) {
                            }//public void run() {
                        });//mesHandler.post(new Runnable() {
                    }//if (isInterrupted() == false) {
                }//if (isInterrupted() == false) {
            }//public void run() {
        };
        thrRun.start();
    }

    private void showDialog(){
        if (dialogLoad==null){
            // Needs an attached activity, which onStart guarantees.
            ProgressDialog newDialog = new ProgressDialog(getActivity());
            newDialog.setMessage(dialogLoadTitle);
            newDialog.setIndeterminate(true);
            newDialog.setCancelable(cancelable);
            newDialog.show();
            dialogLoad = newDialog;
        }//if (dialogLoad==null){
    }//private void showDialog(){

    Thread thrRun;
    @Override
    public void onStop() {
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
}//public abstract class AbstractMetodFragment  extends AbstractBaseFragment {
