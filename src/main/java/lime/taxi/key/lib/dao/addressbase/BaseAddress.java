/*
 * Holds the common state of an address entry (index, name, its upper-cased words, rayon id) and
 * two static spherical-geometry helpers. The instance methods give neutral defaults: no
 * coordinates, zero relevance, searchable in any city, undefined type, and a display name equal to
 * the raw name. getNextPoint projects a point along a bearing, and getRange measures the distance
 * between two points. The database helpers below call getNextPoint to build their search boxes.
 */
package lime.taxi.key.lib.dao.addressbase;

import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.webAPIv1.Point;

public abstract class BaseAddress {
	/**
	 * Type codes returned by getType; UNDEF_TYPE is the base-class value.
	 */
	public static final int UNDEF_TYPE = 0;
	public static final int CITY_TYPE = 1;
	public static final int ULICA_TYPE = 2;
	public static final int PLACE_TYPE = 3;
	
	public static final int PLACECAT_TYPE = 4;
	public static final int BUILDING_TYPE = 5;
	public static final int ULICACAT_TYPE = 6;
	
	public static final int RAYON_TYPE = 7;

	int idx;

	String name;

	String nameArr[]; // filled in fillNameArr()

	/**
	 * Stays -1 until setRayonid assigns a value.
	 */
	int rayonid = -1;
	
	public void setIdx(int idx)        {
		this.idx = idx;
	}
	public int getIdx()        {
		return idx;
	}
	

    /**
     * The base entry adds no relevance and ignores both the city index and the search terms.
     */
    public int getAddRelev(int currCityIdx,List<FindRec> arrToFind) { 
    	return 0;
    }
	
	public void setName(String name)        {
		this.name = name;
	}
	public String getName()        {
		return name;
	}
	
	/**
	 * The base class stores no coordinates: the getters report 0.0 and the setters discard the
	 * value.
	 */
	public double getLatitude() {
		return 0.0;
	}
	public void setLatitude(double latitude) {
	}
	public double getLongitude() {
		return 0.0;
	}
	public void setLongitude(double longitude) {
	}

	
	public void setRayonid(int rayonid)        {
		this.rayonid = rayonid;
	}
	public int getRayonid()        {
		return rayonid;
	}
	
	

	public String[] getNameArr() {
		return nameArr;
	}

	public void setNameArr(String[] nameArr)        {
		this.nameArr = nameArr;
	}
	
 
	/**
	 * Upper-cases the name and splits it on single spaces, so "Red square" gives ["RED",
	 * "SQUARE"]; a double space produces an empty word. With a null name, nameArr keeps its
	 * previous value.
	 */
	public void fillNameArr() {
         if (name != null) {
        	 nameArr = name.toUpperCase().split(" "); 
         }
	}


	
	/**
	 * Base address has an undefined type; subclasses return their own type constant.
	 */
	public int getType() {
		return UNDEF_TYPE;
	}
	
	public Boolean canSearch(int currCityIdx) {
	    	return (true);
	    }

	    /**
	     * Returns a new array with org followed by added, so {"A"} and {"B","C"} give
	     * {"A","B","C"}; neither input array is changed.
	     */
	    protected String[] addElements(String[] org, String[] added) {
	        String[] result = new String[org.length + added.length];
	        System.arraycopy(org, 0, result, 0, org.length);
	        System.arraycopy(added, 0, result, org.length, added.length);
	        return result;
	    }
	    

	    /**
	     * Destination point reached from the given coordinate at the given distance and bearing.
	     * @param latitude  degrees
	     * @param longitude degrees
	     * @param range     distance, divided by the earth radius 6371
	     * @param angle     bearing in degrees
	     * @return the point, or null if the result is not a number
	     */
	    public static Point getNextPoint(double latitude, double longitude, double range, double angle) {
	    	
	        // Angular distance in radians; range is taken as kilometres on a sphere of radius 6371
	        // km.
	        double dist = range / 6371.0;

	        double brng = Math.PI * angle / 180.0;

	        double lat1 = Math.PI * latitude / 180.0;
	        double lon1 = Math.PI * longitude / 180.0;

	        // Spherical destination formula: from latitude 0 with bearing 0 and a range of 111.2
	        // km, lat2 comes out at about 1 degree.
	        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist) + Math.cos(lat1) * Math.sin(dist) * Math.cos(brng));
	        
	        // The longitude is not wrapped, so a result east of 180 degrees stays above 180.
	        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dist) * Math.cos(lat1),
	        		Math.cos(dist) - Math.sin(lat1) * Math.sin(lat2));

	        Point result; 
	        // A NaN in any input carries through to here and is reported as null rather than as a
	        // Point.
	        if (Double.isNaN(lat2) || Double.isNaN(lon2)) {
	        	result = null;
	        }
	        else {
	            result = new Point(180.0 * lat2 / Math.PI,    180.0 * lon2 / Math.PI);  
	        }
	        
	        return result;
			
		}
	    
	    
	    /**
	     * Great-circle distance in kilometres: angle in degrees * 60 gives nautical miles,
	     * converted to km via 1852 m per mile. Returns -1 if the result is not a number.
	     */
	    public static double getRange(double lat, double lon, double latto, double lonto) {
	    	
	        // pi/180, the number of radians per degree.
	        double DEG2RAD = 0.01745329251994329509;  
	        
	        double rangei; 
	        
	        double lat1;
	        double lng1;
	        double lat2;
	        double lng2;
	        
	    	// Identical points skip the trigonometry, where rounding could push the acos argument
	    	// just above 1 and yield NaN.
	    	if (lat == latto
	    	& lon == lonto)  {
	    		rangei = 0;
	    	}

	    	else {
	    		lat1 = lat;
	    		lng1 = lon;
	    		lat2 = latto;
	    		lng2 = lonto;
	    		
	    		lat1 = (lat1 * DEG2RAD);
	    		lat2 = (lat2 * DEG2RAD);
	    		lng1 = (lng1 * DEG2RAD);
	    		lng2 = (lng2 * DEG2RAD);
	    		
	    		double   my_cos_1 = Math.cos(lat1) ;
	    		double    my_cos_2 = Math.cos(lat2) ;
	    		double    my_cos_3 = Math.cos((lng2 - lng1));
	    		
	    		double my_sin_1 = Math.sin(lat1) ;
	    		double my_sin_2 = Math.sin(lat2) ;
	    		
	    		// Central angle by the spherical law of cosines, in radians.
	    		double my_NotPi = Math.acos(my_sin_1 * my_sin_2 + (my_cos_1 * my_cos_2 * my_cos_3));
	    		
	    		// Degrees of arc times 60 give minutes of arc, so two points one degree apart on a
	    		// meridian give 60.
	    		double temp_f =    60.0 * (my_NotPi / DEG2RAD) ;
	    		
	    		if (Double.isNaN(temp_f)) {
	    			rangei = -1.0;
	    		}
	    				else {
	    		  	// For that one-degree example, 60 nautical miles * 1852 / 1000 = 111.12 km.
	    		  	rangei = 1852.0 * temp_f / 1000.0;
	    				}
	    	}

			return rangei;
	    }
	    
	    /**
	     * The base name is returned whether or not isfull is set.
	     */
	    public String getDisplayName(boolean isfull)        {
			return name;
		}
    
@Override
public String toString() {
	return "BaseAddress:[idx=" + this.idx + "," +
	"name=" + this.name + "]"
	 ;

}
}
