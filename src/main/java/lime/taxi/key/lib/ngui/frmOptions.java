/*
 * Fragment listing the estimated-cost options of the order being composed; tapping one stores it
 * in the composing order data and pops back to the "main" entry.
 */
package lime.taxi.key.lib.ngui;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.webAPIv1.EstimCostInfo;

public class frmOptions extends AbstractBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmoptions, container, false);
		
		final List<EstimCostInfo> costList = getSession().getAppState().COMPOSINGORDER.getComposingOrderData().getEstimCostList();
		ListView lvOptions = (ListView)res.findViewById(R.id.lvOptions);		
		ListAdapter listAdapter = new ListAdapter(getActivity());
		// The adapter gets a copy, but clicks index the original list. Positions match because the
		// copy keeps its order.
		listAdapter.setList(new ArrayList<EstimCostInfo>(costList));		
		lvOptions.setAdapter(listAdapter);
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// position indexes costList directly, since item ids are all 0.
				chooseOption(costList.get(position));
			}
		});
		
		return res;
	}
	
	@Override
	public String getTitle() {
		return "Услуга";
	}
	
	public void chooseOption(EstimCostInfo ei) {
		getSession().getAppState().COMPOSINGORDER.getComposingOrderData().setEstimCostInfo(ei);
		getFragmentManager().popBackStack("main",FragmentManager.POP_BACK_STACK_INCLUSIVE);
	} 
	
	public class ListAdapter extends BaseAdapter {
		private Context context;
		private List<EstimCostInfo> optionsList;
		public ListAdapter(Context ctx) {
			context = ctx;
		}
		
		public void setList(List<EstimCostInfo> list) {
			optionsList = list;
		}
		
		@Override
		public int getCount() {
			return optionsList.size();
		}

		@Override
		public EstimCostInfo getItem(int position) {
			return optionsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EstimCostInfo r = getItem(position);
			ListItemWidget v;
			// A recycled row is reused only if it is a ListItemWidget; otherwise a new one is
			// built.
			if (convertView != null && convertView instanceof ListItemWidget) {
				v = (ListItemWidget) convertView;
			} else {
				v = new ListItemWidget(context, null);
			}

			v.setFirstLine(r.getOptionname());
			// A zero cost shows no price. A required-destination cost shows exactly; others get
			// "≈". The cast truncates: 249.9 gives "249 Р" or "≈249 Р".
			if (r.getCost()!=0) {
				if (r.getRequiredto()) {
					v.setFirstLineAdd(((int)(r.getCost()))+" Р");
				} else {
					v.setFirstLineAdd("≈"+((int)(r.getCost()))+" Р");
				}
			} else {
				v.setFirstLineAdd(null);
			}

			String bonusAccInfo = "";
			// Bonus text is added on a new line only when present and non-empty; otherwise only
			// the tariff name shows.
			if (r.getBonusInfo()!=null 
					&& r.getBonusInfo().getBonusAccInfo() !=null 
					&& !r.getBonusInfo().getBonusAccInfo().equals("")) {
				bonusAccInfo = "\n"+r.getBonusInfo().getBonusAccInfo();
			} 
			
			v.setSecondLine(String.format("%s%s", r.getTariffname(), bonusAccInfo));
			return v;
		}   
	}	
}
