/*
 * Keeps a local history of taxi trips in the triphistory table, one row per order refid.
 * addAddressTripToHistory records the from and to addresses of a ComposingOrderData after trimming
 * the table to the newest 100 rows. updateTripHistoryAtEndSucc later stores the order's end time
 * and its trip info as JSON, inserting a row if none exists. The read methods rebuild
 * HistoryTripHeader objects through AddressEngine and decode the stored JSON into TripInfo with
 * the shared Jackson mapper. Each read or write method treats a failing statement as a broken
 * table: it drops and recreates triphistory, erasing all history, and carries on.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.HistoryTripHeader;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEngine;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;
import lime.taxi.key.lib.webAPIv1.TripInfo;

import org.codehaus.jackson.map.ObjectMapper;

public class TripHistoryDBHelper {

    Context context;

    // *********** Logging **************
    private LimeLogger logger = LimeLogger.getLog();

    /**
     * CREATE_TABLE must stay the same as the triphistory schema in LimeTaxiDBHelper, since either
     * one may create the table.
     */
    public static final String TABLE_NAME = "triphistory";

    public static final String CREATE_TABLE =
        "create table " + TABLE_NAME +
            " ( refid TEXT, endtime double, tromtype TEXT, tromidx int, tromcomment TEXT, totype TEXT, toidx int, tocomment TEXT, tripinfo TEXT );";

    private static final String REFID = "refid";
    private static final String ENDTIME = "endtime";
    private static final String FROMTYPE = "tromtype";
    private static final String FROMIDX = "tromidx";
    private static final String FROMCOMMENT = "tromcomment";
    private static final String TOTYPE = "totype";
    private static final String TOIDX = "toidx";
    private static final String TOCOMMENT = "tocomment";
    private static final String TRIPINFO = "tripinfo";

    /**
     * One Jackson mapper is reused for both writing and reading the tripinfo JSON.
     */
    ObjectMapper jsonMapper = new ObjectMapper();
    // --------------------------------------------------------------

    private static TripHistoryDBHelper sInstance;
    /**
     * Initialised when the singleton is first built, which also creates the shared
     * LimeTaxiDBHelper.
     */
    private LimeTaxiDBHelper dbHelper = LimeTaxiDBHelper.getInstance();

    // *******************  Singletone  *******************************

    private TripHistoryDBHelper(){
        // Building this class replaces the process-wide uncaught-exception handler with the
        // logger.
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }

    public static TripHistoryDBHelper getInstance() {
        if (sInstance == null)
            sInstance = new TripHistoryDBHelper();

        return sInstance;
    }

    /**
     * Nothing is written when oi is null. Otherwise the order's end time is stored as epoch
     * milliseconds and its trip info as JSON in the rows for its refid. Several rows with that
     * refid are all updated. With none, a row is inserted with only refid, endtime and tripinfo,
     * so its address columns stay null.
     */
    public void updateTripHistoryAtEndSucc(ParamRespOrderInfo oi){
        logger.Log(true, "updateTripHistoryAtEndSucc start oi="+ oi);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if ( oi != null ){
            try {
                String select = "select refid FROM " + TABLE_NAME;
                String where = " refid = ? ";

                String[] params = {oi.getRefId()};

                Cursor cur = db.rawQuery( select + " WHERE " + where, params );

                ContentValues cv = new ContentValues();

                cv.put(ENDTIME,oi.getEndtime().getTime());

                // сериализация tripinfo
                String json = null;
                try {
                    // A failed serialization leaves json null, so tripinfo is written as NULL
                    // rather than the write being skipped.
                    json = jsonMapper.writeValueAsString(oi.getTripInfo());
                } catch (Exception e) {
                    logger.warning( "error searialization to json",e);
                }
                cv.put(TRIPINFO, json);

                if (cur != null && cur.getCount() > 0) {

                    db.update(TABLE_NAME, cv, where, params);

                } else {
                    cv.put(REFID, oi.getRefId());
                    db.insert(TABLE_NAME, null, cv);
                }
                cur.close();
            } catch (Exception e) {

                // Any failure in the lookup or the write rebuilds the table empty, so all trip
                // history is lost and this trip's end data is not stored.
                logger.LogExeption(false, "updateTripHistoryAtEndSucc error = ", e);

                db.execSQL("DROP TABLE IF EXISTS triphistory");
                db.execSQL(CREATE_TABLE);

            }

        }

        logger.Log(true, "updateTripHistoryAtEndSucc ok");
    }

    public void addAddressTripToHistory( ComposingOrderData od ){
        logger.Log( true, "addAddressTripToHistory start od=" + od);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if ( od != null ) {
            //чистим data старее ..сохранных строк 100 - поле endtime
            try{
                // Trimming runs before the insert below, so the table can hold 101 rows. With 100
                // rows nothing is deleted and the insert makes 101; the next call cuts back to 100
                // before adding one. Rows sharing a refid in the newest 100 all survive. A NULL
                // refid among those 100 makes NOT IN yield NULL for every other row, so nothing is
                // deleted.
                db.delete(TABLE_NAME, "refid not in ( select refid from " + TABLE_NAME + " order by endtime DESC limit 100)", null);

            }catch (Exception e){
                logger.LogExeption( false, "getTripList read 1 error = ", e);

                // After a failed trim the table is rebuilt empty, and the row inserted below
                // becomes its only row.
                db.execSQL("DROP TABLE IF EXISTS triphistory");
                db.execSQL(CREATE_TABLE);

            }

            ContentValues cv = new ContentValues();

            cv.put(REFID,od.getRefid());
            // The current time in milliseconds makes the new row rank newest in the trim and in
            // the list order until updateTripHistoryAtEndSucc overwrites it with the order's end
            // time.
            cv.put(ENDTIME,Calendar.getInstance().getTimeInMillis()); //именно так

            SerializedAddress saFrom = od.getAddressFrom().getSerializedAddress();

            cv.put(FROMTYPE,saFrom.getType());
            cv.put(FROMIDX,saFrom.getIdx());
            cv.put(FROMCOMMENT,saFrom.getComment());

            SerializedAddress saTo = od.getAddressTo().getSerializedAddress();

            cv.put(TOTYPE,saTo.getType());
            cv.put(TOIDX,saTo.getIdx());
            cv.put(TOCOMMENT,saTo.getComment());

            db.insert( TABLE_NAME, null, cv);
        }

        logger.Log( true, "addAddressTripToHistory ok");
    }

    public List<HistoryTripHeader> getHistoryTripHeadersList() {
        logger.Log(true, "getHistoryTripHeadersList start");

        List<HistoryTripHeader> res = new ArrayList<HistoryTripHeader>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String select = "select * FROM " + TABLE_NAME + " order by endtime desc";

        try{
            // This first query only probes whether the table can be read and is closed at once. If
            // it throws, the table is rebuilt so the real query below runs on a valid, empty
            // table.
            db.rawQuery(select, null).close();

        }catch (Exception e){
            logger.LogExeption( false, "getTripList read 1 error = ", e);

            db.execSQL("DROP TABLE IF EXISTS triphistory");
            db.execSQL(CREATE_TABLE);

        }

        Cursor cur = null;
        try{
            // A failure here leaves cur null, and the method returns an empty list.
            cur = db.rawQuery(select, null);

        }catch (Exception e){
            logger.LogExeption( false, "getTripList read 2 error = ", e);

        }
        if (cur != null){
            if( cur.getCount()!=0 ) {
                if (cur.moveToFirst()){
                    do {
                        HistoryTripHeader rec = new HistoryTripHeader();

                        rec.setRefId(cur.getString(cur.getColumnIndex(REFID)));

                        // endtime is written from a long into a column declared double, so it is
                        // read as a double and cast back to milliseconds.
                        rec.setEndtime(new Date( (long)cur.getDouble(cur.getColumnIndex(ENDTIME)) ));

                        Address adrFrom = AddressEngine.getAdrrObj(new SerializedAddress(
                                cur.getString(cur.getColumnIndex(FROMTYPE)),
                                cur.getInt(cur.getColumnIndex(FROMIDX)),
                                cur.getString(cur.getColumnIndex(FROMCOMMENT))));
                        rec.setAddressFrom(adrFrom);

                        Address adrTo = AddressEngine.getAdrrObj(new SerializedAddress(
                                cur.getString(cur.getColumnIndex(TOTYPE)),
                                cur.getInt(cur.getColumnIndex(TOIDX)),
                                cur.getString(cur.getColumnIndex(TOCOMMENT))));
                        rec.setAddressTo(adrTo);

                        res.add(rec);

                    } while (cur.moveToNext());

                }

                logger.Log( true, "getTripList end res.size="+res.size());

            }

            if (cur != null && !cur.isClosed()){
                cur.close();
            }

        }

        return res;
    }

    /**
     * Returns an empty header, never null, when no row matches or both queries fail. With several
     * rows for one refid, the last row's values remain.
     */
    public HistoryTripHeader getHistoryTripHeader(String refid) {
        logger.Log( true, "getHistoryTripHeader start");
        HistoryTripHeader res = new HistoryTripHeader();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String select = "select * FROM " + TABLE_NAME + " where refid=? ";

        Cursor cur = null;
        try{
            cur = db.rawQuery(select, new String[]{refid});

        }catch (Exception e){
            logger.LogExeption( false, "getTrip read 1 error = ", e);

            db.execSQL("DROP TABLE IF EXISTS triphistory");
            db.execSQL(CREATE_TABLE);
        }
        // The second attempt runs only if the first one threw, by then against the freshly
        // recreated table.
        if ( cur == null ) {
            try {
                cur = db.rawQuery(select, new String[]{refid});

            } catch (Exception e) {
                logger.LogExeption(false, "getTrip read 2 error = ", e);

                cur = null;
            }
        }
        if (cur != null){
            if( cur.getCount()!=0 ) {
                if (cur.moveToFirst()){
                    do {
                        res.setRefId(cur.getString(cur.getColumnIndex(REFID)));

                        res.setEndtime(new Date((long)cur.getDouble(cur.getColumnIndex(ENDTIME))));

                        Address adrFrom = AddressEngine.getAdrrObj( new SerializedAddress(
                                cur.getString(cur.getColumnIndex(FROMTYPE)),
                                cur.getInt(cur.getColumnIndex(FROMIDX)),
                                cur.getString(cur.getColumnIndex(FROMCOMMENT))));
                        res.setAddressFrom(adrFrom);

                        Address adrTo = AddressEngine.getAdrrObj( new SerializedAddress(
                                cur.getString(cur.getColumnIndex(TOTYPE)),
                                cur.getInt(cur.getColumnIndex(TOIDX)),
                                cur.getString(cur.getColumnIndex(TOCOMMENT))));
                        res.setAddressTo(adrTo);

                    } while (cur.moveToNext());
                }

                logger.Log( true, "getTrip end res=" + res );
            }

            if (cur != null && !cur.isClosed()){
                cur.close();
            }

        }

        return res;
    }

    /**
     * Returns a default TripInfo when no row matches, the stored JSON is null or empty, or parsing
     * fails. Otherwise res holds the last row's JSON that parsed.
     */
    public TripInfo getHistoryTripInfo(String refid) {

        logger.Log( true, "getHistoryTripInfo start refid=" + refid);

        TripInfo res = new TripInfo();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String select = "select tripinfo FROM " + TABLE_NAME + " where refid=? ";

        try{
            // Same probe as in getHistoryTripHeadersList: it is closed immediately and exists only
            // to rebuild the table if reading fails.
            db.rawQuery(select, new String[] {refid}).close();

        }catch (Exception e){
            logger.LogExeption( false, "getTripByOrder read 1 error = ", e);

            db.execSQL("DROP TABLE IF EXISTS triphistory");
            db.execSQL(CREATE_TABLE);
        }

        Cursor cur = null;
        try{
            cur = db.rawQuery(select, new String[] {refid} );

        }catch (Exception e){
            logger.LogExeption( false, "getTripByOrder read 2 error = ", e);

        }
        if (cur != null){
            if( cur.getCount()!=0 ) {
                if (cur.moveToFirst()){
                    do {
                        String json = cur.getString(cur.getColumnIndex(TRIPINFO));

                        if ( json != null && !"".equals(json) ) {
                            try {
                                res = jsonMapper.readValue(json, TripInfo.class);
                            } catch (Exception e) {
                                logger.warning("error desearialization to json", e);
                            }
                        }

                    } while (cur.moveToNext());
                }

                logger.Log( true, "end ");
            }

            if (cur != null && !cur.isClosed()){
                cur.close();
            }

        }

        return res;
    }

}
