/*
 * Opens and versions the local SQLite database that holds address and trip history, creating the
 * addresshistory and triphistory tables on first use. Any version change, up or down, drops both
 * tables and recreates them empty, so stored history is discarded rather than migrated. One
 * instance, built on the application context, is shared through getInstance.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.utils.LimeLogger;

public class LimeTaxiDBHelper extends SQLiteOpenHelper {

    // *********** Logging **************
    private LimeLogger logger = LimeLogger.getLog();
    // --------------------------------------------------------------

    private static LimeTaxiDBHelper sInstance;

    // Constructor should be private to prevent direct instantiation.
    // make call to static method to "getInstance()" instead.
    private LimeTaxiDBHelper(Context context) {
        // Changing the version triggers onUpgrade or onDowngrade on existing installs.
        super(context, Settings.OTHER_DB_NAME, null, Settings.OTHER_DB_VERSION);

        // Each construction replaces the process-wide handler for uncaught exceptions with the
        // logger.
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }

    public static LimeTaxiDBHelper getInstance() {
        if (sInstance == null)
            sInstance = new LimeTaxiDBHelper( ClientApplication.getInstance() );

        return sInstance;
    }


    @Override
    public void  onCreate(SQLiteDatabase db) {
        db.execSQL("create table addresshistory ( createtime double, fromto TEXT, idx integer, type TEXT, lat double, lon double, comment TEXT, selected integer );");
        // This schema has to match TripHistoryDBHelper.CREATE_TABLE, which recreates triphistory
        // on its own after read errors; the column names, including tromtype, tromidx and
        // tromcomment, are the ones that class queries.
        db.execSQL("create table triphistory ( refid TEXT, endtime double, tromtype TEXT, tromidx int, tromcomment TEXT, totype TEXT, toidx int, tocomment TEXT, tripinfo TEXT );");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.Log( false, "onUpgrade limetaxiclientdb, oldVersion=" + Integer.toString(oldVersion) + ", newVersion=" + Integer.toString(newVersion) );

        db.execSQL("DROP TABLE IF EXISTS addresshistory");
        db.execSQL("DROP TABLE IF EXISTS triphistory");

        db.execSQL("create table addresshistory ( createtime double, fromto TEXT, idx integer, type TEXT, lat double, lon double, comment TEXT, selected integer );");
        db.execSQL("create table triphistory ( refid TEXT, endtime double, tromtype TEXT, tromidx int, tromcomment TEXT, totype TEXT, toidx int, tocomment TEXT, tripinfo TEXT );");

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade repeats the drop-and-recreate of onUpgrade; without this override
        // SQLiteOpenHelper throws when it finds a newer version on disk.
        logger.Log( false, "onDowngrade limetaxiclientdb, oldVersion=" + Integer.toString(oldVersion) + ", newVersion=" + Integer.toString(newVersion) );

        db.execSQL("DROP TABLE IF EXISTS addresshistory");
        db.execSQL("DROP TABLE IF EXISTS triphistory");

        db.execSQL("create table addresshistory ( createtime double, fromto TEXT, idx integer, type TEXT, lat double, lon double, comment TEXT, selected integer );");
        db.execSQL("create table triphistory ( refid TEXT, endtime double, tromtype TEXT, tromidx int, tromcomment TEXT, totype TEXT, toidx int, tocomment TEXT, tripinfo TEXT );");
    }

}
