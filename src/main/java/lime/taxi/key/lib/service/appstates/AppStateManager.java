/*
 * Owns one instance of every application state and tracks which is current, starting from EXIT. It
 * implements the same event interface as the states. Each event method remembers the current
 * state, forwards the event to it, and then tells state listeners if the state object differs
 * afterwards. States change the current state only through makeStateTransition, which calls
 * leaveState on the old state before enterState on the new one. A second listener list receives
 * order data pushed by order-executing states.
 */
package lime.taxi.key.lib.service.appstates;

import java.util.concurrent.CopyOnWriteArrayList;

import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

public class AppStateManager implements IApplicationStateEvents
{
	public final State_FIRSTRUN FIRSTRUN = new State_FIRSTRUN(this);
	public final State_REGISTERING REGISTERING = new State_REGISTERING(this);
	public final State_COMPOSINGORDER COMPOSINGORDER = new State_COMPOSINGORDER(this);
	public final State_ORDERCREATINGONSERVER ORDERCREATINGONSERVER = new State_ORDERCREATINGONSERVER(this);
	public final State_SEARCHINGAUTO SEARCHINGAUTO =  new State_SEARCHINGAUTO(this);
	public final State_AUTOCONFIRM AUTOCONFIRM =  new State_AUTOCONFIRM(this);
	public final State_AUTOARRIVING AUTOARRIVING =  new State_AUTOARRIVING(this);
	public final State_AUTOARRIVED AUTOARRIVED =  new State_AUTOARRIVED(this);
	public final State_PROGRESSTRIP PROGRESSTRIP =  new State_PROGRESSTRIP(this);
	public final State_CHECKTRIP CHECKTRIP =  new State_CHECKTRIP(this);
	public final State_CANCELEDORDER CANCELEDORDER =  new State_CANCELEDORDER(this);
	public final State_EXIT EXIT = new State_EXIT(this);

	/**
	 * Must stay below the state fields, since field initializers run in order and EXIT has to be
	 * set already.
	 */
	private AbstractState currentState = EXIT;

	/**
	 * Copy-on-write lists let listeners be added or removed from any thread, even inside a
	 * callback, while a notification loop iterates over a snapshot.
	 */
	private CopyOnWriteArrayList<IApplicationStateCallback> stateListeners = new CopyOnWriteArrayList<IApplicationStateCallback>();
	private CopyOnWriteArrayList<IDisplayOrderDataCallback> displayOrderUpdatedListeners = new CopyOnWriteArrayList<IDisplayOrderDataCallback>();
	
	LimeLogger log = LimeLogger.getLog();
	
	public AppStateManager()
	{
	}

	public void addStateListener(IApplicationStateCallback listener)
	{
		stateListeners.add(listener);
	}

	public void removeStateListener(IApplicationStateCallback listener)
	{
		stateListeners.remove(listener);
	}
	
	public void addDisplayOrderListener(IDisplayOrderDataCallback listener)
	{
		displayOrderUpdatedListeners.add(listener);
	}

	public void removeDisplayOrderListener(IDisplayOrderDataCallback listener)
	{
		displayOrderUpdatedListeners.remove(listener);
	}

	protected void notifyStateListeners(AbstractState prevState, AbstractState newState)
	{
		// Only the state before the event and the final state are reported, so a handler that
		// switches twice reports one change, and an event that leaves the state unchanged reports
		// nothing.
		if (prevState != newState)
			for(IApplicationStateCallback listener : stateListeners)
				listener.stateChanged(prevState, newState);
	}
	
	protected void notifyDisplayOrderListeners(ParamRespOrderInfo displayOrder)
	{
		for(IDisplayOrderDataCallback listener : displayOrderUpdatedListeners)
			listener.orderChanged(displayOrder);
	}

	@Override
	public void exit()
	{
		AbstractState prevState = currentState;
		currentState.exit();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void districtChanged(Config config)
	{
		AbstractState prevState = currentState;
		currentState.districtChanged(config);
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void registrationComplete(UserInfo userInfo)
	{
		AbstractState prevState = currentState;
		currentState.registrationComplete(userInfo);
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void orderChangedOnServer(ParamRespOrderInfo resp)
	{
		AbstractState prevState = currentState;
		currentState.orderChangedOnServer(resp);
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void tryCreateOrderOnServer()
	{
		AbstractState prevState = currentState;
		// A state without its own handler only logs the invalid-transition warning, so the state
		// stays the same and no listener is called.
		currentState.tryCreateOrderOnServer();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void creatingOrderOnServerError()
	{
		AbstractState prevState = currentState;
		currentState.creatingOrderOnServerError();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void creatingOrderOnServerSuccess()
	{
		AbstractState prevState = currentState;
		currentState.creatingOrderOnServerSuccess();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void confirmAuto()
	{
		AbstractState prevState = currentState;
		currentState.confirmAuto();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void newOrder()
	{
		AbstractState prevState = currentState;
		currentState.newOrder();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void orderCanceled(boolean success)
	{
		AbstractState prevState = currentState;
		currentState.orderCanceled(success);
		notifyStateListeners(prevState, currentState);
	}
	@Override
	public void restoreState()
	{
		AbstractState prevState = currentState;
		currentState.restoreState();
		notifyStateListeners(prevState, currentState);
	}

	@Override
	public void addPoint(Point point)
	{
		AbstractState prevState = currentState;
		currentState.addPoint(point);
		notifyStateListeners(prevState, currentState);
	}

	protected void makeStateTransition(AbstractState newState)
	{
		// Re-entering the current state does nothing, so the enter and leave hooks run only on a
		// real change.
		if (newState != currentState)
		{
			log.verbose("Transition from line state: "+currentState+" to: "+newState);

				// leaveState runs while the old state is still current and enterState runs once
				// the new one is, so each hook sees its own state as current.
				currentState.leaveState();
				currentState = newState;
				currentState.enterState();
		}
	}

	public AbstractState getCurrentState()
	{
		return currentState;
	}

	@Override
	public String toString()
	{
		return String.format("ApplicationManager currentState=(%s)", getCurrentState().toString());
	}

	public ParamRespOrderInfo getDisplayDataIfCorrectState()
	{
		AbstractState appState = getCurrentState();
		ParamRespOrderInfo displayOrderData;
		// Other states yield a new empty ParamRespOrderInfo rather than null. A display state's
		// data is returned as stored and is null before its first switchTo.
		if(appState instanceof AbstractStateWithDisplayOrderData)
		{
			AbstractStateWithDisplayOrderData appStateO = (AbstractStateWithDisplayOrderData) appState;
			displayOrderData = appStateO.getDisplayOrderData();
		}
		else
			displayOrderData = new ParamRespOrderInfo();
		return displayOrderData;
	}
}
