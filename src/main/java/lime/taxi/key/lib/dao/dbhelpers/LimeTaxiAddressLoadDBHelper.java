/*
 * Keeps one SQLiteOpenHelper for the load file, built on the application context, and owns the
 * address schema. CREATE_ALL creates every table, FTS table and index, and TABLES names every
 * table so that recreateAll can drop them and rebuild the schema in one pass.
 * LimeTaxiAddressWorkDBHelper calls the same two static methods, so both files get identical
 * tables. onCreate, onUpgrade, onDowngrade and cleanAll all end in createAll.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressBuildingDBHelperBase;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressCityDBHelperBase;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressPlaceDBHelperBase;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressUlicaDBHelperBase;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Open helper for the database a new address base is loaded into. After a load AddressEngine
 * renames its file to the work database, so both share this schema and version. Opening a load
 * file of another version rebuilds it and sets versionChanged, which State_EXIT turns into a first
 * run that downloads the base again.
 */
public class LimeTaxiAddressLoadDBHelper extends SQLiteOpenHelper {

    private LimeLogger logger = LimeLogger.getLog();

    private static LimeTaxiAddressLoadDBHelper sInstance;

    /**
     * Held only in memory and never cleared by this class; once onUpgrade sets it, it stays true
     * until a caller passes false to setVersionChanged.
     */
    private boolean versionChanged = false;

    static final String[] CREATE_ALL = {
            AddressCityDBHelperBase.CREATE_TABLE, AddressCityDBHelperBase.CREATE_TABLE_FTS, AddressCityDBHelperBase.CREATE_IDX_1,
            "create TABLE ulicacat (idx integer primary key, name TEXT, abbrs TEXT );",
            AddressUlicaDBHelperBase.CREATE_TABLE, AddressUlicaDBHelperBase.CREATE_TABLE_FTS, AddressUlicaDBHelperBase.CREATE_IDX_1,
            "create TABLE placescat (idx integer primary key, name TEXT, abbrs TEXT, iconfilename TEXT );",
            "create VIRTUAL TABLE placescat_fts USING fts3(name, abbrs );",
            AddressBuildingDBHelperBase.CREATE_TABLE, AddressBuildingDBHelperBase.CREATE_TABLE_FTS,
            AddressBuildingDBHelperBase.CREATE_IDX_1, AddressBuildingDBHelperBase.CREATE_IDX_2,
            AddressPlaceDBHelperBase.CREATE_TABLE, AddressPlaceDBHelperBase.CREATE_TABLE_FTS,
            AddressPlaceDBHelperBase.CREATE_IDX_1, AddressPlaceDBHelperBase.CREATE_IDX_2,
            "create TABLE addressdetail (idx integer primary key, name TEXT );",
            "create TABLE addressdetailbuilding (idx integer primary key, addressdetailid integer, buildingid integer, numord integer );",
            "CREATE INDEX addressdetailbuilding_IDX_1 ON addressdetailbuilding (buildingid);",
            "create TABLE addressdetailplace (idx integer primary key, addressdetailid integer, placeid integer, numord integer );",
            "CREATE INDEX addressdetailplace_IDX_1 ON addressdetailplace (placeid);"
    };

    /**
     * Dropping a table also drops its indexes, so only tables are listed here. A table added to
     * CREATE_ALL but missing here would make recreateAll fail, because its plain CREATE TABLE
     * would meet the old table.
     */
    static final String[] TABLES = { "city", "city_fts", "ulicacat", "ulica", "ulica_fts", "placescat", "placescat_fts",
            "building", "building_fts", "place", "place_fts", "addressdetail", "addressdetailbuilding", "addressdetailplace" };

    private LimeTaxiAddressLoadDBHelper(Context context) {
        // Uses the same ADDRESS_DB_VERSION as the work helper, so raising it sends both files
        // through onUpgrade on their next open.
        super(context, Settings.ADDRESS_DB_NAME_LOAD, null, Settings.ADDRESS_DB_VERSION);
    }

    public static LimeTaxiAddressLoadDBHelper getInstance() {
        if (sInstance == null)
            sInstance = new LimeTaxiAddressLoadDBHelper( ClientApplication.getInstance() );

        return sInstance;
    }

    static void createAll(SQLiteDatabase db) {
        for (String sql : CREATE_ALL)
            db.execSQL(sql);
    }

    static void recreateAll(SQLiteDatabase db) {
        for (String table : TABLES)
            db.execSQL("DROP TABLE IF EXISTS " + table);
        createAll(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAll(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.Log( false, "onUpgrade " + Settings.ADDRESS_DB_NAME_LOAD + ", oldVersion=" + oldVersion + ", newVersion=" + newVersion );
        // The old rows are discarded, not migrated.
        recreateAll(db);
        versionChanged = true;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored version higher than ADDRESS_DB_VERSION gets the same drop, rebuild and flag,
        // instead of the exception that the default SQLiteOpenHelper onDowngrade throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Empties every address table of the load database.
     */
    public void cleanAll() {
        // On a first open, getWritableDatabase may run onCreate or onUpgrade before it returns;
        // the tables are then dropped and rebuilt once more.
        recreateAll(getWritableDatabase());
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    public void setVersionChanged(boolean versionChanged) {
        this.versionChanged = versionChanged;
    }
}
