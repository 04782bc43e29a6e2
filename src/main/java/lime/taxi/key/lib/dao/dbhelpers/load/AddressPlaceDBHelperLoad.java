/*
 * Adds one place to the load database as two rows. The plain row goes to TABLE_NAME, and a search
 * row goes to TABLE_NAME_FTS under the same idx used as docid; both table names come from
 * AddressPlaceDBHelperBase. One lazily created instance serves all callers, and each insert opens
 * the writable database through LimeTaxiAddressLoadDBHelper.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressPlaceDBHelperBase;

/**
 * Writes places into the load database, with the upper-cased name, synonyms, category
 * abbreviation, city and street names in place_fts.
 */
public class AddressPlaceDBHelperLoad extends AddressPlaceDBHelperBase {

    private static AddressPlaceDBHelperLoad sInstance;

    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static AddressPlaceDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressPlaceDBHelperLoad();
        return sInstance;
    }

    public void addPlace(Place p, String placesCatAbbrs, String cityName, String ulicaName) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // Values are bound through the placeholders, in the same order as the column list, so a
        // name containing quotes goes in as plain text.
        db.execSQL("insert into " + TABLE_NAME + " (idx, name, publicplacecategoryid, buildingid, comment, latitude, longitude, ulicaid, cityid, namesyn, displaypriority)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{p.getIdx(), p.getName(), p.getPublicplacecategoryid(), p.getBuildingid(), p.getComment(), p.getLatitude(), p.getLongitude(),
                        p.getUlicaid(), p.getCityid(), p.getNamesyn(), p.getDisplaypriority()});
        // A search hit's docid equals the place's idx and so leads back to the row above. A null
        // name or namesyn, or a null argument, throws NullPointerException here after the first
        // insert has already run.
        db.execSQL("insert into " + TABLE_NAME_FTS + " (docid, name, namesyn, placescat, cityname, ulicaname) values (?, ?, ?, ?, ?, ?)",
                new Object[]{p.getIdx(), p.getName().toUpperCase(), p.getNamesyn().toUpperCase(), placesCatAbbrs.toUpperCase(),
                        cityName.toUpperCase(), ulicaName.toUpperCase()});
    }
}
