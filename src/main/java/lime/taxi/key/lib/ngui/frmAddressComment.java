/*
 * Lets the user type a comment for the pickup address (mode 1) or the destination (any other mode)
 * of the order being composed. The comment is written onto the edit copy of that address. Saving
 * happens on the keyboard's Done action, on the Enter key or on the OK button. A pickup address
 * must pass isGoodForFrom before it is saved. On success, the edit copy becomes the order's
 * address, is written to history, and the back stack is popped down through the "main" entry.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;

public class frmAddressComment extends AbstractBaseFragment {

	protected EditText edComment;
	private ComposingOrderData composeData;
	/**
	 * Set from the "searchtype" argument. If there are no arguments it stays 0 and is handled like
	 * 2.
	 */
	private int mode; // 1-адрес, 2-до куда
	TextView tvAddress;

	public static frmAddressComment newInstance(int searchType) {
		Bundle args = new Bundle();
		args.putInt("searchtype", searchType); // тип поиска 1-адрес, 2 до куда
		frmAddressComment res = new frmAddressComment();
		res.setArguments(args);
		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Shared order data that holds both the committed addresses and their edit copies.
		composeData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		View res = inflater.inflate(R.layout.frmaddresscomment, container, false);

		edComment = (EditText) res.findViewById(R.id.edComment);
		edComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for Done, so other editor actions keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					commentEntered();
					return true;
				}
				return false;
			}
		});

		// Saves on the Enter key down only. Returning true for down and up alike keeps the newline
		// out of the field.
		edComment.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						commentEntered();
					return true;
				}
				return false;
			}
		});

		tvAddress = (TextView) res.findViewById(R.id.tvAddress);

		Bundle extras = getArguments();
		if (extras != null) {
			// A missing key reads as 0, which the code below treats as the destination.
			mode = extras.getInt("searchtype");
		}

		Address adr;
		if (mode == 1) {
			// The field starts with the address's current comment, so reopening the screen shows
			// the last saved text.
			adr = composeData.getAddressFromEdit();
		} else {
			adr = composeData.getAddressToEdit();
		}

		edComment.setText(adr.getComment());
		tvAddress.setText(adr.getFullAddressAsString());

		// Asks the window to show the soft keyboard as soon as the screen appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		View btnOK = res.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentEntered();
			}
		});

		return res;
	}

	@Override
	public String getTitle() {
		// Any mode other than 1 gets the destination title.
		return mode == 1 ? "Откуда" : "Куда";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the keyboard each time the screen resumes, and onPause hides it again, so it does
		// not stay open on the next screen.
		showKeyboard(edComment);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(edComment);
	}

	private void showKeyboard(View view) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        edComment.requestFocus();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	/**
	 * Every save path ends here, so Done, Enter and OK behave the same.
	 */
	private void commentEntered() {

		Address adr;
		if (mode == 1) {
			adr = composeData.getAddressFromEdit();
		} else {
			adr = composeData.getAddressToEdit();
		}

		// The comment is stored before validation, so it stays on the edit copy even when the
		// pickup check below fails.
		adr.setComment(edComment.getText().toString());

		// Only the pickup address is checked. When it fails, a toast asks where to come and the
		// screen stays open.
		if (mode == 1 && !adr.isGoodForFrom()) {
			Toast.makeText(getActivity(), "Укажите, пожалуйста, куда подъехать", Toast.LENGTH_SHORT).show();
			return;
		}

		// The edit copy is committed as the order's address only after it passes the check.
		if( mode == 1 )
			composeData.setAddressFrom(composeData.getAddressFromEdit());
		else
			composeData.setAddressTo(composeData.getAddressToEdit());

        getSession().writeAddressToHistory(adr);

		// вместе с самой записью "main"
		getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
