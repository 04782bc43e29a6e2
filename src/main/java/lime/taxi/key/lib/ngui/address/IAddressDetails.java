package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.dao.addressbase.BaseAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Interface that holds the set of property getters that should be implemented in every class intending to represent an
 * address
 */
public interface IAddressDetails {
    /**
     * Implementations return null for parts their address kind lacks, e.g. the house number of a
     * city-only address.
     */
    GeoPoint getGeoPoint();

    String getCityName();

    String getUlicaName();

    String getHouseNumber();

    String getPlaceName();

    BaseAddress getBaseAddress();

    String getComment();

    boolean isFavorited();
}
