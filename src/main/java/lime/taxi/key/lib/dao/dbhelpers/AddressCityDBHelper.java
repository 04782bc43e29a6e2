/*
 * Reads cities from the local SQLite address database. getCities runs a full-text prefix search
 * over city_fts and scores each hit from the offsets() match positions, or lists every city when
 * asked to. getDefaultCity, getClosestCity and getCityById read the plain city table. Every row
 * becomes a City built from columns looked up by name, with defaultcity read as text and parsed
 * with Boolean.parseBoolean. Query errors are logged and give an empty list or null rather than an
 * exception.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressCityDBHelperBase;
import lime.taxi.key.lib.ngui.address.suggest.CitySuggest;
import lime.taxi.key.lib.utils.Tuple;
import lime.taxi.key.lib.webAPIv1.Point;

public class AddressCityDBHelper extends AddressCityDBHelperBase {

    /**
     * Created on the first getInstance call and reused afterwards; its dbHelper is set once, at
     * that point.
     */
    private static AddressCityDBHelper sInstance;
    
    
    public LimeTaxiAddressWorkDBHelper dbHelper;

    public static AddressCityDBHelper getInstance() {

        if (sInstance == null) {
            sInstance =  new AddressCityDBHelper();
            sInstance.dbHelper =  LimeTaxiAddressWorkDBHelper.getInstance();
        }
        return sInstance;
    }
    
    /**
     * Finds cities by full-text match; with no search text, returns all cities only if getAll is set.
     * Each result is paired with a relevance computed from the FTS match offsets.
     */
    public List<Tuple<Integer,CitySuggest>> getCities(List<FindRec> arrFind, boolean getAll) {

    	logger.Log(true,"getCities start getAll="+ getAll);
    	
        List<Tuple<Integer,CitySuggest>> res = new ArrayList<Tuple<Integer,CitySuggest>>();
	

        try {
            // Builds prefix terms, so parts "mos" and "ob" give "mos* ob*".
            StringBuilder builder = new StringBuilder();
            for (FindRec f : arrFind) {
                builder.append(f.getFindpart()).append("*").append(" ");
            }
            String qFind = builder.toString().trim();
            
            List<String> args = new ArrayList<String>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            
            // offsets() on the FTS table supplies the match positions used below for relevance;
            // the join on docid ties each text row to its city.
            String select = "select d.idx, d.name, d.defaultcity, d.latitude,  d.longitude,  offsets(city_fts) as offsdata " 
            		+ " FROM city d, city_fts f  WHERE d.idx = f.docid";
            
            // "*" comes from a single empty search part and is treated like no text. The MATCH
            // branch adds no ORDER BY, so rows arrive in SQLite's own order.
            if (arrFind.size() > 0 && !qFind.equals("*")) {

                select += " AND city_fts MATCH ?";
    
                args.add(qFind); 

            } else if (getAll){

                // With defaultcity stored as the text 'true' or 'false', descending order lists
                // default cities first, then the rest by name.
                select += " ORDER BY d.defaultcity DESC, d.name";

            }
            else {
            	// With no text and no getAll, an empty list is returned without running any query.
            	return res;
            }
            
            
           
            // A failing query is logged and leaves cur null, which the check below handles.
            Cursor cur = null;
            try {
                cur = db.rawQuery(select, args.toArray(new String[args.size()]));
            } catch (Exception e) {
            	logger.LogExeption(false,"getCity read 1 error = ", e);
            }
            if (cur == null || cur.getCount() == 0) {
                if (cur != null) cur.close();
                return res;
            }
            if (cur.moveToFirst()) {
                do {

                    City c = new City(cur.getInt(cur.getColumnIndex("idx")), 
                    				cur.getString(cur.getColumnIndex("name")),
                    				 Boolean.parseBoolean(cur.getString(cur.getColumnIndex("defaultcity"))),
                    				cur.getDouble(cur.getColumnIndex("latitude")),
                    				cur.getDouble(cur.getColumnIndex("longitude")));
                    CitySuggest sug = new  CitySuggest(c);

                    // offsets() yields groups of 4 numbers: column, term, byte offset, match size
                    String offsdata = cur.getString(cur.getColumnIndex("offsdata"));
                    // Every hit starts at 100. Each matched term adds r*r plus max(0, 15 - size),
                    // where r = max(0, 15 - offset/2) with integer division. A 3-byte match at
                    // byte offset 0 adds 225 + 12, giving 337; one at offset 10 with size 5 adds
                    // 100 + 10, giving 210. A match starting at byte 30 or later adds only the
                    // size part.
                    int relev = 100;
                    if (offsdata != null) {
                    	String[] offsData = offsdata.split(" ");
                        // The bound offsData.length / 4 - 1 visits only whole groups of four; a
                        // trailing partial group is skipped.
                        for (int i = 0; i <= offsData.length / 4 - 1; i++) {
                            int offset = Integer.parseInt(offsData[i * 4 + 2]);
                            int matchSize = Integer.parseInt(offsData[i * 4 + 3]);
                            int r = Math.max(0, 15 - offset / 2);
                            relev += r * r + Math.max(0, 15 - matchSize);
                        }
                    }
                    // The relevance is paired with the suggestion for the caller; no sorting
                    // happens here.
                    res.add(new Tuple<Integer,CitySuggest>(relev,sug));


                } while (cur.moveToNext());
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }


            logger.Log(true,"getCity end res.size="+ res.size());

        } catch (Exception e) {
        	logger.LogExeption(false,"getCity  error = ", e);
        }

        return res;
    }
    
  //=============================================================

    public City getDefaultCity() {

    	logger.Log(true,"getDefaultCity ");
    	City res = null;
	
	
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        
    	logger.Log(true,"getDefaultCity db = " + db);
        Cursor cur = null;
        try {
            // Selects rows whose defaultcity text equals 'true'; under SQLite's default binary
            // comparison, other spellings such as 'TRUE' are not matched.
            cur = db.query("city", new String[]{"idx", "name", "defaultcity", "latitude", "longitude"}, "defaultcity = 'true' ", 
                    null, null, null, null
            		); 
        } catch (Exception e) {
        	logger.LogExeption(false,"getDefaultCity read 2 error = ", e);
        }
        
        logger.Log(true,"getDefaultCity cur = " + cur);
        
        if (cur == null || cur.getCount() == 0) {
            if (cur != null) cur.close();
            return res;
        }
        // When several cities are marked default, each row replaces the previous one and the last
        // row read wins.
        if (cur.moveToFirst()) {
            do {

                City c = new City(cur.getInt(cur.getColumnIndex("idx")), cur.getString(cur.getColumnIndex("name")),
                		             Boolean.parseBoolean(cur.getString(cur.getColumnIndex("defaultcity"))),
                		 cur.getDouble(cur.getColumnIndex("latitude")),
                	     cur.getDouble(cur.getColumnIndex("longitude"))
                    );
                
                res = c;


            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return res;
    }
    
    
    
    //===========================================================
    
    private Cursor getCursorForRawSelect(SQLiteDatabase db, String select, String[] args) {
        // Returns null instead of throwing when rawQuery fails; the failure is only logged.
        Cursor cur = null;
        try {
            cur = db.rawQuery(select, args);
        } catch (Exception e) {
        	logger.LogExeption(false,"read 2 error = ", e);
        }
        return cur;
    }
    
//=======================================
public List<City> getClosestCity(double latitude, double longitude, double radiusSearch) {

   	 // Returns at most 100 cities inside a box spanning radiusSearch in each compass direction.
   	 // The rows are ordered by distance from the point, nearest first.
   	 List<City> res = new ArrayList<City>();
        // Reads the city table alone, so every city inside the box counts, with no full-text row
        // needed.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // bounding box around the point
        Point g_north = BaseAddress.getNextPoint( latitude, longitude,  radiusSearch,  0.0);
        Point g_east = BaseAddress.getNextPoint( latitude, longitude,  radiusSearch,  90.0);
        Point g_south = BaseAddress.getNextPoint( latitude, longitude,  radiusSearch,  180.0);
        Point g_west = BaseAddress.getNextPoint( latitude, longitude,  radiusSearch,  270.0);

        // A degree of longitude is cos(latitude) times as long on the ground as one of latitude.
        double lonScale = Math.cos(Math.toRadians(latitude));
        
        List<String> args = new ArrayList<String>();
        // The order must match the placeholders: south, north, west, east bounds, then the point's
        // latitude and longitude, each twice, and the squared longitude scale for ORDER BY.
        args.add(Double.toString(g_south.getLat()));
        args.add(Double.toString(g_north.getLat()));
        args.add(Double.toString(g_west.getLon()));
        args.add(Double.toString(g_east.getLon()));      
        
        args.add(Double.toString(latitude));
        args.add(Double.toString(latitude));
        args.add(Double.toString(longitude));
        args.add(Double.toString(longitude));
        args.add(Double.toString(lonScale * lonScale));

        // Columns are read by name, so the order of this select list does not matter, unlike in
        // the building queries.
        String select = "select idx, name, defaultcity, latitude, longitude from city d "
		
              + " WHERE d.latitude >= ? AND d.latitude <= ? AND  d.longitude >= ? AND d.longitude <= ? ";
        
         // Uses the same squared, longitude-scaled key as getClosestBuildings, nearest first,
         // capped at 100 rows; cities in the corners of the box, beyond radiusSearch, are
         // included.
         select += "  ORDER BY ((d.latitude - ?) * (d.latitude - ?) + (d.longitude - ?) * (d.longitude - ?) * ?) ASC LIMIT 100 ";
        
    	logger.Log(true,"closest, select="+ select+", args="+args);
    	
        Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));
        if (cur == null || cur.getCount() == 0){
            if (cur != null) cur.close();
            return res;
        }
        
        if (cur.moveToFirst()) {
			do {

    			City c = new City(cur.getInt(cur.getColumnIndex("idx")), cur.getString(cur.getColumnIndex("name")),
           		             Boolean.parseBoolean(cur.getString(cur.getColumnIndex("defaultcity"))),
           		 cur.getDouble(cur.getColumnIndex("latitude")),
           	     cur.getDouble(cur.getColumnIndex("longitude"))
    				);
    		
    		    res.add(c);

			} while (cur.moveToNext());
		}
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return res;
   }




 //===========================================================
 
 public City getCityById(int cityid) {

 	// Unlike getBuildingById, id 0 is queried like any other id and yields null only if no city
 	// row has it.
 	City res = null;
   
      SQLiteDatabase db = dbHelper.getReadableDatabase();
     Cursor cur = null;
     try {
         // The id is bound as a selection argument rather than written into the SQL text.
         cur = db.query("city", new String[]{"idx", "name", "defaultcity", "latitude", "longitude"}, "idx = ? ", 
                 new String[]{Integer.toString(cityid)}, null, null, null
         		); 
     } catch (Exception e) {
     	logger.LogExeption(false,"getCityById read 1 error = ", e);
     }
     if (cur == null || cur.getCount() == 0) {
         if (cur != null) cur.close();
         return res;
     }
     // If several rows share the id, the last one read is returned.
     if (cur.moveToFirst()) {
         do {

             City c = new City(cur.getInt(cur.getColumnIndex("idx")), cur.getString(cur.getColumnIndex("name")),
            		             Boolean.parseBoolean(cur.getString(cur.getColumnIndex("defaultcity"))),
            		 cur.getDouble(cur.getColumnIndex("latitude")),
            	     cur.getDouble(cur.getColumnIndex("longitude"))
                 );
             
             res = c;


         } while (cur.moveToNext());
     }
     if (cur != null && !cur.isClosed()) {
         cur.close();
     }

     return res;
 }

 
}
