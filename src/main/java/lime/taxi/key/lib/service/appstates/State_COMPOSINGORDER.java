/*
 * Keeps the order being composed; entering it stops the order service and clears the saved last
 * order, and submitting writes both addresses to history before handing the data to the
 * creating-on-server state.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.webAPIv1.Config;

public class State_COMPOSINGORDER extends AbstractState {
	private ComposingOrderData composingOrderData = new ComposingOrderData(false);

	public State_COMPOSINGORDER(AppStateManager appState) {
		super(appState);
	}

	public void switchTo(){
		switchTo(new ComposingOrderData(true));
	}

	@Override
	public void newOrder() {
		switchTo();
	}

	public void switchTo(ComposingOrderData data) {
		// Null is replaced by fresh data built with true, so getComposingOrderData never returns
		// null.
		composingOrderData= data==null? new ComposingOrderData(true) :data;
		getSession().stopOrderService();
		getSession().getSettings().saveLastOrderData(null);
		makeTransition();
	}


	@Override
	public void districtChanged(Config config) {
		appStateManager.REGISTERING.switchTo(config);
	}

	@Override
	public void tryCreateOrderOnServer() {
		getSession().writeAddressToHistory(composingOrderData.getAddressFrom());
		getSession().writeAddressToHistory(composingOrderData.getAddressTo());		
		appStateManager.ORDERCREATINGONSERVER.switchTo(composingOrderData);
	}

	public ComposingOrderData getComposingOrderData() {
		return composingOrderData;
	}


}
