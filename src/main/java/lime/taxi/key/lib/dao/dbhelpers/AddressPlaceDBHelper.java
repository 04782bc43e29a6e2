/*
 * Answers place lookups against the local address database. It supports full-text search with a
 * relevance score, the nearest places around a point, a place by its id, and all places in one
 * building. Each query appends its own condition to the shared placeSelect1 text and runs through
 * getCursorForRawSelect. Each row then becomes a Place through createPlaceObjFromRecN, which
 * attaches city, category, building, street, street category and street city from the joined
 * columns. The c_ column indexes used to read rows have to match the order of placeSelect1's
 * select list. Errors while running a query are logged and give an empty list or null.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.comm.FindRec;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.dao.addressbase.PlacesCat;
import lime.taxi.key.lib.dao.addressbase.Ulica;
import lime.taxi.key.lib.dao.addressbase.UlicaCat;
import lime.taxi.key.lib.dao.dbhelpers.base.AddressPlaceDBHelperBase;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.suggest.PlaceSuggest;
import lime.taxi.key.lib.utils.Tuple;
import lime.taxi.key.lib.webAPIv1.Point;

/**
 * Помощник для работы с адресами places из базы адресов
 */
public class AddressPlaceDBHelper extends AddressPlaceDBHelperBase {

    private static AddressPlaceDBHelper sInstance;
    /**
     * Address-database helper assigned by getInstance right after the instance is created; every
     * query opens its database through it.
     */
    public LimeTaxiAddressWorkDBHelper dbHelper;

    /**
     * Общая часть запроса мест, заканчивается на WHERE
     */
    private static final String placeSelect1 = "select d.idx, d.name, d.comment, d.latitude,  d.longitude, d.namesyn,  d.displaypriority,  d.cityid, c.name as c_02, c.defaultcity as c_03, c.latitude as c_05, c.longitude as c_06,  d.publicplacecategoryid, pc.name as pc_02, pc.abbrs as pc_03, pc.iconfilename as pc_04,  d.buildingid, b.name as b_02, b.idxstreet as b_03, b.latitude as b_04, b.longitude as b_05,  d.ulicaid, u.name as u_02, u.comment as u_03, u.ulicacategoryid as u_04, u.displaypriority as u_07, u.cityid as u_08,  uc.name as uc_02, uc.abbrs as uc_03,   ucity.name as ucity_02, ucity.defaultcity as ucity_03, ucity.latitude as ucity_05, ucity.longitude as ucity_06,  offsets(place_fts) as offsdata  FROM place d  JOIN place_fts f ON d.idx = f.docid LEFT OUTER JOIN city c on c.idx = d.cityid LEFT OUTER JOIN placescat pc on pc.idx = d.publicplacecategoryid LEFT OUTER JOIN building b on b.idx = d.buildingid LEFT OUTER JOIN ulica u on u.idx = b.idxstreet LEFT OUTER JOIN ulicacat uc on uc.idx = u.ulicacategoryid LEFT OUTER JOIN city ucity on ucity.idx = u.cityid  WHERE";


    /**
     * Lazily creates the single instance on the first call and attaches the address-database
     * helper before returning it.
     */
    public static AddressPlaceDBHelper getInstance(){
        if (sInstance == null) {
            sInstance = new AddressPlaceDBHelper();
            sInstance.dbHelper = LimeTaxiAddressWorkDBHelper.getInstance();
        }
        return sInstance;
    }

    /**
     * Получить список точек по полнотекстовому поиску по запросу на клиенте
     * @param citysearchid идентификатор текущего города куда идет поиск
     * @param arrFind поисковой запрос разбитый на отдельные слова
     * @return список точек соответствующий запросу
     */
    public List<Tuple<Integer, PlaceAddress>> getPlaces(int citysearchid, List<FindRec> arrFind){
        logger.Log(true, "getPlace start");
        List<Tuple<Integer, PlaceAddress>> res = new ArrayList<Tuple<Integer, PlaceAddress>>();

        try {
            StringBuilder builder = new StringBuilder();
            // Each word becomes a prefix term; for example, the words "len" and "pr" give the
            // MATCH text "len* pr*".
            for(FindRec f : arrFind){
                builder.append(f.getFindpart()).append("*").append(" ");
            }
            String qFind = builder.toString().trim();


            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur;
            List<String> args = new ArrayList<String>();

            String select = placeSelect1 + "  ";

            // Exactly "*" comes from a single empty word. In that case no full-text match is done,
            // and the first 100 places of the search city are listed by name. An empty word list
            // gives an empty MATCH text and takes the full-text branch.
            if (!qFind.equals("*")) {
                select = select + " place_fts MATCH ?";
                args.add(qFind);
            } else {
                select = select + " d.cityid=?  ORDER BY d.name LIMIT 100";
                args.add(Integer.toString(citysearchid));
            }

            logger.Log(true, "select=" + select);

            cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));

            // If Cursor is valid.
            if (cur == null || cur.getCount() == 0) {
                logger.Log(true, "no records");
            }else {
                logger.Log(true, "select started");
                if (cur.moveToFirst()) {
                    do {
                        Place pl = createPlaceObjFromRecN(cur);

                        // Расчет RELEVATION
                        int relevation = 0;
                        // Base score is 60 for a place in the searched city, otherwise 0.
                        if (pl.getCityid() == citysearchid) relevation = 60;
                        String offsdata = cur.getString(c_offsdata);
                        // Rows without offsets data keep only the base score.
                        if (cur.getString(c_offsdata) != null){
                            // offsets() отдает четверки: номер поля, номер терма, позиция, размер
                            String[] offsData = offsdata.split(" ");
                            // Iterates over complete groups of four only; with 9 numbers, i takes
                            // 0 and 1 and the ninth number is ignored.
                            for (int i = 0; i <= offsData.length / 4 - 1 ; i++){
                                int fieldNum = Integer.parseInt(offsData[i * 4 + 0]);
                                int offset = Integer.parseInt(offsData[i*4 + 2]); // позиция в поле
                                int matchSize = Integer.parseInt(offsData[i*4 + 3]); // размер найденной строки
                                switch (fieldNum){
                                    case 0: // name
                                        // A column-0 match scores higher the closer it is to the
                                        // start and the shorter it is. Offset 0 with size 4 gives
                                        // 15*15 + 11 = 236, and offset 10 with size 6 gives 10*10
                                        // + 9 = 109. From offset 30 on, only the size part
                                        // remains.
                                        int r = Math.max(0, 15 - (offset / 2));
                                        relevation += (r * r) +  Math.max(0, 15 - matchSize);
                                        break;
                                    default:
                                        // A match in any other column adds just its byte size, so
                                        // it weighs far less than an early column-0 match.
                                        relevation += matchSize;

                                        break;

                                }
                            }
                        }


                        PlaceAddress ad = new PlaceAddress(pl);
                        // The score is returned alongside the address without sorting here;
                        // results keep the database's row order.
                        res.add(new Tuple<Integer, PlaceAddress>(relevation, ad));
                    } while (cur.moveToNext());
                }

                logger.Log(true, "getPlace end res.size=" + res.size());
            }

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric offsets entry, is logged, and the rows collected
            // so far are returned.
            logger.LogExeption(false, "getPlaces  error = ", e);
        }

        return res;
    }

    /**
     * Получить курсор по произвольному запросу
     * @param select текст запроса
     * @param args аргументы запроса
     * @return курсор или null при ошибке
     */
    private Cursor getCursorForRawSelect(SQLiteDatabase db, String select, String[] args) {
        Cursor cur;
        try {
            // Returns the cursor, or null after logging when the query throws; every caller checks
            // for null.
            cur = db.rawQuery(select, args);
        }catch (Exception e){
            logger.LogExeption(false, "read 1 error = ", e);
            cur = null;
        }
        return cur;
    }

    /**
     * Создаем из курсора запроса к базе адресов место
     */
    private Place createPlaceObjFromRecN(Cursor cur) {
        // A joined id reads as 0 when its column is null. Each zero id below skips the matching
        // reference object, so absent joins leave those references unset.
        final int cityid = cur.getInt(c_CITYID);
        final int pcid = cur.getInt(c_PUBLICPLACECATEGORYID);
        final int buildingid = cur.getInt(c_BUILDINGID);
        // uid is the building's street id from b.idxstreet, not d.ulicaid, so a street object is
        // built only under a building.
        final int uid = cur.getInt(c_BUILDING_IDXSTREET);
        final int ucid = cur.getInt(c_ULICA_ULICACATEGORYID);
        final int ucityid = cur.getInt(c_ULICA_CITYID);
        final int ulicaid = cur.getInt(c_ULICAID);
        Place c = new Place(cur.getInt(c_idx),
                cur.getString(c_NAME),
                pcid,
                buildingid,
                cur.getString(c_COMMENT),
                cur.getDouble(c_LATITUDE),
                cur.getDouble(c_LONGITUDE),
                ulicaid,
                cityid,
                cur.getString(c_NAMESYN),
                cur.getInt(c_DISPLAYPRIORITY)
        );

        if (cityid != 0) {
            // defaultcity is parsed from text and is true only for the text "true" in any letter
            // case.
            c.setCityRef(new City(cityid,
                    cur.getString(c_CITY_NAME),
                    Boolean.parseBoolean(cur.getString(c_CITY_DEFAULTCITY)),
                    cur.getDouble(c_CITY_LATITUDE),
                    cur.getDouble(c_CITY_LONGITUDE)
            ));
        }

        if (pcid != 0){
            c.setPlacesCatRef(new PlacesCat(pcid,
                    cur.getString(c_PLACECAT_NAME),
                    cur.getString(c_PLACECAT_ABBRS),
                    cur.getString(c_PLACECAT_ICONFILENAME)));
        }

        if (buildingid != 0){

            // Building coordinates are looked up by the aliases b_04 and b_05 rather than by index
            // constants.
            c.setBuildingRef(new Building(buildingid,
                    cur.getString(c_BUILDING_NAME),
                    cur.getInt(c_BUILDING_IDXSTREET),
                    cur.getDouble(cur.getColumnIndex("b_04")),
                    cur.getDouble(cur.getColumnIndex("b_05"))
            ));

            if (uid != 0){
                c.getBuildingRef().setUlicaRef(new Ulica(uid,
                        cur.getString(c_ULICA_NAME),
                        cur.getString(c_ULICA_COMMENT),
                        cur.getInt(c_ULICA_ULICACATEGORYID),
                        cur.getInt(c_ULICA_CITYID),
                        cur.getInt(c_ULICA_DISPLAYPRIORITY)
                ));

                if (ucid != 0){
                    c.getBuildingRef().getUlicaRef().setUlicaCatRef(new UlicaCat(ucid,
                            cur.getString(c_ULICACAT_NAME),
                            cur.getString(c_ULICACAT_ABBRS)
                    ));
                }

                if (ucityid != 0){
                    c.getBuildingRef().getUlicaRef().setCityRef(
                            new City(ucityid,
                                    cur.getString(c_ULICA_CITY_NAME),
                                    Boolean.parseBoolean(cur.getString(c_ULICA_CITY_DEFAULTCITY)),
                                    cur.getDouble(c_ULICA_CITY_LATITUDE),
                                    cur.getDouble(c_ULICA_CITY_LONGITUDE))
                    );
                }
            }
        }
        return c;
    }

    /**
     * Получить список мест в радиусе radiusSearch от точки latitude, longitude
     * @param radiusSearch в километрах
     */
    public List<Place> getClosestPlace(double latitude, double longitude, double radiusSearch){
        List<Place> res = new ArrayList<Place>();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        //создаем четыре угла наклонного квадрата от центра радиуса
        Point g_north = BaseAddress.getNextPoint(latitude, longitude, radiusSearch, 0d);
        Point g_east = BaseAddress.getNextPoint(latitude, longitude, radiusSearch, 90d);
        Point g_south = BaseAddress.getNextPoint(latitude, longitude, radiusSearch, 180d);
        Point g_west = BaseAddress.getNextPoint(latitude, longitude, radiusSearch, 270d);
        // A degree of longitude is cos(latitude) times as long on the ground as one of latitude.
        double lonScale = Math.cos(Math.toRadians(latitude));

        // args
        List<String> args = new ArrayList<String>();
        args.add(Double.toString(g_south.getLat()));
        args.add(Double.toString(g_north.getLat()));
        args.add(Double.toString(g_west.getLon()));
        args.add(Double.toString(g_east.getLon()));
        args.add(Double.toString(latitude));
        args.add(Double.toString(latitude));
        args.add(Double.toString(longitude));
        args.add(Double.toString(longitude));
        // Argument order must follow the placeholders: the four box bounds, then latitude twice,
        // longitude twice, and the squared scale.
        args.add(Double.toString(lonScale * lonScale));

        // Orders by squared flat distance, with the longitude difference weighted by
        // cos²(latitude). At latitude 60 the weight is 0.25, so 1° of longitude counts like 0.5°
        // of latitude. Only the nearest 100 places in the box are kept.
        String select = placeSelect1 +
            " d.latitude >= ? AND d.latitude <= ? AND " +
                " d.longitude >= ? AND d.longitude <= ? " +
                "  ORDER BY ((d.latitude - ?) * (d.latitude - ?) + (d.longitude - ?) * (d.longitude - ?) * ?) ASC LIMIT 100 ";
        // A query error gives a null cursor, and the method returns an empty list.
        Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));

        logger.Log(true, "closestPlace, select=" + select);

        // If Cursor is valid.
        if (cur != null && cur.getCount() != 0) {
            if (cur.moveToFirst()) {
                do {
                    Place c = createPlaceObjFromRecN(cur);
                    res.add(c);
                } while (cur.moveToNext());
            }

            logger.Log(true, "closestPlace, res=" + res.size());
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return  res;

    }

    /**
     * Получить место по его id
     */
    public Place getPlaceById(int placeid){
        Place res = null;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        //selectArgs
        List<String> args = new ArrayList<String>();
        args.add(Integer.toString(placeid));

        String select =  placeSelect1 + " d.idx = ?  ";
        Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));


        if (cur != null && cur.getCount() != 0) {
            if (cur.moveToFirst()) {
                do {
                    // If several rows match, the last one read is kept; the result is null when
                    // nothing matches or the query fails.
                    res = createPlaceObjFromRecN(cur);
                } while (cur.moveToNext());
            }
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return  res;
    }

    /**
     * По здание получить все точки размещенные на нем
     */
    public List<PlaceSuggest> getPlaceOnBuilding(int buildingid){
        List<PlaceSuggest> res = new ArrayList<PlaceSuggest>();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        //selectArgs
        List<String> args = new ArrayList<String>();
        args.add(Integer.toString(buildingid));

        // Returns all places on the building sorted by name, with no limit, each wrapped as a
        // PlaceSuggest.
        String select = placeSelect1 + " d.buildingid = ? ORDER BY d.name";
        Cursor cur = getCursorForRawSelect(db, select, args.toArray(new String[args.size()]));


        if (cur != null && cur.getCount() != 0) {
            if (cur.moveToFirst()) {
                do {
                    Place c = createPlaceObjFromRecN(cur);

                    PlaceSuggest r = new PlaceSuggest(c);
                    res.add(r);
                } while (cur.moveToNext());
            }
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return  res;
    }
}
