/*
 * Screen for entering a promo code, with two modes chosen by the open-type argument. In first-time
 * mode it shows a skip button and hands the trimmed, upper-cased code or the skip to the host
 * activity through ICallback. In any other mode it sends the code to the server with
 * RegisterPromoCodeTask. The task's result comes back through onTaskComplete, which on success or
 * failure ends by popping the back stack to the "main" entry. The callback points at the host
 * activity between onAttach and onDetach and at a no-op object the rest of the time.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.service.asynctask.RegisterPromoCodeTask;

public class frmRegisterPromoCode extends AbstractBaseFragment
{
	/**
	 * Bundle key under which newInstance stores the open mode; onCreateView reads it back from
	 * getArguments().
	 */
	public static String OPEN_TYPE="opentype";
	public static int OPEN_TYPE_FIRSTTIME=1;
	public static int OPEN_TYPE_CASUAL=2;
	
	public interface ICallback 
	{
		void onPromoCodeEntered(String promoNumber);
		void onPromoCodeSkip();
	}
	
	/**
	 * No-op callback used whenever the fragment is detached, so listener calls never dereference
	 * null or reach a departed activity.
	 */
	ICallback nullCallback=new ICallback()
	{
		@Override
		public void onPromoCodeEntered(String promoNumber)
		{
		}
		@Override
		public void onPromoCodeSkip()
		{
		}
	};
	ICallback callback=nullCallback;

	/**
	 * Stays 0 if no arguments were set; 0 matches neither mode, so the cancel button is hidden and
	 * codes go to the server task branch.
	 */
	int openType;
	
	EditText edPromoCode;
	
	Session session=Session.getInstance();
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		 
		// The host activity must implement ICallback, otherwise this cast throws
		// ClassCastException during attach.
		callback = (ICallback) activity;
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		callback = nullCallback;	
	}	
	
	/**
	 * Puts the mode in the arguments bundle, which Android keeps when it recreates the fragment,
	 * unlike constructor parameters.
	 */
	public static frmRegisterPromoCode newInstance(int openType)
	{
		Bundle args = new Bundle();
		args.putInt(OPEN_TYPE, openType);
		
		frmRegisterPromoCode res=new frmRegisterPromoCode();
		res.setArguments(args);
		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View res = inflater.inflate(R.layout.frmregisterpromocode, container, false);
		Bundle extras=getArguments();
		if (extras!=null)
			openType=extras.getInt(OPEN_TYPE);	
		
		edPromoCode=(EditText)res.findViewById(R.id.edPromoCode);
		edPromoCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The keyboard's Done action submits exactly like the OK button.
		edPromoCode.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {  
		        boolean handled = false;
		        if(actionId == EditorInfo.IME_ACTION_DONE)
		        {  
		           promoCodeEntered();  
		           handled = true;  
		        }  
		        // Other editor actions return false, so the default IME handling still runs for
		        // them.
		        return handled;  
		    }  
		});		
		
		res.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoCodeEntered();
			}
		});

		// Any touch on the background hides the keyboard; returning false leaves the touch
		// unconsumed.
		res.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(final View v, final MotionEvent event)
			{
				hideKeyboard(edPromoCode);
				return false;
			}
		});
		
		// Only first-time mode offers skipping; in every other mode the cancel button is GONE.
		if(openType==OPEN_TYPE_FIRSTTIME)
		{
			res.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
			res.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					promoCodeSkip();
				}
			});					
		}else
			res.findViewById(R.id.btnCancel).setVisibility(View.GONE);
		
		((TextView)res.findViewById(R.id.tvRegisterPromoCodeInfo)).setText(Html.fromHtml(session.getSettings().getCurrentConfig().getRefBonusFriendInfo()));
		return res;
	}
	
	private void promoCodeEntered()
	{
		String code = edPromoCode.getText().toString();
		
		// Empty or whitespace-only input is ignored silently; " ab12 " becomes "AB12" in either
		// branch.
		if (code!=null&&!code.trim().equals(""))
		{
			if(openType==OPEN_TYPE_FIRSTTIME)
			{
				callback.onPromoCodeEntered(code.trim().toUpperCase());
			}else
			{
				// The outcome arrives later in onTaskComplete, matched by the task's simple class
				// name.
				getAsyncTaskManager().setupTask(new RegisterPromoCodeTask(getResources(), code.trim().toUpperCase()));
			}
		}
	}
	
	private void promoCodeSkip()
	{
		callback.onPromoCodeSkip();		
	}
	
	
	@Override
	public void onResume()
	{
		hideKeyboard(edPromoCode);
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		hideKeyboard(edPromoCode);
	}
	
	private void showKeyboard(View view)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );
		inputMethodManager.showSoftInput(view,  0);  
        view.requestFocus();
	}
	/**
	 * Uses the field's window token, so it needs the fragment attached (getActivity non-null) and
	 * the view created.
	 */
	private void hideKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Reacts only to RegisterPromoCodeTask; both outcomes pop up to and including the "main"
	 * back-stack entry, removing this screen.
	 */
	@Override
	protected void onTaskComplete(String taskClassName, boolean result, String resultMsg)
	{
		if (result)
		{
			if (RegisterPromoCodeTask.class.getSimpleName().equals(taskClassName))
			{
				Toast.makeText(getActivity(), "Ваш промо-код зарегистрирован.", Toast.LENGTH_SHORT).show();
				// Asks the session to reread client info after a successful registration, before
				// leaving the screen.
				session.readClientInfo();
				getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);				
			}
		} else
		{
			if (RegisterPromoCodeTask.class.getSimpleName().equals(taskClassName))
			{
				// The task's resultMsg is shown as the message; closing or cancelling the dialog
				// leaves the screen the same way as success.
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_connerror_title)
				.setMessage(resultMsg)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				})
				.setNegativeButton(R.string.app_close, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}).show();
			}
		}
	}
	@Override
	public String getTitle()
	{
		return "Зарегистрировать промо-код";
	}
}
