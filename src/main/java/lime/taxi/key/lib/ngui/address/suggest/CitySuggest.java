/*
 * Suggest item for a city: city icon, the city name as the only line, and never favourited.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.City;

/**
 * Part of the suggest list item, handling city presentation
 */
public class CitySuggest extends SuggestPart {
    City cityRef;

    public CitySuggest(City cityRef) {
        this.cityRef = cityRef;
    }

    public City getCityRef() {
        return cityRef;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_location_city_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        return cityRef.getName();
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
