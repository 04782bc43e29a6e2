package lime.taxi.key.lib.ngui;

import lime.taxi.key.lib.ngui.address.IAddressListItem;

/**
 * Clicks on an address screen: the map, manual entry, no address, more, or one address of the list.
 */
public interface IGridListEvents {
	void onMapClick();

	void onManualAddressClick();

	void onWithoutAddressClick();

	void onMoreClick();

	void onAddressClick(IAddressListItem address);
}
