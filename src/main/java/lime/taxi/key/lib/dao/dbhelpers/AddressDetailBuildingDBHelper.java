/*
 * Keeps one instance bound to the work database and answers each call with one join from
 * addressdetailbuilding to addressdetail, turning every detail name into a CommentSuggest. Any
 * exception is logged and swallowed, so an empty list can mean either a building with no details
 * or a failed read.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Reads the address details (entrances, comments) of a building from the address database.
 */
public class AddressDetailBuildingDBHelper {

    private LimeLogger logger = LimeLogger.getLog();

    private static AddressDetailBuildingDBHelper sInstance;

    public LimeTaxiAddressWorkDBHelper dbHelper;

    public static AddressDetailBuildingDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AddressDetailBuildingDBHelper();
            sInstance.dbHelper = LimeTaxiAddressWorkDBHelper.getInstance();
        }
        return sInstance;
    }

    /**
     * The details of the building in their numord order; none or an error gives an empty list.
     */
    public List<CommentSuggest> getAddressDetailBuildings(int buildingIdx) {
        // Created before the try so that a failure still returns a list; if the read throws
        // partway, the rows already added stay in it.
        List<CommentSuggest> res = new ArrayList<CommentSuggest>();
        try {
            // The index is bound as text, and SQLite applies the integer affinity of buildingid to
            // it, so "42" still matches 42.
            Cursor cur = dbHelper.getReadableDatabase().rawQuery("select ad.name FROM addressdetailbuilding x "
                    + " JOIN addressdetail ad ON ad.idx = x.addressdetailid WHERE x.buildingid = ? ORDER BY x.numord",
                    new String[]{Integer.toString(buildingIdx)});
            while (cur.moveToNext()) {
                res.add(new CommentSuggest(cur.getString(0)));
            }
            cur.close();
        } catch (Exception e) {
            logger.LogExeption(false, "getAddressDetailBuildings error = ", e);
        }
        return res;
    }
}
