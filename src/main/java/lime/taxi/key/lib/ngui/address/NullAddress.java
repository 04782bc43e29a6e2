/*
 * Address that answers every query with null or empty text and is serialized as type "empty" with
 * index 0 and an empty comment.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Pseudo-address that reacts to all <code>Address</code> queries with NULL or empty values
 */
public class NullAddress extends Address {

    @Override
    public SerializedAddress getSerializedAddress() {
        // Its type is not "place" and its comment field stays null until set, so isGoodForFrom is
        // false by default.
        return new SerializedAddress("empty", 0, "");
    }

    @Override
    public GeoPoint getGeoPoint() {
        return null;
    }

    @Override
    public String getCityName() {
        return null;
    }

    @Override
    public String getUlicaName() {
        return null;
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
        // Returns this same object, so setComment or setFavorited on the result changes the shared
        // instance.
        return this;
    }

    @Override
    public BaseAddress getBaseAddress() {
        return null;
    }

    @Override
    public Integer getIcon() {
        return null;
    }

    @Override
    public String getFirstLine() {
        return "";
    }

    @Override
    public String getSecondLine() {
        return "";
    }
}
