/*
 * Shows one order address for editing, the pickup address when searchType is 1 and the destination
 * otherwise, taken from the composing-order data held in the session. onCreateView fills a row per
 * address part from that edit copy, hides empty city, place, street and house rows, sets the
 * favourite checkbox, and puts one marker on a small map that cannot be moved. Each row click
 * replaces this screen with a suggestion, map, detail or comment fragment, passing searchType and
 * a city or street index taken from the address's base record, so those screens work on the same
 * edit copy. OK copies the edit copy into the order, writes it to history and pops the back stack
 * through the "main" entry.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.addressbase.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.dao.addressbase.Place;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.IAddressDetails;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.Overlay;

public class frmAddressEdit extends AbstractBaseFragment {
	
	/**
	 * Rows for the address parts; click listeners wired in onCreateView open the matching editor.
	 */
	protected ListItemWidget liCity;    
	protected ListItemWidget liPlace;    
	protected ListItemWidget liUlica;  
	protected ListItemWidget liHouse;
	protected ListItemWidget liComment;
	protected CheckBox cbSel;
	
	//маленькая карта
	protected LimeMapView map;
	/**
	 * Marker layer for the small map, built in onCreateView with a pickup or finish icon depending
	 * on searchType.
	 */
	protected LimeItemizedOverlay overlayItems;
	/**
	 * The map's own overlay list, so adding overlayItems to it is what makes the marker draw.
	 */
	protected List<Overlay> overlays;
	
	/**
	 * 1 selects the pickup address, any other value the destination; every handler branches on it.
	 */
	private int searchType;
	/**
	 * Shared order being composed; fetched again on each onCreateView rather than kept across
	 * instances.
	 */
	private ComposingOrderData composeData;

	/**
	 * Stores searchType in the arguments bundle, which onCreateView reads without a null check, so
	 * the fragment must be created through this method.
	 */
	public static frmAddressEdit newInstance(int searchType) {
		Bundle args = new Bundle();
		args.putInt("searchtype", searchType);
		frmAddressEdit res = new frmAddressEdit();
		res.setArguments(args);
		return res;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		composeData = this.getSession().getAppState().COMPOSINGORDER.getComposingOrderData();
		// Read on every view creation, so the value survives the fragment being recreated from its
		// arguments.
		searchType = this.getArguments().getInt("searchtype");
		View res = inflater.inflate(R.layout.frmaddressedit, container, false);
		liCity =(ListItemWidget) res.findViewById(R.id.liCity);
		liPlace =(ListItemWidget) res.findViewById(R.id.liPlace);
		liUlica =(ListItemWidget) res.findViewById(R.id.liUlica);
		liHouse =(ListItemWidget) res.findViewById(R.id.liHouse);
		liComment =(ListItemWidget) res.findViewById(R.id.liComment);
		// Same view that is looked up again by id when its click listener is attached.
		cbSel =(CheckBox) res.findViewById(R.id.cbSelTo);		

		//маленькая карта без управления
	    map = (LimeMapView)res.findViewById(R.id.map);
		// Zoom buttons, pinch and panning are all off; a tap on the map area is handled by the
		// llMap listener instead.
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(false);
		map.setMotionEnabled(false);
		
	    ResourceProxy mResourceProxy;
	    mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
	    overlays = map.getOverlays();
		Address adr;
		// The address picked here is the one every row below shows.
		if (searchType == 1){
		    overlayItems = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_man), map, mResourceProxy);
		    adr = composeData.getAddressFromEdit();
		}
		else{
		    overlayItems = new LimeItemizedOverlay(getResources().getDrawable(R.drawable.map_finish), map, mResourceProxy);
		    adr = composeData.getAddressToEdit();
		}
	    overlays.add(overlayItems);
		
		// A part that is null or the empty string hides its row; only the comment row stays
		// visible, showing a "(not specified)" placeholder so it can still be tapped.
		if (adr.getCityName() != null && !adr.getCityName().equals(""))
			liCity.setFirstLine(adr.getCityName());
		else
			liCity.setVisibility(View.GONE);
		if (adr.getPlaceName() != null && !adr.getPlaceName().equals(""))
			liPlace.setFirstLine(adr.getPlaceName());
		else
			liPlace.setVisibility(View.GONE);
		if (adr.getUlicaName() != null && !adr.getUlicaName().equals(""))
			liUlica.setFirstLine(adr.getUlicaName());
		else
			liUlica.setVisibility(View.GONE);
		if (adr.getHouseNumber() != null && !adr.getHouseNumber().equals(""))
			liHouse.setFirstLine(adr.getHouseNumber());
		else
			liHouse.setVisibility(View.GONE);
		if (adr.getComment() != null && !adr.getComment().equals(""))
			liComment.setFirstLine(adr.getComment());		
		else
			liComment.setFirstLine("(не указано)");		

		// setChecked does not fire the click listener, so showing the stored flag does not write
		// it back.
		cbSel.setChecked(adr.isFavorited());

		overlayItems.removePoint();
	    // Snippet text is street and house joined by a space; string concatenation turns a null
	    // part into the text null, e.g. street "Lenina" with no house gives "Lenina null".
	    overlayItems.addPoint(adr.getGeoPoint(), "Адрес", adr.getUlicaName()+" "+adr.getHouseNumber());
		// Fixed zoom 16, centred on the same point as the marker.
		map.getController().setZoom(16);
		map.getController().setCenter(adr.getGeoPoint());
		
		//биндинг событий на поэлементые клики
		liCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCityClick();
			}
		});
		
		liPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPlaceClick();
			}
		});
		
		liUlica.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUlicaClick();
			}
		});
		
		liHouse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHouseButtonClick(v);
			}
		});

		liComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onChangeDetailClick(v);
			}
		});

		// A click listener rather than a checked-change listener, so only user taps reach
		// onSelClick.
		res.findViewById(R.id.cbSelTo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelClick(v);
			}
		});
		
	    res.findViewById(R.id.llMap).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMapButtonClick(v);
			}
		});

	    res.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {    			
				// Only the pickup address is validated before saving; the destination is accepted
				// as it is.
				if (searchType == 1){
					// If the pickup edit copy fails isGoodForFrom, a toast asks where to pick up
					// and the screen stays open with nothing saved.
					if (!composeData.getAddressFromEdit().isGoodForFrom()){
		    			Toast.makeText(getActivity(), "Укажите, пожалуйста, куда подъехать", Toast.LENGTH_SHORT).show();
		    			return;
					}
	    			composeData.setAddressFrom(composeData.getAddressFromEdit());
	    			getSession().writeAddressToHistory(composeData.getAddressFromEdit());
				}
				else{
	    			composeData.setAddressTo(composeData.getAddressToEdit());
	    			getSession().writeAddressToHistory(composeData.getAddressToEdit());
				}
    			
    			// Inclusive pop removes the "main" entry and everything pushed above it, including
    			// this screen and any editors opened from it.
    			getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return res;
	}
	
	@Override
	public String getTitle() {
		// Title reads "From where" for the pickup address and "Where to" otherwise.
		return searchType == 1 ? "Откуда" : "Куда";
	}
	
	/**
	 * Opens the full map for the same searchType under the back stack name "frmFrom", so back
	 * returns here.
	 */
	public void onMapButtonClick(View view){
		frmMap fragment = frmMap.newInstance(searchType);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		.replace(R.id.fragment_content, fragment)
		.addToBackStack("frmFrom")
		.commit();  
	}
	
	/**
	 * Derives the city index from the base record's type: a city uses its own index, a place its
	 * city reference, a building the city of its street. The street filter argument is passed as
	 * null.
	 */
	public void onCityClick(){	
		
		IAddressDetails adr;
		if (searchType == 1) 
			adr = composeData.getAddressFromEdit();
		else
			adr = composeData.getAddressToEdit();
		
		String filtertext = adr.getCityName();
		// This stays null when the base address is not a city, a place or a building.
		// A place has its own city. For a building it is reached through street, then city.
		Integer cityidx = null;
		
		// The three checks are independent, but a base record has one type, so at most one assigns
		// cityidx.
		if (adr.getBaseAddress().getType() == BaseAddress.CITY_TYPE){
			cityidx = adr.getBaseAddress().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.PLACE_TYPE){
			Place p = (Place)adr.getBaseAddress();
			cityidx = p.getCityRef().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.BUILDING_TYPE){
			Building p = (Building)adr.getBaseAddress();
			cityidx = p.getUlicaRef().getCityRef().getIdx();
		}
		
		// Arguments are the start filter text, searchType, the city index or null, and no street
		// index.
		frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(filtertext,
				searchType, cityidx, null);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		.replace(R.id.fragment_content, fragment)
		.addToBackStack("frmAddressEdit")
		.commit();    	
	}
	
	/**
	 * Same city derivation as onCityClick, but the search starts from the place name.
	 */
	public void onPlaceClick(){		

		IAddressDetails adr;
		if (searchType == 1) 
			adr = composeData.getAddressFromEdit();
		else
			adr = composeData.getAddressToEdit();
		
		String filtertext = adr.getPlaceName();
		Integer cityidx = null;
		
		if (adr.getBaseAddress().getType() == BaseAddress.CITY_TYPE){
			cityidx = adr.getBaseAddress().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.PLACE_TYPE){
			Place p = (Place)adr.getBaseAddress();
			cityidx = p.getCityRef().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.BUILDING_TYPE){
			Building p = (Building)adr.getBaseAddress();
			cityidx = p.getUlicaRef().getCityRef().getIdx();
		}
		
		frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(filtertext,
				searchType, cityidx, null);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		.replace(R.id.fragment_content, fragment)
		.addToBackStack("frmAddressEdit")
		.commit();    	
	}

	/**
	 * Differs from onCityClick in two cases: with a city base the filter starts from the city
	 * name, and a place reaches its city through its building and that building's street.
	 */
	public void onUlicaClick(){		

		IAddressDetails adr;
		if (searchType == 1) 
			adr = composeData.getAddressFromEdit();
		else
			adr = composeData.getAddressToEdit();
		
		String filtertext = adr.getUlicaName();
		Integer cityidx = null;
		
		if (adr.getBaseAddress().getType() == BaseAddress.CITY_TYPE){
			cityidx = adr.getBaseAddress().getIdx();
			filtertext = adr.getCityName();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.PLACE_TYPE){
			Place p = (Place)adr.getBaseAddress();
			cityidx = p.getBuildingRef().getUlicaRef().getCityRef().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.BUILDING_TYPE){
			Building p = (Building)adr.getBaseAddress();
			cityidx = p.getUlicaRef().getCityRef().getIdx();
		}
		
		frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(filtertext,
				searchType, cityidx, null);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		.replace(R.id.fragment_content, fragment)
		.addToBackStack("frmAddressEdit")
		.commit();    	
	}

	/**
	 * Finds the street index from a building base directly or from a place's building; with any
	 * other base it stays null. Only the house text, searchType and street index are passed to the
	 * building search.
	 */
	public void onHouseButtonClick(View view){		

		IAddressDetails adr;
		if (searchType == 1) 
			adr = composeData.getAddressFromEdit();
		else
			adr = composeData.getAddressToEdit();
		
		String filtertext = adr.getHouseNumber();
		Integer cityidx = null;
		Integer ulicaidx = null;
		
		if (adr.getBaseAddress().getType() == BaseAddress.PLACE_TYPE){
			Place p = (Place)adr.getBaseAddress();
			ulicaidx = p.getBuildingRef().getUlicaRef().getIdx();
			cityidx = p.getBuildingRef().getUlicaRef().getCityRef().getIdx();
		}
		
		if (adr.getBaseAddress().getType() == BaseAddress.BUILDING_TYPE){
			Building b = (Building)adr.getBaseAddress();
			ulicaidx = b.getUlicaRef().getIdx();
			cityidx = b.getUlicaRef().getCityRef().getIdx();
		}
		
		frmSuggestBuilding fragment = frmSuggestBuilding.newInstance(filtertext,
				searchType, ulicaidx);
		getFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
		.replace(R.id.fragment_content, fragment)
		.addToBackStack("frmAddressEdit")
		.commit();    	

	}

	/**
	 * Stores the checkbox state on the edit copy at once; it reaches the order only when OK copies
	 * that address.
	 */
	public void onSelClick(View view){
		if (searchType == 1) 
			composeData.getAddressFromEdit().setFavorited(cbSel.isChecked());
		else
			composeData.getAddressToEdit().setFavorited(cbSel.isChecked());
	}
	
	/**
	 * Recomputed on every comment-row click from the address engine's answer for the current edit
	 * copy.
	 */
	protected boolean isDetailAvailable;
	/**
	 * Opens the detail list when the engine has one for this address, otherwise the free-text
	 * comment screen; both get searchType.
	 */
	public void onChangeDetailClick(View v){
		Address adr;
		if (searchType == 1) 
			adr = composeData.getAddressFromEdit();
		else
			adr = composeData.getAddressToEdit();
		
		isDetailAvailable = getSession().getSettings().getAddressEngine().hasDetailList(adr);
		
		if (isDetailAvailable){
			frmAddressDetail newFragment = frmAddressDetail.newInstance(searchType);
			// Unnamed back stack entry, so back returns to this screen.
			getFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
			.replace(R.id.fragment_content, newFragment)
			.addToBackStack(null)
			.commit();			
		}
		else{
			frmAddressComment newFragment = frmAddressComment.newInstance(searchType);
			getFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					             R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
			.replace(R.id.fragment_content, newFragment)
			.addToBackStack(null)
			.commit();			
		}
	}
	
}
