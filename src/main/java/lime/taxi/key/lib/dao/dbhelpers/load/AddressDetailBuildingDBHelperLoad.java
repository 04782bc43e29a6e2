/*
 * Inserts one row per call into addressdetailbuilding of the load database. Only the four columns
 * are written, and numord is kept as given; AddressDetailBuildingDBHelper sorts by numord when it
 * reads.
 */
package lime.taxi.key.lib.dao.dbhelpers.load;

import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.AddressDetailBuilding;
import lime.taxi.key.lib.dao.dbhelpers.LimeTaxiAddressLoadDBHelper;

/**
 * Writes the links of address details to buildings into the load database.
 */
public class AddressDetailBuildingDBHelperLoad {

    private static AddressDetailBuildingDBHelperLoad sInstance;

    public static AddressDetailBuildingDBHelperLoad getInstance() {
        if (sInstance == null)
            sInstance = new AddressDetailBuildingDBHelperLoad();
        return sInstance;
    }

    public void addAddressDetailBuilding(AddressDetailBuilding a) {
        SQLiteDatabase db = LimeTaxiAddressLoadDBHelper.getInstance().getWritableDatabase();
        // idx is the integer primary key, so a repeated idx makes execSQL throw a constraint
        // exception.
        db.execSQL("insert into addressdetailbuilding (idx, addressdetailid, buildingid, numord) values (?, ?, ?, ?)",
                new Object[]{a.getIdx(), a.getAddressdetailid(), a.getBuildingid(), a.getNumord()});
    }
}
