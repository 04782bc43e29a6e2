/*
 * Base for states in which an order is live on the server. Entering one persists the order data
 * and starts the order service. A server update either moves to another order state or refreshes
 * the shown data, the car's track point and the persisted copy.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

public abstract class AbstractStateExecutingOrderOnServer extends AbstractStateWithDisplayOrderData
{
	protected AbstractStateExecutingOrderOnServer(AppStateManager stateHolder)
	{
		super(stateHolder);
	}

	@Override
	public void switchTo(ParamRespOrderInfo orderData)
	{
		displayOrderData = orderData;
		getSession().getSettings().saveLastOrderData(orderData);
		// The transition comes before the service start, so code that reads the current state
		// during that start sees this state.
		makeTransition();
        getSession().startOrderService();
	}

	@Override
	public void orderChangedOnServer(ParamRespOrderInfo resp)
	{
		// A null response sends the app back to COMPOSINGORDER.
		if (resp == null)
		{
			appStateManager.COMPOSINGORDER.switchTo();
		}
		else
		{
			ParamRespOrderInfo oldOrderData = displayOrderData;
			displayOrderData = resp;

			int oldState = oldOrderData.getState();
			// In status 3, a change of the car's waiting flag alone also re-switches. For example,
			// status 3 with waiting false followed by status 3 with waiting true re-runs
			// AUTOARRIVING.switchTo, which saves the data and starts the service again.
			boolean switchToNewState = oldState != displayOrderData.getState();
			if (oldState == 3)
				switchToNewState =  switchToNewState || (oldOrderData.getAutoinfo().getWaiting() != resp.getAutoinfo().getWaiting());
			if (switchToNewState)
				doSwitchToBasedOnOrderState(resp);

			getStateManager().addPoint(resp.getAutoinfo().getCoord());
			getStateManager().notifyDisplayOrderListeners(resp);
			getSession().getSettings().saveLastOrderData(resp);
		}
	}

	@Override
	public void addPoint(Point point)
	{
	}

	public abstract String getStateDescription();
}
