/*
 * Shows the session's trip history as a list, or an empty-state text when there are no trips, and
 * opens a trip's detail screen on tap. onBackGroundRun fetches the trips into tripList, and
 * onBackGroundAfter reads that list, copies it into the adapter and switches which of the list and
 * the empty text is visible. Each row shows the trip's end time and start address, and also its
 * end address unless that is the shared NULL_ADDRESS.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.HistoryTripHeader;
import lime.taxi.key.lib.ngui.address.Address;

public class frmTripHistory extends AbstractMetodFragment {
	protected ListView listTrip;
	protected TripListAdapter listAdapter = new TripListAdapter();
	protected TextView tvEmpty;
	
	/**
	 * Shared with the detail screen. It overrides only getMonths, returning twelve Russian month
	 * names in the genitive, January first, for the long month field of the "dd MMMM, HH:mm"
	 * pattern that both screens use.
	 */
	final static public DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols() {
		@Override
		public String[] getMonths() {
			return new String[] { "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября",
					"декабря" };
		}
	};
	
	private AdapterView.OnItemClickListener mTripClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped HistoryTripHeader comes from TripListAdapter, whose items follow tripList
			// order.
			chooseTrip((HistoryTripHeader) parent.getAdapter().getItem(position));
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmtriphistory, container, false);

		listTrip = (ListView) res.findViewById(R.id.listTrip);
		tvEmpty = (TextView) res.findViewById(R.id.tvEmpty);

		listTrip.setAdapter(listAdapter);
		listTrip.setOnItemClickListener(mTripClickListener);

		return res;
	}

	@Override
	public String getTitle() {
		return "История";
	}
	
	public void chooseTrip(HistoryTripHeader oi){
		// Only the trip's reference id is passed on, and the detail screen loads the rest itself;
		// naming the entry "frmTripHistory" lets Back return to this list.
		frmTripHistoryRec fragment = frmTripHistoryRec.newInstance(oi.getRefId());
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit).replace(R.id.fragment_content, fragment).addToBackStack("frmTripHistory").commit();
	}
	
	List<HistoryTripHeader> tripList;
	@Override
	protected void onBackGroundRun() {
		tripList = getSession().getTripHistoryList();
	}

	@Override
	protected void onBackGroundAfter() {
		// An empty result shows only the empty text and leaves the adapter's list as it was; a
		// non-empty one replaces the adapter's contents in place and notifies it.
		if (tripList.size()>0){
			listTrip.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			List<HistoryTripHeader> histAddr = listAdapter.getList();
			histAddr.clear();
			histAddr.addAll(tripList);
			listAdapter.notifyDataSetChanged();
		}else{
			listTrip.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPreExecute() {
	}

	public class TripListAdapter extends BaseAdapter {
		private List<HistoryTripHeader> tripList = new ArrayList<HistoryTripHeader>();

		@Override
		public int getCount() {
			return tripList.size();
		}

		@Override
		public HistoryTripHeader getItem(int position) {
			return tripList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<HistoryTripHeader> getList(){
			return tripList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HistoryTripHeader r = getItem(position);

			// A recycled row is reused as it is, so every text and visibility below is set on each
			// call, not only when a row is inflated.
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.triprec, null);
			}
			
			TextView tvTime = (TextView)v.findViewById(R.id.tvTime);
			// Formats the end time as day, genitive month name and 24-hour time; any exception
			// while formatting leaves "n/a" as the date.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, HH:mm", frmTripHistory.myDateFormatSymbols); 
			String d = "n/a";
			try{
				d = sdf.format(r.getEndtime());
			}catch (Exception ignored){};
			tvTime.setText(d);	
			
			TextView tvFrom1 = (TextView)v.findViewById(R.id.tvFrom1);
			TextView tvFrom2 = (TextView)v.findViewById(R.id.tvFrom2);

			tvFrom1.setText(r.getAddressFrom().getFirstLine());
			tvFrom2.setText(r.getAddressFrom().getSecondLine());

			TextView tvTo1 = (TextView)v.findViewById(R.id.tvTo1);
			TextView tvTo2 = (TextView)v.findViewById(R.id.tvTo2);
			ImageView line1 = (ImageView)v.findViewById(R.id.line1);
			ImageView circle2 = (ImageView)v.findViewById(R.id.circle2);
			// Compared by reference with the shared NULL_ADDRESS instance, the same one frmToPre's
			// withoutAddress stores as the destination; in that case the destination lines and the
			// connector line and marker images are hidden. Both branches set visibility because a
			// recycled row may come from either case.
			if (r.getAddressTo() == Address.NULL_ADDRESS){
				tvTo1.setVisibility(View.GONE);
				tvTo2.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				circle2.setVisibility(View.GONE);
			}else{
				tvTo1.setVisibility(View.VISIBLE);
				tvTo2.setVisibility(View.VISIBLE);
				tvTo1.setText(r.getAddressTo().getFirstLine());
				tvTo2.setText(r.getAddressTo().getSecondLine());
				line1.setVisibility(View.VISIBLE);
				circle2.setVisibility(View.VISIBLE);
			}
			
			return v;
		}
	}
}
