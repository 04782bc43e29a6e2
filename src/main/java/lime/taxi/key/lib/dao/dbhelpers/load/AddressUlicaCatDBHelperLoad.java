/*
 * Writes one street category into the load database as a single ulicacat row. Unlike the place,
 * category and street loaders, it adds no search row.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.UlicaCat;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;

/**
 * Writes street categories into the load database.
 */
public class AddressUlicaCatDBHelperLoad {

    private static AddressUlicaCatDBHelperLoad sInstance;

    public static AddressUlicaCatDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressUlicaCatDBHelperLoad();
        return sInstance;
    }

    public void addUlicaCat(UlicaCat c) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // The idx is written as given; the insert does not replace, so the table decides what a
        // repeated idx does.
        db.execSQL("insert into ulicacat (idx, name, abbrs) values (?, ?, ?)",
                new Object[]{c.getIdx(), c.getName(), c.getAbbrs()});
    }
}
