/*
 * Suggest item for a place: the place name as its only line, an icon from the place category, and
 * never favourited.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.ngui.address.PlacesIcons;

/**
 * Part of the suggest list worker that's responsible for handling place display
 */
public class PlaceSuggest extends SuggestPart {
    Place placeRef;

    public PlaceSuggest(Place placeRef) {
        this.placeRef = placeRef;
    }

    public Place getPlaceRef() {
        return placeRef;
    }

    @Override
    public Integer getIcon() {
        // The null check keeps null out of valueOf. A category icon name that matches no
        // PlacesIcons constant throws IllegalArgumentException, which is caught so the default
        // place icon is returned.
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
        return placeRef.getName();
    }

    @Override
    public String getSecondLine() {
        return null;
    }

    @Override
    public boolean isFavorited() {
        return false;
    }
}
