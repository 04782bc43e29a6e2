/*
 * State after a trip: entering it rereads client info, stops the order service and adds the order
 * to trip history before the base switch, and newOrder returns to composing.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_CHECKTRIP extends AbstractStateWithDisplayOrderData {

	public State_CHECKTRIP(AppStateManager appState) {
		super(appState);
	}

	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();
	}

	@Override
	public void switchTo(ParamRespOrderInfo orderData)  {
		getSession().readClientInfo();
		getSession().stopOrderService();
		getSession().updateTripDataHistory(orderData);
		super.switchTo(orderData);
	}
}
