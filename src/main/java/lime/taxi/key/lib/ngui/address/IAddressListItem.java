package lime.taxi.key.lib.ngui.address;

/**
 * Interface that holds the set of property getters that an entity should have in order to be rendered into a list
 */
public interface IAddressListItem {
    /**
     * May be null when the item has no icon, as in NullAddress.
     */
    Integer getIcon();

    String getFirstLine();

    String getSecondLine();

    boolean isFavorited();
}
