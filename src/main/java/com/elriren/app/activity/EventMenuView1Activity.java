/*
 * Runs a paged search for one event menu passed in the launch intent and shows the results in a
 * two-column grid or a one-column list, under a banner image, with a search field in the action
 * bar. onCreate wires the views, queues the banner download, starts the first search through
 * proceed and then opens the hot-items screen for a result. CommonSearchOperation reports back
 * through the OperationListener callbacks, which create or extend the adapter, show the empty view
 * or show the retry panel. Reaching the end of the grid in onScroll fetches the next page, gated
 * by loadingMore and the progress view. lastErrorAction decides whether retry reopens hot items or
 * reruns the search.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elriren.app.R;
import com.elriren.app.adapter.PublicSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.CommonSearchOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EventMenuView1Activity extends BaseFragmentActivity implements OnScrollListener, OperationListener,
    OnTouchListener, OnEditorActionListener {

  private GridView resultView;
  private TextView title;
  private View retry;
  private View searchEmpty;
  private View top;
  private AutoCompleteTextView searchText;
  private View progress;
  private ImageView bannerImage;
  private PublicSearchResultViewAdapter adapter;
  private EventMenu eventMenu;
  /**
   * First visible position, updated on every scroll and reset to 0 by proceed; switching view type
   * scrolls back to it.
   */
  private int lastScrolledItem;
  private CommonSearchOperation commonSearchOperation = null;
  /**
   * Set true by onBeforeExecute and false only when a non-empty page arrives, so an empty page
   * stops any further load-more from onScroll.
   */
  private Boolean loadingMore = true;
  /**
   * GRID gives 2 columns and LINE gives 1; it also picks which of the two view-type menu items is
   * shown.
   */
  private ViewType viewType = ViewType.GRID;
  /**
   * 0 makes retry rerun the search; Const.ACTION_VIEW_HOT_ITEMS makes retry reopen the hot-items
   * screen.
   */
  private int lastErrorAction = 0;

  @SuppressLint({"UseValueOf", "InflateParams"}) @Override
  protected void onCreate(Bundle savedInstanceState) {
    ActionBar actionBar = getActionBar();
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_event_view_1);
    actionBar.setCustomView(R.layout.view_fast_search);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
        | ActionBar.DISPLAY_SHOW_CUSTOM);
    searchText = (AutoCompleteTextView) findViewById(R.id.search_text);
    // Suggestions from the search history appear from the first typed character.
    searchText.setThreshold(1);
    searchText.setOnTouchListener(this);
    searchText.setOnEditorActionListener(this);
    searchText.requestFocus();
    searchText.clearFocus();
    buildSearchList();
    Util.hideKeyboard(this);
    Bundle bundle = getIntent().getExtras();

    // eventMenu is only set when the extra is present, yet the lines below dereference it, so the
    // launch intent must carry MENU_OPERATION_PARAM.
    if (bundle != null && bundle.containsKey("MENU_OPERATION_PARAM")) {
      eventMenu = (EventMenu) bundle.getSerializable("MENU_OPERATION_PARAM");
    }

    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_fast_search);
    title = (TextView) findViewById(R.id.title_text);
    title.setText(eventMenu.getName());
    top = findViewById(R.id.event_view_top);
    resultView = (GridView) findViewById(R.id.event_view_results);
    resultView.setOnScrollListener(this);
    bannerImage = (ImageView) findViewById(R.id.event_view_banner_image);
    progress = findViewById(R.id.event_view_results_progress);
    progress.setVisibility(View.GONE);
    // Both stubs are inflated once and the inflated views are kept; the empty view starts visible
    // but executeSearch hides it before the first request.
    searchEmpty = ((ViewStub) findViewById(R.id.search_empty)).inflate();
    retry = ((ViewStub) findViewById(R.id.retry)).inflate();
    retry.setVisibility(View.GONE);
    // Order matters: the banner is queued and the search started before the hot-items screen is
    // opened on top of this one.
    loadBanner();
    proceed();
    showHotItems();
  }

  private void showHotItems() {
    Intent intent = new Intent(this, HotItemsActivity.class);
    intent.putExtra("MENU_OPERATION_PARAM", eventMenu);
    // ACTION_VIEW_HOT_ITEMS is the request code and is also stored in lastErrorAction. The retry button then
    // reopens this screen instead of rerunning the search.
    startActivityForResult(intent, Const.ACTION_VIEW_HOT_ITEMS);
    lastErrorAction = Const.ACTION_VIEW_HOT_ITEMS;
  }

  private void buildSearchList() {
    List<String> searchList;
    // Called again after every search so a newly saved query shows up in the suggestions.
    searchList = AppController.getInstance().getPreference().getPublicSearchHistory();
    String[] searchData = searchList.toArray(new String[searchList.size()]);
    ArrayAdapter<String> searchAdapter =
        new ArrayAdapter<String>(this, R.layout.item_autocomplete_text_item, searchData);
    searchText.setAdapter(searchAdapter);
  }

  private void loadBanner() {
    ImageRequest imageRequest =
        new ImageRequest(eventMenu.getImageURL(), new Listener<Bitmap>() {

          @Override
          public void onResponse(Bitmap response) {
            bannerImage.setImageBitmap(response);
          }
        }, 0, 0, Config.ARGB_8888, new ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
          }
        });
    AppController.getInstance().addToImageQueue(imageRequest);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_FIRST_USER from hot items shows the retry panel while lastErrorAction still holds
    // ACTION_VIEW_HOT_ITEMS, so retry reopens that screen; RESULT_CANCELED clears it so a later
    // retry reruns the search.
    if (resultCode == Activity.RESULT_FIRST_USER) {
      if (requestCode == Const.ACTION_VIEW_HOT_ITEMS) {
        showRetry();
      }
    } else if (resultCode == Activity.RESULT_CANCELED) {
      lastErrorAction = 0;
    }
  }

  public void hideRetry() {
    // The banner is requested again each time, which includes after every successful page.
    loadBanner();
    retry.setVisibility(View.GONE);
    top.setVisibility(View.VISIBLE);
    resultView.setVisibility(View.VISIBLE);
  }

  private void showRetry() {
    retry.setVisibility(View.VISIBLE);
    top.setVisibility(View.GONE);
    resultView.setVisibility(View.GONE);
    ((Button) retry.findViewById(R.id.action_error_retry)).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        // Retry repeats whichever action failed last: the hot-items screen for ACTION_VIEW_HOT_ITEMS, otherwise the
        // search with its progress dialog.
        if (lastErrorAction == Const.ACTION_VIEW_HOT_ITEMS) {
          showHotItems();
        } else {
          // Reruns the already configured operation, with the same parameters and search text as
          // its last run.
          commonSearchOperation.setProgressDialogVisible(true);
          commonSearchOperation.execute();
          lastErrorAction = 0;
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    if (commonSearchOperation != null) {
      commonSearchOperation.release();
    }
    super.onDestroy();
  }

  private void toggleSearchText(boolean show) {
    searchText.setVisibility(show ? View.VISIBLE : View.GONE);
    // Focus is requested whether the field is being shown or hidden.
    searchText.requestFocus();
    if (searchText.getVisibility() == View.VISIBLE) {
      com.galvemex.android.util.Util.showKeyboard(this);
    } else {
      com.galvemex.android.util.Util.hideKeyboard(this);
    }
    title.setVisibility(show ? View.GONE : View.VISIBLE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_event_menu_view_1, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Exactly one of the two view-type items is visible, the one that switches away from the
    // current type; fast search shows only while the field is hidden.
    MenuItem item = menu.findItem(R.id.action_fast_search);
    item.setVisible(searchText.getVisibility() == View.GONE);
    item = menu.findItem(R.id.action_event_view_as_grid);
    item.setVisible(viewType == ViewType.LINE);
    item = menu.findItem(R.id.action_event_view_as_line);
    item.setVisible(viewType == ViewType.GRID);
    return super.onPrepareOptionsMenu(menu);
  }

  private void setViewType(ViewType viewType) {
    this.viewType = viewType;
    // The menu is only rebuilt on API 11 and later.
    if (Build.VERSION.SDK_INT >= 11) {
      invalidateOptionsMenu();
    }
    // Without an adapter only the field changes; the adapter created by the first non-empty page
    // reads viewType then.
    if (resultView.getAdapter() != null) {
      resultView.setNumColumns(viewType == ViewType.GRID ? 2 : 1);
      adapter.setViewType(viewType);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        break;
      case R.id.action_fast_search:
        toggleSearchText(true);
        item.setVisible(false);
        break;
      case R.id.action_event_view_hot_item:
        showHotItems();
        break;
      case R.id.action_event_view_as_grid:
        setViewType(ViewType.GRID);
        // Changing the column count moves the grid, so the last first-visible position is
        // restored.
        resultView.setSelection(lastScrolledItem);
        break;
      case R.id.action_event_view_as_line:
        setViewType(ViewType.LINE);
        resultView.setSelection(lastScrolledItem);
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Starts a search from scratch: a fresh operation, and a null adapter so the next non-empty
   * result builds a new adapter rather than appending.
   */
  private void proceed() {
    lastScrolledItem = 0;
    commonSearchOperation = new CommonSearchOperation(this);
    commonSearchOperation.setOperationListener(this);
    resultView.setAdapter(null);
    executeSearch(true);
  }

  /**
   * progress is true for a new search (blocking dialog) and false for load-more, where
   * onBeforeExecute shows the footer progress view instead.
   */
  private void executeSearch(boolean progress) {
    retry.setVisibility(View.GONE);
    searchEmpty.setVisibility(View.GONE);
    commonSearchOperation.setProgressDialogVisible(progress);
    commonSearchOperation.setOperationParam(eventMenu.getOperationParam());
    commonSearchOperation.setSearchText(searchText.getText().toString());
    // Only the menu with id 9 also sends the current latitude and longitude.
    if (eventMenu.getId() == 9) {
      commonSearchOperation.setLat(AppController.getInstance().getLat());
      commonSearchOperation.setLng(AppController.getInstance().getLng());
    }
    commonSearchOperation.execute();
    // The query text is saved on every call, load-more pages included.
    AppController.getInstance().getPreference().addPublicSaerchHistory(searchText.getText().toString());
    buildSearchList();
  }

  @Override
  public boolean onBeforeExecute(Operation operation) {
    // The footer progress shows only when appending to existing results.
    if (resultView.getAdapter() != null) {
      progress.setVisibility(View.VISIBLE);
    }
    loadingMore = true;
    return true;
  }

  @Override
  public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
    if (operation == commonSearchOperation) {
      // The first non-empty page creates the adapter; later pages are appended and the selection
      // nudged one row forward. An empty page shows the empty view only if nothing was loaded, and
      // leaves loadingMore true.
      if (result.size() > 0) {
        if (resultView.getAdapter() == null) {
          adapter = new PublicSearchResultViewAdapter(this, (ArrayList) result, viewType);
          resultView.setAdapter(adapter);
        } else {
          ((PublicSearchResultViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
          resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
        }
        progress.setVisibility(View.GONE);
        loadingMore = false;
        hideRetry();
      } else {
        progress.setVisibility(View.GONE);
        if (resultView.getAdapter() == null) {
          searchEmpty.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onError(Operation operation, String message) {
    // Errors from operations other than the current one are ignored.
    if (operation == commonSearchOperation)
      showRetry();
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Example: first visible 4 plus 6 visible gives 10; with 10 items in total the last row is on
    // screen and the next page loads. Below 6 this never fires, so a first page of fewer than 6
    // items never loads more.
    int lastInScreen = firstVisibleItem + visibleItemCount;
    lastScrolledItem = resultView.getFirstVisiblePosition();
    if ((lastInScreen >= 6) && (lastInScreen == totalItemCount)) {
      if (!loadingMore) {
        // A visible progress view means a page is already being fetched.
        if (progress.getVisibility() != View.VISIBLE)
          executeSearch(false);
      }
    }
  }

  @Override
  public void onExecuteComplete(Operation operation, Object result) {

  }

  @Override
  public void onExecuteComplete(Operation operation, OperationResponse response) {
    if (operation == commonSearchOperation) {
      // A general error clears progress, shows the empty view if nothing is loaded yet and hides
      // the retry panel.
      if (response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
        progress.setVisibility(View.GONE);
        if (resultView.getAdapter() == null) {
          searchEmpty.setVisibility(View.VISIBLE);
        }
        hideRetry();
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean result = false;
    // The keyboard's search action starts a new search from page one.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      proceed();
      result = true;
    }
    return result;
  }

  @SuppressLint("ClickableViewAccessibility") @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    boolean result = false;
    if (v == searchText) {
      // Right drawable closes the search field, left drawable starts the search.
      if (action == MotionEvent.ACTION_UP) {
        // Index 2 is the right compound drawable and index 0 the left one: lifting over the right
        // one hides the search field, over the left one starts a search and closes the
        // suggestions.
        if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())) {
          toggleSearchText(false);
        } else if (event.getX() <= (searchText.getCompoundDrawables()[0].getBounds().width())) {
          proceed();
          searchText.dismissDropDown();
        }
        // The fast-search item's visibility depends on the field's visibility, so the menu is
        // rebuilt after every tap.
        if (Build.VERSION.SDK_INT >= 11) {
          invalidateOptionsMenu();
        }
      } else if (action == MotionEvent.ACTION_DOWN) {
        // A press between the two drawables opens the suggestion list.
        if (event.getX() < (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())
            && event.getX() > (searchText.getCompoundDrawables()[0].getBounds().width())) {
          searchText.showDropDown();
        }
      }
    }

    // Always false, so the field still gets normal touch handling such as cursor placement.
    return result;
  }

}
