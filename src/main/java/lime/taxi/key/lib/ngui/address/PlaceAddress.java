/*
 * Wraps a Place and serializes it as type "place", which alone makes isGoodForFrom true.
 * Coordinates come from the place itself or else from its building. Street and house also come
 * from the building when there is one. The icon is chosen from the place category through
 * PlacesIcons.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Feeder adapter using data from the <code>Place</code> entity
 */
public class PlaceAddress extends Address {
    Place placeRef;
    double distance = -1;

    public PlaceAddress(Place placeRef) {
        this.placeRef = placeRef;
    }

    public Place getPlaceRef() {
        return placeRef;
    }

    @Override
    public SerializedAddress getSerializedAddress() {
        return new SerializedAddress("place", placeRef.getIdx(), getComment());
    }

    @Override
    public GeoPoint getGeoPoint() {
        // Uses the building's point when either of the place's coordinates is exactly 0. A place
        // at (55.7, 0) takes its building's coordinates. The result is null when neither source is
        // available.
        return placeRef != null && placeRef.getLatitude() != 0 && placeRef.getLongitude() != 0 ?
                new GeoPoint(placeRef.getLatitude(), placeRef.getLongitude()) :
                (placeRef != null && placeRef.getBuildingRef() != null ?
                        new GeoPoint(placeRef.getBuildingRef().getLatitude(), placeRef.getBuildingRef().getLongitude()) :
                        null
                );
    }

    @Override
    public String getCityName() {
        return placeRef.getCityRef().getName();
    }

    @Override
    public String getPlaceName() {
        return placeRef.getName();
    }

    @Override
    public String getUlicaName() {
        String addr = "";
        // A street name appears only when the building, its street and the street's category all
        // exist; otherwise the result is "". Trim removes the leading space.
        if (placeRef.getBuildingRef() != null && placeRef.getBuildingRef().getUlicaRef() != null &&
                placeRef.getBuildingRef().getUlicaRef().getUlicaCatRef() != null) {
            addr = addr + " " + placeRef.getBuildingRef().getUlicaRef().getName();
        }
        return addr.trim();
    }

    @Override
    public String getHouseNumber() {
        // Empty when there is no building; otherwise it is the building name with spaces trimmed.
        String addr = "";
        if (placeRef.getBuildingRef() != null) {
            addr = placeRef.getBuildingRef().getName();
        }
        return addr.trim();
    }

    @Override
    public Address clone() {
        PlaceAddress a = new PlaceAddress(placeRef);
        a.setComment(comment);
        a.setFavorited(selected);
        return a;
    }

    @Override
    public Place getBaseAddress() {
        return placeRef;
    }

    @Override
    public Integer getIcon() {
        // The category's icon name must match a PlacesIcons constant exactly. The null check keeps
        // null out of valueOf. A name with no match throws IllegalArgumentException, which is
        // caught so the default icon is returned.
        if (getPlaceRef().getPlacesCatRef() != null && getPlaceRef().getPlacesCatRef().getIconfilename() != null) {
            String iconName = getPlaceRef().getPlacesCatRef().getIconfilename();
            try {
                return PlacesIcons.valueOf(iconName).getIcon();
            } catch (IllegalArgumentException e) {
                // unknown icon name, fall back to the default icon
            }
        }
        return R.drawable.ic_place_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        // Place name, plus ", comment" when the comment is non-empty.
        String s = placeRef.getName();
        String c = getComment();
        if (c != null && !c.equals("")) {
            s += ", " + c;
        }
        return s;
    }

    @Override
    public String getSecondLine() {
        String addr = placeRef.getCityRef().getName();
        String ulica = getUlicaName();
        String house = getHouseNumber();
        // Street and house are added only when both are non-empty. City "Town", street "Main" and
        // house "3" give "Town, Main, 3", but a street without a house gives just "Town".
        if (ulica != null && house != null && !ulica.equals("") && !house.equals("")) {
            addr += ", " + ulica;
            if (!"".equals(house)) addr += ", " + house;
        }
        return addr;
    }
}
