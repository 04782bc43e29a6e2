package lime.taxi.key.lib.dao.dbhelpers.base;

import lime.taxi.key.lib.utils.LimeLogger;

/**
 * SQL for the building table and its full-text twin, and the column positions of the building
 * select in AddressBuildingDBHelper. The FTS row of a building has docid = idx and holds the
 * upper-cased house number.
 */
abstract public class AddressBuildingDBHelperBase {

    protected LimeLogger logger = LimeLogger.getLog();
    public static final String TABLE_NAME = "building";
    public static final String TABLE_NAME_FTS = "building_fts";

    public static final String CREATE_TABLE = "create TABLE " + TABLE_NAME + " (idx integer primary key, name TEXT, idxstreet integer, latitude double, longitude double );";
    public static final String CREATE_TABLE_FTS = "create VIRTUAL TABLE " + TABLE_NAME_FTS + " USING fts3(name );";
    public static final String CREATE_IDX_1 = "CREATE INDEX " + TABLE_NAME + "_IDX_1 ON " + TABLE_NAME + " (latitude, longitude);";
    public static final String CREATE_IDX_2 = "CREATE INDEX " + TABLE_NAME + "_IDX_2 ON " + TABLE_NAME + " (idxstreet);";

    // column positions in the select lists of AddressBuildingDBHelper
    protected static final int c_IDX = 0;
    protected static final int c_NAME = 1;
    protected static final int c_IDXSTREET = 2;
    protected static final int c_LATITUDE = 3;
    protected static final int c_LONGITUDE = 4;
    protected static final int c_ULICA_NAME = 5;
    protected static final int c_ULICA_COMMENT = 6;
    protected static final int c_ULICA_ULICACATEGORYID = 7;
    protected static final int c_ULICA_DISPLAYPRIORITY = 8;
    protected static final int c_ULICA_CITYID = 9;
    protected static final int c_ULICACATEGORY_NAME = 10;
    protected static final int c_ULICACATEGORY_ABBRS = 11;
    protected static final int c_ULICA_CITY_NAME = 12;
    protected static final int c_ULICA_CITY_DEFAULTCITY = 13;
    protected static final int c_ULICA_CITY_LATITUDE = 14;
    protected static final int c_ULICA_CITY_LONGITUDE = 15;

    protected AddressBuildingDBHelperBase(){

    }
}
