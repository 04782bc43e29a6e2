/*
 * Base class for the application's states, each owned by one AppStateManager that forwards events
 * to whichever state is current. Every event handler here only logs an invalid-transition warning
 * and leaves the state unchanged, except exit, which calls EXIT's switchTo. Subclasses override
 * the events they accept and change state by calling makeTransition on the target state.
 * doSwitchToBasedOnOrderState maps a server order status code to the matching order-tracking
 * state.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

public class AbstractState implements IApplicationStateEvents
{
	LimeLogger log = LimeLogger.getLog();

	AppStateManager appStateManager;

	protected AbstractState(AppStateManager appStateManager)
	{
		this.appStateManager = appStateManager;
	}

	/**
	 * Makes this state current through the manager. When it already is current, nothing happens,
	 * so enterState and leaveState are not re-run.
	 */
	public final void makeTransition()
	{
		getStateManager().makeStateTransition(this);
	}

	/**
	 * Hooks the manager calls right after this state becomes current and right before it stops
	 * being current; both are empty by default.
	 */
	public void enterState()
	{
	}

	public void leaveState()
	{	}

	@Override
	public void exit()
	{
		// Every state that does not override exit delegates to EXIT's switchTo.
		appStateManager.EXIT.switchTo();
	}
	
	@Override
	public void districtChanged(Config config)
	{
		logInvalidStateTransition("districtChanged not handled by state class");
	}

	@Override
	public void registrationComplete(UserInfo userInfo)
	{
		logInvalidStateTransition("registerPin not handled by state class");
	}

	@Override
	public void orderChangedOnServer(ParamRespOrderInfo resp)
	{
		logInvalidStateTransition("orderStatusChangedOnServer not handled by state class");
	}

	@Override
	public void tryCreateOrderOnServer()
	{
		logInvalidStateTransition("tryCreateOrder not handled by state class");
	}

	@Override
	public void creatingOrderOnServerError()
	{
		logInvalidStateTransition("errorCreatingOrderOnServer not handled by state class");
	}
	
	@Override
	public void creatingOrderOnServerSuccess()
	{
		logInvalidStateTransition("creatingOrderOnServerSuccess not handled by state class");
	}

	@Override
	public void confirmAuto()
	{
		logInvalidStateTransition("confirmAuto not handled by state class");
	}

	@Override
	public void newOrder()
	{
		logInvalidStateTransition("newOrder not handled by state class");
	}

	@Override
	public void orderCanceled(boolean success)
	{
		logInvalidStateTransition("orderCanceled not handled by state class");
	}

	@Override
	public void restoreState()
	{
		logInvalidStateTransition("restoreState not handled by state class");
	}

	@Override
	public void addPoint(Point point)
	{
		logInvalidStateTransition("addPoint not handled by state class");
	}

	public void logInvalidStateTransition(String message)
	{
		log.warning("Invalid Transition in state "+this.toString()+" message: "+ message);
	}

	public AppStateManager getStateManager()
	{
		return appStateManager;
	}

	public AbstractState getCurrentState()
	{
		return appStateManager.getCurrentState();
	}

	Session getSession()
	{
		return Session.getInstance();
	}

	protected void doSwitchToBasedOnOrderState(ParamRespOrderInfo orderData)
	{
		// Codes 3 and 8 both lead to AUTOARRIVING. Any other code, such as 0, matches no case, and
		// the current state is kept.
		switch (orderData.getState())
		{
			case 1: appStateManager.SEARCHINGAUTO.switchTo(orderData); break;
			case 2: appStateManager.AUTOCONFIRM.switchTo(orderData); break;
			case 3: case 8: appStateManager.AUTOARRIVING.switchTo(orderData); break;
			case 4: appStateManager.AUTOARRIVED.switchTo(orderData); break;
			case 5: appStateManager.PROGRESSTRIP.switchTo(orderData); break;
			case 6: appStateManager.CHECKTRIP.switchTo(orderData); break;
			case 7: appStateManager.CANCELEDORDER.switchTo(orderData); break;
		}
	}

	@Override
	public String toString()
	{
		// Removes the substring ApplicationState_ wherever it occurs in the simple class name; the
		// result appears in transition and warning logs.
		return getClass().getSimpleName().replace("ApplicationState_", "");
	}
}
