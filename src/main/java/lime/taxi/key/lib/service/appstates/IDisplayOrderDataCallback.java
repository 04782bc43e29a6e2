/*
 * Listener told of each order update that order-executing states pass through AppStateManager.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public interface IDisplayOrderDataCallback
{
	public void orderChanged(ParamRespOrderInfo displayOrder);
}
