/*
 * Cancelled-order state: entering it stores the order data, stops the order service, then runs the
 * base switch, and a new order returns to composing.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_CANCELEDORDER extends AbstractStateWithDisplayOrderData {

	public State_CANCELEDORDER(AppStateManager appState) {
		super(appState);
	}

	@Override
	public void switchTo(ParamRespOrderInfo orderData)  {
		displayOrderData=orderData;
		getSession().stopOrderService();
		
		super.switchTo(orderData);
	}
	
	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();

	}
	
}
