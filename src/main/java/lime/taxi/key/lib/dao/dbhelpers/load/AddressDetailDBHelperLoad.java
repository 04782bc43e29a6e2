/*
 * Inserts one addressdetail row per call into the load database. The building and place link
 * tables refer to these rows by idx, and the readers join on idx to get the name.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.AddressDetail;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;

/**
 * Writes address details (entrance and comment texts) into the load database.
 */
public class AddressDetailDBHelperLoad {

    private static AddressDetailDBHelperLoad sInstance;

    public static AddressDetailDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressDetailDBHelperLoad();
        return sInstance;
    }

    public void addAddressDetail(AddressDetail a) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // A second row with the same idx breaks the primary key and throws.
        db.execSQL("insert into addressdetail (idx, name) values (?, ?)", new Object[]{a.getIdx(), a.getName()});
    }
}
