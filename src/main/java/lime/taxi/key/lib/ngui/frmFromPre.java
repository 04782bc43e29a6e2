/*
 * Lets the user pick the "from" address of the order being composed, from three tab pages (nearby
 * addresses around the last known location, history, and the history entries flagged as
 * favorites), or jump to manual entry or a map. onBackGroundRun loads the nearby and history
 * results into two fields, and onBackGroundAfter copies them into the three adapters, so it
 * depends on that load having run first. A tapped address either becomes the final "from" address,
 * which pops the back stack through the entry named "main", or is stored as the address being
 * edited and handed to a detail, comment or edit screen. History and favorite rows also offer a
 * context menu to edit or delete an entry.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.PlaceAddress;

public class frmFromPre extends AbstractMetodFragment {

	private ViewPager pager;

	private ComposingOrderData composeData;

	/**
	 * Each adapter owns its own list; onBackGroundAfter refills these lists in place and then
	 * notifies the adapters.
	 */
	protected AddressListAdapter nearestAddressListAdapter = new AddressListAdapter();
	protected AddressListAdapter historyAddressListAdapter = new AddressListAdapter();
	protected AddressListAdapter favoriteAddressListAdapter = new AddressListAdapter();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.frmfrompre, container, false);

    	// Shared order draft: every choose and edit path writes the picked address into it before
    	// navigating away.
    	composeData = getSession().getAppState().COMPOSINGORDER
				.getComposingOrderData();
		
	    ListView lvNearestAddresses = (ListView) res.findViewById(R.id.nearestAddressList);
		ListView lvHistoryAddresses = (ListView) res.findViewById(R.id.historyAddressList);
		ListView lvFavoriteAddresses = (ListView) res.findViewById(R.id.favoriteAddressList);
		
		lvNearestAddresses.setAdapter(nearestAddressListAdapter);
		lvHistoryAddresses.setAdapter(historyAddressListAdapter);
		lvFavoriteAddresses.setAdapter(favoriteAddressListAdapter);

		lvNearestAddresses.setOnItemClickListener(mAddressClickListener);
		lvHistoryAddresses.setOnItemClickListener(mAddressClickListener);
		lvFavoriteAddresses.setOnItemClickListener(mAddressClickListener);

		// The nearby list gets no context menu, so edit and delete are offered only for history
		// and favorite entries.
		registerForContextMenu(lvHistoryAddresses);
		registerForContextMenu(lvFavoriteAddresses);

		// The LinkedHashMap keeps insertion order, which fixes the page order: index 0 nearby, 1
		// history, 2 favorites. onBackGroundAfter relies on this when it switches to page 1.
		tabs.put("Ближайшие", lvNearestAddresses);
		tabs.put("Предыдущие", lvHistoryAddresses);
		tabs.put("Избранные", lvFavoriteAddresses);

        pager = (ViewPager) res.findViewById(R.id.pager);
        pager.setAdapter(mTabAdapter);
 
        // This local variable shadows the tabs field, so from here on "tabs" means the strip
        // widget, not the map of pages.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) res.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        
        res.findViewById(R.id.liManual).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoManualAddress();
			}});

		
        res.findViewById(R.id.liMap).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoMap();
			}});

        return res;
    }

    @Override
	public String getTitle() {
		return "Откуда";
	}

    
    
    /**
     * Addresses that are already complete for a "from" address with comment are accepted at once;
     * any other address goes through the extra-input path.
     */
    private void chooseAddress(Address address) {
		if (address.isGoodForFromWithComment())
			chooseAddressFinal(address);
		else
			chooseAndEditCommentAddress(address);
	}
    

    private AdapterView.OnItemClickListener mAddressClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final Address address = (Address) parent.getAdapter().getItem(position);
			
			chooseAddress(address);
		}};


    /**
     * Stores the address as the one being edited, then routes by type. A building or place with a
     * detail list opens the detail screen. A building without one opens the comment screen. A
     * place without one is accepted as is. Any other address type opens the comment screen.
     */
    public void chooseAndEditCommentAddress(Address ar) {
		composeData.setAddressFromEdit(ar);
		
		if (ar instanceof BuildingAddress) {
			if (getSession().getSettings().getAddressEngine().hasDetailList(ar))
				gotoFrmFromDetail();
			else
				gotoFrmFromComment();
		}
		else 
		if (ar instanceof PlaceAddress) {
			if (getSession().getSettings().getAddressEngine().hasDetailList(ar))
				gotoFrmFromDetail();
			else 
				chooseAddressFinal(ar);
		} else
			gotoFrmFromComment();
		
	}

    
    
	/**
	 * Used by the context menu's edit item: stores the address as the one being edited and opens
	 * the full edit screen, whatever its type.
	 */
	public void chooseAndEditAddress(Address ar) {
		composeData.setAddressFromEdit(ar);
		gotoFrmFrom();
	}

	
	/**
	 * After the history delete, this fragment is replaced by a fresh instance so the lists are
	 * loaded again. The new instance is pushed under the same back-stack name as the other
	 * navigations.
	 */
	public void deleteAddressFromHistoryAddress(Address ar) {
		getSession().deleteAddressFromHistory(ar);

		getFragmentManager()
				.beginTransaction()
				.remove(this)
				.replace(R.id.fragment_content, new frmFromPre())
				.addToBackStack("frmFromPre").commit();


	}
	
	
	/**
	 * Sets the final "from" address, records it in history, and pops every back-stack entry up to
	 * and including the one named "main", which leaves this flow.
	 */
	public void chooseAddressFinal(Address ar) {
		composeData.setAddressFrom(ar);
		getSession().writeAddressToHistory(ar);
		getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final long id = ((android.widget.AdapterView.AdapterContextMenuInfo) menuInfo).id;
		final long lPosition = ((android.widget.AdapterView.AdapterContextMenuInfo) menuInfo).position;

		// The menu is inflated only when the long-pressed row is a ListItemWidget.
		if (((android.widget.AdapterView.AdapterContextMenuInfo) menuInfo).targetView instanceof ListItemWidget) {
			final ListItemWidget targetView = (ListItemWidget) ((android.widget.AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
			getActivity().getMenuInflater().inflate(R.menu.menu_context_pre, menu);
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = ((android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
		final boolean res;
		// A null menu info means the item did not come from an adapter view's context menu, so it
		// is left to the superclass.
		if (info == null) {
			res = super.onContextItemSelected(item);
		} else {
			// The row's tag holds its Address, set in AddressListAdapter.getView.
			final Address adr = ((Address) info.targetView.getTag());

			if (item.getItemId() == R.id.menu_pre_edit) {
				chooseAndEditAddress(adr);
				res = true;
			}  else if (item.getItemId() == R.id.menu_pre_delete) {
				// Deletion waits for confirmation. The item is reported as handled at once, but
				// the entry is removed only if the positive button is pressed.
				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.menu_pre_delete_confirm)
				.setMessage(R.string.menu_pre_delete_confirm_delete)
				.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteAddressFromHistoryAddress(adr);
					}
				})
				.setNegativeButton(R.string.app_no, null)
				.show();				
				res = true;
			} else
				res = super.onContextItemSelected(item);
		}

		return res;
	}
    
    
	/**
	 * Results of onBackGroundRun, read by onBackGroundAfter; clsAdr is null when no location is
	 * known.
	 */
	List<Address> clsAdr;
	List<Address> lstAdr;

	
	@Override
	protected void onBackGroundRun() {		

		Location loc = getSession().getLastLocation();
		// The search is centred on the last known location and bounded by
		// Settings.MAX_RANGE_SEARCH_KM and Settings.MIN_CLOSEST_SEARCH_COUNT.
		if (loc!= null)
			clsAdr = getSession().getSettings().getAddressEngine().getClosestAddress(loc.getLatitude(), loc.getLongitude(), Settings.MAX_RANGE_SEARCH_KM, Settings.MIN_CLOSEST_SEARCH_COUNT);
		else
			clsAdr =null;  
	
		lstAdr =  AddressHistoryDBHelper.getInstance().getLastAddressList();

	}

	@Override
	protected void onBackGroundAfter() {

		List<Address> histAddr = historyAddressListAdapter.getAddressList();
		// Each adapter hands out its own backing list, so the lists are cleared and refilled in
		// place rather than replaced.
		histAddr.clear();
		histAddr.addAll(lstAdr);
		
		List<Address> favAddr = favoriteAddressListAdapter.getAddressList();
		favAddr.clear();
		// Favorites are the subset of the loaded history that isFavorited flags, kept in history
		// order.
		for (Address r : histAddr)
			if (r.isFavorited())
				favAddr.add(r);

		List<Address> nearAddr = nearestAddressListAdapter.getAddressList();
		nearAddr.clear();
		if (clsAdr != null) {
			// a nearby address that is already in the history is shown as its history entry
			nextnear: for (Address r : clsAdr) {

				// A match needs the same concrete class and the same base address index. For
				// example, a nearby BuildingAddress with base index 7 is replaced by a history
				// BuildingAddress with base index 7, but not by a PlaceAddress with index 7.
				for (Address h : lstAdr)
					if (h.getClass() == r.getClass())
						if (h.getBaseAddress().getIdx() == r.getBaseAddress().getIdx()) {
							nearAddr.add(h);
							continue nextnear;
						}

				nearAddr.add(r);
			}
		}

		historyAddressListAdapter.notifyDataSetChanged();
		nearestAddressListAdapter.notifyDataSetChanged();
		favoriteAddressListAdapter.notifyDataSetChanged();

		// With no nearby results (no location, or nothing found) the pager opens on page 1, the
		// history tab.
		if (nearAddr.size() == 0)
			pager.setCurrentItem(1);
	}

	@Override
	protected void onPreExecute() {
		
	}

	

    
	/**
	 * Each goto method replaces the content container with a new screen using slide animations. It
	 * pushes the transaction under the name "frmFromPre", so Back returns here.
	 */
	private void gotoMap() {
		final frmMap fragment = frmMap.newInstance(1);
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)

				.replace(R.id.fragment_content, fragment).addToBackStack("frmFromPre").commit();
	}


	private void gotoManualAddress() {
		final frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(null, frmSuggestUlicaOrPlace.SEARCH_TYPE_FROM, null, null);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		
		.replace(R.id.fragment_content, fragment).addToBackStack("frmFromPre").commit();
	}
	
	
	private void gotoFrmFrom() {

		final frmAddressEdit fragment = frmAddressEdit.newInstance(1);
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)

				.replace(R.id.fragment_content, fragment).addToBackStack("frmFromPre").commit();
	}

	
	private void gotoFrmFromComment() {
		
		final frmAddressComment newFragment = frmAddressComment.newInstance(1);

		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)

				.replace(R.id.fragment_content, newFragment).addToBackStack("frmFromPre").commit();
	}

	private void gotoFrmFromDetail() {
		
		
		final frmAddressDetail fragment = frmAddressDetail.newInstance(1);

		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)

				.replace(R.id.fragment_content, fragment).addToBackStack("frmFromPre").commit();
	}

	
	
	private LinkedHashMap<String,ListView> tabs = new LinkedHashMap<String,ListView>();

	
	/**
	 * Serves the ListViews already inflated in the layout as pages. instantiateItem returns the
	 * map value at that position, and destroyItem does nothing, so pages stay in place.
	 */
	private PagerAdapter mTabAdapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(View collection, int position) {
			return tabs.values().toArray()[position];
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches its key object because instantiateItem returns the ListView itself as
			// the key.
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the map keys, in the same order as the pages.
			return (CharSequence) tabs.keySet().toArray()[position];		
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	};		
	
	/**
	 * The backing list is exposed through getAddressList and changed directly by
	 * onBackGroundAfter, which then calls notifyDataSetChanged.
	 */
	public class AddressListAdapter extends BaseAdapter {
		private List<Address> addressList;

		public AddressListAdapter() {
			addressList = new ArrayList<Address>();
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Address getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Address r = getItem(position);

			// convertView is handed over for reuse. The returned view's tag is set to its Address
			// so the context menu can read it back.
			final View v = ListItemWidget.newInstanceWithChevroneRecycle(getActivity(), r, convertView);

			v.setTag(r);
			return v;
		}

		public List<Address> getAddressList() {
			return addressList;
		}
	}

}
