package lime.taxi.key.lib.service.appstates;

public interface IApplicationStateCallback
{
	/**
	 * Called once per event that changed the state, on the thread that raised the event.
	 */
	public void stateChanged(AbstractState prevState, AbstractState newState);
}
