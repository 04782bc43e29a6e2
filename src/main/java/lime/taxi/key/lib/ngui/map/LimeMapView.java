/*
 * A MapView that can lock user interaction. While motion is disabled it swallows touches, and a
 * press calls the click callback instead. While motion is enabled, each touch event goes first to
 * an optional listener and then to normal map handling. After every layout the view fits any
 * stored bounding box again, and it takes its tiles from LimeMapTileProvider.
 */
package lime.taxi.key.lib.ngui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lime.taxi.key.lib.utils.LimeLogger;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

public class LimeMapView extends MapView {
    public static int MIN_ZOOM_LEVEL = 1;
    public static int MAX_ZOOM_LEVEL = 17;
    public static int TILE_SIZE = 256 ;
    /**
     * 30*24*60*60*1000 = 2,592,000,000, which is larger than an int can hold, so the first factor
     * is a long. LimeTileWriter treats files older than this as expired.
     */
    public static long EXPIRE_MILLIS = 30L * 24 * 60 * 60 * 1000; // 30 days
    public static int DOWNLOAD_LIMIT_MB = 30;

    private boolean motionEnabled = true;
    private LimeLogger logger;
    private View.OnClickListener onClickMethod = null;
    private IOnTouchEventMap onTouchEventMap = null;
    private BoundingBoxE6 boundingBox;

    public void setBoundingBox(BoundingBoxE6 b)
    {
    	this.boundingBox = b;
    }    
    
    public LimeMapView(Context ctx, AttributeSet atrs) {
        super(ctx, TILE_SIZE, 
        		new DefaultResourceProxyImpl(ctx), 
        		new LimeMapTileProvider(ctx), null, atrs);
        setTilesScaledToDpi(true);
        logger = LimeLogger.getLog();
        // Registers the logger as the handler for uncaught exceptions on every thread, each time
        // one of these views is created.
        Thread.setDefaultUncaughtExceptionHandler(logger);
        logger.Log(true,"LimeMapView create density=" + ctx.getResources().getDisplayMetrics().density);
    }
    
    public void setOnClickMethod(View.OnClickListener method)
    {
    	this.onClickMethod = method;
    }
    
    public void setOnTouchEventMap(IOnTouchEventMap i)
    {
    	onTouchEventMap = i;
    }
    
    public boolean isMotionEnabled(){
        return motionEnabled;
    }

    public void setMotionEnabled(boolean motionEnabled){
        this.motionEnabled = motionEnabled;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// The click fires only on ACTION_DOWN, so one press gives one call rather than one for
    	// every move or up event.
    	if (event.getAction()==MotionEvent.ACTION_DOWN && !motionEnabled && onClickMethod!=null)
    		onClickMethod.onClick(this);
    	
    	// Returning false without calling super keeps the map from panning or zooming.
    	if (!motionEnabled)
            return false;
        
        if (onTouchEventMap!=null)
        	onTouchEventMap.onTouchEvent(event);
        
    	return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so the box is fitted to the new view size. A stored box is
        // fitted again on every layout pass.
        if (boundingBox != null)
        	zoomToBoundingBox(boundingBox);        	
    }
}
