/*
 * Draws a translucent filled circle with a radius given in meters around a stored geo point, with
 * a small fixed-size dot at its center. setPointAndRadius provides both values, and until a point
 * is set, draw does nothing.
 */
package lime.taxi.key.lib.ngui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import lime.taxi.key.lib.ngui.frmMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapCircleOverlay extends Overlay {
	private Paint paint1, paint2, paint3;
	private float radius;
	private GeoPoint point;
	private final frmMap mapFragment;
	Context ctx ;

	public MapCircleOverlay(frmMap frmMap, Context ctx) {
		super(ctx);
		mapFragment = frmMap;
		this.ctx = ctx;
		paint1 = new Paint();
		paint1.setARGB(128, 0, 0, 255);
		paint1.setStrokeWidth(2);
		paint1.setStrokeCap(Paint.Cap.ROUND);
		paint1.setAntiAlias(true);
		paint1.setDither(false);
		paint1.setStyle(Paint.Style.STROKE);
		paint2 = new Paint();
		paint2.setARGB(64, 0, 0, 255);
		paint3 = new Paint();
		paint3.setARGB(128, 0, 0, 255);
	}

	public void setPointAndRadius(GeoPoint point, float radius) {
		this.point = point;
		this.radius = radius;
	}
	
	public GeoPoint getPoint()
	{
		return point;
	}
	
	public int dpToPx(int input)
	{
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, an input of 10
		// gives (int)(20.5) = 20.
		return (int) (input*scale + 0.5f);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (point == null)
			return;
		Point p = mapView.getProjection().toPixels(point, null);
		// Meters are turned into equator-scale pixels, truncated to an int, then multiplied by the
		// screen density. For example, 50 meters at 2.5 pixels per meter gives 125, and at density
		// 2 dpToPx(125) = 250.
		float r = dpToPx((int) mapView.getProjection().metersToEquatorPixels(radius));
		canvas.drawCircle(p.x, p.y, r, paint2);
		// The center dot has a fixed radius of 7 canvas pixels, whatever the zoom or the circle
		// radius.
		canvas.drawCircle(p.x, p.y, 7, paint3);
	}
}
