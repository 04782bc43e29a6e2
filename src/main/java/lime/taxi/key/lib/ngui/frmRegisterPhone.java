/*
 * Phone-number entry screen for registration. The field is prefilled from the process's stored
 * user info and reformatted on every edit by a mask watcher and a client normaliser. On Done or
 * the OK button, the number is normalised for the server, validated and passed to the host
 * activity's ICallback. The host must implement ICallback, since onAttach casts to it; after
 * detach a no-op callback absorbs late events. The soft keyboard is shown 100 ms after resume and
 * hidden on pause or on a touch outside the field.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.utils.MaskTextWatcher;
import lime.taxi.key.lib.utils.phones.PhoneNumberBase;

public class frmRegisterPhone extends AbstractBaseFragment {
    public interface ICallback {
        void onPhoneEntered(String phoneNumber);
    }

    /**
     * No-op callback in effect before attach and after detach, so input arriving while detached
     * goes nowhere.
     */
    ICallback nullCallback = new ICallback() {
        @Override
        public void onPhoneEntered(String phoneNumber) {
        }
    };

    ICallback callback = nullCallback;

    private EditText edPhone;
    private PhoneNumberBase phoneBaseHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ICallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = nullCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View res = inflater.inflate(R.layout.frmregister_phone, container,
                false);

        phoneBaseHelper = getSession().getSettings().getPhoneNumberHelper();
        edPhone = (EditText) res.findViewById(R.id.edPhone);
        edPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edPhone.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                            int actionId,
                            KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    phoneEntered();
                    consumed = true;
                }
                return consumed;
            }
        });
        // The mask watcher is added before inputTW, so on each change it runs first and inputTW
        // sees its output.
        edPhone.addTextChangedListener(new MaskTextWatcher(phoneBaseHelper.getMask(),
                        phoneBaseHelper.getPrefix(), "_"));
        edPhone.addTextChangedListener(inputTW);

        UserInfo savedUserInfo = getSession().getAppState().REGISTERING
                .getRegistrationProccess().getUserInfo();

        // Only on first creation; after recreation the EditText restores its own text. The stored
        // phone is shown without its first character, with the cursor placed at the end.
        if (savedInstanceState == null) {
            edPhone.setText(savedUserInfo.getPhone().substring(1));
            edPhone.setSelection(edPhone.getText().length());
            edPhone.requestFocus();
        }

        res.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEntered();
            }
        });

        // Returns false so that the touch is not consumed; its only effect is hiding the keyboard.
        res.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(edPhone);
                return false;
            }
        });

        return res;
    }

    /**
     * Validation runs on the server-normalised form, so the check and the callback see the same
     * string; an invalid number only puts an error on the field.
     */
    private void phoneEntered() {
        String phone = phoneBaseHelper.normalizeNumberForServer(
                        edPhone.getText().toString());

        if (!checkPhoneCorrect(phone)) {
            edPhone.setError("Неверный номер телефона");
        } else {
            callback.onPhoneEntered(phone);
        }
    }

    private boolean checkPhoneCorrect(String phone) {
        return phoneBaseHelper.isNumberCorrect(phone);
    }

    @Override
    public void onResume() {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edPhone);
            }
        }, 100);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(edPhone);
    }

    private void showKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, 0);
        view.requestFocus();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
    }

    private TextWatcher inputTW = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Replacing the text re-enters every watcher, this one included; the equality check
            // ends the cycle once the text is already in client form.
            String res = phoneBaseHelper.normalizeNumberForClient(s
                    .toString());
            if (!TextUtils.equals(s, res)) {
                s.replace(0, s.length(), res);
            }

        }
    };
}
