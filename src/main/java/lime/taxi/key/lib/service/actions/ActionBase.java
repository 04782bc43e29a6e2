package lime.taxi.key.lib.service.actions;

import lime.taxi.key.lib.service.Session;

/**
 * An action of the session, run on its own thread.
 */
public abstract class ActionBase implements Runnable {

	protected Session session;

	public ActionBase(Session _session) {
		session = _session;
	}

	@Override
	public abstract void run();
}
