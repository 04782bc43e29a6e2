/*
 * PIN entry screen for registration. It shows the phone number stored in the registration process
 * and a tappable link to the taxi service's phone. On Done or OK it passes the typed text
 * unchanged to the host activity's ICallback. As on the phone screen, the host must implement
 * ICallback, a no-op callback replaces it after detach, and the keyboard is shown 100 ms after
 * resume and hidden on pause or on a touch outside the field.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

public class frmRegisterPinCode extends AbstractBaseFragment {
        public interface ICallback {
            void onPinCodeEntered(String pinCode);
        }

        /**
         * No-op callback in effect before attach and after detach, dropping input entered while
         * detached.
         */
        ICallback nullCallback = new ICallback() {
            @Override
            public void onPinCodeEntered(String pinCode) {
            }
        };

        ICallback callback = nullCallback;
        private EditText edPinCode;

        private TextView tvInfo1;
        private TextView tvInfo2;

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
            final View res = inflater.inflate(R.layout.frmregister_pincode, container,
                    false);
            edPinCode = (EditText) res.findViewById(R.id.edPinCode);
            edPinCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edPinCode.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        pinCodeEntered();
                        consumed = true;
                    }
                    return consumed;
                }
            });

            res.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pinCodeEntered();
                }
            });

            // Returns false so that the touch is not consumed; it only hides the keyboard.
            res.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(edPinCode);
                    return false;
                }
            });

            // The format string receives the user's phone and the result is parsed as HTML, so
            // markup in the string resource is rendered rather than shown literally.
            tvInfo1 = (TextView) res.findViewById(R.id.tvInfo1);
            String phone = getSession().getAppState().REGISTERING.getRegistrationProccess()
                    .getUserInfo().getPhone();
            String text = String.format(getActivity().getResources().
                    getString(R.string.phone_reginfo_pincode_enter_info1), phone);
            tvInfo1.setText(Html.fromHtml(text));

            tvInfo2 = (TextView) res.findViewById(R.id.tvInfo2);
            phone = getSession().getSettings().getCurrentConfig().getTaxiphone();
            // The taxi phone is wrapped in a tel: anchor; the LinkMovementMethod set below is what
            // makes that anchor respond to taps.
            text = String.format(getActivity().getResources().getString(
                            R.string.phone_reginfo_pincode_enter_info2),
                            "<a href=\"tel:" + phone + "\">" + phone + "</a>");
            tvInfo2.setText(Html.fromHtml(text));
            tvInfo2.setMovementMethod(LinkMovementMethod.getInstance());

            return res;
        }

        /**
         * No length or format check is made here; any text, empty included, goes to the host,
         * which relies on the registration process's step to show an error.
         */
        private void pinCodeEntered() {
            callback.onPinCodeEntered(edPinCode.getEditableText().toString());
        }

        @Override
        public void onResume() {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(edPinCode);
                }
            }, 100);

            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            hideKeyboard(edPinCode);
        }

        private void showKeyboard(View view) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).
                    showSoftInput(view, 0);
            view.requestFocus();
        }

        private void hideKeyboard(View view) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
        }
}
