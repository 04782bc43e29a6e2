/*
 * Adds one street to the load database. It writes the plain row into TABLE_NAME and a search row
 * into TABLE_NAME_FTS, whose docid is the street's idx; both names come from
 * AddressUlicaDBHelperBase. The caller supplies the category abbreviation and city name, so a
 * search can match on them without a join.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.Ulica;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressUlicaDBHelperBase;

/**
 * Writes streets into the load database, with the upper-cased name, category abbreviation and city
 * name in ulica_fts.
 */
public class AddressUlicaDBHelperLoad extends AddressUlicaDBHelperBase {

    private static AddressUlicaDBHelperLoad sInstance;

    public static AddressUlicaDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressUlicaDBHelperLoad();
        return sInstance;
    }

    public void addUlica(Ulica u, String ulicaCatAbbrs, String cityName) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // The six placeholders are bound in the order of the column list.
        db.execSQL("insert into " + TABLE_NAME + " (idx, name, comment, ulicacategoryid, displaypriority, cityid) values (?, ?, ?, ?, ?, ?)",
                new Object[]{u.getIdx(), u.getName(), u.getComment(), u.getUlicacategoryid(), u.getDisplaypriority(), u.getCityid()});
        // The docid ties a search match back to the ulica row by idx. A null name or a null
        // argument throws NullPointerException here, after the first insert has run.
        db.execSQL("insert into " + TABLE_NAME_FTS + " (docid, name, abbrs, cityname) values (?, ?, ?, ?)",
                new Object[]{u.getIdx(), u.getName().toUpperCase(), ulicaCatAbbrs.toUpperCase(), cityName.toUpperCase()});
    }
}
