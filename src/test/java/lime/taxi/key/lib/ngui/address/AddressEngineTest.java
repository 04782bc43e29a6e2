package lime.taxi.key.lib.ngui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.addressbase.protobuf.*;
import lime.taxi.key.lib.ngui.address.suggest.CitySuggest;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.CryptoUtils;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespAddressData;

/**
 * An address base made from data (the server's form: protobuf lists in a ZIP, encrypted) is loaded
 * through Settings into the load database, swapped in as the work database and searched.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressEngineTest extends Host {

    /** ZIP entry name, then the list in protobuf text form. */
    private static final String[] BASE = {
        "city.dat", "city {idx: 1 name: 'Заречный' defaultcity: true latitude: 53.2 longitude: 45.17}"
            + " city {idx: 2 name: 'Никольск' latitude: 53.7 longitude: 46.08}",
        "ulicacat.dat", "ulicacat {idx: 1 name: 'улица' abbrs: 'ул.'} ulicacat {idx: 2 name: 'проспект' abbrs: 'пр-т'}",
        "ulica.dat", "ulica {idx: 10 name: 'Ленина' ulicacategoryid: 1 cityid: 1}"
            + " ulica {idx: 11 name: 'Мира' ulicacategoryid: 2 cityid: 1} ulica {idx: 12 name: 'Ленинская' ulicacategoryid: 1 cityid: 2}",
        "placescat.dat", "placescat {idx: 1 name: 'Магазины' abbrs: 'маг.' iconfilename: 'shop'}"
            + " placescat {idx: 2 name: 'Вокзалы' abbrs: 'вокз.' iconfilename: 'station'}",
        "building.dat", "building {idx: 100 name: '12' idx_street: 10 latitude: 53.2010 longitude: 45.1710}"
            + " building {idx: 101 name: '14а' idx_street: 10 latitude: 53.2015 longitude: 45.1716}"
            + " building {idx: 102 name: '2' idx_street: 10 latitude: 53.2100 longitude: 45.1800}"
            + " building {idx: 103 name: '5' idx_street: 11 latitude: 53.1950 longitude: 45.1650}",
        "place.dat", "place {idx: 200 name: 'Речной вокзал' publicplacecategoryid: 2 buildingid: 101 latitude: 53.2016"
            + " longitude: 45.1717 ulicaid: 10 cityid: 1 namesyn: 'пристань'}"
            + " place {idx: 201 name: 'Гастроном' publicplacecategoryid: 1 latitude: 53.1960 longitude: 45.1660 ulicaid: 11 cityid: 1}"
            + " place {idx: 202 name: 'Автокасса' publicplacecategoryid: 2 latitude: 53.1960 longitude: 45.1660 ulicaid: 11 cityid: 1}",
        "addressdetail.dat", "addressdetail {idx: 1 name: 'подъезд 1'} addressdetail {idx: 2 name: 'подъезд 2'}"
            + " addressdetail {idx: 3 name: 'главный вход'}",
        "addressdetailbuilding.dat", "addressdetailbuilding {idx: 1 addressdetailid: 2 buildingid: 100 numord: 2}"
            + " addressdetailbuilding {idx: 2 addressdetailid: 1 buildingid: 100 numord: 1}",
        "addressdetailplace.dat", "addressdetailplace {idx: 1 addressdetailid: 3 placeid: 200 numord: 1}",
    };

    private static byte[] encryptedBase(String[] base) throws Exception {
        Message.Builder[] lists = { CityProto.CityPBList.newBuilder(), UlicaCatProto.UlicaCatPBList.newBuilder(),
                UlicaProto.UlicaPBList.newBuilder(), PlacesCatProto.PlacesCatPBList.newBuilder(),
                BuildingProto.BuildingPBList.newBuilder(), PlaceProto.PlacePBList.newBuilder(),
                AddressDetailProto.AddressDetailPBList.newBuilder(), AddressDetailBuildingProto.AddressDetailBuildingPBList.newBuilder(),
                AddressDetailPlaceProto.AddressDetailPlacePBList.newBuilder() };
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        for (int i = 0; i < lists.length; i++) {
            zos.putNextEntry(new ZipEntry(base[2 * i]));
            TextFormat.merge(base[2 * i + 1], lists[i]);
            lists[i].build().writeTo(zos);
        }
        zos.close();
        // AES/CBC/PKCS5Padding, IV first, key = MD5 of the key string
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest("ADDRESS_BASE_KEY_PLACEHOLDER".getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(zip.toByteArray()));
        return out.toByteArray();
    }

    private static List<String> lines(List<? extends IAddressListItem> items) {
        List<String> res = new ArrayList<String>();
        for (IAddressListItem i : items) {
            res.add(i.getFirstLine());
        }
        return res;
    }

    @Test
    public void engineLeavesTheLoggerToTakeUncaughtExceptions() {
        // the settings install the logger as the default handler, then create the address engine
        Session.getInstance().getSettings();
        assertSame(LimeLogger.getLog(), Thread.getDefaultUncaughtExceptionHandler());
    }

    /** the base loaded as the background refresh loads it; returns its engine */
    private static AddressEngine loaded(String[] base) throws Exception {
        // the background refresh's path: loading is not cancelled while the app state is EXIT
        Session.getInstance().setBackgroundADBLoading(true);
        Settings settings = Session.getInstance().getSettings();
        byte[] enc = encryptedBase(base);
        Config config = new Config();
        config.setIdx(1);
        assertTrue(settings.setAndSaveAddressBaseAndConfig(config, new ParamRespAddressData(enc)));
        assertEquals(CryptoUtils.calculateHashMD5(enc), settings.getCurrentConfig().getAddressBase_md5hash());
        return settings.getAddressEngine();
    }

    @Test
    public void baseIsLoadedSwappedInAndSearched() throws Exception {
        AddressEngine engine = loaded(BASE);

        // streets, places and cities by typed text (any case; a word of the name, category, street or city)
        assertEquals("[Ленина, Ленинская, Речной вокзал]", lines(engine.addressSuggest(1, "лен")).toString());
        List<IAddressListItem> found = engine.addressSuggest(1, "пристань");
        assertEquals(1, found.size());
        PlaceAddress place = (PlaceAddress) found.get(0);
        assertEquals("Речной вокзал", place.getFirstLine());
        assertEquals("Заречный, Ленина, 14а", place.getSecondLine());
        assertEquals(1, place.getPlaceRef().getCityid());
        assertEquals(1, place.getPlaceRef().getBuildingRef().getUlicaRef().getCityid());
        assertEquals("[Гастроном]", lines(engine.addressSuggest(1, "маг")).toString());
        assertTrue(engine.addressSuggest(1, "Зареч").get(0) instanceof CitySuggest);

        // houses of a street, in numeric order
        assertEquals("[Ленина, 2, Ленина, 12, Ленина, 14а]", lines(engine.houseSuggest(10, "")).toString());
        assertEquals("[Ленина, 14а]", lines(engine.houseSuggest(10, "14")).toString());

        // the address closest to a point a few dozen metres from house 12 / from the shop
        Address near = engine.getClosestAddress(53.2012, 45.1712, 0.3, 0).get(0);
        assertEquals(100, near.getBaseAddress().getIdx());
        // two places at one point are both found
        List<Address> shop = engine.getClosestAddress(53.1961, 45.1661, Settings.MAX_RANGE_SEARCH_KM, Settings.MIN_CLOSEST_SEARCH_COUNT);
        assertEquals("[Гастроном, Автокасса]", lines(shop.subList(0, 2)).toString());

        // entrances / comments of a building and of a place, in their order
        assertEquals("[подъезд 1, подъезд 2]", lines(engine.getDetailListForBuilding((BuildingAddress) near)).toString());
        assertEquals("[главный вход]", lines(engine.getDetailListForPlace(place)).toString());
    }

    @Test
    public void closestAddressesAreTheNearestOfMoreThanAHundredInTheSearchBox() throws Exception {
        // 120 buildings, places and cities 89 m south of the point (a smaller latitude + longitude),
        // then one of each 73-74 m east of it: nearer on the ground, farther in degrees
        String[] base = BASE.clone();
        for (int i = 0; i <= 120; i++) {
            double lat = i < 120 ? 53.4992 : 53.5, lon = i < 120 ? 45.5 : 45.5011;
            base[1] += String.format(Locale.US, " city {idx: %d name: 'Хутор %d' latitude: %f longitude: %f}", 10 + i, i, lat, lon + 0.00002);
            base[9] += String.format(Locale.US, " building {idx: %d name: '%d' idx_street: 10 latitude: %f longitude: %f}", 1000 + i, i, lat, lon);
            base[11] += String.format(Locale.US, " place {idx: %d name: 'Киоск %d' latitude: %f longitude: %f}", 2000 + i, i, lat, lon + 0.00001);
        }
        List<Address> closest = loaded(base).getClosestAddress(53.5, 45.5, 0.3, 0);
        assertEquals("[Ленина 120, Киоск 120, Хутор 120]", lines(closest.subList(0, 3)).toString());
    }
}
