/*
 * Sends a composed order to the server on a background thread while showing it as order data;
 * success adds the trip header to history and moves to searching, and failure keeps the server's
 * reply as the message and notifies the session.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.Session;

public class State_ORDERCREATINGONSERVER extends AbstractStateWithDisplayOrderData {
	
	private ComposingOrderData creatingOrderData;

	private boolean creatingFailed=false;
	private String failedMessage =null; 
	
	public State_ORDERCREATINGONSERVER(AppStateManager appState) {
		super(appState);
	}

	@Override
	public void creatingOrderOnServerError() {
		// The same composed data goes back to composing, so the user's input is kept for another
		// try.
		creatingFailed = false;
		appStateManager.COMPOSINGORDER.switchTo(creatingOrderData);
	}

	@Override
	public void creatingOrderOnServerSuccess() {
		getSession().addTripHeaderToHistory(creatingOrderData);
		appStateManager.SEARCHINGAUTO.switchTo(displayOrderData);

	}
	
	
	public void switchTo(ComposingOrderData newOrderData)  {
		log.trace();
		// Both failure fields are reset before entering, so an earlier failure is not shown for
		// the new order.
		creatingFailed	= false;
		failedMessage	= null;
		displayOrderData = newOrderData.asParamRespOrderInfo(1);
		creatingOrderData = newOrderData;
		makeTransition(); 
		doCreateOrderAsync(newOrderData);
	}
	
	private void doCreateOrderAsync(final ComposingOrderData order) {
		log.trace();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = Session.getInstance().createOrder(order);
				// Any reply other than exactly "OK" counts as a failure and becomes the failure
				// message.
				if ("OK".equals(res)) {
					appStateManager.creatingOrderOnServerSuccess();
					failedMessage = null;
				}
				else {
					creatingFailed = true;
					failedMessage = res;
					Session.getInstance().notifyCreatingOrderFailed();
				}
			}
		}).start();

	}

	public boolean isCreatingFailed() {
		return creatingFailed;
	}


	public String getFailedMessage() {
		return failedMessage;
	}


	public void setFailedMessage(String failedMessage) {
		this.failedMessage = failedMessage;
	}

}
