/*
 * Base for the country phone formats: it holds the display prefix and the input mask. Its defaults
 * pass numbers through unchanged and reject every number, so subclasses override them.
 */
package lime.taxi.key.lib.utils.phones;

abstract public class PhoneNumberBase {

    public final static int RUSSIAN = 1;
    public final static int BELARUS = 2;

    protected String mask;
    protected String prefix;

    public PhoneNumberBase(String prefix, String mask) {
        this.prefix = prefix;
        this.mask = mask;
    }

    public String normalizeNumberForServer(String number) {
        return number;
    };

    public String normalizeNumberForClient(String number) {
        return number;
    };

    public Boolean isNumberCorrect(String number) {
        return false;
    };

    public String getMask() {
        return mask;
    };

    public String getPrefix() {
        return prefix;
    }
}
