/*
 * Defines the SQL schema strings and column names for a city table and its fts3 full-text twin,
 * for subclasses to build on; the protected constructor does nothing.
 */
package lime.taxi.key.lib.dao.dbhelpers.base;

import lime.taxi.key.lib.utils.LimeLogger;

abstract public class AddressCityDBHelperBase {

    protected LimeLogger logger=LimeLogger .getLog ();
    public static final String TABLE_NAME = "city";
    public static final String TABLE_NAME_FTS = "city_fts";
    protected static final String IDX = "idx";
    protected static final String NAME = "name";
    protected static final String DEFAULTCITY = "defaultcity";
    protected static final String LATITUDE = "latitude";
    protected static final String LONGITUDE = "longitude";
    protected static final String DOCID_FTS = "docid";
    protected static final String NAME_FTS = "name";
    
    /**
     * Because idx is declared integer primary key, SQLite makes it an alias for the rowid; the
     * composite index below orders rows by latitude, then longitude.
     */
    public static final String CREATE_TABLE = "create TABLE " + TABLE_NAME +" (" + IDX + " integer primary key, "+ NAME + " TEXT, " + DEFAULTCITY + " TEXT, " + LATITUDE + " double, " + LONGITUDE + " double );";
    /**
     * The fts3 table stores only the name text, and its rows are addressed by the implicit docid
     * column named in DOCID_FTS.
     */
    public static final String CREATE_TABLE_FTS = "create VIRTUAL TABLE " + TABLE_NAME_FTS + " USING fts3(name );";
    public static final String CREATE_IDX_1="CREATE INDEX "+TABLE_NAME+"_IDX_1 ON "+ TABLE_NAME + " ("+ LATITUDE + ", "+ LONGITUDE + ");";
    
    protected AddressCityDBHelperBase(){

    }
}
