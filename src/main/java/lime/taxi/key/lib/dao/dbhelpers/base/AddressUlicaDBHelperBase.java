package lime.taxi.key.lib.dao.dbhelpers.base;

import lime.taxi.key.lib.utils.LimeLogger;

/**
 * SQL for the street table and its full-text twin, and the column positions of the street select
 * in AddressUlicaDBHelper. The FTS row of a street has docid = idx and holds the upper-cased name,
 * street category abbreviation and city name.
 */
abstract public class AddressUlicaDBHelperBase {

    protected LimeLogger logger = LimeLogger.getLog();
    public static final String TABLE_NAME = "ulica";
    public static final String TABLE_NAME_FTS = "ulica_fts";

    public static final String CREATE_TABLE = "create TABLE " + TABLE_NAME + " (idx integer primary key, name TEXT, comment TEXT, ulicacategoryid integer, displaypriority integer, cityid integer );";
    public static final String CREATE_TABLE_FTS = "create VIRTUAL TABLE " + TABLE_NAME_FTS + " USING fts3(name, abbrs, cityname );";
    public static final String CREATE_IDX_1 = "CREATE INDEX " + TABLE_NAME + "_IDX_1 ON " + TABLE_NAME + " (cityid);";

    // column positions in the select lists of AddressUlicaDBHelper
    protected static final int c_IDX = 0;
    protected static final int c_NAME = 1;
    protected static final int c_COMMENT = 2;
    protected static final int c_ULICACATEGORYID = 3;
    protected static final int c_DISPLAYPRIORITY = 4;
    protected static final int c_CITYID = 5;
    protected static final int c_CITY_NAME = 6;
    protected static final int c_CITY_DEFAULTCITY = 7;
    protected static final int c_CITY_LATITUDE = 8;
    protected static final int c_CITY_LONGITUDE = 9;
    protected static final int c_ULICACAT_NAME = 10;
    protected static final int c_ULICACAT_ABBRS = 11;
    protected static final int c_offsdata = 12;

    protected AddressUlicaDBHelperBase(){

    }
}
