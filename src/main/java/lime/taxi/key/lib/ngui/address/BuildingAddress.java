/*
 * Wraps a Building entity and serializes it as type "building" with the building's index and the
 * comment. Display text comes from the chain of building, street and city. Clone keeps the same
 * entity and copies the comment and favourite flag.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.webAPIv1.SerializedAddress;

import org.osmdroid.util.GeoPoint;

/**
 * Feeder adapter using data from the <code>Building</code> entity
 */
public class BuildingAddress extends Address {
    Building buildingRef;

    public BuildingAddress(Building buildingRef) {
        this.buildingRef = buildingRef;
    }

    @Override
    public SerializedAddress getSerializedAddress() {
        return new SerializedAddress("building", buildingRef.getIdx(), getComment());
    }

    @Override
    public GeoPoint getGeoPoint() {
        // Only this getter checks for a null buildingRef; the name getters dereference it
        // directly.
        return buildingRef != null ? new GeoPoint(buildingRef.getLatitude(), buildingRef.getLongitude()) : null;
    }

    @Override
    public String getCityName() {
        return buildingRef.getUlicaRef().getCityRef().getName();
    }

    @Override
    public String getUlicaName() {
        return buildingRef.getUlicaRef().getName();
    }

    @Override
    public String getHouseNumber() {
        return buildingRef.getName();
    }

    @Override
    public Address clone() {
        // The clone shares the same Building object. Only the comment and the favourite flag are
        // copied values.
        BuildingAddress a = new BuildingAddress(buildingRef);
        a.setComment(comment);
        a.setFavorited(selected);
        return a;
    }

    @Override
    public BaseAddress getBaseAddress() {
        return buildingRef;
    }

    @Override
    public String getPlaceName() {
        return null;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_home_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        String s = "";
        // Street "Main", building "12" and comment "gate" give "Main 12, gate". A null or empty
        // comment adds nothing.
        s += buildingRef.getUlicaRef().getName() + " " + buildingRef.getName();
        String c = getComment();
        if (c != null && !c.equals("")) {
            s += ", " + c;
        }
        return s;
    }

    @Override
    public String getSecondLine() {
        String secondLine = "";
        // The city name alone, so getFullAddressAsString gives "City, Main 12, gate".
        secondLine += buildingRef.getUlicaRef().getCityRef().getName();
        return secondLine;
    }

    public Building getBuildingRef() {
        return buildingRef;
    }
}
