/*
 * Holds the order a client is composing: pickup and drop-off addresses with editable copies, a
 * comment, an optional scheduled time, a bonus flag, a random refid, and the cost option chosen
 * from a list of estimates. Changing an address or the time restarts a background cost estimate in
 * EstimCostCalc, and most setters call Session's notifyComposingOrderDataChanged so listeners can
 * refresh. AutoDetectingFromAddress runs a thread that polls the session's last location and fills
 * the pickup address once a fix is accurate enough. The collected data becomes either an
 * order-creation request or a local order-info object.
 */
package lime.taxi.key.lib.dao;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.EstimCostInfo;
import lime.taxi.key.lib.webAPIv1.EstimCostList;
import lime.taxi.key.lib.webAPIv1.ParamReqOrderCreate;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

import org.osmdroid.util.GeoPoint;

/**
 * Данные составляемого заказа: адреса, комментарий, время и выбранная опция стоимости.
 */
public class ComposingOrderData {
	Address	    	 		addressFrom = Address.NULL_ADDRESS;
	/**
	 * Working copy for editing; setAddressFrom replaces it with addressFrom.clone(), so it is
	 * reset whenever the real pickup address is set.
	 */
	Address		 			addressFromEdit=Address.NULL_ADDRESS;
	Address	    			addressTo = Address.NULL_ADDRESS;
	Address		 			addressToEdit=Address.NULL_ADDRESS;
    /**
     * Last list passed to updateEstimCostList; empty until the first update.
     */
    private List<EstimCostInfo>  estimCostList = new ArrayList<EstimCostInfo>();
	/**
	 * Currently selected option; updateEstimCostList reselects it by option id when a new list
	 * arrives.
	 */
	EstimCostInfo			estimCostInfo = new EstimCostInfo();
	private String			comment = null;
	/**
	 * Null means an immediate order; a non-null time makes isPredvar true and the order scheduled.
	 */
	private Date			endTime = null;
	/**
	 * Generated once per instance and sent both in the create request and in the local order info.
	 */
	String  				refid =UUID.randomUUID().toString();
	private Boolean 		withbonus = false;
	/**
	 * Both helpers get a reference to this during construction; field initializers run before the
	 * constructor body, so they exist when init uses them.
	 */
	private AutoDetectingFromAddress	autoDetectingFromAddress = new AutoDetectingFromAddress(this);
    EstimCostCalc           estimCostCalcProcess = new EstimCostCalc(this);


    /**
     * @param needInit - сразу делает инициализацию или отложить на потом (соответственно вызвать метод {@link ComposingOrderData#init()} самостоятельно).
     */
    public ComposingOrderData(boolean needInit) {
        if (needInit) {
            init();
        }
    }

    /**
     * Detection starts first, then session data is read, and the recalculation then pushes a
     * zeroed cost list into this order at once, before its worker thread finishes.
     */
    private void init() {
        autoDetectingFromAddress.start();
        Session session = Session.getInstance();
        session.readClientInfo();
        session.readPrefsAdd();
        estimCostCalcProcess.startRecalc();
    }

	/**
	 * Also called by the detection thread; the cancel below stops its polling loop, which is why
	 * that loop sets its found state only after this returns.
	 */
	public void setAddressFrom(Address addressFrom) {
		this.addressFrom = addressFrom;
		addressFromEdit = addressFrom.clone();
		cancelAutoDetectingState();
        estimCostCalcProcess.startRecalc();
		Session.getInstance().notifyComposingOrderDataChanged();
	}
	
	public Address getAddressFrom() {
		return addressFrom;
	}
	
	/**
	 * Unlike the pickup setter, this leaves auto-detection untouched.
	 */
	public void setAddressTo(Address addressTo) {
		this.addressTo = addressTo;
		addressToEdit = addressTo.clone();
        estimCostCalcProcess.startRecalc();
		 Session.getInstance().notifyComposingOrderDataChanged();
	}
	
	public Address getAddressTo() {
		return addressTo;
	}
	
	/**
	 * Only notifies; choosing an option does not restart the cost estimate.
	 */
	public void setEstimCostInfo(EstimCostInfo estimCostInfo) {
		this.estimCostInfo = estimCostInfo;
		Session.getInstance().notifyComposingOrderDataChanged();

	}
	
	public EstimCostInfo getEstimCostInfo() {
		return estimCostInfo;
	}
	

	/**
	 * The edit setters neither notify listeners nor restart the estimate.
	 */
	public void setAddressFromEdit(Address addressFromEdit) {
		this.addressFromEdit = addressFromEdit;
	}
	
	public Address getAddressFromEdit() {
		return addressFromEdit;
	}
	
	public void setAddressToEdit(Address addressToEdit) {
		this.addressToEdit = addressToEdit;
	}
	
	public Address getAddressToEdit() {
		return addressToEdit;
	}
	
	public boolean isPredvar() {
		return endTime!=null;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Stores the comment without notifying; setComment adds the notification.
	 */
	public void setCommentRaw(String comment) {
		this.comment = comment;
	}

	public void setComment(String comment) {
		setCommentRaw(comment);
		Session.getInstance().notifyComposingOrderDataChanged();
	}

	/**
	 * No notification and no recalculation on change.
	 */
	public void setWithbonus(Boolean withbonus) {
		this.withbonus = withbonus;
	}

	public Boolean getWithbonus() {
		return withbonus;
	}
	
	/**
	 * Empty string for an immediate order; otherwise a two-digit day, month and year plus 24-hour
	 * time, or "n/a" if formatting throws.
	 */
	public String getEndTimeAsString() {
		if (getEndTime()==null) {
			return "";
		}
		// A new formatter each call, since SimpleDateFormat is not thread-safe and must not be
		// shared.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
		try {
		    return sdf.format(getEndTime());		
		} catch (Exception e) {
			return "n/a";
		}
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
        estimCostCalcProcess.startRecalc();
		Session.getInstance().notifyComposingOrderDataChanged();

	}

	public Date getEndTime() {
		return endTime;
	}

	public String getRefid() {
		return refid;
	}


	/**
	 * Addresses go in serialized form, the option by id, and the end time as is, so an immediate
	 * order sends null; the platform name and device model identify the client.
	 */
	public ParamReqOrderCreate asParamReqOrderCreate() {
		return new ParamReqOrderCreate (
				getAddressFrom().getSerializedAddress(),
				getAddressTo().getSerializedAddress(),
				getComment(),
				getEstimCostInfo().getOptionid(),
				getEndTime(),
				getRefid(),
				"Android",
				Build.MODEL, //модель устройства
				getWithbonus()
		);
	}


	/**
	 * Builds a local order record from the composing data, stamping the current time as its
	 * creation time with the given state.
	 */
	public ParamRespOrderInfo asParamRespOrderInfo(int state) {
		GeoPoint fromGeoPoint = getAddressFrom().getGeoPoint();
		GeoPoint toGeoPoint = getAddressTo().getGeoPoint();
		Point fromPoint=null, toPoint=null;
		// An address without a geo point yields a null point instead of failing.
		if (fromGeoPoint != null)
			fromPoint = new Point(fromGeoPoint.getLatitude(),fromGeoPoint.getLongitude());
		if (toGeoPoint != null)
			toPoint = new Point(toGeoPoint.getLatitude(),toGeoPoint.getLongitude());

		return new ParamRespOrderInfo(
				getRefid(),
				getAddressFrom().getFullAddressAsString(),
				fromPoint,
				getAddressTo().getFullAddressAsString(),
				toPoint,
				getComment(),
				getEstimCostInfo().getOptionname(),
				isPredvar(),
				new Date(), getEndTime(), state,null,null,null,null);
	}
	
	public AutoDetectingFromAddress.AutoDetectingStates getAutoDetectingState() {
		return autoDetectingFromAddress.state;
	}
	
	/**
	 * Setting END_CANCELED ends the detection loop at its next check, within about 300 ms.
	 */
	public void cancelAutoDetectingState() {
		autoDetectingFromAddress.state = AutoDetectingFromAddress.AutoDetectingStates.END_CANCELED;
	}

	/**
	 * Replaces the list, then keeps the selected option if the new list has one with the same id,
	 * otherwise selects the first entry. Example: selected id 3 with new ids [1, 3] selects the
	 * new entry with id 3 and its fresh cost; with [1, 2] it selects id 1. An empty list leaves
	 * the selection unchanged.
	 */
	public void updateEstimCostList(EstimCostList estimList ) {
		// установить список валидных опций + стоимость
		estimCostList=estimList.getCostlist();

        if (estimList.getCostlist().size()>0) { // если что в списке есть
            // смотрим, есть ли там текущая опция
            boolean found = false;
            for (EstimCostInfo ei : estimCostList) {
                if (ei.getOptionid()==estimCostInfo.getOptionid()) {
                    estimCostInfo = ei;
                    found = true;
                    break;
                }
            }
            if (!found) estimCostInfo = estimCostList.get(0);
        }
		Session.getInstance().notifyComposingOrderDataChanged();
	}

    public List<EstimCostInfo> getEstimCostList() {
        return estimCostList;
    }

    /**
     * Returns the first list entry regardless of the selection, falling back to the selected
     * option only when the list is empty.
     */
    public EstimCostInfo getEstimCostInfoWithCoords() {
        if (estimCostList.size()>0) return estimCostList.get(0);
        else
            return estimCostInfo;

    }

    /**
     * True from startRecalc until its latest worker thread clears runThr at the end of its run.
     */
    public boolean isEstimCostListUpdateInProggress() {
       return estimCostCalcProcess.runThr != null;
    }

	@Override
	public String toString() {
		return "ComposingOrderData [addressFrom=" + addressFrom + ", addressFromEdit=" + addressFromEdit
				+ ", addressTo=" + addressTo + ", addressToEdit=" + addressToEdit + ", estimCostInfo=" + estimCostInfo
				+ ", comment=" + comment + ", endTime=" + endTime + ", refid=" + refid + "]";
	}

	/**
	 * Tries once to find the pickup address from the device location, moving through the states
	 * below and notifying the session on each outcome.
	 */
	public static class AutoDetectingFromAddress {
		/**
		 * IDLE before start and PROGRESS while polling; the END states are final and stop the
		 * loop: no usable provider, cancelled by a manual pickup, address found, accurate fix with
		 * no nearby address, or timeout.
		 */
		public enum	AutoDetectingStates {
			IDLE,
			PROGRESS,
			END_ERRORPROVIDER,
			END_CANCELED,
			END_FOUNDADDRESS,
			END_FOUNDLOCATION,
			END_FAIL
		}
		
		private final LimeLogger	logger 				= LimeLogger.getLog();
		/** время поиска с приемлемой точностью (миллисекунды) */
		private final static int 	FIRST_WAIT_PERIOD 	= 7 * 1000;  
		private final static int 	SECOND_WAIT_PERIOD	= 25 * 1000; 
		/** хорошая точность (бывает меньше, даже единица метр) */
		private static final int	SUPER_ACCURACY		= 64;		
		private ComposingOrderData composingOrderData;
		private AutoDetectingStates	state 				= AutoDetectingStates.IDLE;
		private Thread			  	runThr=null;
		
		public AutoDetectingFromAddress(ComposingOrderData composingOrderData) {
			this.composingOrderData = composingOrderData;
		}

		/**
		 * Runs only from IDLE with no thread, so any later call on the same object does nothing.
		 */
		public void start() {
			if (state == AutoDetectingStates.IDLE && runThr==null) { 
				Session session = Session.getInstance();
				boolean anyProviderEnabled = isPossibleDetectLocation();
				if (!anyProviderEnabled) {
					state = AutoDetectingStates.END_ERRORPROVIDER;
					session.notifyComposingOrderDataChanged();
				}
				else {
					runThr = new Thread(loopForAutoPosition);
					runThr.setName("AutodetectionAddress");
					runThr.start();
				}
			}
		}


        /**
         * The network provider counts only with a usable data connection; an enabled GPS provider
         * is enough by itself.
         */
        public boolean isPossibleDetectLocation() {
			LocationManager locMan = (LocationManager)ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
			return (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && isPossibleDetectLocationViaNetworkConnection())
					|| locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		/**
		 * True with connected Wi-Fi, or with Wi-Fi available but not connected while mobile data
		 * is connected; mobile data alone with no available Wi-Fi gives false.
		 */
		private boolean isPossibleDetectLocationViaNetworkConnection() {
			boolean connectedWifi=false, connectedMobile=false;
			boolean availableWifi = false;
			
			ConnectivityManager cm = (ConnectivityManager) ClientApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
					if (ni.isConnected()) connectedWifi=true;
					if (ni.isAvailable()) availableWifi=true;
				}
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected()) connectedMobile=true;
			}
			return ( connectedWifi || 		// есть нормальное подключение
		  			 ( availableWifi && connectedMobile )); // если есть выбор, а мобильный нормальный
		}

		/**
		 * Polls the session's location every 300 ms until the state leaves PROGRESS, set either
		 * here or by a cancel from another thread.
		 */
		Runnable loopForAutoPosition = new Runnable() {
	
			public void run() {
				// This sets the process-wide default handler, so uncaught exceptions in every
				// thread go to the logger.
				Thread.setDefaultUncaughtExceptionHandler(logger);
				Session session = Session.getInstance();

				int waitPerion = FIRST_WAIT_PERIOD;
				// Milliseconds from nanoTime, which does not jump when the wall clock is changed.
				long startTime = System.nanoTime()/1000000;
				state = AutoDetectingStates.PROGRESS;
				session.notifyComposingOrderDataChanged();
				int enougthAccuracy = SUPER_ACCURACY;
				while (state == AutoDetectingStates.PROGRESS) {
					// смотрим появились ли у нас координаты
					Location loc = session.getLastLocation();
					if (loc!=null && loc.getAccuracy()<=enougthAccuracy) {
						Address r = session.getClosestLastObj(loc.getLatitude(), loc.getLongitude(), 0);
						logger.verbose("r="+r);
						if (r!=null) { 
							// setAddressFrom cancels detection, so the found state is set after it.
							composingOrderData.setAddressFrom(r); 
							state = AutoDetectingStates.END_FOUNDADDRESS;
						}
						else {
							state = AutoDetectingStates.END_FOUNDLOCATION;
							session.notifyComposingOrderDataChanged();
						}
					}
					// засекаем как долго не приходят  и чем
					long delta = System.nanoTime()/1000000-startTime;
					// First phase lasts 7 s and needs 64 m; its timeout restarts the clock for the
					// looser second phase, and only a timeout in that phase fails the detection.
					if (delta>waitPerion) {
						logger.verbose("delta > waitPerion");
						logger.verbose("loc="+loc);
						logger.verbose("no coords");
						if (waitPerion==FIRST_WAIT_PERIOD) {
							waitPerion = SECOND_WAIT_PERIOD; // второй заход. Работаем дольше и точночть допускаем ниже!
							logger.verbose("second try");
							startTime = System.nanoTime()/1000000;
							// Second phase: up to 25 s, and the accepted error grows to the search
							// radius in metres, e.g. 0.15 km gives 150 m. Total wait is at most
							// about 32 s.
							enougthAccuracy = (int)(1000 * Settings.CLOSEST_RANGE_SEARCH_KM); 
							// хватит точности в диапазоне поиска . можем получить адрес, ну хоть какой нибудь. и типа в пределах радиуса сеттингов 
						}
						// A fix found or a cancel in this last pass is kept.
						else if (state == AutoDetectingStates.PROGRESS) {
							state = AutoDetectingStates.END_FAIL;
							session.notifyComposingOrderDataChanged();
						}
					}
					try {
						// An interrupt only cuts the sleep short; the loop ends only through the
						// state.
						Thread.sleep(300);
					} catch (InterruptedException e) {	//(move along, nothing to see here :)
					}
				}
				logger.verbose("finish");
			}
		};
	}

    /**
     * Recalculates cost estimates for the order on a new thread per request, letting only the most
     * recent request apply its result.
     */
    public static class EstimCostCalc {
        /**
         * The latest worker; older workers compare against it to learn that they were superseded.
         */
        Thread          runThr;
        LimeLogger logger = LimeLogger.getLog();
        ComposingOrderData composingOrderData;

        public EstimCostCalc(ComposingOrderData composingOrderData) {
            this.composingOrderData = composingOrderData;
        }

        /**
         * Synchronized with the worker's cleanup, so runThr is replaced and cleared under one
         * lock. The cost list in settings is zeroed in place and shown at once, then the worker
         * starts.
         */
        public synchronized void startRecalc() {
            EstimCostList list = Session.getInstance().getSettings().getEstimCostList();
            // забил стоимость нулями
            for (EstimCostInfo estim : list.getCostlist()) {
                estim.setCost(0.0);
                estim.setDistance(0.0);
                estim.setTime(0.0);
                estim.setCoords(null);
            }
            composingOrderData.updateEstimCostList(list);
            runThr = new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.verbose("begin update estimCostList");
                    Session session = Session.getInstance();
                    EstimCostList res = session.calcEstimCostList(composingOrderData);
                    logger.verbose("res="+res);
                    // A result is stored only by the latest worker and only if not null. Example:
                    // calls A then B; if A finishes after B started, runThr is B and A's result is
                    // dropped.
                    if (runThr==Thread.currentThread() && res!=null) {
                        session.getSettings().setAndSaveEstimCostList(res);
                        // Reads the list back from settings after saving, so the order and the
                        // settings hold the same list.
                        composingOrderData.updateEstimCostList(session.getSettings().getEstimCostList());
                    }
                    logger.verbose("end update estimCostList");
                    // Cleared only by its own thread, under the lock startRecalc holds, so an older
                    // thread cannot mark a newer, still running recalculation as finished.
                    synchronized (EstimCostCalc.this) {
                        if (runThr == Thread.currentThread())
                            runThr = null; // сбросить указатель, на признак работающей задачи. только в своей нитки!
                    }
                }
            });
            runThr.start();
        }

    }
}
