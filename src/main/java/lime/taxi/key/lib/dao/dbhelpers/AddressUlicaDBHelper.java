/*
 * Searches a local street database through its full-text index and turns rows into Ulica objects
 * with their city and street category attached. getUlicas builds a prefix MATCH query from the
 * search parts, or lists one city's streets when there is no search text. It scores each row from
 * the FTS offsets and the city, and returns score/suggestion pairs. getUlicaById reads one street
 * by key. Both go through getCursorForRawSelect, which returns null instead of throwing, and
 * createUlicaObjFromRecN, which reads columns by the inherited c_ index constants, so the select
 * column order and those constants have to agree.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.addressbase.Ulica;
import lime.taxi.key.lib.dao.addressbase.UlicaCat;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressUlicaDBHelperBase;
import lime.taxi.key.lib.ngui.address.suggest.UlicaNameSuggest;
import lime.taxi.key.lib.utils.Tuple;

public class AddressUlicaDBHelper extends AddressUlicaDBHelperBase {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static AddressUlicaDBHelper sInstance;
    /**
     * Set by getInstance right after construction; every query opens its readable database through
     * it.
     */
    public LimeTaxiAddressWorkDBHelper dbHelper;

    // *******************  Singletone  *******************************

    public static AddressUlicaDBHelper getInstance(){
        if (sInstance == null) {
            sInstance = new AddressUlicaDBHelper();
            // The database helper is attached here rather than at construction, so an instance is
            // usable only when obtained through getInstance.
            sInstance.dbHelper = LimeTaxiAddressWorkDBHelper.getInstance();
        }

        return sInstance;
    }

    // ***************************************************************************
    // ******************  Ulica   ***********************************************
    // ***************************************************************************

    public List<Tuple<Integer, UlicaNameSuggest>> getUlicas(int searchcityid, List<FindRec> arrFind ) {
        logger.Log(true, "getUlicas start");

        List<Tuple<Integer, UlicaNameSuggest>> res = new ArrayList<Tuple<Integer, UlicaNameSuggest>>();
        try {

            //собираем строку поиска через пробел, например 'даль* Вл*'
            StringBuilder builder = new StringBuilder();
            // A single empty part yields exactly "*", which the branch below treats as no search
            // text; an empty list yields "" and still goes to MATCH.
            for( FindRec f : arrFind ) { builder.append(f.getFindpart()).append("*").append(" "); }
            String qFind = builder.toString().trim();
            ///////////////////////// берем данные

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            List<String> args = new ArrayList<String>();
            String select = "select " +
                    "d.idx, d.name, d.comment, d.ulicacategoryid, " +
                    " d.displaypriority, " +
                    " d.cityid, " +
                    "c.name as c_02, c.defaultcity as c_03, c.latitude as c_05, c.longitude as c_06, " +
                    " uc.name as uc_02, uc.abbrs as uc_03, " +
                    " offsets(ulica_fts) as offsdata " +

                    " FROM ulica d " +
                    " JOIN ulica_fts f ON d.idx = f.docid" +
                    " LEFT OUTER JOIN city c on c.idx = d.cityid" +
                    " LEFT OUTER JOIN ulicacat uc on uc.idx = d.ulicacategoryid" +
                    " WHERE ";
            if (!qFind.equals("*")) {
                select += " ulica_fts MATCH ?";
                args.add(qFind);
            } else {
                // With no search text the index cannot filter, so the first 100 streets of the
                // search city by name are returned instead.
                select += " d.cityid = ? ORDER BY d.name LIMIT 100";
                args.add( Integer.toString( searchcityid ));
            }
            logger.Log( true, "select=" + select);

            // A null cursor means the query threw; the method then returns an empty list.
            Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]) );
            if (cur != null){
                if ( cur.getCount() != 0 ) {
                    if (cur.moveToFirst()) {
                        do {
                            Ulica ul = createUlicaObjFromRecN(cur);
                            String offsdata = cur.getString(c_offsdata);

                            int relev = 0;
                            // Streets in the requested city start with a bonus of 70 before match
                            // scoring.
                            if ( ul.getCityid() == searchcityid ){
                                relev = 70;
                            }

                            if ( offsdata != null ) {
                                // offsets() gives four integers per matched term: column number,
                                // term number, byte offset and match size in bytes. Only the
                                // first, third and fourth are used. A string with fewer than four
                                // numbers, including an empty one, gives length/4 = 0, so no term
                                // is scored.
                                String[] offsData = offsdata.split(" ");
                                for (int i = 0; i <= offsData.length / 4 - 1; i++) {
                                    int fieldNum = Integer.parseInt(offsData[i * 4 + 0]);
                                    int offset = Integer.parseInt(offsData[i * 4 + 2]);
                                    int matchSize = Integer.parseInt(offsData[i * 4 + 3]);

                                    switch (fieldNum) {
                                        case 0: {
                                            // Matches in column 0 score more the earlier and
                                            // shorter they are: offset 0 and size 4 give r = 15,
                                            // so 225 + 11 = 236, while offset 30 or more gives r =
                                            // 0 and at most 15. Matches in other columns add only
                                            // their byte size.
                                            int r = Math.max(0, 15 - offset / 2);
                                            relev += r * r + Math.max(0, 15 - matchSize);
                                            break;
                                        }
                                        default:
                                            relev += matchSize;
                                    }
                                }
                            }
                            UlicaNameSuggest sug = new UlicaNameSuggest(ul);
                            // The list stays in cursor order; the score is only carried along with
                            // each suggestion.
                            res.add( new Tuple<Integer, UlicaNameSuggest>(relev, sug) );

                        } while (cur.moveToNext());
                    }

                    logger.Log(true, "getUlicas end res.size=" + res.size());
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }

        } catch (Exception e) {
            // Any exception ends the read, and the rows already collected are returned.
            logger.LogExeption(false, "getUlicas  error = ", e);
        }
        return res;
    }

    private Cursor getCursorForRawSelect(SQLiteDatabase db, String select, String[] args){
        Cursor cur = null;
        try{
            cur = db.rawQuery(select, args);
        }catch (Exception e){
            logger.LogExeption( false, "read 1 error = ", e);
        }
        return cur;
    };

    /**
     * Builds the street from the current cursor row. The city and category joins are left outer,
     * so a city or category id of 0 attaches no reference object.
     */
    private Ulica  createUlicaObjFromRecN(Cursor cur){
        int cityid = cur.getInt( c_CITYID );
        int ucid = cur.getInt( c_ULICACATEGORYID );

        Ulica c = new Ulica(
                cur.getInt( c_IDX ),
                cur.getString( c_NAME ),
                cur.getString( c_COMMENT ),
                cur.getInt( c_ULICACATEGORYID ),
                cur.getInt( c_CITYID ),
                cur.getInt( c_DISPLAYPRIORITY ) );

        if ( cityid != 0 ) { c.setCityRef( new City(
                cityid,
                cur.getString( c_CITY_NAME ),
                Boolean.parseBoolean( cur.getString( c_CITY_DEFAULTCITY )),
                cur.getDouble( c_CITY_LATITUDE ),
                cur.getDouble( c_CITY_LONGITUDE ) )
        ); }

        if ( ucid != 0 ) { c.setUlicaCatRef( new UlicaCat(
                ucid,
                cur.getString( c_ULICACAT_NAME ),
                cur.getString( c_ULICACAT_ABBRS ) )
        ); }

        return c;
    }

    /**
     * Returns the street with key ulicaid, or null if none or if the query fails. The inner join
     * with ulica_fts means a street without an index row is not found. If several rows come back,
     * the last one wins. Unlike getUlicas, errors while reading the cursor propagate.
     */
    public Ulica getUlicaById( int ulicaid ) {

        Ulica res = null;

        ///////////////////////// берем данные

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        String select = "select " +
            "d.idx, d.name, d.comment, d.ulicacategoryid, " +
            " d.displaypriority, " +
            " d.cityid, " +
            "c.name as c_02, c.defaultcity as c_03, c.latitude as c_05, c.longitude as c_06, " +
            " uc.name as uc_02, uc.abbrs as uc_03, " +
            " offsets(ulica_fts) as offsdata " +

            " FROM ulica d " +
            " JOIN ulica_fts f ON d.idx = f.docid" +
            " LEFT OUTER JOIN city c on c.idx = d.cityid" +
            " LEFT OUTER JOIN ulicacat uc on uc.idx = d.ulicacategoryid" +
            " WHERE d.idx = ?  ";

        args.add( Integer.toString(ulicaid) );
        Cursor cur = getCursorForRawSelect(db, select, args.toArray( new String[args.size()] ));
        if (cur != null){
            if ( cur.getCount() != 0 ) {
                if (cur.moveToFirst()) {
                    do {
                        res = createUlicaObjFromRecN(cur);
                    } while (cur.moveToNext());
                }
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return res;
    }

}
