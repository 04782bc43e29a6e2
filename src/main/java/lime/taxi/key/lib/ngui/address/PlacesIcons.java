package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.R;

/**
 * Icons of place categories. A constant's name is the iconfilename of the category in the address
 * base; a name without a constant gets the default place icon (PlaceAddress, PlaceSuggest).
 */
public enum PlacesIcons {
    shop(R.drawable.place_shop),
    cafe(R.drawable.place_cafe),
    hospital(R.drawable.place_hospital),
    station(R.drawable.place_station);

    private final int icon;

    PlacesIcons(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
