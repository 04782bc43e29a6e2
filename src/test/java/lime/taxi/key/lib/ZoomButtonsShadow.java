package lime.taxi.key.lib;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host's part: Robolectric's ZoomButtonsController builds no zoom controls, yet lets the calls on
 * them through; osmdroid's built-in zoom buttons make such calls. Here they do nothing.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController
{
	@Implementation
	protected void setZoomInEnabled(boolean enabled)
	{
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled)
	{
	}

	@Implementation
	protected void setVisible(boolean visible)
	{
	}
}
