package lime.taxi.key.lib.ngui.utils;

import android.graphics.drawable.Drawable;

/**
 * Title and icon of a CircleButtonWidget; the icon may be null.
 */
public interface ICircleButton {
    String getTitle();

    Drawable getIcon();
}
