package lime.taxi.key.lib.service.appstates;

import java.util.List;

import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;

public class State_FIRSTRUN extends AbstractState {
	
	private LimeLogger logger = LimeLogger.getLog();
	
	private volatile List<Config> confList = null;
	// поток чтения, запущенный последним входом в состояние; leaveState его сбрасывает
	private Thread readThread = null;
	
	/**
	 * Runs on its own thread. confList stays null until the list is read, and enterState and
	 * leaveState reset it; a read that ends after the state was left is dropped.
	 */
	Runnable mReadConfListRunnable  = new Runnable() {
		@Override
		public void run() {
			logger.trace();
			List<Config> res = getSession().getConfigList();
			synchronized (State_FIRSTRUN.this) {
				if (readThread == Thread.currentThread())
					confList = res;
			}
			logger.verbose("mReadConfListRunnable res="+String.valueOf(res));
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
	public synchronized void enterState() {
		logger.trace();
		confList = null;
		super.enterState();
		Thread thread = new Thread(mReadConfListRunnable);
		thread.setName("FIRSTRUNN_getConfigList");
		readThread = thread;
		thread.start();
	}
	
	@Override
	public synchronized void leaveState() {
		logger.trace();
		readThread = null;
		confList = null;
	}

    /**
     * Returns null while the background read is still running, or after the state was left.
     */
    public List<Config> getBackgroundReadedConfigList() {
        return confList;
    }

}
