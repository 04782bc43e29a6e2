package lime.taxi.key.lib.service.appstates;

import java.util.List;

import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;

public class State_FIRSTRUN extends AbstractState {
	
	private LimeLogger logger = LimeLogger.getLog();
	
	private List<Config> confList = null;
	
	/**
	 * Runs on its own thread. confList stays null until the list is read, and enterState and
	 * leaveState reset it.
	 */
	Runnable mReadConfListRunnable  = new Runnable() {
		@Override
		public void run() {
			logger.trace();
			confList = getSession().getConfigList();
			logger.verbose("mReadConfListRunnable res="+String.valueOf(confList));
		}
	};
	

	public State_FIRSTRUN(AppStateManager appState) {
		super(appState);
	}
	
	@Override
	public void districtChanged(Config config) {
		appStateManager.REGISTERING.switchTo(config);
	}

	public void switchTo(){
		makeTransition();	
	}
	
	@Override
	public void enterState() {
		logger.trace();
		confList = null;
		super.enterState();
		Thread thread = new Thread(mReadConfListRunnable);
		thread.setName("FIRSTRUNN_getConfigList");
		thread.start();
	}
	
	@Override
	public void leaveState() {
		logger.trace();
		confList = null;
	}

    /**
     * Returns null while the background read is still running, or after the state was left.
     */
    public List<Config> getBackgroundReadedConfigList() {
        return confList;
    }

}
