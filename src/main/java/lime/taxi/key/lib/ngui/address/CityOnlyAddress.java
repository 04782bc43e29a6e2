/*
 * Address of a whole city with no street or house, serialized as type "city" with the city's
 * index. Its street name and second line are the same fixed text, and its house number and place
 * name are null. The icon and first line come from the city.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Implementation of <code>Address</code> based on City reference.
 */
public class CityOnlyAddress extends Address {
    private City cityRef;

    public CityOnlyAddress(City cityRef) {
        this.cityRef = cityRef;
    }

    public City getCityRef() {
        return cityRef;
    }

    @Override
    public SerializedAddress getSerializedAddress() {
        return new SerializedAddress("city", getCityRef().getIdx(), getComment());
    }

    @Override
    public GeoPoint getGeoPoint() {
        // Only this getter checks for a null cityRef; the others dereference it.
        return getCityRef() != null ? new GeoPoint(getCityRef().getLatitude(), getCityRef().getLongitude()) : null;
    }

    @Override
    public String getCityName() {
        return getCityRef().getName();
    }

    @Override
    public String getUlicaName() {
        // Returns the same fixed text as getSecondLine, used here in place of a street name.
        return "Без указания точного адреса";
    }

    @Override
    public String getHouseNumber() {
        return null;
    }

    @Override
    public String getPlaceName() {
        return null;
    }

    @Override
    public Address clone() {
        // The clone shares the City object and copies the comment and the favourite flag.
        CityOnlyAddress a = new CityOnlyAddress(getCityRef());
        a.setComment(comment);
        a.setFavorited(selected);
        return a;
    }

    @Override
    public BaseAddress getBaseAddress() {
        return getCityRef();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_location_city_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        // City "Town" with comment "station" gives "Town, station"; without a comment it gives
        // just "Town".
        String s = getCityRef().getName();
        String c = getComment();
        if (c != null && !c.equals("")) {
            s += ", " + c;
        }
        return s;
    }

    @Override
    public String getSecondLine() {
        // A non-null second line, so getFullAddressAsString puts this fixed text, a comma, then
        // the city line.
        return "Без указания точного адреса";
    }
}
