/*
 * Shows a horizontal strip of followed entries and, below it, a grid of recommended items for the
 * selected entry, loading more of each as the user nears the end. A followed-list operation fills
 * the strip. A local SELECT_FOLLOW broadcast records the selection, updates the title and count,
 * and starts a recommended-item operation for that follow id. A scanned QR arrives as RESULT_OK
 * and goes to the Object callback; if the entry is not yet followed, a follow-status update runs,
 * and its success adds the entry to the strip and broadcasts UPDATE_FOLLOW_LIST, which selects it.
 * All three operations report back through the listener callbacks here, which share the loading
 * flags and view visibility.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.FollowedViewAdapter;
import com.elriren.app.adapter.RecommendedItemViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetFollowedListOperation;
import com.elriren.app.logic.GetRecommendedItemOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateFollowStatusOperation;
import com.elriren.app.object.Followed;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.AutoHorizontalScrollView;

import java.util.ArrayList;

/**
 * Receives scroll events from the grid, touch events from the strip, and the callbacks of every
 * operation it creates.
 */
public class FollowedListActivity extends BaseFragmentActivity
		implements AbsListView.OnScrollListener, OperationListener, View.OnTouchListener {

	private View detail;
	
	private TextView selectionTitle;

	private TextView selectionCount;
	
	private View progress;
	
	private View retry;

	private View itemsEmpty;

	private AutoHorizontalScrollView selection;
	
	private GridView resultView;
	
	private FollowedViewAdapter selectionAdapter;

	private RecommendedItemViewAdapter resultAdapter;

	private GetFollowedListOperation getFollowedListOperation = null;

	private GetRecommendedItemOperation getRecommendedItemOperation = null;
	
	private UpdateFollowStatusOperation followOperation = null;

	/**
	 * Starts true so onScroll does not page before the first recommended page arrives and clears
	 * it; onBeforeExecute sets it true again while a request runs.
	 */
	private Boolean loadingMore = true;

	/**
	 * Gates strip paging in onTouch; it is cleared only when a followed-list page has entries, so
	 * after an empty page it stays true and the strip stops asking for more.
	 */
	private Boolean selectionLoadingMore = true;

	private IntentFilter intentFilter;

	private BroadcastReceiver broadcastReceiver = null;
	
	/**
	 * Set by SELECT_FOLLOW broadcasts and by a successful follow.
	 */
	private Followed selectedFollowed = null;

	/**
	 * The entry handed to the Object callback, kept so the follow-status response can add it to
	 * the strip.
	 */
	private Followed newFollowed = null;

	@SuppressLint({ "UseValueOf", "InflateParams", "ClickableViewAccessibility" })
	protected void onCreate(Bundle savedInstanceState) {
		ActionBar ab = getActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followed_list);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		ab.setDisplayShowTitleEnabled(true);
		detail = findViewById(R.id.followed_selection_detail);
		detail.setVisibility(View.GONE);
		selectionTitle = (TextView)findViewById(R.id.followed_selection_title);
		selectionTitle.setVisibility(View.INVISIBLE);
		progress = findViewById(R.id.followed_view_results_progress);
		progress.setVisibility(View.GONE);
		selectionCount =  (TextView)findViewById(R.id.followed_selection_count);
		selectionCount.setVisibility(View.INVISIBLE);
		selection = (AutoHorizontalScrollView)findViewById(R.id.followed_selection);
		selection.setOnTouchListener(this);
		selection.setVisibility(View.INVISIBLE);
		resultView = (GridView)findViewById(R.id.followed_view_results);
		resultView.setOnScrollListener(this);
		// A ViewStub inflates only once, so the empty and retry views are inflated here and later
		// only toggled.
		itemsEmpty = ((ViewStub)findViewById(R.id.items_empty)).inflate();
		itemsEmpty.setVisibility(View.GONE);
		((TextView)itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_recommended));
		retry = ((ViewStub)findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.elriren.app.intent.action.SELECT_FOLLOW");
		intentFilter.addAction("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST");
		intentFilter.addAction("com.elriren.app.intent.action.RESULT_OK");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle;
				Util.log(getName(), intent.getAction() + " Receive");
				if (intent.getAction().equals("com.elriren.app.intent.action.SELECT_FOLLOW")) {
					if ((bundle = intent.getExtras()) != null) {
						// The extra must be a Followed; its title shows only when non-blank, so a
						// title of "  " hides the label.
						selectedFollowed = (Followed)bundle.getSerializable("FOLLOWED_OBJECT");
						selectionTitle.setText(selectedFollowed.getTitle());
						selectionTitle.setVisibility(
								!selectedFollowed.getTitle().trim().equals("") ?
								View.VISIBLE : View.GONE);
						selectionCount.setText(getString(R.string.caption_followed_count, selectedFollowed.getCount()));
						selectionCount.setVisibility(View.VISIBLE);
						// Each selection builds a fresh recommended-item operation for this follow
						// id.
						proceed(selectedFollowed.getFollowId());
					}
				} else if (intent.getAction().equals("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST")) {
					if ((bundle = intent.getExtras()) != null) {
						Followed item = (Followed)bundle.getSerializable("FOLLOWED_OBJECT");
						// Marks the entry in the strip, then re-sends it as SELECT_FOLLOW so this
						// same receiver loads its recommendations.
						selectionAdapter.select(item.getFollowId());
						LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(
								new Intent("com.elriren.app.intent.action.SELECT_FOLLOW").putExtra("FOLLOWED_OBJECT", item));
						// With zero entries in the strip there is nothing to recommend, so the
						// empty message replaces the retry panel.
						if (selectionAdapter.getCount() == 0) {
							hideRetry();
							itemsEmpty.setVisibility(View.VISIBLE);
						}
					}
				} else if (intent.getAction().equals("com.elriren.app.intent.action.RESULT_OK")) {
					// ACTION_SCAN_QR_FOLLOW: the business a scanned QR named, followed below unless it already is.
					if ((bundle = intent.getExtras()) != null && bundle.getInt("QR_ACTION") == Const.ACTION_SCAN_QR_FOLLOW) {
						// The operation is passed as null; the Object overload does not look at
						// it.
						onExecuteComplete(null, bundle.getSerializable("FOLLOWED_OBJECT"));
					}
				}
			}
		};
		// Registered on the application context's local manager and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
		// The follow operation is only configured here; it runs once per scanned entry that is not
		// yet followed.
		followOperation = new UpdateFollowStatusOperation(this);
		followOperation.setOperationListener(this);
		getFollowedListOperation = new GetFollowedListOperation(this);
		getFollowedListOperation.setOperationListener(this);
		// Loads the first followed-list page; later pages come from onTouch.
		getFollowedListOperation.execute();
	}
	
	@Override
	protected void onDestroy() {
		// Releases only operations that exist; the recommended-item one stays null until the first
		// selection.
		LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
		if (getFollowedListOperation != null) {
			getFollowedListOperation.release();
		}
		if (getRecommendedItemOperation != null) {
			getRecommendedItemOperation.release();
		}
		if (followOperation != null) {
			followOperation.release();
		}
		super.onDestroy();
	}

	/**
	 * Each call replaces the button's click listener, so the button reruns the operation that
	 * failed most recently.
	 */
	private void showRetry(final Operation operation) {
		retry.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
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
	
	private void scanQR() {
		Intent intent = new Intent(AppController.getInstance(), ScanQRCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ACTION_SCAN_QR_FOLLOW is the QR_ACTION value handed to the scan screen, and the app context needs
		// NEW_TASK to start an activity.
		intent.putExtra("QR_ACTION", Const.ACTION_SCAN_QR_FOLLOW);
        AppController.getInstance().startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_followed, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_scan_follow:
			scanQR();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Clearing the adapter makes the next result build a new grid adapter instead of appending,
	 * and keeps onBeforeExecute from showing the bottom progress for a first page.
	 */
	private void proceed(String followId) {
		getRecommendedItemOperation = new GetRecommendedItemOperation(this);
		getRecommendedItemOperation.setOperationListener(this);
		getRecommendedItemOperation.setFollowId(followId);
		resultView.setAdapter(null);
		executeSearch(true);
	}

	/**
	 * A true flag is used for a first page and false for scroll paging.
	 */
	private void executeSearch(boolean progressDialog) {
		retry.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);
		getRecommendedItemOperation.setProgressDialogVisible(progressDialog);
		getRecommendedItemOperation.execute();
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		// Matches by reference, so an operation replaced by a later selection matches neither
		// branch.
		if (operation == getFollowedListOperation) {
			selectionLoadingMore = true;
		} else if (operation == getRecommendedItemOperation) {
			// The bottom progress shows only while paging, when the grid already has an adapter.
			if (resultView.getAdapter() != null) {
				progress.setVisibility(View.VISIBLE);
			}
			loadingMore = true;
	    }
		return true;
	}
	
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		if (operation == getFollowedListOperation) {
			// An empty followed-list page leaves the strip unchanged but still hides its progress
			// below.
			if (result.size() > 0) {
				// The check is on the strip adapter. Once it exists, later followed-list pages
				// call addData on the strip's adapter.
				if (selection.getAdapter() == null) {
					selectionAdapter = new FollowedViewAdapter(this, (ArrayList<Followed>)result, false, true);
					selection.setAdapter(selectionAdapter);
					selection.setVisibility(View.VISIBLE);
					detail.setVisibility(View.VISIBLE);
				} else {
					((FollowedViewAdapter)selection.getAdapter()).addData((ArrayList<Followed>)result);
					selection.notifyDataChange();
				}
				selectionLoadingMore = false;
			} 
			selection.hideProgress();
		} else if (operation == getRecommendedItemOperation) {
			if (result.size() > 0) {
				if (resultView.getAdapter() == null) {
					resultAdapter = new RecommendedItemViewAdapter(this, (ArrayList)result);
					resultView.setAdapter(resultAdapter);
				} else {
					((RecommendedItemViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
					// After appending, moves the grid's selection to one past the first visible
					// position.
					resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
				}
				loadingMore = false;
			}
			progress.setVisibility(View.GONE);
		}
		// Any list completion, empty or not, hides the retry panel and shows the grid.
		hideRetry();
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		// Null results are ignored, and an entry already followed is not sent again.
		if (result != null) {
			newFollowed = (Followed)result;
			if (!newFollowed.isFollowed()) {
				followOperation.setFollowId(newFollowed.getFollowId());
				followOperation.execute();
			}
		}
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse responseObject) {
		if (responseObject.getCode() == OperationResponse.RESPONSE_OK) {
			// On success only the follow operation is handled; other operations' OK responses do
			// nothing here.
			if (operation == followOperation) {
				if (selection.getAdapter() == null) {
					// The first follow builds the strip as a first followed-list page does.
					onExecuteComplete(getFollowedListOperation, new ArrayList<Followed>(java.util.Collections.singletonList(newFollowed)));
				} else {
					((FollowedViewAdapter)selection.getAdapter()).addData(newFollowed);
					selection.notifyDataChange();
				}
				// The broadcast below reaches this activity's receiver, which selects the entry in
				// the strip and loads its recommendations.
				selectedFollowed = newFollowed;
				Util.showToast(getString(R.string.hint_update_follow_done, newFollowed.getTitle()));
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(
						new Intent("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST").putExtra("FOLLOWED_OBJECT", selectedFollowed));
			}
		} else {
		    // Any non-OK code hides the strip's progress; only a general error changes more.
		    selection.hideProgress();
			if (responseObject.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
				if (operation == getRecommendedItemOperation) {
					progress.setVisibility(View.GONE);
					selection.setVisibility(View.VISIBLE);
					// An empty grid after a failed first page shows the empty message.
					if (resultView.getAdapter() == null) {
						itemsEmpty.setVisibility(View.VISIBLE);
					}
				} else {
					// For other operations the grid is shown again only if it has no adapter yet.
					if ((resultView.getAdapter() == null)) {
						hideRetry();
					}
				}
			}
		}
	}

	@Override
	public void onError(Operation operation, String errorMessage) {
		showRetry(operation);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example first 10, visible 6, total 16 gives 16, which equals the total and is at
		// least 5, so a page loads; a grid of 4 items never pages.
		int lastItem = firstVisibleItem + visibleItemCount;
		// Load more items when scrolled to bottom after first 5 items.
		if (lastItem >= 5 && lastItem == totalItemCount) {
			// Both checks keep a second page request from starting while one is in flight.
			if (!loadingMore && progress.getVisibility() != View.VISIBLE) {
			    executeSearch(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Not necessary.
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!selectionLoadingMore) {
		    // Threshold is content width minus view width minus one item width; with 2000, 720 and
		    // 200 it is 1080, so a touch at scroll 1080 or more fetches the next page.
		    int scrollX = selection.getChildAt(0).getMeasuredWidth() - selection.getMeasuredWidth() - (int)getResources().getDimension(R.dimen.followed_item_width);
		    if (selection.getScrollX() >= scrollX) {
			    selection.showProgress();
		   		// Paging the strip uses the strip's own progress instead of a dialog.
		   		getFollowedListOperation.setProgressDialogVisible(false);
			    getFollowedListOperation.execute();
		    }
		}
		// Returning false lets the scroll view still handle the touch itself.
		return false;
	}
}
