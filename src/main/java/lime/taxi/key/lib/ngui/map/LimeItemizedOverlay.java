/*
 * An osmdroid itemized overlay whose items come straight from a plain list. addPoint and
 * removePoint change that list and then call populate, which makes the base class read size and
 * createItem again to rebuild its items. Taps are reported as handled without doing anything, and
 * snapping to items is turned off.
 */
package lime.taxi.key.lib.ngui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

@SuppressWarnings("deprecation")
public class LimeItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    /**
     * The backing store: createItem(i) indexes it directly, so size() must report its length.
     */
    List<OverlayItem> points = new ArrayList<OverlayItem>();
    private Drawable marker = null;
    private Context c;

    public LimeItemizedOverlay(Drawable marker, MapView mv, ResourceProxy resProxy) {
        super(marker, resProxy);
        this.marker = marker;
        this.c = mv.getContext();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return points.get(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
    }

    @Override
    public int size() {
        return points.size();
    }

    public void addPoint(GeoPoint p, String name, String desc) {
        points.add(new OverlayItem(name, desc, p));
        // populate must follow each change to the list, or the overlay keeps the items from the
        // previous populate.
        populate();
    }

    public void removePoint() {
        points.clear();
        populate();
    }

    @Override
    protected boolean onTap(int index) {
		// Returning true marks the tap as consumed, so no other handling follows it.
		return true;
	}

	@Override
	public boolean onSnapToItem(int arg0, int arg1, Point arg2, IMapView arg3) {
		return false;
	}
}
