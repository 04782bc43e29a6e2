/*
 * Shows refinement choices for the pickup address (searchType 1) or the destination (any other
 * value) of the order being composed. onBackGroundRun asks the session's address engine for
 * comment and place suggestions for the edit copy of that address. onBackGroundAfter turns them
 * into ListItemWidget rows in two containers. Tapping a row either replaces the address with the
 * chosen place or commits the chosen comment, then writes it to history and pops the back stack
 * through "main". The manual row opens frmAddressComment instead.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest;
import lime.taxi.key.lib.ngui.address.suggest.PlaceSuggest;

public class frmAddressDetail extends AbstractMetodFragment implements IGridListEvents {
    /**
     * Filled in onBackGroundRun and read by createAddressList.
     */
    protected List<CommentSuggest> detailList = new ArrayList<>();
    protected List<PlaceSuggest> detailListPlaces = new ArrayList<>();
    private ComposingOrderData orderData;
    /**
     * Read from the "searchtype" argument, and passed on unchanged to frmAddressComment.
     */
    private int searchType; // 1-адрес, 2 до куда

    LinearLayout llComments;
    private LinearLayout llPlaces;

    public static frmAddressDetail newInstance(int addressType) {
        Bundle args = new Bundle();
        args.putInt("searchtype", addressType); // тип поиска 1-адрес, 2 до куда
        frmAddressDetail res = new frmAddressDetail();
        res.setArguments(args);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        orderData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData();

        Bundle extras = getArguments();
        if (extras != null) {
            searchType = extras.getInt("searchtype");
        }

        View res = inflater.inflate(R.layout.frmaddressdetail, container, false);

        llComments = (LinearLayout) res.findViewById(R.id.llComments);
        llPlaces = (LinearLayout) res.findViewById(R.id.llPlaces);

        Address adr = orderData.getAddressFromEdit();
        // Selects which edit copy the header text describes, using the same 1-or-other rule as the
        // rest of the class.
        if (searchType == 1) {
            adr = orderData.getAddressFromEdit();
        } else {
            adr = orderData.getAddressToEdit();
        }

        TextView tvAddress = (TextView) res.findViewById(R.id.tvAddress);
        tvAddress.setText(adr.getFullAddressAsString());

        res.findViewById(R.id.liManual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualAddressClick();
            }
        });

        return res;
    }

    @Override
    public String getTitle() {
        return searchType == 1 ? "Откуда" : "Куда";
    }

    @Override
    protected void onBackGroundRun() {
        Address adr = orderData.getAddressFromEdit();
        if (searchType == 1) {
            adr = orderData.getAddressFromEdit();
        } else {
            adr = orderData.getAddressToEdit();
        }
        // A building gets both comment and place suggestions. When both come back empty, the
        // comment list is filled from the engine's template list instead, so the screen is not
        // left blank.
        if (adr instanceof BuildingAddress) {
            final BuildingAddress bld = (BuildingAddress) adr;
            detailList.clear();
            detailList = getSession().getSettings().getAddressEngine().getDetailListForBuilding(bld);
            detailListPlaces.clear();
            detailListPlaces = getSession().getSettings().getAddressEngine().getDetailListPlacesForBuilding(bld);

            if( detailList.size() == 0 && detailListPlaces.size() == 0)
                detailList = getSession().getSettings().getAddressEngine().getTemplateDetailListForBuilding(bld);
        }
        // A place gets comment suggestions only. detailListPlaces is not reloaded in this branch.
        if (adr instanceof PlaceAddress) {
            final PlaceAddress pl = (PlaceAddress) adr;
            detailList.clear();
            detailList = getSession().getSettings().getAddressEngine().getDetailListForPlace(pl);
        }
    }

    @Override
    protected void onBackGroundAfter() {
        // Rebuilds the rows from the lists that onBackGroundRun filled.
        createAddressList();
    }

    @Override
    protected void onPreExecute() {
    }

    private View.OnClickListener mAddrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads back the suggestion that ListItemWidget.setAddress stored as the row's tag.
            if (v instanceof ListItemWidget) {
                if (v.getTag() != null) {
                    Address adr = null;

                    Object item = v.getTag();
                    if( item instanceof PlaceSuggest ) {
                        PlaceSuggest pl = (PlaceSuggest) item;

                        // Choosing a place replaces the committed address with a new PlaceAddress,
                        // and the edit copy is not used.
                        PlaceAddress ad = new PlaceAddress(pl.getPlaceRef());
                        adr = ad;
                        if (searchType == 1) {
                            orderData.setAddressFrom(ad);
                        } else {
                            orderData.setAddressTo(ad);
                        }
                    }
                    if( item instanceof CommentSuggest ) {
                        CommentSuggest cmt = (CommentSuggest) item;

                        // Choosing a comment writes it onto the edit copy and then commits that
                        // copy as the order's address.
                        if (searchType == 1) {
                            orderData.getAddressFromEdit().setComment(cmt.getComment());
                            orderData.setAddressFrom(orderData.getAddressFromEdit());
                            adr = orderData.getAddressFromEdit();
                        } else {
                            orderData.getAddressToEdit().setComment(cmt.getComment());
                            orderData.setAddressTo(orderData.getAddressToEdit());
                            adr = orderData.getAddressToEdit();
                        }
                    }
                    getSession().writeAddressToHistory(adr);
                    gotoFrmMain();
                }
            }
        }
    };

    /**
     * Both containers are emptied first, so repeated runs do not duplicate rows.
     */
    private void createAddressList() {

        llComments.removeAllViews();
        llPlaces.removeAllViews();

        // Every row gets a chevron and the shared listener. The listener tells comments from
        // places by the tag type.
        for( CommentSuggest i : detailList ) {
            ListItemWidget item = ListItemWidget.newInstance(getActivity(), i);
            item.setChevronIcon(getResources().getDrawable(R.drawable.ic_chevron_right_black_18dp));
            item.setOnClickListener(mAddrClickListener);
            llComments.addView(item);
        }

        for( PlaceSuggest i : detailListPlaces ) {
            ListItemWidget item = ListItemWidget.newInstance(getActivity(), i);
            item.setChevronIcon(getResources().getDrawable(R.drawable.ic_chevron_right_black_18dp));
            item.setOnClickListener(mAddrClickListener);
            llPlaces.addView(item);
        }


    }

    private void gotoFrmMain() {
        // вместе с самой записью "main"
        getFragmentManager().popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onMapClick() {
        // no implement
    }

    @Override
    public void onManualAddressClick() {

        // The comment screen gets the same searchType, so it edits the same address.
        frmAddressComment newFragment = frmAddressComment.newInstance(searchType);
        Address adr;
        if (searchType == 1) {
            adr = orderData.getAddressFromEdit();
        } else {
            adr = orderData.getAddressToEdit();
        }
        adr.setComment(null); // обнуляем, чтобы всегда на форме уточнения был пустой коммент
        // Named "frmFromDetail" on the back stack, and the comment screen later pops through
        // "main", which removes this entry too.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, newFragment)
                .addToBackStack("frmFromDetail")
                .commit();
    }

    @Override
    public void onWithoutAddressClick() {
        // no implement
    }

    @Override
    public void onMoreClick() {
        // no implement
    }

    @Override
    public void onAddressClick(IAddressListItem address) {
        // no implement
    }
}
