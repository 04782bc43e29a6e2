/*
 * Suggest item for a street: flag icon, the street name as first line, its city's name as second
 * line, and never favourited.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.addressbase.Ulica;

/**
 * Part of the suggestion list worker that forms a dropdown list with street names
 */
public class UlicaNameSuggest extends SuggestPart {
    Ulica ulicaRef;

    public UlicaNameSuggest(Ulica ulicaRef) {
        this.ulicaRef = ulicaRef;
    }

    public Ulica getUlicaRef() {
        return ulicaRef;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_flag_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        String s = "";
        s += ulicaRef.getName();
        return s;
    }

    @Override
    public String getSecondLine() {
        // Dereferences the street's city reference directly, so a street without a city fails
        // here.
        return ulicaRef.getCityRef().getName();
    }

    @Override
    public boolean isFavorited() {
        return false;
    }
}
