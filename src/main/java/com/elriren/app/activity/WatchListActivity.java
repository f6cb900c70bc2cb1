/*
 * Shows the user's watch list in a list view, loaded page by page through a
 * WatchListSearchOperation that reports back to this activity as its OperationListener. proceed()
 * clears the empty views, creates a new operation, drops the adapter and searches with the current
 * search text. It runs on create, when a local ADD_WATCH_LIST broadcast arrives, on the keyboard
 * search action and on taps on the search box's icons. The first non-empty result builds the
 * adapter, later ones append to it, and onScroll asks for the next page once the end of the list
 * is visible. The loadingMore flag and the progress view gate paging, and isFirstLunch picks which
 * empty view appears.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.WatchListSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.WatchListSearchOperation;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class WatchListActivity extends BaseActivity implements View.OnTouchListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, OperationListener,
		AbsListView.OnScrollListener {
	// ----------------- ATTRIBUTE START -----------------
	private WatchListSearchOperation watchListSearchOperation = null;

	private WatchListSearchResultViewAdapter adapter;
	private Activity activity = null;

	/**
	 * Starts true so onScroll cannot page before the first result arrives. onBeforeExecute sets it
	 * true and only a non-empty result clears it, so an empty page stops further paging.
	 */
	private Boolean loadingMore = true;

	// view
	private ActionBar actionBar;
	private TextView titleText;
	private EditText searchText;

	private ListView resultView;
	private View searchEmpty;
	private View itemsEmpty;
	private View progress;
	private View retry;

	/**
	 * Stays true until the first result or general-error response. An empty first response shows
	 * the "no items" view, while a later one shows the search-empty view.
	 */
	private boolean isFirstLunch = true;

	private BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;

		// ----------------- ATTRIBUTE END -----------------
	// ----------------- LIFE CYCLE START -----------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_list);

		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_fast_search);

		// view
		searchText = (EditText) findViewById(R.id.search_text);
		searchText.setOnTouchListener(this);
		searchText.setOnEditorActionListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.title_activity_watch_list));

		progress = findViewById(R.id.watch_list_progress);
		progress.setVisibility(View.GONE);

		searchEmpty = ((ViewStub) findViewById(R.id.search_empty)).inflate();
		searchEmpty.setVisibility(View.GONE);

		itemsEmpty = ((ViewStub) findViewById(R.id.items_empty)).inflate();
		itemsEmpty.setVisibility(View.GONE);
		((TextView) itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_watch_list));

		resultView = (ListView) findViewById(R.id.list_watch_list);
		resultView.setOnScrollListener(this);
		// Removing the last bookmark leaves the list empty: the "no items" view shows.
		resultView.setEmptyView(itemsEmpty);

		retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);

		// reload when the watch list changes
		intentFilter = new IntentFilter("com.elriren.app.intent.action.ADD_WATCH_LIST");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(((BaseActivity) activity).getName(), intent.getAction() + " Receive");
				proceed();
			}
		};
		// Registered with the application-wide local broadcast manager rather than the activity,
		// so onDestroy must unregister it.
		LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

		proceed();
	}

	// retry operation
	private void showRetry(final Operation operation) {
		// show view
		retry.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);

		// button
		final Button retryButton = (Button) retry.findViewById(R.id.action_error_retry);
		// The button re-executes the operation that onError passed in, while the list stays hidden
		// until a later result calls hideRetry.
		retryButton.setOnClickListener(new View.OnClickListener() {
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

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate before the activity goes away, then releases the
		// operation that proceed() created last.
		LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);

		if (watchListSearchOperation != null) {
			watchListSearchOperation.release();
		}

		super.onDestroy();
	}

	private void proceed() {
		searchEmpty.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);
		searchText.requestFocus();
		Util.hideKeyboard(this);

		// A new operation is made on every proceed(). Setting the adapter to null makes the next
		// non-empty result build a new adapter instead of appending to the old rows.
		watchListSearchOperation = new WatchListSearchOperation(this);
		watchListSearchOperation.setOperationListener(this);
		resultView.setAdapter(null);
		executeSearch(true);
	}

	/**
	 * The flag only controls the operation's progress dialog. It is true from proceed() and false
	 * for scroll-triggered pages, which use the inline progress view that onBeforeExecute shows
	 * instead.
	 */
	private void executeSearch(boolean progress) {
		retry.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);

		watchListSearchOperation.setProgressDialogVisible(progress);
		watchListSearchOperation.setSearchText(searchText.getText().toString());
		watchListSearchOperation.execute();
	}

		// ----------------- LIFE CYCLE END -----------------
	// ----------------- VIEW METHOD START -----------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fast_search, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.action_fast_search);
		// The fast-search item is offered only while the search box is hidden, so the box and the
		// menu item never show together.
		item.setVisible(searchText.getVisibility() == View.GONE);

		return super.onPrepareOptionsMenu(menu);
	}

	private void toogleSearchText(boolean flag) {
		// The search box and the title swap places, and the keyboard follows the box's visibility.
		searchText.setVisibility(flag ? View.VISIBLE : View.GONE);
		searchText.requestFocus();

		if (searchText.getVisibility() == View.VISIBLE) {
			com.galvemex.android.util.Util.showKeyboard(this);
		} else {
			com.galvemex.android.util.Util.hideKeyboard(this);
		}
		titleText.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_fast_search:
			toogleSearchText(true);
			// Hides the item at once. onPrepareOptionsMenu applies the same rule when the menu is
			// rebuilt.
			item.setVisible(false);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();

		// The right compound drawable (index 2) is a close button. A tap near the right edge
		// clears non-empty text and reloads the full list, or hides the box when the text is
		// already empty. A tap within the left drawable's width (index 0) runs the search.
		if (v == searchText && action == MotionEvent.ACTION_UP) {
			// close
			if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())) {
				if (searchText.getText().toString().equals("")) {
					toogleSearchText(false);
				} else {
					searchText.setText("");
					proceed();
				}
				// invalidateOptionsMenu exists only from API 11. It rebuilds the menu so
				// onPrepareOptionsMenu shows the search item again after the box is hidden.
				if (Build.VERSION.SDK_INT >= 11) {
					invalidateOptionsMenu();
				}
			} else if (event.getX() <= searchText.getCompoundDrawables()[0].getBounds().width()) {
				proceed();
			}
		}
		// Returning false lets the EditText still handle the touch itself, placing the cursor and
		// taking focus.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action starts a search. Other actions return false so the
		// default handling runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's value must be a Location. Its caption and coordinates go back to the caller
		// under the ADDRESS_LOCATOR keys with RESULT_OK.
		final DropDownListItem item = (DropDownListItem) adapterView.getItemAtPosition(position);

		final Intent result = new Intent();
		result.putExtra("ADDRESS_LOCATOR_ADDR", item.getCaption());
		result.putExtra("ADDRESS_LOCATOR_LAT", ((Location) item.getValue()).getLatitude());
		result.putExtra("ADDRESS_LOCATOR_LNG", ((Location) item.getValue()).getLongitude());
		setResult(RESULT_OK, result);

		finish();
	}

		// ----------------- VIEW METHOD END -----------------
	// ----------------- OPERATION LISTENER START -----------------
	@Override
	public boolean onBeforeExecute(Operation operation) {
		// if has data so show progress
		if (resultView.getAdapter() != null) {
			// An adapter exists only when a further page is loading, so the inline progress view
			// appears for paging, and the first load relies on the operation's dialog.
			progress.setVisibility(View.VISIBLE);
		}

		loadingMore = true;
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		// Results from an older operation or empty lists are ignored here. loadingMore then stays
		// true, which blocks onScroll from paging again.
		if (operation == watchListSearchOperation && result.size() > 0) {

			if (resultView.getAdapter() == null) {
				adapter = new WatchListSearchResultViewAdapter(this, (ArrayList) result);
				resultView.setAdapter(adapter);

			} else {
				((WatchListSearchResultViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
				// After appending, the list is moved one row past the first visible row.
				resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
			}

			progress.setVisibility(View.GONE);
			isFirstLunch = false;
			loadingMore = false;
			hideRetry();

		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {

	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result) {
		// no content
			if (result.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
				// A general-error response is treated as "no content". The empty views are shown
				// only when no rows were ever loaded.
				progress.setVisibility(View.GONE);
				if (resultView.getAdapter() == null && resultView.getAdapter() == null) {

					if (isFirstLunch) {
						itemsEmpty.setVisibility(View.VISIBLE);
					} else {
						searchEmpty.setVisibility(View.VISIBLE);
					}
				}
				isFirstLunch = false;

			hideRetry();
		}
	}

	@Override
	public void onError(Operation operation, String error) {
		// Any error swaps the list for the retry view, tied to the failed operation.
		showRetry(operation);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 plus visibleItemCount 5 gives last 10. If totalItemCount is
		// also 10 and nothing is loading, the next page is fetched without a dialog. Lists with
		// fewer than 10 rows never page.
		int last = firstVisibleItem + visibleItemCount;

		if (last >= 10 && last == totalItemCount && !loadingMore && progress.getVisibility() != View.VISIBLE) {
			executeSearch(false);
		}
	}

	// ----------------- OPERATION LISTENER END -----------------
}
