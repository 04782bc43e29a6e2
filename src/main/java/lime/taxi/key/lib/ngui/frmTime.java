/*
 * Lets the user choose when the order should run: "now" clears the end time, otherwise a date
 * picker and then a 24-hour time picker build a moment that must lie between the present and two
 * weeks ahead. The date dialog calls onDateSet, which opens the time dialog and passes it the
 * chosen date in its arguments. onTimeSet combines the date and time, writes the result into the
 * session's ComposingOrderData, and pops back to the "main" back-stack entry. A rejected moment
 * only shows a toast and leaves this screen open.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;

public class frmTime extends AbstractBaseFragment implements CalendarDatePickerDialog.OnDateSetListener, RadialTimePickerDialog.OnTimeSetListener {
	
	Settings prefs;
	
	private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	
	private static final int TIME_PICKER_INTERVAL = 5;
	private boolean mIgnoreEvent = false;
	public static final String EXT_ENDDATE = "enddate";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmtime, container, false);
		
		prefs = getSession().getSettings();
		
		LinearLayout llNow = (LinearLayout)res.findViewById(R.id.llNow);
		llNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears any previously chosen end time before returning to the "main" entry.
				getSession().getAppState().COMPOSINGORDER.getComposingOrderData().setEndTime(null);
				getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});

		LinearLayout llSetTime = (LinearLayout)res.findViewById(R.id.llSetTime);
		llSetTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FragmentManager fm = getFragmentManager();
				final Calendar cal = Calendar.getInstance();
				// The date picker opens on today; Calendar.MONTH is zero-based, which matches the
				// monthOfYear the dialog passes back.
				CalendarDatePickerDialog cdp = CalendarDatePickerDialog.newInstance(frmTime.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				cdp.show(fm, FRAG_TAG_DATE_PICKER);
			}
		});
		

		return res;
	}
	
	
	@Override
	public String getTitle() {
		return "Когда"; 
	}
	
	
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		final Calendar cal = Calendar.getInstance();
		RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                .newInstance(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        
		// the chosen date travels to onTimeSet in the dialog's arguments
		Bundle args = new Bundle();
		// The keys are the Calendar field constants turned into strings; onTimeSet reads back the
		// same keys.
		args.putInt(Integer.toString(Calendar.YEAR), year);
		args.putInt(Integer.toString(Calendar.MONTH), monthOfYear);
		args.putInt(Integer.toString(Calendar.DAY_OF_MONTH), dayOfMonth);

		timePickerDialog.setArguments(args);
		
        timePickerDialog.show(getFragmentManager(), FRAG_TAG_TIME_PICKER);
	}


	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay,
			int minute) {
		ComposingOrderData composingOrderData = getSession().getAppState().COMPOSINGORDER
				.getComposingOrderData();

		// The present moment is taken when the time is confirmed, not when the pickers were
		// opened.
		Date dateToErrorCompare = Calendar.getInstance().getTime();
		
		Calendar calRes = Calendar.getInstance(); 
		Bundle args = dialog.getArguments();
		// set leaves SECOND and MILLISECOND untouched, so they keep the clock values from
		// getInstance.
		calRes.set(args.getInt(Integer.toString(Calendar.YEAR)), args.getInt(Integer.toString(Calendar.MONTH)), args.getInt(Integer.toString(Calendar.DAY_OF_MONTH)), hourOfDay, minute);
		Date enddateToCompare = calRes.getTime();
		
		// Only a moment strictly earlier than now is rejected; an equal one passes.
		if (dateToErrorCompare.after(enddateToCompare)) {
			Toast.makeText(getActivity(), "Дата не должна быть ранее текущей",
					Toast.LENGTH_SHORT).show();
		}
		else {
			Calendar cal = Calendar.getInstance(); 
			cal.add(Calendar.DAY_OF_MONTH, 14);
			Date twoWeek = cal.getTime(); 
			// The upper bound is exclusive: if now is 10:00 on day 1, then 10:00 on day 15 is
			// rejected and 09:55 on day 15 is accepted.
			if (!twoWeek.after(enddateToCompare)) {
				Toast.makeText(getActivity(), "Дата не должна быть позднее 2 недель от текущей",
						Toast.LENGTH_SHORT).show();
			}
			else{
				composingOrderData.setEndTime(enddateToCompare);
				getFragmentManager().popBackStack("main",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

}
