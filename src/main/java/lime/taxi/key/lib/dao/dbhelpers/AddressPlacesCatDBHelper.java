/*
 * Turns the parts of a search query into one full-text query against placescat_fts and maps each
 * hit back to a PlacesCat by joining docid to placescat.idx. Parts are joined by spaces, which
 * FTS3 reads as AND, and each gets a trailing * so that it matches as a word prefix.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.addressbase.PlacesCat;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Reads place categories from the address database by typed text.
 */
public class AddressPlacesCatDBHelper {

    private LimeLogger logger = LimeLogger.getLog();

    private static AddressPlacesCatDBHelper sInstance;

    public LimeTaxiAddressWorkDBHelper dbHelper;

    public static AddressPlacesCatDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AddressPlacesCatDBHelper();
            sInstance.dbHelper = LimeTaxiAddressWorkDBHelper.getInstance();
        }
        return sInstance;
    }

    /**
     * Categories whose name or abbreviation starts with every part (full-text "part*" terms),
     * ordered by name. No text, a lone "*" or an error gives an empty list.
     */
    public List<PlacesCat> getPlacesCats(List<FindRec> arrFind) {
        List<PlacesCat> res = new ArrayList<PlacesCat>();
        StringBuilder builder = new StringBuilder();
        // Example: parts "AP" and "STR" give "AP* STR*". An empty list gives "" and a single empty
        // part gives "*", and both return before any query runs.
        for (FindRec f : arrFind) {
            builder.append(f.getFindpart()).append("*").append(" ");
        }
        String qFind = builder.toString().trim();
        if (qFind.equals("") || qFind.equals("*")) {
            return res;
        }
        try {
            // The query text is bound as an argument, so the parts never enter the SQL string.
            Cursor cur = dbHelper.getReadableDatabase().rawQuery("select d.idx, d.name, d.abbrs, d.iconfilename "
                    + " FROM placescat d JOIN placescat_fts f ON d.idx = f.docid WHERE placescat_fts MATCH ? ORDER BY d.name",
                    new String[]{qFind});
            while (cur.moveToNext()) {
                res.add(new PlacesCat(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3)));
            }
            cur.close();
        } catch (Exception e) {
            logger.LogExeption(false, "getPlacesCats error = ", e);
        }
        return res;
    }
}
