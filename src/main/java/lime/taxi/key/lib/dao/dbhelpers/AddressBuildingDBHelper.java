/*
 * Reads buildings from the local SQLite address database and turns each row into a Building linked
 * to its street, street category and city. All three queries share one select list that joins
 * building, its full-text table, ulica, ulicacat and city. They all map rows through
 * createBuildingObjFromRec, which reads by the c_ index constants, so the order of that list must
 * match those constants. getBuildings filters by street and an optional full-text prefix match,
 * getClosestBuildings by a bounding box from BaseAddress.getNextPoint ordered by approximate
 * distance, and getBuildingById by key. A failing rawQuery yields an empty list or null instead of
 * an exception.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.addressbase.Ulica;
import lime.taxi.key.lib.dao.addressbase.UlicaCat;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressBuildingDBHelperBase;
import lime.taxi.key.lib.ngui.address.suggest.HouseNumberSuggest;
import lime.taxi.key.lib.webAPIv1.Point;

public class AddressBuildingDBHelper extends AddressBuildingDBHelperBase {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AddressBuildingDBHelper sInstance;

    public LimeTaxiAddressWorkDBHelper dbHelper;

    public static AddressBuildingDBHelper getInstance() {
  
        if (sInstance == null) {
            sInstance = new AddressBuildingDBHelper();
            // The work database helper is attached once, so every query of this singleton goes
            // through the same LimeTaxiAddressWorkDBHelper instance.
            sInstance.dbHelper =  LimeTaxiAddressWorkDBHelper.getInstance();
            
        }
        return sInstance;
    }
    
    //===========================================================
    // read Building

    
    public List<HouseNumberSuggest> getBuildings(List<FindRec> arrFind, int ulicaid) {

    	logger.Log(true,"getBuildings start");
    	
        List<HouseNumberSuggest> res = new ArrayList<HouseNumberSuggest>();


        try {
            StringBuilder builder = new StringBuilder();
            // Each search part becomes an FTS prefix term, so parts "12" and "a" give "12* a*"; an
            // empty list gives "".
            for (FindRec f : arrFind) {
                builder.append(f.getFindpart()).append("*").append(" ");
            }
            String qFind = builder.toString().trim();
            logger.Log(true,"getBuildings qFind="+ qFind+", ulicaid="+ulicaid);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            
            List<String> args = new ArrayList<String>();

            // The street id fills the first placeholder, so it must be added before the MATCH
            // text.
            args.add(Integer.toString(ulicaid));
            
            // The inner joins drop any building that has no full-text row, no street or no city;
            // only the street category is optional.
            String select = "select d.idx, d.name, d.idxstreet, d.latitude,  d.longitude, "
                    + " u.name as u_02, u.comment as u_03, u.ulicacategoryid as u_04, u.displaypriority as u_07, u.cityid as u_08, "
                    + " uc.name as uc_02, uc.abbrs as uc_03, "
                    + " ucity.name as ucity_02, ucity.defaultcity as ucity_03, ucity.latitude as ucity_05, ucity.longitude as ucity_06 "
                    + " FROM building d "
                    + " JOIN building_fts f ON d.idx = f.docid "
                    + "JOIN ulica u on u.idx = d.idxstreet "
                    + "LEFT OUTER JOIN ulicacat uc on uc.idx = u.ulicacategoryid "
                    + "JOIN city ucity on ucity.idx = u.cityid "
 
                  + " WHERE d.idxstreet = ? ";

            // "*" arises from a single empty search part; both it and "" list every building on
            // the street, ordered by name.
            if (qFind != null && !qFind.equals("")
            		 	        && !qFind.equals("*")) {

                select += " AND building_fts MATCH ? ";

                select += " ORDER BY d.name";
                
                // This second argument matches the MATCH placeholder, which is appended after the
                // street filter.
                args.add(qFind); 

            } else {

                select += " ORDER BY d.name";
            }
          

            logger.Log(true,"select="+ select);

            // A null cursor means rawQuery failed and the failure has already been logged.
            Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));
            if (cur == null || cur.getCount() == 0){
                if (cur != null) cur.close();
                return res;
            }
            if (cur.moveToFirst()) {
                do {

                	// Rows are read by position, so the select list above decides which value
                	// lands in each field.
                	Building c = createBuildingObjFromRec(cur);

                   	HouseNumberSuggest r = new HouseNumberSuggest(c);
                   	  
                    res.add(r);
                  

                } while (cur.moveToNext());
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }



            logger.Log(true,"getBuildings end res.size="+ res.size());

        } catch (Exception e) {
        	logger.LogExeption(false,"getBuildings  error = ", e);
        }

        return res;
    }
    
    

    /**
     * Wraps rawQuery so that a failing query returns null after logging instead of throwing.
     */
    private Cursor getCursorForRawSelect(SQLiteDatabase db, String select, String[] args) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(select, args);
        } catch (Exception e) {
        	logger.LogExeption(false,"read 2 error = ", e);
        }
        return cur;
    }
    

    
    /**
     * Builds a Building with its street, street category and city references from the current row.
     */
    private Building createBuildingObjFromRec(Cursor cur) {
    	
    	// These ids decide which references are attached: a 0 id leaves its reference unset. The
    	// category and city references hang off the street reference, so they are set only when
    	// uid is non-zero.
    	int uid =  cur.getInt(c_IDXSTREET);
    	int ucid =  cur.getInt(c_ULICA_ULICACATEGORYID);
    	int ucityid =  cur.getInt(c_ULICA_CITYID);
    	
    	Building c = new Building(cur.getInt(c_IDX),
    			cur.getString(c_NAME), cur.getInt(c_IDXSTREET),cur.getDouble(c_LATITUDE), cur.getDouble(c_LONGITUDE));
    	if (uid != 0) {
    		c.setUlicaRef(new Ulica(uid, cur.getString(c_ULICA_NAME), cur.getString(c_ULICA_COMMENT),
    				cur.getInt(c_ULICA_ULICACATEGORYID), ucityid, cur.getInt(c_ULICA_DISPLAYPRIORITY)
    				));
    		
    		if (ucid != 0) {
    		    	c.getUlicaRef().setUlicaCatRef(new UlicaCat(ucid, cur.getString(c_ULICACATEGORY_NAME), cur.getString(c_ULICACATEGORY_ABBRS)));
    		}
    		
    		if (ucityid != 0) {
		    	// parseBoolean yields true only for the text "true" in any letter case; any other
		    	// value, including null, gives false.
		    	c.getUlicaRef().setCityRef(new City(ucityid, cur.getString(c_ULICA_CITY_NAME), Boolean.parseBoolean(cur.getString(c_ULICA_CITY_DEFAULTCITY)), cur.getDouble(c_ULICA_CITY_LATITUDE), cur.getDouble(c_ULICA_CITY_LONGITUDE))); 
    		}	
    		
    	}

    	return c;
    }
    
    //=======================================================
    
    public List<Building> getClosestBuildings(double latitude, double longitude, double radiusSearch) {

    	 // Returns at most 100 buildings inside a box spanning radiusSearch in each compass
    	 // direction. The rows are ordered by distance from the point, nearest first.
    	 List<Building> res = new ArrayList<Building>();
         // Unlike getBuildings there is no search text or street filter, but the building_fts join
         // still drops buildings that have no full-text row.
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
         // latitude and longitude, each twice, and the squared longitude scale for ORDER BY. With
         // radius 1 the box reaches about 0.009 degrees of latitude each way.
         args.add(Double.toString(g_south.getLat()));
         args.add(Double.toString(g_north.getLat()));
         args.add(Double.toString(g_west.getLon()));
         args.add(Double.toString(g_east.getLon()));      
         
         args.add(Double.toString(latitude));
         args.add(Double.toString(latitude));
         args.add(Double.toString(longitude));
         args.add(Double.toString(longitude));
         // The order key is the squared distance in latitude degrees, with longitude shrunk by
         // cos²(latitude). At latitude 60 the factor is 0.25, so 0.02 degrees of longitude weighs
         // the same as 0.01 of latitude. Squared values keep the same order as real distances, so
         // no square root is needed.
         args.add(Double.toString(lonScale * lonScale));

         // Same select list as getBuildings, so createBuildingObjFromRec reads it with the same
         // column indexes.
         String select = "select d.idx, d.name, d.idxstreet, d.latitude,  d.longitude, "
                 + " u.name as u_02, u.comment as u_03, u.ulicacategoryid as u_04, u.displaypriority as u_07, u.cityid as u_08, "
                 + " uc.name as uc_02, uc.abbrs as uc_03, "
                 + " ucity.name as ucity_02, ucity.defaultcity as ucity_03, ucity.latitude as ucity_05, ucity.longitude as ucity_06 "
                 + " FROM building d "
                 + " JOIN building_fts f ON d.idx = f.docid "
                 + "JOIN ulica u on u.idx = d.idxstreet "
                 + "LEFT OUTER JOIN ulicacat uc on uc.idx = u.ulicacategoryid "
                 + "JOIN city ucity on ucity.idx = u.cityid "

               + " WHERE d.latitude >= ? AND d.latitude <= ? AND  d.longitude >= ? AND d.longitude <= ? ";
         
          // Rows come nearest first, capped at 100; buildings in the corners of the box, beyond
          // radiusSearch, are kept.
          select += "  ORDER BY ((d.latitude - ?) * (d.latitude - ?) + (d.longitude - ?) * (d.longitude - ?) * ?) ASC LIMIT 100 ";
         
     	logger.Log(true,"closest, select="+ select+", args="+args);
     	
         // No try block wraps this method, so only a failing rawQuery is absorbed; errors while
         // reading rows propagate to the caller.
         Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));
         if (cur == null || cur.getCount() == 0){
             if (cur != null) cur.close();
             return res;
         }
     	logger.Log(true,"closest, cur.getCount()="+ cur.getCount());
     	
         if (cur.moveToFirst()) {
 			do {

     			Building c = createBuildingObjFromRec(cur);
     		
     		    res.add(c);

 			} while (cur.moveToNext());
 		}
         if (cur != null && !cur.isClosed()) {
             cur.close();
         }


     	logger.Log(true,"closest, res="+ res.size());

         return res;
    }
    
    //===========================================================
    
    public Building getBuildingById(int buildingid) {

    	 Building res = null;
         // Id 0 is treated as no building and returns null without touching the database.
         if (buildingid == 0) {
        	 return res;
         }

        
         SQLiteDatabase db = dbHelper.getReadableDatabase();
         List<String> args = new ArrayList<String>();
         args.add(Integer.toString(buildingid));

        
         // Same joins as the other queries, so a building without a full-text row, street or city
         // is not found here.
         String select = "select d.idx, d.name, d.idxstreet, d.latitude,  d.longitude, "
                + " u.name as u_02, u.comment as u_03, u.ulicacategoryid as u_04, u.displaypriority as u_07, u.cityid as u_08, "
                + " uc.name as uc_02, uc.abbrs as uc_03, "
                + " ucity.name as ucity_02, ucity.defaultcity as ucity_03, ucity.latitude as ucity_05, ucity.longitude as ucity_06 "
                + " FROM building d "
                + " JOIN building_fts f ON d.idx = f.docid "
                + "JOIN ulica u on u.idx = d.idxstreet "
                + "LEFT OUTER JOIN ulicacat uc on uc.idx = u.ulicacategoryid "
                + "JOIN city ucity on ucity.idx = u.cityid "
                   		 
		       + " WHERE d.idx = ?  ";
 
         Cursor cur = getCursorForRawSelect(db, select,  args.toArray(new String[args.size()]));
         if (cur == null || cur.getCount() == 0){
            if (cur != null) cur.close();
            return res;
         }
         
         // If several rows match, each one replaces the previous one and the last row is returned.
         if (cur.moveToFirst()) {
			do {
	
	            res = createBuildingObjFromRec(cur);
	        	
			} while (cur.moveToNext());
		}
        
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

         return res;
    }
    
}
