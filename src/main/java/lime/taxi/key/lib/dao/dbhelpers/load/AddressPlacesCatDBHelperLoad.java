/*
 * Writes one place category into the load database as a row in placescat and a search row in
 * placescat_fts. Both rows share the category idx, which the search row uses as its docid; a
 * single lazily created instance does the writing.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.PlacesCat;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;

/**
 * Writes place categories into the load database, with the upper-cased name and abbreviation in
 * placescat_fts.
 */
public class AddressPlacesCatDBHelperLoad {

    private static AddressPlacesCatDBHelperLoad sInstance;

    public static AddressPlacesCatDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressPlacesCatDBHelperLoad();
        return sInstance;
    }

    public void addPlacesCat(PlacesCat c) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        db.execSQL("insert into placescat (idx, name, abbrs, iconfilename) values (?, ?, ?, ?)",
                new Object[]{c.getIdx(), c.getName(), c.getAbbrs(), c.getIconfilename()});
        // A null name or abbreviation throws NullPointerException at toUpperCase, after the
        // placescat row is already in.
        db.execSQL("insert into placescat_fts (docid, name, abbrs) values (?, ?, ?)",
                new Object[]{c.getIdx(), c.getName().toUpperCase(), c.getAbbrs().toUpperCase()});
    }
}
