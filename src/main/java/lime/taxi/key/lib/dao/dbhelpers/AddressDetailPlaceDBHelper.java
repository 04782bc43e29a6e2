package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Reads the address details (entrances, comments) of a place from the address database.
 */
public class AddressDetailPlaceDBHelper {

    private LimeLogger logger = LimeLogger.getLog();

    private static AddressDetailPlaceDBHelper sInstance;

    public LimeTaxiAddressWorkDBHelper dbHelper;

    public static AddressDetailPlaceDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AddressDetailPlaceDBHelper();
            sInstance.dbHelper = LimeTaxiAddressWorkDBHelper.getInstance();
        }
        return sInstance;
    }

    /**
     * The details of the place in their numord order; none or an error gives an empty list.
     */
    public List<CommentSuggest> getAddressDetailPlaces(int placeIdx) {
        List<CommentSuggest> res = new ArrayList<CommentSuggest>();
        try {
            Cursor cur = dbHelper.getReadableDatabase().rawQuery("select ad.name FROM addressdetailplace x "
                    + " JOIN addressdetail ad ON ad.idx = x.addressdetailid WHERE x.placeid = ? ORDER BY x.numord",
                    new String[]{Integer.toString(placeIdx)});
            while (cur.moveToNext()) {
                res.add(new CommentSuggest(cur.getString(0)));
            }
            cur.close();
        } catch (Exception e) {
            logger.LogExeption(false, "getAddressDetailPlaces error = ", e);
        }
        return res;
    }
}
