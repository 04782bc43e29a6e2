/*
 * Adds one city per call to the load database: the city row first, then its city_fts row under
 * docid = idx, so that full-text matches join back to it.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressCityDBHelperBase;

/**
 * Writes cities into the load database: defaultcity as the text "true"/"false", the upper-cased
 * name into city_fts.
 */
public class AddressCityDBHelperLoad extends AddressCityDBHelperBase {

    private static AddressCityDBHelperLoad sInstance;

    public static AddressCityDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressCityDBHelperLoad();
        return sInstance;
    }

    public void addCity(City c) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // String.valueOf turns the boolean into "true" or "false", so defaultcity is stored as
        // that text and a reader has to compare against the text.
        db.execSQL("insert into " + TABLE_NAME + " (idx, name, defaultcity, latitude, longitude) values (?, ?, ?, ?, ?)",
                new Object[]{c.getIdx(), c.getName(), String.valueOf(c.getDefaultcity()), c.getLatitude(), c.getLongitude()});
        db.execSQL("insert into " + TABLE_NAME_FTS + " (docid, name) values (?, ?)",
                new Object[]{c.getIdx(), c.getName().toUpperCase()});
    }
}
