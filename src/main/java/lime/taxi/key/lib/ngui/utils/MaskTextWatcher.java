package lime.taxi.key.lib.ngui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the typed digits into a mask, where '#' takes one digit and any other character is kept
 * as it is: "9123456789" with the mask "+7 ### ###-##-##" becomes "+7 912 345-67-89". Text that
 * starts with the prefix loses the prefix before its digits are taken; digits past the mask are
 * dropped, and without digits the text is the prefix alone.
 * Mask characters are written only up to the last digit. Empty slots are not filled with the
 * placeholder, because a watcher after this one strips a trailing non-digit and the two would
 * undo each other.
 */
public class MaskTextWatcher implements TextWatcher {

    private final String mask;
    private final String prefix;
    private boolean updating = false;

    public MaskTextWatcher(String mask, String prefix, String placeholder) {
        this.mask = mask;
        this.prefix = prefix;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // replace() below calls the watchers again; that inner call finds the text formatted.
        if (updating)
            return;
        String text = s.toString();
        if (text.startsWith(prefix))
            text = text.substring(prefix.length());
        String digits = text.replaceAll("\\D", "");

        StringBuilder res = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char c = mask.charAt(i);
            res.append(c == '#' ? digits.charAt(d++) : c);
        }
        String formatted = d == 0 ? prefix : res.toString();

        if (!formatted.equals(s.toString())) {
            updating = true;
            s.replace(0, s.length(), formatted);
            updating = false;
        }
    }
}
