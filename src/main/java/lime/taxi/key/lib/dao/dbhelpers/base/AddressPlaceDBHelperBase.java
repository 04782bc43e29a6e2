/*
 * Holds the place schema that LimeTaxiAddressLoadDBHelper runs, and fixed cursor positions for a
 * select that joins a place with its city, category, building, street, street category and street
 * city. Each block of positions follows the columns of one joined table, so any change to that
 * select's column list has to shift these numbers with it.
 */
package lime.taxi.key.lib.dao.dbhelpers.base;

import lime.taxi.key.lib.utils.LimeLogger;

/**
 * SQL for the place table and its full-text twin, and the column positions of placeSelect1 in
 * AddressPlaceDBHelper. The FTS row of a place has docid = idx and holds the upper-cased name,
 * synonyms, category abbreviation, city name and street name; column 0 is the name.
 */
abstract public class AddressPlaceDBHelperBase {

    protected LimeLogger logger = LimeLogger.getLog();
    public static final String TABLE_NAME = "place";
    public static final String TABLE_NAME_FTS = "place_fts";

    public static final String CREATE_TABLE = "create TABLE " + TABLE_NAME + " (idx integer primary key, name TEXT, publicplacecategoryid integer, buildingid integer, comment TEXT, latitude double, longitude double, ulicaid integer, cityid integer, namesyn TEXT, displaypriority integer );";
    public static final String CREATE_TABLE_FTS = "create VIRTUAL TABLE " + TABLE_NAME_FTS + " USING fts3(name, namesyn, placescat, cityname, ulicaname );";
    /**
     * The composite index leads with latitude, so a query bounded by latitude and then longitude
     * can avoid a full table scan.
     */
    public static final String CREATE_IDX_1 = "CREATE INDEX " + TABLE_NAME + "_IDX_1 ON " + TABLE_NAME + " (latitude, longitude);";
    /**
     * Lets places be found by their building without scanning the whole table.
     */
    public static final String CREATE_IDX_2 = "CREATE INDEX " + TABLE_NAME + "_IDX_2 ON " + TABLE_NAME + " (buildingid);";

    // column positions in placeSelect1 (19 and 20, the building's coordinates, are read by name)
    protected static final int c_idx = 0;
    protected static final int c_NAME = 1;
    protected static final int c_COMMENT = 2;
    protected static final int c_LATITUDE = 3;
    protected static final int c_LONGITUDE = 4;
    protected static final int c_NAMESYN = 5;
    protected static final int c_DISPLAYPRIORITY = 6;
    protected static final int c_CITYID = 7;
    /**
     * City block 7 to 11 follows the order the city loader writes: idx, name, defaultcity,
     * latitude, longitude.
     */
    protected static final int c_CITY_NAME = 8;
    protected static final int c_CITY_DEFAULTCITY = 9;
    protected static final int c_CITY_LATITUDE = 10;
    protected static final int c_CITY_LONGITUDE = 11;
    /**
     * Category block 12 to 15 follows the placescat columns idx, name, abbrs, iconfilename.
     */
    protected static final int c_PUBLICPLACECATEGORYID = 12;
    protected static final int c_PLACECAT_NAME = 13;
    protected static final int c_PLACECAT_ABBRS = 14;
    protected static final int c_PLACECAT_ICONFILENAME = 15;
    /**
     * Positions 16 to 18 take the building's idx, name and idxstreet in their table order.
     */
    protected static final int c_BUILDINGID = 16;
    protected static final int c_BUILDING_NAME = 17;
    protected static final int c_BUILDING_IDXSTREET = 18;
    /**
     * Street block 21 to 32 puts the street category at 27 and 28 before the street's city at 29
     * to 32, the reverse of AddressUlicaDBHelperBase, where the city comes first.
     */
    protected static final int c_ULICAID = 21;
    protected static final int c_ULICA_NAME = 22;
    protected static final int c_ULICA_COMMENT = 23;
    protected static final int c_ULICA_ULICACATEGORYID = 24;
    protected static final int c_ULICA_DISPLAYPRIORITY = 25;
    protected static final int c_ULICA_CITYID = 26;
    protected static final int c_ULICACAT_NAME = 27;
    protected static final int c_ULICACAT_ABBRS = 28;
    protected static final int c_ULICA_CITY_NAME = 29;
    protected static final int c_ULICA_CITY_DEFAULTCITY = 30;
    protected static final int c_ULICA_CITY_LATITUDE = 31;
    protected static final int c_ULICA_CITY_LONGITUDE = 32;
    /**
     * First position past the fixed columns 0 to 32.
     */
    protected static final int c_offsdata = 33;

    protected AddressPlaceDBHelperBase(){

    }
}
