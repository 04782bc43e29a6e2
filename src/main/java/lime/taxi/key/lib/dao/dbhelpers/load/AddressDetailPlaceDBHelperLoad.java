/*
 * Inserts one addressdetailplace row per call into the load database. addressdetailid and placeid
 * are stored as plain integers with no check that the detail or place exists.
 * AddressDetailPlaceDBHelper later reads them by placeid in numord order.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.AddressDetailPlace;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;

/**
 * Writes the links of address details to places into the load database.
 */
public class AddressDetailPlaceDBHelperLoad {

    private static AddressDetailPlaceDBHelperLoad sInstance;

    public static AddressDetailPlaceDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressDetailPlaceDBHelperLoad();
        return sInstance;
    }

    public void addAddressDetailPlace(AddressDetailPlace a) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        db.execSQL("insert into addressdetailplace (idx, addressdetailid, placeid, numord) values (?, ?, ?, ?)",
                new Object[]{a.getIdx(), a.getAddressdetailid(), a.getPlaceid(), a.getNumord()});
    }
}
