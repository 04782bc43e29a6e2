/*
 * Order state for a car already at the pickup: entering it confirms the arrival to the server
 * asynchronously, notifies the session and beeps once, and a new order returns to composing.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_AUTOARRIVED extends AbstractStateExecutingOrderOnServer {

	protected State_AUTOARRIVED(AppStateManager stateHolder) {
		super(stateHolder);
	}


	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();
	}

	
	@Override
	public void switchTo(ParamRespOrderInfo orderData)  {
		super.switchTo(orderData);
		getSession().autoArrivedConfirmAsync(orderData.getRefId());
		getSession().notifyAutoOnAddress();
		getSession().playBeep(1);
	}
	
	@Override
	public String getStateDescription() {
		return "Вас ожидает автомобиль "+displayOrderData.getAutoinfo().makeFullName();
	}
}
