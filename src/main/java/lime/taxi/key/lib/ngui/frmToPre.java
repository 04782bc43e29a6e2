/*
 * Lets the user pick a trip destination from two swipeable tabs, one with addresses from
 * AddressHistoryDBHelper's last-address list and one with the favorited subset of them, or switch
 * to manual entry, the map, or no destination. onCreateView binds both ListViews to their adapters
 * and registers them in the tabs map, which the pager adapter reads by position. onBackGroundRun
 * fills lstAdr, and onBackGroundAfter copies it into the adapters, so the second depends on the
 * first having run. A chosen address is written into the shared composing-order data, and the back
 * stack is popped through the "main" entry; the other options push a new screen tagged "frmToPre".
 * Long-pressing a row offers edit or delete through a context menu.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.IAddressListItem;

public class frmToPre extends AbstractMetodFragment {
	/**
	 * Both adapters are created with the fragment rather than in onCreateView, so a later
	 * onCreateView reuses them and onBackGroundAfter refills them in place.
	 */
	protected AddressListAdapter historyAddressListAdapter = new AddressListAdapter();
	protected AddressListAdapter favoriteAddressListAdapter = new AddressListAdapter();

	private ComposingOrderData composeData;

	/**
	 * Maps each tab title to its page view in insertion order; the pager adapter looks up the
	 * title and the page by the same index, so position 0 is the first put and position 1 the
	 * second. Putting the same keys again on a later onCreateView replaces the views without
	 * changing order or count.
	 */
	private LinkedHashMap<String, ListView> tabs = new LinkedHashMap<String, ListView>();

	private AdapterView.OnItemClickListener mAddressClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both lists share this listener, and the clicked Address is taken from whichever
			// adapter backs the tapped list.
			chooseAddress((Address) parent.getAdapter().getItem(position));
		}
	};

	private PagerAdapter mTabAdapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(View collection, int position) {
			// Returns a ListView that already sits in the inflated layout instead of adding one to
			// the container, which is why destroyItem has nothing to remove; the same index into
			// the keys gives the page title.
			return tabs.values().toArray()[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) tabs.keySet().toArray()[position];
		}
	};

	/**
	 * Filled by onBackGroundRun and read by onBackGroundAfter.
	 */
	List<Address> lstAdr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frmtopre, container, false);
		// Kept for the click handlers, which write the chosen destination into this shared object.
		composeData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		
		ListView lvHistoryAddresses = (ListView) res.findViewById(R.id.historyAddressList);
		ListView lvFavoriteAddresses = (ListView) res.findViewById(R.id.favoriteAddressList);
		lvHistoryAddresses.setAdapter(historyAddressListAdapter);
		lvFavoriteAddresses.setAdapter(favoriteAddressListAdapter);
		lvHistoryAddresses.setOnItemClickListener(mAddressClickListener);
		lvFavoriteAddresses.setOnItemClickListener(mAddressClickListener);

		// Registering both lists routes long presses on their rows to onCreateContextMenu below.
		this.registerForContextMenu(lvHistoryAddresses);
		this.registerForContextMenu(lvFavoriteAddresses);

		tabs.put("Предыдущие", lvHistoryAddresses);
		tabs.put("Избранные", lvFavoriteAddresses);

		ViewPager pager = (ViewPager) res.findViewById(R.id.pager);
		pager.setAdapter(mTabAdapter);

		// This local shadows the tabs map field; from here on only the tab strip is used, and it
		// is bound to the pager so it shows the two titles.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) res.findViewById(R.id.tabs);
		tabs.setViewPager(pager);

		res.findViewById(R.id.liManual).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoManualAddress();
			}
		});
		res.findViewById(R.id.liMap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMap();
			}
		});
		res.findViewById(R.id.liWithoutAddr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withoutAddress();
			}
		});
		return res;
	}

	@Override
	public String getTitle() {
		return "Куда";
	}

	@Override
	protected void onBackGroundRun() {
		lstAdr = AddressHistoryDBHelper.getInstance().getLastAddressList();
	}

	@Override
	protected void onBackGroundAfter() {
		// Refills each adapter's own backing list in place instead of replacing it, so the
		// ListViews keep their adapters. Favorites are derived by filtering the freshly loaded
		// history: history [A favorited, B, C favorited] gives favorites [A, C] in the same order.
		List<Address> histAddr = historyAddressListAdapter.getAddressList();
		histAddr.clear();
		histAddr.addAll(lstAdr);
		
		List<Address> favAddr = favoriteAddressListAdapter.getAddressList();
		favAddr.clear();
		for (Address r : histAddr) {
			if (r.isFavorited())
				favAddr.add(r);
		}

		// Both lists were changed directly, so each adapter must be notified before its ListView
		// shows the new rows.
		historyAddressListAdapter.notifyDataSetChanged();
		favoriteAddressListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
		long l = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

		// Only rows drawn as ListItemWidget get the edit and delete entries; for any other view,
		// the menu holds only what the superclass added.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).targetView instanceof ListItemWidget) {
			final ListItemWidget targetView = ((ListItemWidget) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView);
			MenuInflater minflater = getActivity().getMenuInflater();
			minflater.inflate(R.menu.menu_context_pre, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A menu item without adapter info is passed to the superclass.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			return super.onContextItemSelected(item);
		} else {
			// The cast assumes the long-pressed row view carries its Address as its tag.
			final Address adr = ((Address) info.targetView.getTag());
			if (item.getItemId() == R.id.menu_pre_edit) {
				chooseAndEditAddress(adr);
				return true;
			} else if (item.getItemId() == R.id.menu_pre_delete) {
				// Deletion waits for the Yes button, and No closes the dialog with no change. True
				// is returned at once, so the item counts as handled before the user answers.
				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.menu_pre_delete_confirm).setMessage(R.string.menu_pre_delete_confirm_delete)
						.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAddressFromHistoryAddress(adr);
							}
						}).setNegativeButton(R.string.app_no, null).show();
				return true;
			} else {
				return super.onContextItemSelected(item);
			}
		}
	}

	public void deleteAddressFromHistoryAddress(Address adr) {
		getSession().deleteAddressFromHistory(adr);
		// The screen is replaced by a fresh instance, so the lists reload without the removed entry.
		getFragmentManager().beginTransaction().remove(this).replace(R.id.fragment_content, new frmToPre()).addToBackStack("frmToPre").commit();
	}

	public void chooseAddress(IAddressListItem ar) {
		// Only concrete Address items are applied; any other IAddressListItem is ignored, and the
		// screen stays open.
		if (ar instanceof Address) {
			composeData.setAddressTo((Address) ar);
			// pop up to and including the "main" entry
			getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * The address to edit is passed through the shared composing data and set before the edit
	 * screen is committed; the "frmToPre" back-stack name lets Back return here.
	 */
	public void chooseAndEditAddress(Address ar) {
		frmAddressEdit fragment = frmAddressEdit.newInstance(2);
		composeData.setAddressToEdit(ar);

		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit).replace(R.id.fragment_content, fragment).addToBackStack("frmToPre").commit();
	}

	private void gotoMap() {
		frmMap fragment = frmMap.newInstance(2);
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit).replace(R.id.fragment_content, fragment).addToBackStack("frmToPre").commit();
	}

	public void withoutAddress() {
		// Stores the shared NULL_ADDRESS instance rather than null; the trip history rows compare
		// against that same instance by reference to hide the destination.
		composeData.setAddressTo(Address.NULL_ADDRESS);
		getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private void gotoManualAddress() {
		// Manual entry opens the suggestion screen in its destination search mode, with the other
		// three arguments left null.
		frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(null, frmSuggestUlicaOrPlace.SEARCH_TYPE_TO, null, null);
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit).replace(R.id.fragment_content, fragment).addToBackStack("frmToPre").commit();
	}

	/**
	 * Plain list adapter over an internal ArrayList; item ids are just positions, so they shift
	 * whenever the list is refilled.
	 */
	public class AddressListAdapter extends BaseAdapter {
		private List<Address> addressList = new ArrayList<Address>();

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passes convertView so ListItemWidget can reuse a recycled row instead of building a
			// new one.
			return ListItemWidget.newInstanceWithChevroneRecycle(getActivity(), getItem(position), convertView);
		}

		/**
		 * Returns the live backing list, not a copy, so callers that change it must call
		 * notifyDataSetChanged.
		 */
		public List<Address> getAddressList() {
			return addressList;
		}
	}
}
