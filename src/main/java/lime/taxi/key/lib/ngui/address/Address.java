/*
 * Abstract base for addresses that are shown in lists and sent as a SerializedAddress. Each
 * subclass supplies its own serialized form, details and list lines. The base class keeps the
 * comment and the favourite flag, and builds the full string and the "from" checks out of them.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.webAPIv1.SerializedAddress;

/**
 * Class for a generic address reference.
 */
public abstract class Address implements Cloneable, IAddressDetails, IAddressListItem {
    /**
     * A single shared instance. Its clone returns itself, so copying it never creates a new
     * object.
     */
    public static final NullAddress NULL_ADDRESS = new NullAddress();

    protected String comment;
    /**
     * Backs isFavorited and setFavorited.
     */
    protected boolean selected;

    @Override
    public String toString() {
        return "Address: [" + getSerializedAddress().toString() + "]";
    }

    public abstract SerializedAddress getSerializedAddress();

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFavorited() {
        return selected;
    }

    public void setFavorited(boolean s) {
        selected = s;
    }

    public boolean isGoodForFrom() {
        // Type "place" always qualifies. Other types need a non-empty comment: a building with
        // comment "gate 2" passes, but the same building with no comment fails.
        return getSerializedAddress().getType().equals("place") || isGoodForFromWithComment();
    }

    public boolean isGoodForFromWithComment() {
        return getComment() != null && !getComment().equals("");
    }

    public String getFullAddressAsString() {
        // A null second line leaves only the first line. A building gives "City, Main 12".
        String res = "";
        if (getSecondLine() != null) {
            res += getSecondLine() + ", ";
        }
        return res + getFirstLine();
    }

    public abstract Address clone();
}
