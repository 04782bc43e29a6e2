/*
 * Keeps a local SQLite history of addresses the user has used, in the addresshistory table reached
 * through the shared LimeTaxiDBHelper. A single lazily created instance writes an address in two
 * steps. It first trims the table to the 100 rows ranking highest by favourite flag and then by
 * creation time. It then updates the row with the same idx and type, or inserts a new one. Reading
 * returns rows newest first as Address objects rebuilt through AddressEngine, recreating the table
 * empty when it cannot be read. Rows are removed one address at a time by type and idx.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEngine;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Помощник по работе с бд последний адресов
 */
public class AddressHistoryDBHelper {

    private LimeLogger logger = LimeLogger.getLog();

    /**
     * These column names are used both in CREATE_TABLE and in every statement below, so renaming
     * one changes the schema and all queries together.
     */
    private static final String CREATETIME = "createtime";
    private static final String FROMTO = "fromto";
    private static final String IDX = "idx";
    private static final String TYPE = "type";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String COMMENT = "comment";
    private static final String SELECTED = "selected";

    public static final String TABLE_NAME = "addresshistory";
    /**
     * The table schema, also run by getLastAddressList to recreate the table after a failed read.
     * createtime holds the write time in milliseconds since the epoch, and selected holds the
     * favourite flag as 0 or 1.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( "+ CREATETIME + " double, "+
            FROMTO + " TEXT, "+
            IDX + " integer, "+
            TYPE + " TEXT, "+
            LAT + " double, "+
            LON + " double, "+
            COMMENT + " TEXT, "+
            SELECTED + " integer );";

    private LimeTaxiDBHelper dbHelper = LimeTaxiDBHelper.getInstance();

    private static AddressHistoryDBHelper sInstance;

    /**
     * Создаем helper
     */
    public static AddressHistoryDBHelper getInstance(){
        // Lazily creates the single instance on the first call; later calls return that same
        // object.
        if (sInstance == null) {
            sInstance = new AddressHistoryDBHelper();
        }
        return sInstance;
    }

    private AddressHistoryDBHelper(){
        // Registers the logger as the default handler for uncaught exceptions of every thread in
        // the process.
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }


    public void deleteAddressFromHistory(String type, int idx){
        logger.Log(true, "deleteAddressToHistory start type=" + type + ", idx=" + idx);

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row whose type and idx both match, with idx bound as decimal text; if no
        // row matches, nothing changes.
        db.delete(TABLE_NAME,
                "type=? and idx = ?",
                new String[]{type,
                        Integer.toString(idx),
                });

        logger.Log(true, "deleteAddressToHistory end");
    }


    /**
     * Добавляем адрес в базу данных
     */
    public void writeAddressToHistory(Address adr, String fromType){
        logger.Log(true, "writeAddressToHistory start fromType=" + fromType + ",adr=" + adr);

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null and the shared NULL_ADDRESS sentinel are ignored, so nothing is trimmed or written
        // for them.
        if (adr != null && adr != Address.NULL_ADDRESS) {
            // Keeps only the 100 rows that sort first by favourite flag and then by newest
            // createtime, so favourites outlive any number of newer non-favourite entries; this
            // runs before the new row is written.
            db.delete(TABLE_NAME,"ROWID not in ( select ROWID  from "+TABLE_NAME+" order by "+SELECTED+" DESC, " + CREATETIME + " desc limit 100)",null);

            SerializedAddress sa = adr.getSerializedAddress();
            String select = "select " + IDX + " FROM " + TABLE_NAME ;
            String where = " " + IDX +" = ? and " + TYPE + "=? ";
            final String[] selectArgs = new String[]{
                    Integer.toString(sa.getIdx()),
                    sa.getType()
            };

            // Looks up an existing row for the same idx and type; the row count decides between
            // update and insert, so each address keeps one row.
            final Cursor cur = db.rawQuery(select + " WHERE " + where , selectArgs);

            final ContentValues cv = new ContentValues();
            // The current time in milliseconds is passed as text; the double column's affinity
            // stores it as a number, which the newest-first ordering relies on.
            cv.put(CREATETIME, Long.toString(Calendar.getInstance().getTime().getTime()));
            cv.put(FROMTO, fromType);
            cv.put(IDX, sa.getIdx());
            cv.put(TYPE, sa.getType());

            final GeoPoint p = adr.getGeoPoint();
            // Without a geopoint, lat and lon are left out of the values, so an insert leaves them
            // null and an update keeps the stored ones.
            if (p != null){
                cv.put(LAT, p.getLatitude());
                cv.put(LON, p.getLongitude());
            }
            cv.put(COMMENT, adr.getComment());
            // The boolean is stored as 1 or 0, which getLastAddressList compares to 1 when
            // restoring the favourite flag.
            cv.put(SELECTED, adr.isFavorited());

            // The update reuses the lookup's where clause and arguments, so it changes exactly the
            // rows that were found.
            if ((cur != null) && (cur.getCount() > 0)) {
                //update
                db.update(TABLE_NAME, cv, where, selectArgs);
            }else{
                //insert
                db.insert(TABLE_NAME, null, cv);
            }
            cur.close();
        }

        logger.Log(true, "writeAddressToHistory ok");
    }

    /**
     * Получить список последних заказанных адресов
     */
    public List<Address> getLastAddressList(){
        logger.Log(true, "getLastAddressList start");
        final List<Address> res = new ArrayList<Address>();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;



        // Each column is aliased with a leading underscore and read back by that alias; order by 1
        // sorts on createtime, newest first.
        String select = "select "+ CREATETIME + " as _" + CREATETIME + ", " +
                IDX + " as _" + IDX + ", " +
                TYPE + " as _" + TYPE +
                ", " + SELECTED + " as _" + SELECTED +
                ", " + COMMENT + " as _" + COMMENT +
                ", " + LAT + " as _" + LAT +
                ", " + LON + " as _" + LON +
                "  FROM " + TABLE_NAME +
                " order by 1 desc ";

        // проверка таблицы: при ошибке чтения она пересоздается
        try {
            // Probe query whose cursor is closed at once. If it throws, the table is dropped and
            // recreated empty, losing all history, so the second query runs on a valid schema.
            db.rawQuery(select, null ).close();
        } catch (Exception e) {
            logger.LogExeption(false, "getLastAddressList read 1 error = ", e);

            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
            db.execSQL(CREATE_TABLE);
        }


        try {
            // A failure here leaves cursor null, and the method then returns an empty list.
            cursor = db.rawQuery(select, null );
        } catch (Exception e) {
            logger.LogExeption(false, "getLastAddressList read 2 error = ", e);
            cursor = null;
        }
        // If Cursor is valid.
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    // Each row is rebuilt from type, idx and comment only; the stored coordinates
                    // are not passed on.
                    Address r = AddressEngine.getAdrrObj(new SerializedAddress(cursor.getString(cursor.getColumnIndex("_"+TYPE)),
                            cursor.getInt(cursor.getColumnIndex("_"+IDX)),
                            cursor.getString(cursor.getColumnIndex("_"+COMMENT))
                    ));

                    // Rows whose rebuilt address is null or has type "empty" are skipped. The
                    // favourite flag is true only when selected equals 1.
                    if (r != null && !r.getSerializedAddress().getType().equals("empty")){
                        r.setFavorited(cursor.getInt(cursor.getColumnIndex("_"+SELECTED)) == 1);
                        res.add(r);
                        logger.Log(true, "getLastAddressList read r=" + r);
                    }
                } while (cursor.moveToNext());
            }

            logger.Log(true, "getLastAddressList end res.size="+res.size());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }
}
