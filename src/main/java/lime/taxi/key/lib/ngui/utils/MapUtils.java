/*
 * Frames an osmdroid map view around a route's start and end points and an optional bounding box,
 * treating a zero coordinate as "not set". The two helpers merge one value into a running minimum
 * or maximum while skipping zeros. fitMap uses them to grow the box point by point before zooming
 * to it. With no box and at most one point, it instead centers on that point at zoom 16, or falls
 * back to the current configuration's bound coordinates.
 */
package lime.taxi.key.lib.ngui.utils;

import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.webAPIv1.Config;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class MapUtils {

	/**
	 * Merges val1 into val2, where zero means absent: calcMinOf(0, 5) gives 5, calcMinOf(3, 0)
	 * gives 3 and calcMinOf(3, 5) gives 3; calcMaxOf follows the same rule with max.
	 */
	public static double calcMinOf(double val1,double val2)
	{
		if(val1 != 0)
		{
			if(val2 == 0)
				val2 = val1;
			else
				val2 = Math.min(val1, val2);
		}
		return val2;
	}
	
	public static double calcMaxOf(double val1,double val2)
	{
		if(val1 != 0)
		{
			if(val2 == 0)
				val2 = val1;
			else
				val2 = Math.max(val1, val2);
		}
		return val2;
	}
	
	public static void fitMap(LimeMapView map, GeoPoint ptFrom, GeoPoint ptTo,double min_lat,double min_lon,double max_lat,double max_lon) 
	{
	       // A min_lat of zero means no box was passed, but the box is skipped only when a point
	       // is also missing, so two points alone are still framed by the else branch.
	       if(min_lat == 0 && (ptFrom == null || ptTo == null))
	       {
	    	   if(ptFrom != null || ptTo != null)
	    	   {
	    		   map.getController().setZoom(16);
	    		   map.getController().setCenter(ptFrom != null ? ptFrom : ptTo);
	    	   }
	    	   else
	    	   {
	    		   Config config = Session.getInstance().getSettings().getCurrentConfig();
	    		   BoundingBoxE6 bb = new BoundingBoxE6(config.getBound_latne(),config.getBound_lonne(),config.getBound_latsw(),config.getBound_lonsw());
		    	   map.zoomToBoundingBox(bb);
	    	   }
	       }
	       else
	       {
	    	   double minLatitude = min_lat;
	    	   double maxLatitude = max_lat;
	    	   double minLongitude = min_lon;
	    	   double maxLongitude = max_lon;

	    	   if(ptFrom != null )
	    	   {
	    		   minLatitude = calcMinOf(minLatitude,ptFrom.getLatitude());
	    		   maxLatitude = calcMaxOf(maxLatitude,ptFrom.getLatitude());

	    		   minLongitude = calcMinOf(minLongitude,ptFrom.getLongitude());
	    		   maxLongitude = calcMaxOf(maxLongitude,ptFrom.getLongitude());
	    	   }

	    	   if(ptTo != null )
	    	   {
	    		   minLatitude = calcMinOf(minLatitude,ptTo.getLatitude());
	    		   maxLatitude = calcMaxOf(maxLatitude,ptTo.getLatitude());

	    		   minLongitude = calcMinOf(minLongitude,ptTo.getLongitude());
	    		   maxLongitude = calcMaxOf(maxLongitude,ptTo.getLongitude());
	    	   }

	    	   // Arguments go north, east, south, west. Because zero bounds are ignored when
	    	   // merging, min_lat 0 with points at latitudes 55.7 and 55.8 gives a box from 55.7
	    	   // to 55.8.
	    	   BoundingBoxE6 bb = new BoundingBoxE6(maxLatitude,maxLongitude,minLatitude,minLongitude);
	    	   
	    	   map.zoomToBoundingBox(bb);
	       }
	}
}
