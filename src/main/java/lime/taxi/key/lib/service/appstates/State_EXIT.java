/*
 * Starting point for restoring the app: restoreState reloads persisted settings and chooses the
 * next state from them.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_EXIT extends AbstractState {

	public State_EXIT(AppStateManager appState) {
		super(appState);
	}
	
	protected void switchTo() {
		getSession().stopOrderService();
		makeTransition();
	}
	
	@Override
	public void restoreState() {
		Settings settings =	getSession().getSettings();
		settings.readAllSettingsFromPersistent();
		ParamRespOrderInfo savedOrderData = settings.getLastSavedOrderData();
		// No config, no user info or a changed address database version leads to first run;
		// otherwise a saved order resumes in the state matching it, and with none, composing
		// opens.
		if(settings.getCurrentConfig()	==	Settings.NullConfig)
			appStateManager.FIRSTRUN.switchTo();
		else
		if(settings.getUserInfo()		==	Settings.NullUserInfo)
			appStateManager.FIRSTRUN.switchTo();
		else
		{
			log.verbose("try get versionchanged...");
			// The writable database is opened on the helper before isVersionChanged is asked on
			// the same instance.
			LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
			if( LimeTaxiAddressLoadDBHelper.getInstance().isVersionChanged() ){
				log.verbose("versionchanged");
				appStateManager.FIRSTRUN.switchTo();
			}
			else if (savedOrderData!=null)
				doSwitchToBasedOnOrderState(savedOrderData);
			else
				appStateManager.COMPOSINGORDER.switchTo();
		}
	}

}
