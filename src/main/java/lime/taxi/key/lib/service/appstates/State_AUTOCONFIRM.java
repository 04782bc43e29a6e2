/*
 * Order state for a found car that awaits the client's confirmation: entering it beeps with
 * argument 5 and loads the order image, and confirmAuto passes the same order data on to the
 * arriving state.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_AUTOCONFIRM extends AbstractStateExecutingOrderOnServer {

	public State_AUTOCONFIRM(AppStateManager appState) {
		super(appState);
	}

	@Override
	public void confirmAuto() {
		appStateManager.AUTOARRIVING.switchTo(displayOrderData);
	}
	
	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();
	}

	@Override
	public void switchTo(ParamRespOrderInfo orderData) {
		super.switchTo(orderData);
		getSession().playBeep(5);
		getSession().loadImageToHash(displayOrderData.getRefId());
		
	}

	@Override
	public String getStateDescription() {
		return "Найден автомобиль, требуется подтверждение";
	}

}
