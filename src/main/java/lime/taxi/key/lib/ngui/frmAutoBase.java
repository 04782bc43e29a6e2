/*
 * Shared base for the order-waiting screens, holding the map, its marker overlays, the cancel-menu
 * flag, the last map-touch time and the task manager that subclasses fill in. It inflates the
 * waiting menu, asks for confirmation before starting a CancelOrderTask or exiting, opens the
 * dialer with the taxi phone and reports finished tasks with a toast. Each change of display data
 * calls the subclass's updateDisplayState, and fitMap is the subclass's hook for fitting the map.
 * Back is always consumed and turned into an exit prompt.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.service.asynctask.BaseTask;
import lime.taxi.key.lib.service.asynctask.CancelOrderTask;
import lime.taxi.key.lib.service.asynctask.OnTaskCompleteListener;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

import org.osmdroid.views.overlay.Overlay;

public abstract class frmAutoBase extends AbstractDisplayOrderChangedAwareFragment implements OnTaskCompleteListener {
	/**
	 * Seconds after a map touch during which subclasses' fitMap leaves the view where the user put
	 * it.
	 */
	protected static final int DELAY_MAP_ALIGN_SECONDS = 10;

	protected LimeMapView map;
	protected List<Overlay> overlays;
	protected LimeItemizedOverlay overlayItemFrom;
	protected LimeItemizedOverlay overlayItemTo;
	protected LimeItemizedOverlay overlayItemAuto;
	/**
	 * Boxed Boolean, so a subclass must set it before the menu is built; a null value fails on
	 * unboxing in setVisible.
	 */
	protected Boolean menuOrderCancel;
	/**
	 * Zero means no touch yet, so the first delay check in fitMap passes.
	 */
	protected long lastUserClickTime = 0;
	protected AsyncTaskManager mAsyncTaskManager;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_waitforauto, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_ordercancel);
		menuItem.setVisible(this.menuOrderCancel);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void askCancel(){
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.cancel_confirm)
		.setMessage(R.string.cancel_confirmcancel)
		.setPositiveButton(R.string.app_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// refId is read when the user confirms, from the display data current at
						// that moment; a state change may have replaced this screen meanwhile.
						getAsyncTaskManager().setupTask(
								new CancelOrderTask(
										ClientApplication.getInstance().getResources(),getSession().getAppState()
												.getDisplayDataIfCorrectState().getRefId()));
					}
					
				}).setNegativeButton(R.string.app_no, null).show();
		
	}
	protected void askForExit() {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_quit)
				.setMessage(R.string.app_really_quit)
				.setPositiveButton(R.string.app_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								getSession().getAppState().exit();
							}
						}).setNegativeButton(R.string.app_no, null).show();
		
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     boolean result = false;
	     // Cancel only opens the confirmation dialog; the order is cancelled when the user
	     // confirms.
	     if(item.getItemId() == R.id.menu_ordercancel) {
	    	 askCancel();
	         result = true;
	     } else {
				getSession().getAppState().getDisplayDataIfCorrectState();

			     if(item.getItemId() == R.id.menu_callvoditel) {
			         // Both call items open the dialer with the same taxi phone from the current
			         // config; ACTION_DIAL lets the user place the call instead of calling
			         // directly.
			         Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSession().getSettings().getCurrentConfig().getTaxiphone()));
			         startActivity(intent);
			         result = true;
			     }
			     else if(item.getItemId() == R.id.menu_calldisp) {
			         Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSession().getSettings().getCurrentConfig().getTaxiphone()));
			         startActivity(intent);
			         result = true;
			     }
		}
	     // Items not matched here return false, leaving them to other handlers.
	     return result;
	}

	@Override
	public void onTaskComplete(BaseTask task) {
		logger.Log(true, "onTaskComplete  task=" + task);
		// A null or cancelled task shows nothing; an exception from get() leaves result null,
		// which falls through to the failure toast.
		if (task != null && task.isCancelled() == false) {
			Boolean result = null;
			try {
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a true result shows the success toast; false and null both show the
			// connection-failure toast.
			if (result != null && result) {
				Toast.makeText(
						getActivity(),
						"Действие успешно инициировано. Ожидайте входящего звонка на Ваш номер.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getActivity(),
						"Не удалось соединиться с сервером, проверьте соединение с интернетом.",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	 @Override
	 protected void onDisplayDataChanged(ParamRespOrderInfo displayOrderData) {
	     // Each new display data from the parent fragment is redrawn through the subclass.
	     updateDisplayState();
	 }

	@Override
	public boolean onBackPressed() {
		askForExit();
		// Returning true marks back as handled, so the screen is left only through the exit
		// prompt.
		return true;
	}
	
	protected abstract void updateDisplayState();
	protected abstract void fitMap();
}
