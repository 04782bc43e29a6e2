/*
 * Shows a searchable list of address suggestions for one city and routes the user's pick into the
 * order being composed. Each edit in the SearchView passes through a 500 ms Handler debounce into
 * a SuggestUlicaPlacesTask run by AsyncTaskManager. The manager reports back through
 * onTaskComplete, which rebuilds suggestList in updateList and refreshes the adapter that reads
 * that list. Picking an item either writes the address into the shared ComposingOrderData and pops
 * back to the "main" back-stack entry, or opens a further fragment: this one again for another
 * city, a building list, a detail screen or a comment screen. The arguments must come from
 * newInstance, and currentCity must be resolved before the query listener or updateList run,
 * because both use it without checks.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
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
import lime.taxi.key.lib.dao.addressbase.City;
import lime.taxi.key.lib.dao.dbhelpers.AddressCityDBHelper;
import lime.taxi.key.lib.ngui.address.CityOnlyAddress;
import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.suggest.CitySuggest;
import lime.taxi.key.lib.ngui.address.suggest.UlicaNameSuggest;
import lime.taxi.key.lib.service.asynctask.AsyncTaskManager;
import lime.taxi.key.lib.service.asynctask.BaseTask;
import lime.taxi.key.lib.service.asynctask.OnTaskCompleteListener;
import lime.taxi.key.lib.service.asynctask.SuggestUlicaPlacesTask;

public class frmSuggestUlicaOrPlace extends AbstractBaseFragment implements
        OnTaskCompleteListener {
    /**
     * Shared order draft taken from the session in onCreateView; chooseAddress writes the chosen
     * address into it.
     */
    private ComposingOrderData composingOrderData;
    /**
     * Parsed from a string resource in onCreateView; it drives both the query-length check in the
     * listener and the hint text in updateList.
     */
    private int searchMinimumCharacters;

    private AsyncTaskManager mAsyncTaskManager;

    public static final int SEARCH_TYPE_FROM = 1;
    public static final int SEARCH_TYPE_TO = 2;
    static final String SEARCH_TYPE = "searchtype";
    static final String FILTER_CITY_IDX = "filtercityidx";
    static final String FILTER_ULICA_IDX = "filterulicaidx";
    static final String FILTER_TEXT = "filtertext";
    protected ListView lvSuggestList;
    protected SearchView edSearch;
    /**
     * SEARCH_TYPE_FROM or SEARCH_TYPE_TO; it decides which side of the order chooseAddress fills
     * and is passed on to every fragment opened from here.
     */
    protected int searchType = SEARCH_TYPE_FROM;
    /**
     * Null means no city was passed in, so the default city is used and the title names the
     * direction instead of a city.
     */
    protected Integer filtercityidx = null;
    protected String filtertext = null;
    protected TextView tvEmpty;
    private City currentCity=null;
    /**
     * Backing store for mSuggestAdapter; only updateList changes its contents.
     */
    protected List<IAddressListItem> suggestList = new ArrayList<>();

    /**
     * Every removeCallbacksAndMessages(null) call clears anything posted here, so at most one
     * delayed search is pending at a time.
     */
    private Handler timer = new Handler();
    final static int DELAY_SEARCH_ULICA = 500;

    /**
     * A null cityidx or filterUlicaIdx leaves its key out of the bundle, so readers can use
     * containsKey to tell "absent" apart from 0.
     */
    public static frmSuggestUlicaOrPlace newInstance(String filtertext, int searchType, Integer cityidx, Integer filterUlicaIdx) {
        Bundle args = new Bundle();
        args.putInt(SEARCH_TYPE, searchType);
        if (cityidx != null)
            args.putInt(FILTER_CITY_IDX, cityidx);
        if(filterUlicaIdx != null)
            args.putInt(FILTER_ULICA_IDX, filterUlicaIdx);
        args.putString(FILTER_TEXT, filtertext);
        frmSuggestUlicaOrPlace fragment = new frmSuggestUlicaOrPlace();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.frmsuggestulicaorplace, container,
                false);

        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        searchMinimumCharacters = Integer.parseInt(getActivity().getResources().getString(R.string.search_min_characters));

        // retrieve current order data
        composingOrderData = this.getSession().getAppState().COMPOSINGORDER
                .getComposingOrderData();

        // The activity's last non-configuration instance is handed to the manager before any new
        // task is set up here; completions come back to this fragment as the listener.
        mAsyncTaskManager = new AsyncTaskManager(getActivity(), this, false);
        mAsyncTaskManager.handleRetainedTask(getActivity()
                .getLastNonConfigurationInstance());

        Bundle args = getArguments();
        searchType = args.getInt(SEARCH_TYPE);
        if (args.containsKey(FILTER_CITY_IDX))
            filtercityidx = args.getInt(FILTER_CITY_IDX);
        filtertext = args.getString(FILTER_TEXT);

        lvSuggestList = (ListView) res.findViewById(R.id.address_list);
        lvSuggestList.setAdapter(mSuggestAdapter);
        lvSuggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's getItem reads suggestList directly, so the position maps into the
                // current list, including the leading city row when present.
                chooseAddress((IAddressListItem) mSuggestAdapter.getItem(position));
            }
        });
        lvSuggestList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(edSearch);
                // Returning false leaves the touch to the ListView, so scrolling and item clicks
                // still work after the keyboard is hidden.
                return false;
            }
        });
        tvEmpty = (TextView) res.findViewById(R.id.tvEmpty);
        edSearch = (SearchView) res.findViewById(R.id.edtSearch);
        edSearch.setIconifiedByDefault(false);
        // The SearchView's text views sit inside its own layout, so the recursive search is needed
        // to recolour them, including the query field.
        for(TextView textView : findChildrenByClass(edSearch, TextView.class)) {
            textView.setTextColor(getResources().getColor(R.color.theme_text));
        }
        // Resolved before the query listener is attached and before updateList runs, because both
        // dereference getCurrentCity().
        if (filtercityidx != null)
            currentCity = AddressCityDBHelper.getInstance().getCityById(
                    filtercityidx);
        else
            currentCity = AddressCityDBHelper.getInstance().getDefaultCity();

        edSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String sText = newText.toString();

                Boolean defCity = getCurrentCity().getDefaultcity();

                // In the default city, a query shorter than the minimum clears the list and drops a
                // pending search. With a minimum of 3, "ab" empties the list and "abc" starts the
                // delayed search. Other cities search at any length, even an empty query.
                if (defCity && sText.trim().length() < searchMinimumCharacters) {
                    timer.removeCallbacksAndMessages(null);
                    updateList(new ArrayList<IAddressListItem>());
                } else
                    restartTimerSuggest(sText);
                return false;
            }
        });

        // Sets the initial state: only the city row if the city has coordinates, otherwise the
        // empty-list hint.
        updateList(new ArrayList<IAddressListItem>());

        // A passed filter text is searched whatever its length or city; with no text, only a
        // non-default city starts an empty-query search, so its list fills before the user types.
        if (filtertext != null) {
            // With submit false, onQueryTextSubmit is not called; setQuery still fires
            // onQueryTextChange, and the restartTimerSuggest call that follows replaces whatever
            // that posted, so one search runs even below the minimum length.
            edSearch.setQuery(filtertext, false);
            restartTimerSuggest(filtertext);
        } else if (!getCurrentCity().getDefaultcity())
            restartTimerSuggest("");

        return res;
    }

    /**
     * Returns a new collection on each call; only the descendants of the given group are tested,
     * depth-first in child order, never the group itself.
     */
    public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    // walks the view tree recursively, collecting every view of the given class
    private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom also matches subclasses, so asking for TextView also collects views
            // such as EditText.
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add((V)child);
            }
            if (child instanceof ViewGroup) {
                // A ViewGroup that matches is both added and searched further.
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }

        return childrenFound;
    }

    @Override
    public String getTitle() {
        // With a city filter the title is that city's name; otherwise it is the FROM or TO label.
        return filtercityidx != null ? getCurrentCity().getName()
                : (searchType == SEARCH_TYPE_FROM) ? "Откуда" : "Куда";
    }

    // debounces input: the search starts only after typing pauses
    public void restartTimerSuggest(final String src) {
        final String sText = src;

        // Dropping the pending post makes each keystroke restart the wait: typing "a", "ab", "abc"
        // 200 ms apart runs one search, for "abc", 500 ms after the last key.
        timer.removeCallbacksAndMessages(null);
        timer.postDelayed(new Runnable() {
            public void run() {

                // The city id is read when the runnable fires, not when it is posted; the result
                // arrives later through onTaskComplete.
                mAsyncTaskManager.setupTask(new SuggestUlicaPlacesTask(null,
                        sText, getCurrentCity().getIdx()));
            }
        }, DELAY_SEARCH_ULICA);
    }

    /**
     * Each item type is tested separately with instanceof; an item that matches none of them does
     * nothing.
     */
    public void chooseAddress(IAddressListItem item) {

        if (item instanceof CityOnlyAddress) {
            CityOnlyAddress cur = (CityOnlyAddress) item;

            // For FROM, the address always goes in as the editable draft first; it becomes the
            // final from-address only when isGoodForFrom holds, otherwise the user goes on to a
            // detail list if the address engine has one, or else to a comment screen.
            if (searchType == SEARCH_TYPE_FROM) {
                composingOrderData.setAddressFromEdit(cur);
                if (cur.isGoodForFrom()) {
                    composingOrderData.setAddressFrom(cur);
                    getSession().writeAddressToHistory(cur);
                    gotoFrmMain();
                } else {
                    boolean hasDetailList = getSession().getSettings()
                            .getAddressEngine().hasDetailList(cur);
                    if (hasDetailList)
                        gotoFrmFromDetail();
                    else
                        gotoFrmFromComment();
                }

            } else {
                // to
                composingOrderData.setAddressTo(cur);
                // For TO, a city-only address is accepted at once, with no completeness check.
                getSession().writeAddressToHistory(cur);
                gotoFrmMain();
            }
        }

        if (item instanceof CitySuggest) {
            CitySuggest cur = (CitySuggest) item;
            // Opens a new instance of this fragment filtered to the chosen city with the same
            // search type; it goes on the back stack, so Back returns here.
            gotoFrmSuggestUlicaOrPlace(cur.getCityRef().getIdx());
        }

        if (item instanceof UlicaNameSuggest) {
            UlicaNameSuggest ul = (UlicaNameSuggest) item;
            gotoFrmSuggestBuilding(ul.getUlicaRef().getIdx());
        }
        if (item instanceof PlaceAddress) {
            PlaceAddress cur = (PlaceAddress) item;
            // Unlike CityOnlyAddress, a FROM place is finished whenever it has no detail list, and
            // there is no comment-screen fallback.
            if (searchType == SEARCH_TYPE_FROM) {
                composingOrderData.setAddressFromEdit(cur);
                boolean hasDetails = getSession().getSettings()
                        .getAddressEngine().hasDetailList(cur);
                if (!hasDetails) {
                    composingOrderData.setAddressFrom(cur);
                    // popBackStack only queues the pop, so the history write that follows still
                    // runs in this call.
                    gotoFrmMain();
                    getSession().writeAddressToHistory(cur);
                } else
                    gotoFrmFromDetail();
            } else {
                // For TO, the place is set as both the draft and the final to-address.
                composingOrderData.setAddressToEdit(cur);
                composingOrderData.setAddressTo(cur);
                gotoFrmMain();
                getSession().writeAddressToHistory(cur);
            }
        }
    }

    private void gotoFrmSuggestUlicaOrPlace(int cityId) {
        frmSuggestUlicaOrPlace fragment = frmSuggestUlicaOrPlace.newInstance(
                null, searchType, cityId, null);
        // The four animations are enter, exit, pop-enter and pop-exit, so Back slides the opposite
        // way.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, fragment).addToBackStack(null)
                .commit();

    }

    private void gotoFrmSuggestBuilding(int ulicaidx) {
        frmSuggestBuilding fragment = frmSuggestBuilding.newInstance(null,
                searchType, ulicaidx);
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, fragment).addToBackStack(null)
                .commit();
    }

    private void gotoFrmMain() {
        // Pops every entry down to and including the one named "main"; if no entry has that name,
        // nothing is popped.
        getFragmentManager().popBackStack("main",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void gotoFrmFromComment() {
        frmAddressComment newFragment = frmAddressComment
                .newInstance(searchType);

        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, newFragment).addToBackStack(null).commit();
    }

    private void gotoFrmFromDetail() {
        frmAddressDetail newFragment = frmAddressDetail.newInstance(searchType);

        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, newFragment).addToBackStack(null)
                .commit();
    }

    /**
     * A null list leaves only the city row. That row is prepended only when the city's latitude is
     * non-zero.
     */
    private void updateList(List<IAddressListItem> list) {
        suggestList.clear();
        if (getCurrentCity().getLatitude() != 0) {
            CityOnlyAddress cityOnlyAddress = new CityOnlyAddress(
                    getCurrentCity());
            suggestList.add(cityOnlyAddress);
        }
        if (list != null)
            suggestList.addAll(list);
        // Must come after the list changes, so the ListView reads the new count and items.
        mSuggestAdapter.notifyDataSetChanged();

        if (suggestList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            // Picks the empty-list hint. With a minimum of 3 and the query "ab", it asks for at
            // least 3 characters; with a minimum of 1, a short prompt; a long enough query that
            // found nothing gets the not-found message.
            if(edSearch.getQuery() != null && edSearch.getQuery().toString().trim().length() < searchMinimumCharacters) {
                if (searchMinimumCharacters > 1)
                    tvEmpty.setText("Введите запрос, минимум " + searchMinimumCharacters + " символа");
                else
                    tvEmpty.setText("Введите запрос");
            } else
                tvEmpty.setText("Адреса не найдены, уточните запрос");
            // INVISIBLE keeps the list's layout space while the hint shows; the hint uses GONE
            // when the list has rows.
            lvSuggestList.setVisibility(View.INVISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            lvSuggestList.setVisibility(View.VISIBLE);
        }
    }

    BaseAdapter mSuggestAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is passed on so the widget can reuse a recycled row.
            return ListItemWidget.newInstanceWithChevroneRecycle(
                    getActivity(), getItem(position), convertView);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay fixed for an item across list updates.
            return position;
        }

        @Override
        public IAddressListItem getItem(int position) {
            return suggestList.get(position);
        }

        @Override
        public int getCount() {
            return suggestList.size();
        }
    };

    @Override
    public void onTaskComplete(BaseTask task) {
        // A null or cancelled task is ignored without a toast.
        if ((task == null) || (task.isCancelled()))
            return;

        Boolean result = null;
        try {
            // Any exception from get is printed and leaves result null, which leads to the error
            // toast.
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result) {

            // This fragment only ever sets up SuggestUlicaPlacesTask, which the cast depends on.
            SuggestUlicaPlacesTask currentTask = (SuggestUlicaPlacesTask) task;
            updateList(currentTask.getResultAddressSuggesList());

        } else {
            Toast.makeText(
                    getActivity(),
                    "Ошибка при загрузке данных, попробуйте еще раз",
                    Toast.LENGTH_SHORT).show();
        }

    }

    private City getCurrentCity(){


        return currentCity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested after the keyboard call, so the keyboard targets the search field.
        showKeyboard(edSearch);
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard(edSearch);
    }

    @Override
    public void onDestroy() {
        // A search still waiting out the delay would run on a detached screen.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        view.requestFocus();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the keyboard is hidden for that window whichever view
        // holds focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
