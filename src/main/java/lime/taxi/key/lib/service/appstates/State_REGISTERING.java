/*
 * Registration state: switching in saves the chosen config, starts the address base download for
 * the stored phone with an empty second value, enters, and then resets the saved user info.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.asynctask.RegistrationProcess;
import lime.taxi.key.lib.webAPIv1.Config;

public class State_REGISTERING extends AbstractState {

		RegistrationProcess registrationProccess;

	public State_REGISTERING(AppStateManager appState) {
		super(appState);
	}
	
	public void switchTo(Config config) {
		getSession().getSettings().setAndSaveCurrentConfig(config);
		UserInfo u = new UserInfo(getSession().getSettings().getUserInfo().getPhone(),"");
		registrationProccess = new RegistrationProcess(u);
		registrationProccess.startDownloadAddressBase(config);
		makeTransition();
		getSession().getSettings().setAndSaveUserInfo(Settings.NullUserInfo);
	}
	
	@Override
	public void registrationComplete(UserInfo userInfo) {
		// Completion is taken only when the process is at its finish step; any other step leaves
		// the call ignored and the state unchanged.
		if (getRegistrationProccess().getCurrentStep() == RegistrationProcess.STEP_11_FINISH) {
			getSession().getSettings().setAndSaveUserInfo(userInfo);
			appStateManager.COMPOSINGORDER.switchTo();
		}
	}	
	
	
	public RegistrationProcess getRegistrationProccess() {
		// Built on demand with the null user, so a process is returned even before switchTo has
		// run.
		if(registrationProccess==null)
			registrationProccess = new RegistrationProcess(Settings.NullUserInfo);
		return registrationProccess;
	}
	
}
