/*
 * Adds one building per call to the load database as two statements: first the building row, then
 * its building_fts row under docid = idx, so that a full-text hit joins back to the row. The house
 * number is stored upper-cased in the FTS table to match query parts, which FindRec holds
 * upper-cased.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressBuildingDBHelperBase;

/**
 * Writes buildings into the load database, with the upper-cased house number in building_fts.
 */
public class AddressBuildingDBHelperLoad extends AddressBuildingDBHelperBase {

    private static AddressBuildingDBHelperLoad sInstance;

    public static AddressBuildingDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressBuildingDBHelperLoad();
        return sInstance;
    }

    public void addBuilding(Building b) {
        // getWritableDatabase is called on every insert; after the first call SQLiteOpenHelper
        // returns the database it already opened.
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        db.execSQL("insert into " + TABLE_NAME + " (idx, name, idxstreet, latitude, longitude) values (?, ?, ?, ?, ?)",
                new Object[]{b.getIdx(), b.getName(), b.getIdxstreet(), b.getLatitude(), b.getLongitude()});
        db.execSQL("insert into " + TABLE_NAME_FTS + " (docid, name) values (?, ?)",
                new Object[]{b.getIdx(), b.getName().toUpperCase()});
    }
}
