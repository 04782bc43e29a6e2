/*
 * Events that drive the application's state machine. AppStateManager implements them by forwarding
 * each to the current state, and every state implements them by either handling the event or
 * logging an invalid transition.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.Point;

public interface IApplicationStateEvents
{
	public void exit();
	public void restoreState();

	public void registrationComplete(UserInfo userInfo);

	public void districtChanged(Config config);

	public void orderChangedOnServer(ParamRespOrderInfo resp);

	public void tryCreateOrderOnServer();

	public void creatingOrderOnServerError();
	public void creatingOrderOnServerSuccess();

	public void confirmAuto();

	public void newOrder();

	public void orderCanceled(boolean success);
	public void addPoint(Point point);
	
}
