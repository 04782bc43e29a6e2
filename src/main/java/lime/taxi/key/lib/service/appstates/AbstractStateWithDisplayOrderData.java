/*
 * Base for states that carry the order data the UI displays, held in displayOrderData.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public abstract class AbstractStateWithDisplayOrderData extends AbstractState {

	protected ParamRespOrderInfo displayOrderData;

	protected AbstractStateWithDisplayOrderData(AppStateManager appStateManager) {
		super(appStateManager);
	}

	public ParamRespOrderInfo getDisplayOrderData() {
		return displayOrderData;
	}

	public void switchTo(ParamRespOrderInfo orderData) {
		displayOrderData = orderData;
		// Clears the persisted last order; the executing-order subclass overrides switchTo to save
		// it instead.
		getSession().getSettings().saveLastOrderData(null);
		makeTransition();
	}
}
