/*
 * Order state for a car on its way: entering it loads an image keyed by the order's refId, and the
 * description shows either the booked time for a preorder or the car's waiting minutes.
 */
package lime.taxi.key.lib.service.appstates;

import java.text.SimpleDateFormat;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class State_AUTOARRIVING extends AbstractStateExecutingOrderOnServer {

	protected State_AUTOARRIVING(AppStateManager stateHolder) {
		super(stateHolder);
	}

	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();

	}

	
	@Override
	public void switchTo(ParamRespOrderInfo orderData)  {
		super.switchTo(orderData);
		getSession().loadImageToHash(displayOrderData.getRefId());
	}

	@Override
	public String getStateDescription() {
		String info = null;
		if(displayOrderData.getPredvar()){

			// A preorder shows getEndtime as hour:minute followed by day.month.year.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm dd.MM.yyyy");
			String t = df.format(displayOrderData.getEndtime());
			info = "Время Вашего заказа: "+ t;
		}
		else{
			int waiting =displayOrderData.getAutoinfo().getWaiting();
			// Zero or negative waiting gives the "any minute" text; otherwise the number is
			// inserted, e.g. waiting 7 gives a text ending in "через 7 мин.".
			if(waiting<=0)
				info = "Автомобиль подъедет с минуты на минуту";
			else info = "К Вам подъедет авто, через "+waiting+" мин.";
		}
		return info;
	}
}
