/*
 * Shows an event menu's followed items in a horizontally scrolling strip, with a grid of related
 * posts for whichever item is selected. The strip loads another page when a touch finds it
 * scrolled near its right end, and the grid loads another page when scrolled to its last row. A
 * SELECT_RECOMMENDED local broadcast fills the detail panel, rebinds its buttons and starts a
 * fresh post search for the chosen item. Operation results come back through the three
 * onExecuteComplete overloads and onError, which tell operations apart by comparing them with the
 * stored field instances. A completed follow or unfollow broadcasts UPDATE_FOLLOW_LIST, which this
 * activity also receives to refetch that item and the followed count.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.FollowedViewAdapter;
import com.elriren.app.adapter.PublicSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.CommonFollowedListOperation;
import com.elriren.app.logic.GetFollowedCountOperation;
import com.elriren.app.logic.GetFollowedOperation;
import com.elriren.app.logic.GetRelatedPostListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateFollowStatusOperation;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.Followed;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.AutoHorizontalScrollView;

import java.util.ArrayList;

/**
 * Acts as scroll listener for both the post grid (AbsListView) and the followed strip
 * (AutoHorizontalScrollView), as touch listener for the strip, and as listener for every operation
 * it starts.
 */
public class EventMenuView2Activity extends BaseFragmentActivity implements AbsListView.OnScrollListener, View.OnTouchListener, OperationListener, AutoHorizontalScrollView.OnScrollListener {
	/**
	 * Callbacks match results to operations by reference against these fields, so replacing a
	 * field makes results from the older instance fall through unmatched.
	 */
	private CommonFollowedListOperation commonFollowedListOperation = null;
	private GetFollowedOperation getFollowedOperation = null;
	private GetRelatedPostListOperation getRelatedPostListOperation = null;
	private UpdateFollowStatusOperation followOperation = null;
	private UpdateFollowStatusOperation unfollowOperation = null;
	private GetFollowedCountOperation getFollowedCountOperation = null;
	
	/**
	 * Blocks grid paging while a post page is in flight; it starts true so onScroll cannot page
	 * before any search has run.
	 */
	private Boolean loadingMore = true;
	/**
	 * First visible grid position, restored after a grid/line switch and reset to 0 on each new
	 * selection.
	 */
	private int lastScrolledItem;
	/**
	 * Blocks strip paging from onTouch until the current strip page has completed.
	 */
	private Boolean selectionLoadingMore = true;
	private EventMenu eventMenu;
	private ViewType viewType = ViewType.GRID;
	
	private AutoHorizontalScrollView selection;
	private GridView resultView;
	private View progress;
	private View detail;
	private TextView title;
	private TextView selectionTitle;
	private TextView selectionDesc;
	private TextView selectionCount;
	private Button follow;
	private Button unfollow;
	private Button viewImage;
	private Button viewVideo;
	
	private FollowedViewAdapter selectionAdapter;
	private PublicSearchResultViewAdapter resultAdapter;
	private View itemsEmpty;
	private View retry;
	
	/**
	 * Lets the anonymous listeners pass this activity as context and operation listener.
	 */
	private EventMenuView2Activity activity = this;
	
	private BroadcastReceiver broadcastReceiver = null;
	private IntentFilter intentFilter;
	
	/**
	 * Badge number on the followed-list action view; 0 hides the badge.
	 */
	private int followedListCount = 0;
	
	private Followed selectedFollowed;
	
	/**
	 * Item to preselect, taken from the launch extras; while it is not yet in the strip, pages
	 * keep loading until it appears.
	 */
	private String followId = null;
	
	/**
	 * Progress dialog shown only while paging to find followId; null means none is showing.
	 */
	private CommonDialog progressDialog = null;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_view_2);
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_marquee_title);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
            R.layout.view_marquee_title);
		title = (TextView) findViewById(R.id.common_marquee_title_text);
		
		// The extras must carry MENU_OPERATION_PARAM, because eventMenu's operation param is read
		// unconditionally when the first strip load starts below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("MENU_OPERATION_PARAM")) {
				eventMenu = (EventMenu) bundle.getSerializable("MENU_OPERATION_PARAM");
				title.setText(eventMenu.getName());
			}
			if (bundle.containsKey("FOLLOWED_ID")) {
				followId = bundle.getString("FOLLOWED_ID");
			}
		}

		
		// Detail panel, strip and grid all start hidden and are revealed once the first strip page
		// arrives.
		detail = findViewById(R.id.event_selection_detail);
		detail.setVisibility(View.GONE);
		
		selectionTitle = (TextView) findViewById(R.id.event_selection_title);
		selectionTitle.setVisibility(View.INVISIBLE);
		
		selectionDesc = (TextView) findViewById(R.id.event_selection_desc);
		selectionDesc.setVisibility(View.INVISIBLE);
		
		selectionCount = (TextView) findViewById(R.id.event_selection_count);
		selectionCount.setVisibility(View.INVISIBLE);
		
		follow = (Button) findViewById(R.id.event_selection_follow);
		follow.setVisibility(View.GONE);
		
		unfollow = (Button) findViewById(R.id.event_selection_unfollow);
		unfollow.setVisibility(View.GONE);
		
		viewImage = (Button) findViewById(R.id.event_selection_images);
		viewImage.setVisibility(View.GONE);

		viewVideo = (Button) findViewById(R.id.event_selection_video);
		viewVideo.setVisibility(View.GONE);

		selection = (AutoHorizontalScrollView) findViewById(R.id.event_followed_selection);
        selection.setOnTouchListener(this);
        selection.setOnScrollListener(this);
        selection.setVisibility(View.INVISIBLE);

        resultView = (GridView) findViewById(R.id.event_view_results);
        resultView.setOnScrollListener(this);
        resultView.setVisibility(View.INVISIBLE);

        progress = findViewById(R.id.event_view_results_progress);
        progress.setVisibility(View.GONE);
        
        // Each ViewStub is inflated here only once; the inflated layout replaces the stub, so a
        // second lookup by the stub id would return null.
        itemsEmpty = ((ViewStub) findViewById(R.id.items_empty)).inflate();
        ((TextView)itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_recommended));
        itemsEmpty.setVisibility(View.GONE); 

        retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);

		intentFilter = new IntentFilter();
		intentFilter.addAction("com.elriren.app.intent.action.SELECT_RECOMMENDED");
		intentFilter.addAction("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST");
		
		// Handles both actions; SELECT_RECOMMENDED changes the selection, UPDATE_FOLLOW_LIST
		// refreshes one item and the badge count.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(getName(), intent.getAction() + " Receive");
				if (intent.getAction().equals("com.elriren.app.intent.action.SELECT_RECOMMENDED")) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// Uses the adapter's own entry for the broadcast id rather than the
						// broadcast copy; if the id is not in the strip, the panel is left as it
						// was.
						selectedFollowed = selectionAdapter.find(((Followed) bundle.getSerializable("FOLLOWED_OBJECT")).getFollowId());
						if (selectedFollowed != null) {
							selectionTitle.setText(selectedFollowed.getTitle());
							// A blank or whitespace-only title collapses its view with GONE
							// instead of leaving an empty gap.
							selectionTitle.setVisibility(selectedFollowed.getTitle().trim().equals("") ? View.GONE : View.VISIBLE);
							selectionDesc.setText(selectedFollowed.getDescription());
							selectionDesc.setVisibility(selectedFollowed.getDescription().trim().equals("") ? View.GONE : View.VISIBLE);
							// Trims the description to two lines, ending with "..." and a
							// read-more caption.
							com.galvemex.android.util.Util.TextViewResizable(selectionDesc, 2, "...", getString(R.string.caption_read_more));
							selectionCount.setText(getString(R.string.caption_followed_count, selectedFollowed.getCount()));
							selectionCount.setVisibility(View.VISIBLE);
							// Follow and unfollow are mutually exclusive, chosen by the item's
							// followed flag.
							follow.setVisibility(selectedFollowed.isFollowed() ? View.GONE : View.VISIBLE);
							unfollow.setVisibility(selectedFollowed.isFollowed() ? View.VISIBLE : View.GONE);
							viewImage.setVisibility(selectedFollowed.getImageURL().size() == 0 ? View.GONE : View.VISIBLE);
							viewVideo.setVisibility(selectedFollowed.getVideoURL().size() == 0 ? View.GONE : View.VISIBLE);
							
							// Listeners are rebound on every selection and read selectedFollowed
							// when clicked, so they always act on the current item.
							follow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Runs only when the session check passes; a new operation is
									// created per click and stored in the field, so the response
									// callback matches only the latest click.
									if (AppController.getInstance().validateSessionBaforeAction(4)) {
										followOperation = new UpdateFollowStatusOperation(activity);
								        followOperation.setOperationListener(activity);
								        followOperation.setFollowId(selectedFollowed.getFollowId());
								        followOperation.execute();
									}
								}
							});

							unfollow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (AppController.getInstance().validateSessionBaforeAction(4)) {
										unfollowOperation = new UpdateFollowStatusOperation(activity);
								        unfollowOperation.setOperationListener(activity);
								        unfollowOperation.setFollowId(selectedFollowed.getFollowId());
								        unfollowOperation.execute();
									}
								}
							});

							viewVideo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same emptiness test that chose the button's visibility; only
									// the first video URL is opened.
									if (selectedFollowed.getVideoURL().size() != 0) {
										Intent intent = new Intent(AppController.getInstance().getApplicationContext(), CommonVideoViewActivity.class);
										intent.putExtra("BROWSE_VIDEO_URL", selectedFollowed.getVideoURL().get(0));
										activity.startActivity(intent);
									}
								}
							});

							viewImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (selectedFollowed.getImageURL().size() != 0) {
										Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
										intent.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", selectedFollowed.getImageURL());
										activity.startActivity(intent);
									}
								}
							});
							
							// Starts a new post list for the selected item, dropping any earlier
							// results.
							selectFollowed(selectedFollowed.getFollowId());
						}
					}
				} else if (intent.getAction().equals("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST")) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						Followed followed = (Followed) bundle.getSerializable("FOLLOWED_OBJECT");
						if (followed != null) {
							// Reuses the single getFollowedOperation, pointing it at the changed
							// item before running it.
							getFollowedOperation.setFollowId(followed.getFollowId());
							getFollowedOperation.execute();
						}
					}
					// The badge count is refreshed even when the broadcast carries no extras.
					getFollowedCountOperation.execute();
				}
			}
		};

		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

        // The same instance is executed again by proceed() for every later strip page.
        commonFollowedListOperation = new CommonFollowedListOperation(this);
        commonFollowedListOperation.setOperationListener(this);
        commonFollowedListOperation.setOperationParam(eventMenu.getOperationParam());
        commonFollowedListOperation.execute();
        
        getFollowedCountOperation = new GetFollowedCountOperation(this);
        getFollowedCountOperation.setOperationListener(this);
        // Count is fetched silently; its result only updates the menu badge.
        getFollowedCountOperation.setProgressDialogVisible(false);
        getFollowedCountOperation.execute();

        getFollowedOperation = new GetFollowedOperation(this);
        getFollowedOperation.setOperationListener(this);
	}
	
	/**
	 * Shows the retry bar over the grid; the button re-executes whichever operation failed, and
	 * the empty message appears only when no posts were ever loaded.
	 */
	private void showRetry(final Operation op) {
		retry.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		itemsEmpty.setVisibility(resultView.getAdapter() != null ?  View.GONE : View.VISIBLE);
		
		((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				op.execute();
			}
		});
	}
	
	/**
	 * Also makes the grid visible, which is how the grid first appears when a followId was
	 * preselected.
	 */
	private void hideRetry() {
		retry.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before releasing operations so no broadcast can reach an operation that has
		// been released.
		LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
		if(commonFollowedListOperation != null) {
			commonFollowedListOperation.release();
		}
		if(getFollowedOperation != null) {
			getFollowedOperation.release();
		}
		if(getRelatedPostListOperation != null) {
			getRelatedPostListOperation.release();
		}
		if(followOperation != null) {
			followOperation.release();
		}
		if(unfollowOperation != null) {
			unfollowOperation.release();
		}
		if(getFollowedCountOperation != null) {
			getFollowedCountOperation.release();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_event_menu_view_2, menu);
		
		// The followed-list entry uses a custom action view, so its click is handled here rather
		// than in onOptionsItemSelected.
		final View view = menu.findItem(R.id.action_followed_list).getActionView();
		TextView count = (TextView) view.findViewById(R.id.text_followed_list_item);
		count.setVisibility(followedListCount > 0 ? View.VISIBLE : View.GONE);
		if (count.getVisibility() == View.VISIBLE) {
			count.setText(String.valueOf(followedListCount));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FollowedListActivity.class);
				// Request code ACTION_FOLLOWED_LIST is matched in onActivityResult to refresh the count on return.
				startActivityForResult(intent, Const.ACTION_FOLLOWED_LIST);
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the option that switches to the other layout is shown, and the followed-list entry
		// only when the session access is valid.
		MenuItem item = menu.findItem(R.id.action_event_view_as_grid);
		item.setVisible(viewType != ViewType.GRID);
		item = menu.findItem(R.id.action_event_view_as_line);
		item.setVisible(viewType != ViewType.LINE);
		item = menu.findItem(R.id.action_followed_list);
		item.setVisible(AppController.getInstance().getAccess().isValid());
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Grid mode uses 2 columns and line mode 1; the menu is invalidated on API 11+ so the toggle
	 * swaps, and the scroll position is restored only once posts exist.
	 */
	private void setViewType(ViewType type) {
		viewType = type;
		if (Build.VERSION.SDK_INT >= 11) invalidateOptionsMenu();
		if (resultView.getAdapter() != null) {
			resultView.setNumColumns(type == ViewType.GRID ? 2 : 1);
			resultAdapter.setViewType(type);
			resultView.setSelection(lastScrolledItem);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home acts as back.
				super.onBackPressed();
				break;
			case R.id.action_event_view_as_grid:
				setViewType(ViewType.GRID);
				break;
			case R.id.action_event_view_as_line:
				setViewType(ViewType.LINE);
				break;
			// Consumed without action; the action view's own click listener opens the list.
			case R.id.action_followed_list:
				break;
		    default:
		    	return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the followed list re-counts followed items, since they may have changed
		// there.
		if (requestCode == Const.ACTION_FOLLOWED_LIST) {
			getFollowedCountOperation.execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each selection builds a new post operation so paging restarts for that item; clearing the
	 * adapter makes the first result create a new adapter and keeps the footer spinner hidden for
	 * that first page.
	 */
	private void selectFollowed(String followId) {
		lastScrolledItem = 0;
		
		itemsEmpty.setVisibility(View.GONE);
		

		getRelatedPostListOperation = new GetRelatedPostListOperation(this);
		getRelatedPostListOperation.setOperationListener(this);
		getRelatedPostListOperation.setFollowId(followId);

		resultView.setAdapter(null);
		executeSearch(true);
	}
	
	/**
	 * showDialog is true for a selection's first page and false for scroll paging, which shows the
	 * footer spinner instead.
	 */
	private void executeSearch(boolean showDialog) {
		hideRetry();
		
		getRelatedPostListOperation.setProgressDialogVisible(showDialog);
		getRelatedPostListOperation.execute();
	}
	
	@Override
	public boolean onBeforeExecute(Operation operation) {
		if (operation == commonFollowedListOperation) {
			selectionLoadingMore = true;
		} else if (operation == getRelatedPostListOperation) {
			// The footer spinner appears only when posts are already shown, that is, for later
			// pages.
			if (resultView.getAdapter() != null) {
				progress.setVisibility(View.VISIBLE);
			}
			loadingMore = true;
		}
		
		return true;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> value) {
		if (operation == commonFollowedListOperation) {
			if (value.size() > 0) {
				ArrayList<Followed> dataList = (ArrayList<Followed>) value;
				// The first page creates the strip adapter and later pages are appended; the last
				// constructor argument is true only when no followId was requested.
				if (selection.getAdapter() == null) {
					selectionAdapter = new FollowedViewAdapter(this, dataList, true, followId == null);
					selection.setAdapter(selectionAdapter);
				} else {
					((FollowedViewAdapter) selection.getAdapter()).addData(dataList);
					selection.notifyDataChange();
				}

				selectionLoadingMore = false;
				
				if (followId != null) {
					
					// The requested item is not loaded yet, so one progress dialog is opened and
					// the next page fetched; this repeats on every completion until the item
					// appears or a page comes back empty.
					if (selectionAdapter.find(followId) == null) {
						// requested item not loaded yet: keep paging until it shows up
						if (progressDialog == null) {
							progressDialog = new CommonDialog(this, "", "", CommonDialog.Type.DIALOG_PROGRESS, null);
							progressDialog.show();
						}
						proceed(true);
					} else {
						// Moves the strip to the selected item's index and reveals the strip and
						// detail 100 ms after this callback rather than at once.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								selection.moveTo(selectionAdapter.select(followId));
								selection.setVisibility(View.VISIBLE);
								detail.setVisibility(View.VISIBLE);
							}
						}, 100);
					}
				} else {
					selection.setVisibility(View.VISIBLE);
					detail.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.VISIBLE);
				}
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			hideRetry();
			selection.hideProgress();
		} else if (operation == getRelatedPostListOperation) {
			if (value.size() > 0) {
				itemsEmpty.setVisibility(View.GONE);
				if (resultView.getAdapter() == null) {
					resultAdapter = new PublicSearchResultViewAdapter(this, (ArrayList) value, viewType);
					resultView.setAdapter(resultAdapter);
				} else {
					((PublicSearchResultViewAdapter) resultView.getAdapter()).addData((ArrayList) value);
					// Shifts the grid one item past its first visible position after appending,
					// e.g. first visible 10 becomes selection 11.
					resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
				}
				progress.setVisibility(View.GONE);
				loadingMore = false;
				
				hideRetry();
			} else {
				// An empty page leaves loadingMore true, so further scrolling stops requesting
				// pages for this selection.
				progress.setVisibility(View.GONE);
				itemsEmpty.setVisibility(resultView.getAdapter() == null ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	@Override
	public void onError(Operation operation, String errorMessage) {
		// Any failure shows the retry bar wired to the failed operation.
		showRetry(operation);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the grid reports here; a page loads when its last row is visible and at least 6
		// items exist, e.g. first 4 + visible 6 = 10 with total 10 loads, while a fully visible
		// list of 4 does not.
		final int lastItem = firstVisibleItem + visibleItemCount;
		lastScrolledItem = resultView.getFirstVisiblePosition();
		if (lastItem >= 6 && lastItem == totalItemCount) { 
			if (!loadingMore) {
				// The footer spinner being visible means a page is already loading.
				if (progress.getVisibility() != View.VISIBLE) {
					executeSearch(false);
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	/**
	 * Shows the strip's spinner and runs the list operation again to fetch its next page.
	 */
	private void proceed(boolean showDialog) {
		selection.showProgress();
		commonFollowedListOperation.setProgressDialogVisible(showDialog);
		commonFollowedListOperation.execute();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!selectionLoadingMore) {
			// diff is the maximum scroll offset minus one item width, e.g. content 2000 px,
			// viewport 720 px, item 160 px gives 1120, so touching at scrollX 1120 or more loads
			// the next page.
			int diff = (selection.getChildAt(0).getMeasuredWidth() - selection.getMeasuredWidth()) - (int)getResources().getDimension(R.dimen.followed_item_width);
			int x = selection.getScrollX();
			if (x >= diff) {
				proceed(false);
			}
		}
		
		// Returning false lets the strip still handle the touch and scroll normally.
		return false;
	}

	@Override
	public void onExecuteComplete(Operation operation, Object value) {
		if (value != null) {
			if (operation == getFollowedOperation) {
				Followed followed = (Followed) value;
				
				selectionAdapter.update(followed);
				if (followed.getFollowId().equals(selectedFollowed.getFollowId())) {
					follow.setVisibility(followed.isFollowed() ? View.GONE : View.VISIBLE);
					unfollow.setVisibility(followed.isFollowed() ? View.VISIBLE : View.GONE);
					selectionCount.setText(getString(R.string.caption_followed_count, followed.getCount()));
					selectionCount.setVisibility(View.VISIBLE);
				}
			} else if (operation == getFollowedCountOperation) {
				followedListCount = ((com.elriren.app.object.Number) value).getValue();
				if (Build.VERSION.SDK_INT >= 11) invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onScrolled(AutoHorizontalScrollView autoHorizontalScrollView, View view, int position) {
		// Closes the preselection dialog once the strip reports scrolling to an item.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onScrollChanged(AutoHorizontalScrollView autoHorizontalScrollView, int index, int arg2, int arg3, int arg4) { }

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		// A completed follow or unfollow broadcasts UPDATE_FOLLOW_LIST, which this activity also
		// receives, triggering a refetch of the item and of the badge count.
		if (operation == followOperation) {
			Util.showToast(getString(R.string.hint_update_follow_done, selectedFollowed.getTitle()));
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST").putExtra("FOLLOWED_OBJECT", selectedFollowed));
		} else if (operation == unfollowOperation) {
			Util.showToast(getString(R.string.hint_update_unfollow_done, selectedFollowed.getTitle()));
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST").putExtra("FOLLOWED_OBJECT", selectedFollowed));
		} else if (operation == getFollowedOperation) {
			// On this response path the selected item's followed flag is toggled locally and
			// pushed to the adapter, and the buttons and count are redrawn from it.
			selectedFollowed.setFollowed(!selectedFollowed.isFollowed());
			selectionAdapter.update(selectedFollowed);
			
			follow.setVisibility(selectedFollowed.isFollowed() ? View.GONE : View.VISIBLE);
			unfollow.setVisibility(selectedFollowed.isFollowed() ? View.VISIBLE : View.GONE);
			selectionCount.setText(getString(R.string.caption_followed_count, selectedFollowed.getCount()));
			selectionCount.setVisibility(View.VISIBLE);
		} else if (operation == getRelatedPostListOperation) {
			// On a general error the footer spinner is hidden, and the empty message shows if no
			// posts were ever loaded.
			if(response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){
				progress.setVisibility(View.GONE);
				if (resultView.getAdapter() == null) {
					itemsEmpty.setVisibility(View.VISIBLE);
				}
			}
		} else if(operation == commonFollowedListOperation){
			// A strip error hides the strip spinner and closes any preselection dialog, ending
			// paging toward followId.
			if(response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){
				selection.hideProgress();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
		
		// Runs for every response, so the retry bar is hidden and the grid shown after each one.
		hideRetry();
	}

}
