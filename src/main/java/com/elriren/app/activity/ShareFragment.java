/*
 * Shows a searchable, scrollable list of recommended posts fetched by GetRecommendedItemOperation,
 * with progress, empty and retry views laid over it. Each new search goes through proceed(), which
 * is reached from the keyboard search action, the search box's left or right drawable, a local
 * SEARCH_SHARE broadcast, the retry button, or the fragment first becoming visible without an
 * adapter. proceed() creates a fresh operation, clears the list adapter and calls executeSearch().
 * The operation callbacks then build the adapter from the first page or append later pages to it.
 * onScroll asks for the next page near the bottom, while loadingMore and the progress view's
 * visibility stop it from starting another fetch while one is pending.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.RecommendedItemViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetRecommendedItemOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class ShareFragment extends BaseFragment implements OperationListener,
  AbsListView.OnScrollListener, View.OnTouchListener, TextView.OnEditorActionListener {

  private Activity activity;
  private View progress;
  private GetRecommendedItemOperation getRecommendedItemOperation;
  private View content;
  private ListView shareList;
  private RecommendedItemViewAdapter adapter;
  /**
   * Starts true so onScroll cannot request a page before the first result arrives; it is reset
   * only after a non-empty page, so an empty page stops further paging.
   */
  private Boolean loadingMore = true;
  private EditText searchText;
  private View searchEmpty;
  private View itemsEmpty;
  private View retry;
  /**
   * Chooses which empty view a no-result response shows: the "no items" view until the first page
   * or first general-error response, then the search-empty view.
   */
  private boolean isFirstLunch = true;

  private BroadcastReceiver broadcastReceiver;
  private IntentFilter intentFilter;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps the adapter across configuration changes, and onCreateView below
    // reattaches it.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_share, container, false);

    content = view.findViewById(R.id.share_content);
    content.setVisibility(View.GONE);

    searchText = (EditText) view.findViewById(R.id.share_search_text);
    searchText.setOnTouchListener(this);
    searchText.setOnEditorActionListener(this);

    shareList = (ListView) view.findViewById(R.id.list_shares);
    shareList.setOnScrollListener(this);
    // A retained adapter means data is already loaded, so the content is shown at once instead of
    // waiting for setMenuVisibility.
    if (adapter != null) {
      shareList.setAdapter(adapter);
      content.setVisibility(View.VISIBLE);
    }

    // The stubs are inflated eagerly so later code can toggle these views without null checks.
    searchEmpty = ((ViewStub) view.findViewById(R.id.search_empty)).inflate();
    searchEmpty.setVisibility(View.GONE);

    progress = view.findViewById(R.id.view_progress);
    progress.setVisibility(View.GONE);

    itemsEmpty = ((ViewStub) view.findViewById(R.id.items_empty)).inflate();
    final TextView emptyMessage = (TextView) itemsEmpty.findViewById(R.id.items_empty_message);
    emptyMessage.setText(getString(R.string.content_no_items_share_list));
    itemsEmpty.setVisibility(View.GONE);

    retry = ((ViewStub) view.findViewById(R.id.retry)).inflate();
    retry.setVisibility(View.GONE);

    return view;
  }

  @Override
  public void onResume() {
    intentFilter = new IntentFilter();
    intentFilter.addAction("com.elriren.app.intent.action.SEARCH_SHARE");

    // onResume runs on every resume and nothing unregisters the receiver on pause, so the old one
    // is removed first; otherwise each broadcast would start one search per registered receiver.
    if (broadcastReceiver != null) {
      LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        // The broadcast copies its MERCHANT_SEARCH extra into the search box, and proceed() then
        // searches for that text.
        if (intent.getAction().equals("com.elriren.app.intent.action.SEARCH_SHARE") && bundle != null) {
          searchText.setText(bundle.getString("MERCHANT_SEARCH"));
          proceed();
        }
      }
    };

    LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

    super.onResume();
  }

  @Override
  public void onDestroy() {
    if (getRecommendedItemOperation != null) {
      getRecommendedItemOperation.release();
    }

    LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);

    super.onDestroy();
  }

  @Override
  public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);

    // Loads only when the view exists (content set in onCreateView) and no adapter has been built
    // yet, so returning to a filled tab does not reload it.
    if (menuVisible && content != null && adapter == null) {
      searchText.setText("");

      reloadData();
    }
  }

  /**** Action Methods ****/
  public void reloadData() {
    // proceed() also makes the content visible, so reloadContent() only repeats that when the view
    // already exists.
    proceed();
    reloadContent();
  }

  private void reloadContent() {
    if (content != null) {
      content.setVisibility(View.VISIBLE);
    }
  }
  
  private void showRetry() {
    retry.setVisibility(View.VISIBLE);
    shareList.setVisibility(View.GONE);
    Util.hideKeyboard(activity);
    
    // The click listener is set again on each call; the retry button runs a full new search
    // through reloadData().
    final Button action = (Button) retry.findViewById(R.id.action_error_retry);
    action.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadData();
      }
    });
  }
  
  private void hideRetry() {
    retry.setVisibility(View.GONE);
    shareList.setVisibility(View.VISIBLE);;
  }

  private void proceed() {
    searchEmpty.setVisibility(View.GONE);
    itemsEmpty.setVisibility(View.GONE);
    content.setVisibility(View.VISIBLE);

    // Every callback compares against this field, so once a new operation is assigned, results
    // from an earlier one are ignored.
    getRecommendedItemOperation = new GetRecommendedItemOperation(activity);
    getRecommendedItemOperation.setOperationListener(this);

    // A null adapter tells onExecuteComplete to build a new adapter instead of appending, and
    // tells onBeforeExecute not to show the bottom progress view.
    shareList.setAdapter(null);

    executeSearch(true);
  }

  private void executeSearch(boolean isProgress) {
    // New searches pass true and show the operation's dialog, while paging from onScroll passes
    // false.
    getRecommendedItemOperation.setProgressDialogVisible(isProgress);
    getRecommendedItemOperation.setFollowId(AppController.getInstance().getString(R.string.share_follow_id));
    // The current search box text is read on every call, so later pages reuse the same query.
    getRecommendedItemOperation.setSearchText(searchText.getText().toString());
    getRecommendedItemOperation.execute();
  }
  /**** End Action Methods ****/

  /**** Listener Methods ****/
  /* Operation Listener */
  @Override
  public boolean onBeforeExecute(Operation operation) {
    // An existing adapter means this is a page load, so the bottom progress view is shown; this
    // also blocks onScroll from starting another fetch.
    if (shareList.getAdapter() != null) {
      progress.setVisibility(View.VISIBLE);
    }

    loadingMore = true;

    return true;
  }

  @Override
  public void onExecuteComplete(Operation operation, ArrayList<? extends Object> object) {
    if (operation == getRecommendedItemOperation) {
      if (object.size() > 0) {
        @SuppressWarnings("unchecked")
        final ArrayList<Post> items = (ArrayList<Post>) object;

        // No adapter means this is the first page of a new search.
        if (shareList.getAdapter() == null) {
          adapter = new RecommendedItemViewAdapter(activity, items);
          shareList.setAdapter(adapter);
        } else {
          ((RecommendedItemViewAdapter) shareList.getAdapter()).addData(items);
          // After appending, the list is positioned one row below its previous first visible row.
          shareList.setSelection(shareList.getFirstVisiblePosition() + 1);
        }

        isFirstLunch = false;
        loadingMore = false;
      }
      
      // Runs for empty pages too, so the progress and retry views clear whatever the result.
      progress.setVisibility(View.GONE);
      hideRetry();
    }
  }

  @Override
  public void onExecuteComplete(Operation operation, Object object) {

  }

  @Override
  public void onExecuteComplete(Operation operation, OperationResponse response) {
    // A general-error response is treated as "no results". It only changes the empty views when
    // the list has no adapter: the first load shows itemsEmpty, and a later search that matches
    // nothing shows searchEmpty.
    if (operation == getRecommendedItemOperation && response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {      
      progress.setVisibility(View.GONE);
      hideRetry();
      
      if (shareList.getAdapter() == null) {
        if (isFirstLunch) {
          itemsEmpty.setVisibility(View.VISIBLE);
        } else {
          searchEmpty.setVisibility(View.VISIBLE);
        }
        
        isFirstLunch = false;
      }
    }
  }

  @Override
  public void onError(Operation operation, String message) {
    // Any error from the current operation hides the list, shows the retry view and closes the
    // keyboard.
    if (operation == getRecommendedItemOperation)
      showRetry();
  }

  /* ListView Scroll Listener */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // For example, with firstVisibleItem 3 and 7 visible rows, lastInScreen is 10. If
    // totalItemCount is also 10 and no fetch is pending, the next page is requested. Lists that
    // reach only 4 rows never page.
    final int lastInScreen = firstVisibleItem + visibleItemCount;

    if (lastInScreen >= 5 && (lastInScreen == totalItemCount) && !loadingMore && progress.getVisibility() != View.VISIBLE) {
      executeSearch(false); // load more without the progress dialog; the bottom progress view is shown instead
    }
  }

  /* Touch Listener */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    final int action = event.getAction();

    if (v == searchText && action == MotionEvent.ACTION_UP) {
      // Index 2 of getCompoundDrawables() is the right drawable and index 0 the left, so both must
      // be set. A tap on the right one clears the text and searches, and a tap on the left one
      // searches with the current text.
      if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())) {
        // clear the input
        searchText.setText("");
        proceed();
      } else if (event.getX() <= searchText.getCompoundDrawables()[0].getBounds().width()) {
        // trigger search function
        proceed();
      }
    }

    // Returning false lets the EditText still handle the tap for focus and cursor placement.
    return false;
  }

  /* Editor Action Listener */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean isConsumed = false;

    // Only the keyboard's search action is consumed; other actions fall through to default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      proceed();
      isConsumed = true;
    }

    return isConsumed;
  }
  /**** End Listener Methods ****/
}
