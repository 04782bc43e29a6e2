/*
 * Drives phone registration as a step machine over the STEP_* values. requestPin, registerPin and
 * registerPromoCode each check currentStep, make their network call on a new thread, and then move
 * currentStep according to the result. Callers poll progress through getCurrentStep and
 * getPercentCompete. The address base download runs on its own thread in parallel. STEP_11_FINISH
 * is reached only after the pin succeeds, the promo is registered or skipped, and the download
 * succeeds. The side that finishes last makes this decision, using the two download flags, which
 * are read and written under the instance lock.
 */
package lime.taxi.key.lib.service.asynctask;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespSucces;

public class RegistrationProcess {
	
	/**
	 * The values run from 0 to 11 in order, so getPercentCompete can derive a percentage directly
	 * from the step.
	 */
	public final static int STEP_0_INPUTFIRST=0;
	public final static int STEP_1_REQUESTINGPIN=1;
	public final static int STEP_2_AWAITINGSMS=2;
	public final static int STEP_3_ERRORSMSTIMEOUT=3;
	public final static int STEP_4_REGISTERINGPIN=4;
	public final static int STEP_5_ERRORINCORRECTPIN=5;
	public final static int STEP_6_INPUTPROMO=6;
	public final static int STEP_7_REGISTERINGPROMO=7;
	public final static int STEP_8_ERRORREGISTERPROMO=8;
	public final static int STEP_9_AWAITINGLOADADB=9;
	public final static int STEP_10_LOADDBERROR=10;
	public final static int STEP_11_FINISH=11;

	/**
	 * The default is replaced by the constructor argument, and the worker threads fill in its
	 * phone number and pin.
	 */
	private UserInfo userInfo=new UserInfo("8", "");
	private boolean isAddressBaseDownloadComplete=false;
	private boolean isAddressBaseDownloadedSuccessful=false;
	
	//текущий шаг регистрации, одна из констант STEP_*
	private volatile int currentStep = STEP_0_INPUTFIRST;
	//поток последнего запроса пин-кода: только он переводит ожидание SMS в тайм-аут
	private volatile Thread requestPinThread;
	
	LimeLogger logger = LimeLogger.getLog();
	
	public RegistrationProcess(UserInfo userInfo){
		isAddressBaseDownloadComplete=false;
		isAddressBaseDownloadedSuccessful=false;
		currentStep=STEP_0_INPUTFIRST;
		this.userInfo=userInfo;
	}
	
	private Session getSession(){
		return Session.getInstance();
	}


	/**
	 * Resets only the step. Worker threads that are still running then see a changed step and log
	 * a warning instead of moving on. A sleeping pin request no longer times out, and requestPin
	 * is accepted again.
	 */
	public void cancel(){
		currentStep=STEP_0_INPUTFIRST;
	}
	
	public void requestPin(final String phone){
		
		Runnable requestPin = new Runnable() {
		     public void run() {
					Thread.setDefaultUncaughtExceptionHandler(logger);

					// начало
					if (currentStep == STEP_0_INPUTFIRST) {
						currentStep = STEP_1_REQUESTINGPIN;
						// Records this thread as the owner of the SMS timeout. If a later request
						// replaces it, the older thread fails the check after its sleep and leaves
						// the step alone.
						requestPinThread = Thread.currentThread();
						userInfo.setPhone(phone);
						logger.verbose("start requesting pin");
						boolean succ = getSession().requestPin(phone);
						logger.verbose("pin requested succ=" + succ);

						// The step may have changed during the network call, for example through
						// cancel. A failed request goes straight to STEP_3, and the sleep that
						// follows then has no effect.
						if (currentStep == STEP_1_REQUESTINGPIN) {
							if (succ) {
								currentStep = STEP_2_AWAITINGSMS;
							} else {
								currentStep = STEP_3_ERRORSMSTIMEOUT;
							}
						} else
							logger.warning("incorrect transitoin requestPin, currentStep=" + currentStep);
					
						//ожидание SMS до тайм-аута
						try {
							// An interrupt ends the wait early. If no pin was registered by then
							// and no later request took over, the step moves to the SMS timeout
							// error.
							Thread.sleep(Settings.TIMEOUT_PINCODE);
						} catch (InterruptedException e) {
						}	
						
			     		// Example: the pin request succeeds and sets STEP_2, but no pin is entered
			     		// within TIMEOUT_PINCODE, so the step becomes STEP_3. If registerPin ran
			     		// in the meantime, the step is already 4 or later and stays unchanged.
			     		if (currentStep == STEP_2_AWAITINGSMS && requestPinThread == Thread.currentThread()) {
							currentStep=STEP_3_ERRORSMSTIMEOUT;
			     		}
					}

		     }
		 };
		 
		Thread thread = new Thread(requestPin); 
		thread.setName("RequestPin");
		thread.start();
	}

	public void registerPin(final String pinCode){
		// STEP_4 is set on the calling thread before the worker thread starts, so a second call
		// made while registration is running is ignored.
		if(currentStep==STEP_2_AWAITINGSMS || currentStep==STEP_0_INPUTFIRST || currentStep==STEP_3_ERRORSMSTIMEOUT || currentStep==STEP_5_ERRORINCORRECTPIN){
			currentStep=STEP_4_REGISTERINGPIN;
			
			Runnable registerPin = new Runnable() {
			     public void run() {
						Thread.setDefaultUncaughtExceptionHandler(logger);

						userInfo.setPinCode(pinCode);
						
						//если ошибка, в настоящий момент, просто повторяем и по кругу
						// начало
						logger.verbose("start registering pin");
						boolean succ = getSession().registerPin(userInfo.getPhone(), userInfo.getPinCode());
						logger.verbose("pin registered succ="+succ);
			
						// The network result counts only if nothing changed the step during the
						// call.
						if (currentStep == STEP_4_REGISTERINGPIN) {
				     		if(succ){
				     			// The promo step is shown only when both bonus flags are enabled.
				     			// Otherwise the result of the address base download decides the
				     			// next step, decided under the instance lock like the download's end.
				     			if(getSession().getSettings().getCurrentConfig().getBonusEnabled() && getSession().getSettings().getCurrentConfig().getRefBonusEnabled())
				     				currentStep=STEP_6_INPUTPROMO;
				     			else synchronized (RegistrationProcess.this) {
				     				if(isAddressBaseDownloadComplete){
				     					if(isAddressBaseDownloadedSuccessful){
				     						currentStep=STEP_11_FINISH;
											// Registration is handed over with the phone number
											// and pin collected in userInfo.
											getSession().getAppState().registrationComplete(userInfo);
				     					}else
				     						currentStep=STEP_10_LOADDBERROR;
				     				}else
				     					currentStep=STEP_9_AWAITINGLOADADB;
				     			}
				     		}else{
                                // From STEP_5, registerPin may be called again to retry.
                                currentStep=STEP_5_ERRORINCORRECTPIN;
				     		}
                        } else
                            logger.warning("incorrect transitoin registerPin, currentStep=" + currentStep);

			     }
			};
			 
			Thread thread = new Thread(registerPin); 
			thread.setName("RegisterPin");
			thread.start();		
		}
	}
	
	public void registerPromoCode(final String promoCode){
		if(currentStep==STEP_6_INPUTPROMO || currentStep==STEP_8_ERRORREGISTERPROMO){
			// STEP_7 is set on the calling thread, so repeated calls are ignored until the result
			// arrives.
			currentStep=STEP_7_REGISTERINGPROMO;
			
			Runnable registerPromo = new Runnable() {
			     public void run() {
						Thread.setDefaultUncaughtExceptionHandler(logger);

						// начало
						logger.verbose("start registering promocode");
						ParamRespSucces succ = getSession().registerPromoCode(userInfo.getPhone(), userInfo.getPinCode(), promoCode);
						logger.verbose("promocode registered succ=" + succ);
			
						if (currentStep == STEP_7_REGISTERINGPROMO) {
							// On success the step follows the same three-way choice as the pin
							// path. On failure it goes to STEP_8, from which the user can retry or
							// skip.
							if (succ.isSuccess()) synchronized (RegistrationProcess.this) {
								if (isAddressBaseDownloadComplete) {
									if (isAddressBaseDownloadedSuccessful) {
										currentStep = STEP_11_FINISH;
										getSession().getAppState().registrationComplete(userInfo);
									} else {
										currentStep = STEP_10_LOADDBERROR;
									}
								} else {
									currentStep = STEP_9_AWAITINGLOADADB;
								}
							} else {
								currentStep = STEP_8_ERRORREGISTERPROMO;
							}
						} else
							logger.warning("incorrect transitoin registerPromo, currentStep=" + currentStep);
					}
			};
			 
			Thread thread = new Thread(registerPromo); 
			thread.setName("RegisterPromo");
			thread.start();		
		}
	}
	
	/**
	 * Synchronized because it reads the download flags. It is also accepted during STEP_7, in
	 * which case the promo thread later finds the step changed and only logs a warning.
	 */
	public synchronized void skipPromoCode(){
		if(currentStep==STEP_6_INPUTPROMO || currentStep==STEP_7_REGISTERINGPROMO || currentStep==STEP_8_ERRORREGISTERPROMO){
			logger.verbose("start skipping promocode");
			if (isAddressBaseDownloadComplete) {
				if (isAddressBaseDownloadedSuccessful) {
					currentStep = STEP_11_FINISH;
					getSession().getAppState().registrationComplete(userInfo);
				} else {
					currentStep = STEP_10_LOADDBERROR;
				}
			} else {
				currentStep = STEP_9_AWAITINGLOADADB;
			}
		}
	}
	
	/**
	 * currentStep is volatile, so a polling thread sees the steps written by the worker threads.
	 */
	public int getCurrentStep(){
		return currentStep;
	}
		
	/**
	 * Once this is set, later calls to startDownloadAddressBase only log a warning and start
	 * nothing.
	 */
	Thread threadDownloadingAddressBase;
	
	public void startDownloadAddressBase(final Config config){
		
		Runnable loadAddressBase = new Runnable() {
			public void run() {
				Thread.setDefaultUncaughtExceptionHandler(logger);
				//логика
			logger.verbose("start loading addressbase");
				// These flags are read by the pin, promo and skip paths. If those paths already
				// moved to STEP_9, this thread finishes the registration instead. Both sides read
				// and set them under the instance lock, so one of them always finishes.
				isAddressBaseDownloadComplete=false;
				isAddressBaseDownloadedSuccessful=false;
				
				boolean succ=getSession().loadAddressBase(config);
				synchronized (RegistrationProcess.this) {
					isAddressBaseDownloadedSuccessful=succ;
					isAddressBaseDownloadComplete=true;
				logger.verbose("addressbase loaded succ="+succ);
					//обработка
					if(currentStep==STEP_9_AWAITINGLOADADB){
						if (succ) {
							currentStep = STEP_11_FINISH;
							getSession().getAppState().registrationComplete(userInfo);
						} else {
							currentStep = STEP_10_LOADDBERROR;
						} 
					}
				}
			}
		};
		
		if(threadDownloadingAddressBase!=null){
			logger.warning("Attempt to download addressbase while downloading in progress. Skipping");
		}else{
			threadDownloadingAddressBase=new Thread(loadAddressBase); 
			threadDownloadingAddressBase.setName("DownloadingAddressBase");
			threadDownloadingAddressBase.start();
		}	
	}
	
	public int getPercentCompete(){
		// For example, STEP_4_REGISTERINGPIN gives 40; STEP_11_FINISH gives 100.
		return Math.min(currentStep*10, 100);
	}

	/**
	 * Returns the same object that the worker threads are filling in.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}
}
