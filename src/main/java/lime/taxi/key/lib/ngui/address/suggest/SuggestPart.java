package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.ngui.address.IAddressListItem;

/**
 * Common base of the parts a suggestion list is built from.
 */
public abstract class SuggestPart implements IAddressListItem {
}
