/*
 * Shows a screen where the user types a house number and picks a matching building as the pickup
 * or destination address of the order being composed. Each change to the query restarts a 200 ms
 * delayed search, which hands a SuggestBuildingsTask to the task manager. The completion callback
 * copies the results into suggestList, which the list adapter reads, and shows or hides the
 * empty-result text. Choosing an item writes a BuildingAddress into the shared composing-order
 * data and moves to the next screen.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.addressbase.Building;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.suggest.HouseNumberSuggest;
import lime.taxi.key.lib.ngui.address.suggest.SuggestPart;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.service.asynctask.BaseTask;
import lime.taxi.key.lib.service.asynctask.OnTaskCompleteListener;
import lime.taxi.key.lib.service.asynctask.SuggestBuildingsTask;

public class frmSuggestBuilding extends AbstractBaseFragment implements OnTaskCompleteListener {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    static final String SEARCH_TYPE = "searchtype";
    static final String FILTER_ULICA_IDX = "filterulicaidx";
    static final String FILTER_TEXT = "filtertext";
    /**
     * Milliseconds between the last keystroke and the start of a search; each keystroke inside
     * this window cancels the pending search.
     */
    static final int DELAY_SEARCH_HOUSE = 200;
    public static final int SEARCH_TYPE_FROM = 1;
    public static final int SEARCH_TYPE_TO = 2;
    private int searchType = SEARCH_TYPE_FROM;
    private int filterulicaidx = -1;
    private String filtertext = null;
    private ListView lvSuggestList;
    private SearchView edSearch;
    private TextView tvEmpty;
    /**
     * The same list instance is kept for the fragment's life, because the adapter reads from it
     * directly and updateList only refills it.
     */
    private List<HouseNumberSuggest> suggestList = new ArrayList<HouseNumberSuggest>();
    private AsyncTaskManager mAsyncTaskManager;
    private ComposingOrderData composingOrderData;
    /**
     * Used only as a debounce timer: removeCallbacksAndMessages(null) drops every pending search
     * at once.
     */
    private Handler timer = new Handler();

    /**
     * A null searchType stores no key, so getInt in onCreateView yields 0; that value is neither
     * FROM nor TO, so the screen then behaves as the destination picker.
     */
    public static frmSuggestBuilding newInstance(String filtertext,
                                                 Integer searchType, int filterUlicaIdx) {
        final Bundle args = new Bundle();
        if (searchType != null) {
            args.putInt(SEARCH_TYPE, searchType);
        }
        args.putInt(FILTER_ULICA_IDX, filterUlicaIdx);
        args.putString(FILTER_TEXT, filtertext);
        final frmSuggestBuilding fragment = new frmSuggestBuilding();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View res = inflater.inflate(R.layout.frmsuggestbuilding, container, false);

        // Fetched once here; chooseHouse later writes the chosen address into this shared object.
        composingOrderData = getSession().getAppState().COMPOSINGORDER
                .getComposingOrderData();

        // Created before any search is scheduled, since the delayed runnable posts its tasks into
        // this manager.
        mAsyncTaskManager = new AsyncTaskManager(getActivity(), this, false);
        mAsyncTaskManager.handleRetainedTask(getActivity()
                .getLastNonConfigurationInstance());

        Bundle args = getArguments();
        searchType = args.getInt(SEARCH_TYPE);
        filterulicaidx = args.getInt(FILTER_ULICA_IDX);
        filtertext = args.getString(FILTER_TEXT);

        edSearch = (SearchView) res.findViewById(R.id.edtSearch);
        // Phone input type makes the soft keyboard open on digits for house numbers.
        edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        edSearch.setIconifiedByDefault(false);
        edSearch.setIconifiedByDefault(false);
        // Apply the theme text colour to all text views inside the search field
        for (TextView textView : findChildrenByClass(edSearch, TextView.class)) {
            textView.setTextColor(getResources().getColor(R.color.theme_text));
        }

        tvEmpty = (TextView) res.findViewById(R.id.tvEmpty);

        // Adapters
        lvSuggestList = (ListView) res.findViewById(R.id.address_list);
        // The adapter reads suggestList, so it must not be replaced, only cleared and refilled.
        lvSuggestList.setAdapter(mSuggestAdapter);
        lvSuggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItem returns SuggestPart, but suggestList holds only HouseNumberSuggest, so
                // this cast matches what the adapter holds.
                chooseHouse((HouseNumberSuggest) mSuggestAdapter.getItem(position));
            }
        });
        lvSuggestList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // receives item clicks after the keyboard is hidden.
                hideKeyboard(edSearch);
                return false;
            }
        });

        edSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit, including clearing the field, restarts the delay, so only the text
                // present 200 ms after the last change is searched.
                restartTimerSuggest(newText.toString());
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit adds nothing, because searches already run from text changes.
                return false;
            }

        });
        // Done while the query is still empty, so both the list and the empty-result text start
        // hidden.
        updateList(new ArrayList<HouseNumberSuggest>());
        if (filtertext != null) {
            // If setting the query also fires the change listener, the next restart cancels that
            // pending post, so one search still results.
            edSearch.setQuery(filtertext, false);
            restartTimerSuggest(filtertext);
        } else {
            restartTimerSuggest("");
        }
        return res;
    }


    /**
     * Walks the view tree depth first and collects every descendant whose class is clazz or a
     * subclass of it; the root group itself is never included.
     */
    public static <V extends View> Collection<V> findChildrenByClass(
            ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> gatherChildrenByClass(
            ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add((V) child);
            }
            // A child that both matches and is a ViewGroup is added and then searched further.
            if (child instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }
        return childrenFound;
    }

    @Override
    public String getTitle() {
        // Any value other than SEARCH_TYPE_FROM, including the 0 from a missing argument, gives
        // the destination title.
        return searchType == SEARCH_TYPE_FROM ? "Откуда" : "Куда";
    }

    public void restartTimerSuggest(final String src) {
        // Example: typing 1, 12, 123 with less than 200 ms between keys leaves only the search for
        // "123" to run.
        timer.removeCallbacksAndMessages(null);
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAsyncTaskManager.setupTask(new SuggestBuildingsTask(getResources(), src, filterulicaidx));
            }
        }, DELAY_SEARCH_HOUSE);


    }

    @Override
    public void onTaskComplete(BaseTask task) {
        // Null or cancelled tasks are ignored without showing the error toast.
        if (task == null || task.isCancelled()) {
            return;
        }

        Boolean result = null;
        try {
            // A thrown exception leaves result null, which is treated like a false result and
            // leads to the toast.
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result) {
            // restartTimerSuggest is the only place in this class that sets up a task, and it
            // creates a SuggestBuildingsTask.
            updateList(((SuggestBuildingsTask) task).getResultBuildingSuggesList());
        } else {
            Toast.makeText(getActivity(),
                    "Ошибка при загрузке данных, попробуйте еще раз"
                    , Toast.LENGTH_SHORT).show();
        }
    }

    private void updateList(List<HouseNumberSuggest> list) {
        suggestList.clear();
        // A null list is treated as an empty result.
        if (list != null) {
            suggestList.addAll(list);
        }
        mSuggestAdapter.notifyDataSetChanged();
        // With no results, the message appears only for non-blank query text; for example "  "
        // trims to length 0, so both the message and the list stay hidden.
        if (suggestList.isEmpty()) {
            if (edSearch.getQuery() != null && edSearch.getQuery().toString().trim().length() > 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                String phone = getSession().getSettings().getCurrentConfig().getTaxiphone();
                // The taxi phone number is used both as the tel: link target and as its visible
                // text.
                tvEmpty.setText(Html.fromHtml("Указанный номер дома не найден, попробуйте указать соседний номера дома или сделайте заказ по телефону <a hr" +
                        "ef=\"tel:" + phone + "\">" + phone + "</a>"));
                // Without a movement method, the link in the HTML text would not respond to taps.
                tvEmpty.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            lvSuggestList.setVisibility(View.INVISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            lvSuggestList.setVisibility(View.VISIBLE);
        }
    }

    public void chooseHouse(HouseNumberSuggest suggest) {
        Building b = suggest.getBuildingRef();
        BuildingAddress addr = new BuildingAddress(b);
        // Pickup addresses go on to a detail screen when the address engine reports a detail list
        // for them, otherwise to a comment screen. Destination addresses are saved to history and
        // end the flow.
        if (searchType == SEARCH_TYPE_FROM) {
            composingOrderData.setAddressFromEdit(addr);
            if (getSession().getSettings().getAddressEngine().hasDetailList(addr)) {
                gotoFrmFromDetail();
            } else {
                gotoFrmFromComment();
            }
        } else {
            composingOrderData.setAddressTo(addr);
            getSession().writeAddressToHistory(addr);
            gotoFrmMain();
        }
    }

    private void gotoFrmMain() {
        // INCLUSIVE also pops the entry named "main", so every screen from it up to this one is
        // removed.
        getFragmentManager()
                .popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void gotoFrmFromComment() {
        // searchType is passed on so the next screen knows which address it is editing.
        frmAddressComment newFragment = frmAddressComment.newInstance(searchType);

        // Added to the back stack so Back returns to this suggestion list.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit
                )
                .replace(R.id.fragment_content, newFragment).addToBackStack(null).commit();
    }

    private void gotoFrmFromDetail() {

        frmAddressDetail newFragment = frmAddressDetail.newInstance(searchType);

        // Same transaction as the comment screen; only the target fragment differs.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit
                )
                .replace(R.id.fragment_content, newFragment).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        // The keyboard is requested before super.onResume and focus is taken afterwards, so typing
        // can start right away.
        showKeyboard(edSearch);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard as the screen leaves the foreground.
        hideKeyboard(edSearch);
    }

    @Override
    public void onDestroy() {
        // A search still waiting out the delay would run on a detached screen.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(view, 0);
        view.requestFocus();
    }


    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The search field's window token is used to identify the window whose keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Items come straight from suggestList, and the row position doubles as the item id.
     */
    BaseAdapter mSuggestAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is passed through so recycled rows can be reused.
            return ListItemWidget.newInstanceWithChevroneRecycle(getActivity(), getItem(position), convertView);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SuggestPart getItem(int position) {
            return suggestList.get(position);
        }

        @Override
        public int getCount() {
            return suggestList.size();
        }
    };

}
