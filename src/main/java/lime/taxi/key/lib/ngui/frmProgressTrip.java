/*
 * Shows a trip in progress on an osmdroid map, with markers for pickup, destination and the taxi's
 * latest position, and the path travelled so far. onCreateView builds the overlays and places the
 * fixed markers from the order info, then posts updateDisplayState. updateDisplayState redraws the
 * taxi marker and path from the session's live track and then calls fitMap. fitMap follows the
 * last track point, or the pickup point when there is no track, unless the user touched the map
 * recently. onTouchEvent records that touch time in lastUserClickTime.
 */
package lime.taxi.key.lib.ngui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.map.IOnTouchEventMap;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

public class frmProgressTrip extends frmAutoBase implements IOnTouchEventMap
{
	protected PathOverlay pathOverlay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) 
	{
		View res=inflater.inflate(R.layout.frmprogresstrip, container,false);
		
		// Turns off the inherited order-cancel menu flag for this screen.
		menuOrderCancel = false;		
		
		 map = (LimeMapView) res.findViewById(R.id.map);
         map.setBuiltInZoomControls(false);
	     map.setMultiTouchControls(true);
	     
	     map.setOnTouchEventMap(this);
	     
	     ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
	     
	     overlays=map.getOverlays();
	     
	     pathOverlay=new PathOverlay(getResources().getColor(R.color.theme_map_path), getActivity());
	     Paint pPaint = pathOverlay.getPaint();
	     pPaint.setStrokeWidth(5);
	     pathOverlay.setPaint(pPaint);

	     // The path goes in before the markers so that it is drawn underneath them, because
	     // osmdroid draws overlays in list order.
	     overlays.add(pathOverlay);

	     overlayItemFrom = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_man), map,
	          mResourceProxy);
	     overlays.add(overlayItemFrom);
	     
	     overlayItemTo = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_finish), map,
	          mResourceProxy);
	     overlays.add(overlayItemTo);
	     
	     overlayItemAuto = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_taxi), map,
	          mResourceProxy);
	     overlays.add(overlayItemAuto);

	     map.getController().setZoom(16);
	     
	     // si is used without a null check, so the app state must hold display data when this
	     // screen is created.
	     ParamRespOrderInfo si=getSession().getAppState().getDisplayDataIfCorrectState();
	     	     
	     if(si.getFromCoord()!=null)
	     {
	       GeoPoint pt1=new GeoPoint(si.getFromCoord().getLat(), si.getFromCoord().getLon());
	       logger.Log(true, "try fitMap pt1="+pt1.toString());
	       overlayItemFrom.removePoint();
	       overlayItemFrom.addPoint(pt1, "Адрес заказа", "");
	     }
	     if(si.getToCoord()!=null)
	     {
	       GeoPoint pt2=new GeoPoint(si.getToCoord().getLat(), si.getToCoord().getLon());
	       overlayItemTo.removePoint();
	       overlayItemTo.addPoint(pt2, "Адрес куда", "");
	     }
	     
	     List<GeoPoint> track=getSession().getAppState().PROGRESSTRIP.getLiveTrack();
	     if(track!=null && track.size()>0)
	     {
			 GeoPoint last = track.get(track.size()-1);
			 map.getController().setCenter(last);
	     }
	     
	     mAsyncTaskManager=new AsyncTaskManager(getActivity(), this, true);
	     // A task retained from the previous activity instance is reattached only when the
	     // fragment is recreated, for example after a configuration change.
	     if(savedInstanceState!=null) mAsyncTaskManager.handleRetainedTask(getActivity().getLastNonConfigurationInstance());
	        
	     // Posting this to the view makes the first update run after onCreateView has returned and
	     // the overlays are in place.
	     res.post(new Runnable()
	     { 
	    	public void run()
	    	{
	    		updateDisplayState();
	    	} 
	     });
		
		return res;
	}
	
	@Override
	public String getTitle()
	{
		return "Поездка";
	}
	
	@Override
	protected void updateDisplayState()
	{		
        List<GeoPoint> track=getSession().getAppState().PROGRESSTRIP.getLiveTrack();
        if(track!=null && track.size()>0)
        {
           overlayItemAuto.removePoint();
		   GeoPoint last = track.get(track.size()-1);
		   overlayItemAuto.addPoint(last, "Текущая", "");
		   
		   // The path is rebuilt from the whole track on every update instead of being appended,
		   // so it always matches the current live track.
		   pathOverlay.clearPath();
		   if(pathOverlay.getNumberOfPoints()==0)
		   {
			  for(GeoPoint pt : track)
			     pathOverlay.addPoint(pt);
		   }
        }
        
        // Invalidate map for repaint
        map.invalidate();

        // Determine if we should reposition the viewport
        fitMap();
	}
	
	@Override
	protected void fitMap() 
	{
		long currentTime=Calendar.getInstance().getTimeInMillis();
		// Recentering is skipped while the last touch is within DELAY_MAP_ALIGN_SECONDS. For
		// example, with a delay of 10, a touch at 5000 ms keeps the view in place until the clock
		// passes 15000 ms.
		if(currentTime-lastUserClickTime>1000*DELAY_MAP_ALIGN_SECONDS)
	    {
			List<GeoPoint> track=getSession().getAppState().PROGRESSTRIP.getLiveTrack();
	        if(track!=null && track.size()>0)
	        {
			  GeoPoint last = track.get(track.size()-1);
			  // The map pans smoothly with animateTo to follow the taxi, while the pickup fallback
			  // below jumps there with setCenter.
			  map.getController().animateTo(last);
	        }
	        else
	        {
	          ParamRespOrderInfo si=getSession().getAppState().getDisplayDataIfCorrectState();
	     	     
		      if(si.getFromCoord()!=null)
		      {
		       GeoPoint pt1=new GeoPoint(si.getFromCoord().getLat(), si.getFromCoord().getLon());
		       map.getController().setCenter(pt1);
		      }
	        }
	    }
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) 
	{
		// Each reported touch restarts the delay that fitMap waits before it moves the map again.
		lastUserClickTime=Calendar.getInstance().getTimeInMillis();
	}



}
