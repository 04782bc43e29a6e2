/*
 * Suggest item for a building, shown as "street, house" with no icon and no second line, and never
 * favourited.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.dao.addressbase.Building;

/**
 * Part of the suggestion list worker that forms a house number field.
 */
public class HouseNumberSuggest extends SuggestPart {
    Building buildingRef;

    public HouseNumberSuggest(Building buildingRef) {
        this.buildingRef = buildingRef;
    }

    public Building getBuildingRef() {
        return buildingRef;
    }

    @Override
    public Integer getIcon() {
        return null;
    }

    @Override
    public String getFirstLine() {
        String s = "";
        // Street "Main" and building "3" give "Main, 3". This is comma-separated, unlike
        // BuildingAddress, which uses a space.
        s += buildingRef.getUlicaRef().getName() + ", " + buildingRef.getName();
        return s;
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
