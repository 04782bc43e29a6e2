/*
 * Action that, when run, calls confirmAutoArrived on the Session singleton with the refid stored
 * at construction; the session argument goes only to ActionBase.
 */
package lime.taxi.key.lib.service.actions;

import lime.taxi.key.lib.service.Session;

public class ActionAutoArrivedConfirm extends ActionBase {

	private String refid;
	public ActionAutoArrivedConfirm(Session _session, String _refid) {
		super(_session);
		refid = _refid;
	}

	@Override
	public void run() 
	{
		Session.getInstance().confirmAutoArrived(refid);
	}

}
