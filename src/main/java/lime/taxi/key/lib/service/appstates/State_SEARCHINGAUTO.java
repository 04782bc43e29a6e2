/*
 * State while a car is being searched for: it shows a searching description, and a new order
 * returns to composing.
 */
package lime.taxi.key.lib.service.appstates;

public class State_SEARCHINGAUTO extends AbstractStateExecutingOrderOnServer {

	public State_SEARCHINGAUTO(AppStateManager appState) {
		super(appState);
	}
	
	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();
	}

	@Override
	public String getStateDescription() {
		return "Идет поиск автомобиля";
	}


	
}
