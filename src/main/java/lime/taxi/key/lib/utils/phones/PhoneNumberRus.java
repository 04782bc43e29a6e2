/*
 * Russian format with prefix +7 and a 16-character mask, shared through a lazily created instance.
 * The server form keeps only digits and replaces a leading 7 with 8, the client form trims typed
 * text to the mask, and a number is correct at exactly 11 characters.
 */
package lime.taxi.key.lib.utils.phones;

public class PhoneNumberRus extends PhoneNumberBase {

    static PhoneNumberRus inst;

    public static PhoneNumberRus getInstance() {
        if (inst == null) {
            inst = new PhoneNumberRus();
        }
        return inst;
    }

    public PhoneNumberRus() {
        super("+7", "+7 ### ###-##-##");
    }

    public String normalizeNumberForServer(String number) {
        String s = "";
        if(number == null || number.equals("")){
            s = number;
        }else{
            s = number.replaceAll("\\D+", "");
            // Example: "+7 912 345-67-89" gives "79123456789", which has 11 digits and starts with
            // 7, so it becomes "89123456789"; other lengths keep their first digit.
            if (s.length() == 11 && s.substring(0, 1).equals("7")) {
                // ведущую 7 заменяем на 8
                s = "8" + s.substring(1);
            }
        }
        return s;
    }

    public String normalizeNumberForClient(String number) {

        String res = number;

        // Text shorter than the two-character +7 prefix resets to it, and 16 is the mask length.
        if (number.length() < 2) {
            res = prefix;
        } else if (number.length() > 16) {
            res = number.substring(0, 16);
        } else {
            // Если последний символ не цифра то убираем.
            String lastD = number.substring(number.length() - 1, number.length());
            boolean isDig = true;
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
            // Only the length is checked; 11 matches a server-form number such as 89123456789.
            res = number.length() == 11;
        }
        return res;
    }
}
