/*
 * Runs a paged search through PrivateSearchOperation, using the text in the action-bar box, a sort
 * type and expired/boosted flags from a filter drawer, and shows the results in a GridView that
 * can switch between two columns and one. proceed() starts a fresh search: it replaces the
 * operation and clears the grid's adapter. executeSearch() pushes the current filters and runs a
 * page, and onScroll calls it again near the end of the list. The OperationListener callbacks then
 * create or extend the adapter and toggle the progress, retry and empty views. Whether the grid
 * has an adapter decides if a result is a first page or an appended one, and loadingMore plus the
 * progress view's visibility keep pages from being requested twice. A local WRITE_POST broadcast,
 * a finished post or a voice result each trigger proceed().
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.adapter.PrivateSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PrivateSearchOperation;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PostBoostedItem;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.FloatingActionItem;
import com.galvemex.android.widget.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity acts as the listener for every widget it owns, so each callback tells its sources
 * apart by comparing the view or operation against its fields.
 */
public class PrivateSearchActivity extends BaseFragmentActivity implements View.OnTouchListener, TextView.OnEditorActionListener, AbsListView.OnScrollListener, OperationListener, AdapterView.OnItemSelectedListener, View.OnClickListener, FloatingActionMenu.OnItemClickListener, DrawerLayout.DrawerListener {

    /**
     * Also used by proceed() to decide whether a filter is active, and by the reset button, whose
     * spinner index intValue - 1 matches values()[i - 1] in onCreate only when intValue is the
     * constant's ordinal plus one.
     */
    private static final PrivateSearchOperation.SortType DEFAULT_SORT_TYPE = PrivateSearchOperation.SortType.POST_DATE_DESC;

    /**
     * Replaced on every proceed(); callbacks check identity against this field, so results from an
     * operation that has since been replaced are ignored.
     */
    private PrivateSearchOperation privateSearchOperation = null;
    /**
     * Assigned only when a first page arrives, so after proceed() it can still hold the previous
     * search's adapter until new results come in.
     */
    private PrivateSearchResultViewAdapter adapter;

    private AutoCompleteTextView searchText;
    private FloatingActionMenu floatingMenuBotton;

    private ImageButton viewAsGrid;
    private ImageButton viewAsList;

    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiver;

    private Button filterReset;
    private ImageButton filterApply;
    private DrawerLayout filterDrawer;
    private LinearLayout leftDrawer;
    private Spinner status;
    private Spinner sort;
    private View progress;
    private View searchEmpty;
    private View retry;
    private View itemsEmpty;
    private GridView resultView;
    /**
     * Starts true so onScroll asks for no page before the first result. onBeforeExecute sets it
     * true and only a non-empty result clears it, so an empty page stops further paging.
     */
    private Boolean loadingMore = true;
    /**
     * First visible position, restored when the view type changes; proceed() resets it to 0 for a
     * new result set.
     */
    private int lastScrolledItem;

    private PrivateSearchOperation.SortType sortType = DEFAULT_SORT_TYPE;

    private boolean isFilterDrawerShow = false;
    private boolean isFilterApply = false;
    private MotionEvent lastEvent = null;

    private boolean isExpired = false;
    private boolean isBoosted = false;

    /**
     * Chooses which empty view a general-error response shows when there is no adapter: itemsEmpty
     * the first time, searchEmpty afterwards.
     */
    private boolean isFirstLunch = true;

    /**
     * Passed to each new adapter, so the chosen layout carries over to later searches.
     */
    private ViewType viewType = ViewType.GRID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_search);

        final ActionBar actionBar = getActionBar();

        actionBar.setCustomView(R.layout.view_search);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        searchText = (AutoCompleteTextView) findViewById(R.id.search_text);
        searchText.setOnTouchListener(this);
        searchText.setOnEditorActionListener(this);
        searchText.setOnClickListener(this);
        searchText.requestFocus();
        searchText.clearFocus();
        // A threshold of 1 shows history suggestions after a single typed character.
        searchText.setThreshold(1);

        // Needs searchText assigned above, since it installs the history adapter on it.
        buildSearchList();

        Util.hideKeyboard(this);

        filterDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        filterDrawer.setDrawerListener(this);
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        leftDrawer.setOnTouchListener(this);

        sort = (Spinner) filterDrawer.findViewById(R.id.spinner_search_filter_sort);
        ArrayList<DropDownListItem> data = new ArrayList<DropDownListItem>();

        // Reads the strings private_search_sort_1 to _3 and pairs the i-th caption with
        // SortType.values()[i - 1], so the caption order must follow the enum's declaration order
        // and the enum needs at least three constants.
        for (int i = 1; i < 4; i++) {

            int id = getResources().getIdentifier("private_search_sort_" + i, "string", getApplicationContext().getPackageName());
            String caption = getResources().getString(id);

            if (caption != null) {
                DropDownListItem item = new DropDownListItem();
                item.setCaption(caption);
                item.setValue(PrivateSearchOperation.SortType.values()[i - 1]);
                data.add(item);
            }
        }

        DropDownAdapter dataAdapter = new DropDownAdapter(this, data, false, false);
        sort.setAdapter(dataAdapter);

        sort.setOnItemSelectedListener(this);
        // setSelection later fires onItemSelected, which is what actually sets sortType from the
        // item's value.
        sort.setSelection(DEFAULT_SORT_TYPE.intValue - 1);

        status = (Spinner) filterDrawer.findViewById(R.id.spinner_search_filter_status);
        data = new ArrayList<DropDownListItem>();

        // Status values 0 to 3 are decoded in onItemSelected into the expired and boosted flags.
        for (int i = 0; i < 4; i++) {

            int id = getResources().getIdentifier("private_search_status_" + i, "string", getApplicationContext().getPackageName());
            String caption = getResources().getString(id);

            if (caption != null) {
                DropDownListItem item = new DropDownListItem();
                item.setCaption(caption);
                item.setValue(i);
                data.add(item);
            }
        }

        DropDownAdapter dataAdapter1 = new DropDownAdapter(this, data, false, false);
        status.setAdapter(dataAdapter1);

        // No explicit selection: the spinner starts at position 0, which maps to both flags false
        // and matches the field defaults.
        status.setOnItemSelectedListener(this);

        resultView = (GridView) findViewById(R.id.search_results);
        resultView.setOnScrollListener(this);

        // filter section
        filterDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        filterDrawer.setDrawerListener(this);
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        leftDrawer.setOnTouchListener(this);

        filterReset = (Button) filterDrawer.findViewById(R.id.action_search_filter_reset);
        filterReset.setOnClickListener(this);

        filterApply = (ImageButton) filterDrawer.findViewById(R.id.action_search_filter_accept);
        filterApply.setOnClickListener(this);

        // view as option
        viewAsGrid = (ImageButton) findViewById(R.id.action_search_view_as_grid);
        viewAsGrid.setOnClickListener(this);
        // Grid is the starting view type, so only the switch to list is offered at first.
        viewAsGrid.setVisibility(View.GONE);

        viewAsList = (ImageButton) findViewById(R.id.action_search_view_as_list);
        viewAsList.setOnClickListener(this);

        progress = findViewById(R.id.search_results_progress);
        progress.setVisibility(View.GONE);

        // A ViewStub can be inflated only once, so all three are inflated here and only toggled
        // later; they start visible until the proceed() at the end of onCreate hides them in
        // executeSearch.
        searchEmpty = ((ViewStub) findViewById(R.id.search_empty)).inflate();
        retry = ((ViewStub) findViewById(R.id.retry)).inflate();
        itemsEmpty = ((ViewStub) findViewById(R.id.items_empty)).inflate();

        ((TextView) itemsEmpty.findViewById(R.id.items_empty_message)).
        setText(getResources().getString(R.string.content_no_items_private_browse));

        // Its single item uses Const.ACTION_POST as its id, which onItemClick checks.
        floatingMenuBotton = new FloatingActionMenu.Builder(this)
                .addItem(new FloatingActionItem.Builder(Const.ACTION_POST)
                        .withResId(R.drawable.ic_action_search_post)
                        .withBackgroundResId(R.drawable.ic_action_background)
                        .withDelay(100).build())
                .withGravity(40)
                .withDirection(FloatingActionMenu.Direction.VERTICAL)
                .animationDuration(400)
                .animationInterpolator(new OvershootInterpolator())
                .visible(true)
                .build();

        floatingMenuBotton.setOnItemClickListener(this);

        intentFilter = new IntentFilter("com.elriren.app.intent.action.WRITE_POST");

        // A WRITE_POST broadcast restarts the search so a newly written post can appear.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                proceed();
            }
        };

        // Registered before the first proceed() and removed in onDestroy on the same
        // LocalBroadcastManager instance; without that removal the receiver would keep this
        // activity reachable.
        LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

        //  search is spawned here with the search text as the parameter
        proceed();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);

        // Only the current operation is released; the field is null if no search has started.
        if (privateSearchOperation != null)
            privateSearchOperation.release();

        super.onDestroy();
    }

    /**
     * Rebuilt after every executeSearch, both fresh searches and next-page loads, so the term just
     * searched shows up in the suggestions.
     */
    private void buildSearchList() {
        List<String> searchList = AppController.getInstance().getPreference().getPrivateSearchHistory();
        String[] searchData = new String[searchList.size()];

        searchData = searchList.toArray(searchData);

        ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(this, R.layout.item_autocomplete_text_item, searchData);
        searchText.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_search_filter);
        // Exactly one of the two filter items is visible; proceed() calls invalidateOptionsMenu so
        // this runs again after isFilterApply changes.
        item.setVisible(!isFilterApply);

        item = menu.findItem(R.id.action_search_filter_apply);
        item.setVisible(isFilterApply);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_search_filter:
            // Both icons toggle the drawer; isFilterDrawerShow is kept by the drawer callbacks,
            // not here.
            case R.id.action_search_filter_apply:

                if (isFilterDrawerShow) {
                    filterDrawer.closeDrawers();
                } else {
                    filterDrawer.openDrawer(Gravity.LEFT);
                }

                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // For the search box, compound drawable 0 is the left one and 2 the right one, so the
        // layout must supply both or these lookups fail. With a right drawable 48 wide and
        // getRight() of 600, a release at x >= 552 starts voice input, and one at x <= the left
        // drawable's width runs the search.
        int action = event.getAction();

        if (v == searchText) {
            // left compound drawable starts the search, right one starts voice input
            if (action == MotionEvent.ACTION_UP) {
                if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())) {
                    Util.requestSpeechRecognize(this);
                } else if (event.getX() <= searchText.getCompoundDrawables()[0].getBounds().width()) {
                    proceed();
                    searchText.dismissDropDown();
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // A press between the two drawables opens the history dropdown; the method still
                // returns false so the text field's own handling, such as cursor placement, goes
                // on.
                if (event.getX() < (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width()) && event.getX() > searchText.getCompoundDrawables()[0].getBounds().width()) {
                    searchText.showDropDown();
                }
            }
        } else if (v == leftDrawer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (lastEvent != null && lastEvent.getY() != event.getY()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // On release, the parent may intercept touches again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // The event goes to the drawer's own onTouchEvent and is then consumed, so the
            // framework does not deliver it a second time.
            v.onTouchEvent(event);
            return true;
        } else {
            return false;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Const.ACTION_VOICE_RECORNIZE) {
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                if (!matches.isEmpty()) {
                    // The recognizer ranks its matches, so the first one is used as the query.
                    searchText.setText(matches.get(0));
                    proceed();
                }
            } else if (requestCode == Const.ACTION_POST) {
                Util.showToast(getResources().getString(R.string.hint_write_post_done));
                proceed();
            } else if (requestCode == Const.ACTION_BROWSE) {
                // Each BROWSE_* flag that is missing reads as false, so only the changes the
                // browse screen reports are applied to the adapter.
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    if (bundle.getBoolean("BROWSE_POST_DELETE_ACTION")) {
                        adapter.remove();
                        // Deleting the last shown item leaves the grid empty, so the empty-search
                        // view is shown instead of a blank area.
                        if (adapter.isEmpty()) {
                            showSearchEmpty();
                        }
                    }

                    if (bundle.getBoolean("BROWSE_POST_ACTIVATED_ACTION")) {
                        adapter.activated();
                    }

                    if (bundle.getBoolean("BROWSE_POST_MARK_ACTION")) {
                        adapter.marked(bundle.getBoolean("BROWSE_POST_MARK_VALUE"));
                    }

                    if (bundle.getBoolean("BROWSE_POST_BOOST_ACTION")) {
                        ArrayList<PostBoostedItem> boosted = bundle.getParcelableArrayList("BROWSE_POST_BOOST_POST_OBJECT");
                        adapter.updateBoosted(boosted);
                    }
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs a search; other actions return false and keep
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            proceed();
            return true;
        }

        return false;
    }

    private void proceed() {
        lastScrolledItem = 0;
        // For example, the default sort with status 0 gives false and shows the plain filter icon;
        // choosing status 2 sets isBoosted and the apply icon appears instead.
        isFilterApply = sortType != DEFAULT_SORT_TYPE || isExpired || isBoosted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();

        Util.hideKeyboard(this);

        privateSearchOperation = new PrivateSearchOperation(this);
        privateSearchOperation.setOperationListener(this);
        privateSearchOperation.setProgressDialogVisible(true);
        // Clearing the adapter makes onExecuteComplete build a new one instead of appending, and
        // makes onBeforeExecute skip the bottom progress view for this first page.
        resultView.setAdapter(null);

        executeSearch(true);
    }

    /**
     * The filters are read again on every call, so a next-page load uses whatever text is in the
     * box at that moment.
     */
    private void executeSearch(boolean showProgress) {
        searchEmpty.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        itemsEmpty.setVisibility(View.GONE);

        privateSearchOperation.setProgressDialogVisible(showProgress);
        privateSearchOperation.setSearchText(searchText.getText().toString());
        privateSearchOperation.setSortType(sortType);
        privateSearchOperation.setExpired(isExpired);
        privateSearchOperation.setBoosted(isBoosted);
        privateSearchOperation.execute();

        // The query is recorded on every call, including next-page loads.
        AppController.getInstance().getPreference().addPrivateSaerchHistory(searchText.getText().toString());
        buildSearchList();
    }

    /**
     * The retry button re-executes the same operation object; setting a new listener replaces the
     * previous one, so a click runs it once.
     */
    private void showRetry(final Operation operation) {
        retry.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        ((Button) retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.execute();
            }
        });
    }

    private void hideRetry() {
        retry.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    public void showSearchEmpty() {
        searchEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBeforeExecute(Operation operation) {
        // Only when appending to an existing list does the bottom progress view show and the
        // floating button hide.
        if (resultView.getAdapter() != null) {
            floatingMenuBotton.hide(true);
            progress.setVisibility(View.VISIBLE);
        }

        // Blocks onScroll from asking for another page while this one is in flight.
        loadingMore = true;

        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
        // Empty lists and lists from a replaced operation are ignored here.
        if (operation == privateSearchOperation && result.size() > 0) {
            if (resultView.getAdapter() == null) {
                adapter = new PrivateSearchResultViewAdapter(this, (ArrayList) result, viewType);
                resultView.setAdapter(adapter);
            } else {
                ((PrivateSearchResultViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
                // Moves the grid so the item after the current first visible one sits at the top.
                resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
            }

            floatingMenuBotton.show(true);
            progress.setVisibility(View.GONE);
            loadingMore = false;
            hideRetry();
        }
    }

    @Override
    public void onError(Operation operation, String message) {
        if (operation == privateSearchOperation)
            showRetry(operation);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (progress.getVisibility() != View.VISIBLE) {
            // Scroll state 0 is idle: the button shows when scrolling stops and hides while it
            // moves, unless the bottom progress view is up.
            if (scrollState == 0)
                floatingMenuBotton.show(true);
            else
                floatingMenuBotton.hide(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts are in items, not rows. With 20 items, first 10 and 5 visible, lastInScreen is
        // 15, which is >= 6 and >= 14, so the next page loads; a list of only 4 items never
        // triggers it.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        lastScrolledItem = resultView.getFirstVisiblePosition();

        // load the next page when the end of the list comes near
        if ((lastInScreen >= 6) && (lastInScreen >= totalItemCount - 6) && !loadingMore && progress.getVisibility() != View.VISIBLE) {
            executeSearch(false);
        }
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {

    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        if (operation == privateSearchOperation) {
            // A general error with no adapter means the first page found nothing, so an empty view
            // is chosen; with an adapter it ends paging by hiding the progress view.
            if (response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
                floatingMenuBotton.show(true);
                progress.setVisibility(View.GONE);
                if (resultView.getAdapter() == null) {
                    if (isFirstLunch)
                        itemsEmpty.setVisibility(View.VISIBLE);
                    else
                        searchEmpty.setVisibility(View.VISIBLE);

                    isFirstLunch = false;
                }
            }
            // Runs for any response code from the current operation, clearing a retry view that an
            // earlier error left visible.
            hideRetry();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections only update fields; nothing is searched until the apply button calls
        // proceed().
        if (parent == sort) {
            DropDownListItem item = (DropDownListItem) parent.getItemAtPosition(pos);
            sortType = (PrivateSearchOperation.SortType) item.getValue();
        } else if (parent == status) {
            DropDownListItem item = (DropDownListItem) parent.getItemAtPosition(pos);
            int value = (Integer) item.getValue();

            // Value 0 clears both flags, 1 sets expired only, 2 sets boosted only and 3 sets both.
            if (value == 0) {
                isExpired = false;
                isBoosted = false;
            } else if (value == 1) {
                isExpired = true;
                isBoosted = false;
            } else if (value == 2) {
                isExpired = false;
                isBoosted = true;
            } else if (value == 3) {
                isExpired = true;
                isBoosted = true;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (v == filterApply) {
            // The search runs with the drawer's selections before the drawer closes.
            proceed();
            filterDrawer.closeDrawers();
        } else if (v == filterReset) {
            // Resetting the spinners resets sortType and the flags through onItemSelected, but
            // does not search again until apply is pressed.
            sort.setSelection(DEFAULT_SORT_TYPE.intValue - 1);
            status.setSelection(0);
        } else if (v == viewAsGrid) {
            viewAsGrid.setVisibility(View.GONE);
            viewAsList.setVisibility(View.VISIBLE);

            if (resultView.getAdapter() != null) {
                // Two columns for grid and one for list; restoring lastScrolledItem keeps the same
                // item in view after the layout change.
                resultView.setNumColumns(2);
                adapter.setViewType(viewType = ViewType.GRID);
                resultView.setSelection(lastScrolledItem);
            }
        } else if (v == viewAsList) {
            viewAsGrid.setVisibility(View.VISIBLE);
            viewAsList.setVisibility(View.GONE);

            if (resultView.getAdapter() != null) {
                resultView.setNumColumns(1);
                adapter.setViewType(viewType = ViewType.LINE);
                resultView.setSelection(lastScrolledItem);
            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        isFilterDrawerShow = false;
        // The search box stays disabled while the drawer is open, and the floating button is
        // hidden in the same way.
        searchText.setEnabled(true);
        floatingMenuBotton.show(true);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        isFilterDrawerShow = true;
        searchText.setEnabled(false);
        floatingMenuBotton.hide(true);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onItemClick(FloatingActionMenu fabMenu, int itemId) {
        // ACTION_POST is both the floating item's id and the request code checked in onActivityResult.
        if (itemId == Const.ACTION_POST) {
            // The post screen opens only when this session check returns true; its result returns
            // to onActivityResult under ACTION_POST.
            if (AppController.getInstance().validateSessionBaforeAction(1)) {
                Intent intent = new Intent(AppController.getInstance().getApplicationContext(), WritePostActivity.class);
                startActivityForResult(intent, Const.ACTION_POST);
            }
        }
    }
}
