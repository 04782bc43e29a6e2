/*
 * A single-method listener that LimeMapView calls with each touch event while motion is enabled.
 */
package lime.taxi.key.lib.ngui.map;

import android.view.MotionEvent;

public interface IOnTouchEventMap {
    void onTouchEvent(MotionEvent e);
}
