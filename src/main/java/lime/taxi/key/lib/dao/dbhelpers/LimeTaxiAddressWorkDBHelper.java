package lime.taxi.key.lib.dao.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Open helper for the address database the searches read. Its file is replaced by the load
 * database after each load (LimeTaxiAddressLoadDBHelper); until the first load it holds empty
 * tables.
 */
public class LimeTaxiAddressWorkDBHelper extends SQLiteOpenHelper {

    private LimeLogger logger = LimeLogger.getLog();

    private static LimeTaxiAddressWorkDBHelper sInstance;

    private LimeTaxiAddressWorkDBHelper(Context context) {
        super(context, Settings.ADDRESS_DB_NAME, null, Settings.ADDRESS_DB_VERSION);
    }

    public static LimeTaxiAddressWorkDBHelper getInstance() {
        if (sInstance == null)
            sInstance = new LimeTaxiAddressWorkDBHelper( ClientApplication.getInstance() );

        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LimeTaxiAddressLoadDBHelper.createAll(db);
    }

    /**
     * A base of another version is dropped; the load helper sees the same change and a new base is
     * downloaded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.Log( false, "onUpgrade " + Settings.ADDRESS_DB_NAME + ", oldVersion=" + oldVersion + ", newVersion=" + newVersion );
        LimeTaxiAddressLoadDBHelper.recreateAll(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
