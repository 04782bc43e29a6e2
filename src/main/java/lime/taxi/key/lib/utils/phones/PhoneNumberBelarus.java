/*
 * Belarus format with prefix +375 and a 17-character mask, shared through a lazily created
 * instance. The server form strips non-digits, the client form trims typed text to fit the mask,
 * and a number is correct at exactly 12 characters.
 */
package lime.taxi.key.lib.utils.phones;

public class PhoneNumberBelarus extends PhoneNumberBase {

    static PhoneNumberBelarus inst;

    public static PhoneNumberBelarus getInstance() {
        if (inst == null) {
            inst = new PhoneNumberBelarus();
        }
        return inst;
    }

    public PhoneNumberBelarus() {
        super("+375", "+375 ## ###-##-##");
    }

    public String normalizeNumberForServer(String number) {
        // Null and empty input are returned as is; for example, "+375 29 123-45-67" becomes
        // "375291234567".
        return number == null || number.equals("") ? number :
               number.replaceAll("\\D+", "");
    }

    public String normalizeNumberForClient(String number) {

        String res = number;

        // Text shorter than the 4-character prefix is reset to the prefix; text longer than the
        // mask's 17 characters is cut to 17.
        if (number.length() < 4) {
            res = prefix;
        } else if (number.length() > 17) {
            res = number.substring(0, 17);
        } else {
            // Если последний символ не цифра то убираем.
            String lastD = number.substring(number.length() - 1, number.length());
            boolean isDig = true;
            // Only the last character is checked, so a trailing space or dash is removed, as in
            // "+375 29 " becoming "+375 29".
            try {
                Integer.parseInt(lastD);
            } catch (Exception e) {
                isDig = false;
            }
            if (!isDig) {
                res = number.substring(0, number.length() - 1);
            }
        }

        return res;
    }

    public Boolean isNumberCorrect(String number) {
        boolean res = false;
        if (number != null && !number.equals("")) {
            // Only the length is checked; 12 matches the server form, such as 375291234567.
            res = number.length() == 12;
        }
        return res;
    };
}
