/*
 * Shows a searchable list of privileges that loads more as the user scrolls. A new search can
 * start from the keyboard's search action, a tap on either end icon of the search box, a local
 * broadcast carrying a search term, or the page becoming visible before anything has loaded. Each
 * new search builds a fresh GetPrivilageListOperation and clears the list adapter. Results come
 * back through the OperationListener callbacks, which build a new adapter or append to the current
 * one. Scrolling to the end of a list of five or more rows re-runs the same operation without a
 * progress dialog. The loadingMore flag and the progress view's visibility together stop a second
 * page request while one is pending.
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
import com.elriren.app.adapter.PrivilageViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPrivilageListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Privilege;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PrivilegeFragment
extends BaseFragment
implements OperationListener, AbsListView.OnScrollListener, View.OnTouchListener, TextView.OnEditorActionListener {
	private Activity activity;
	/**
	 * Starts true, so onScroll asks for no extra page until the first non-empty result arrives.
	 * onBeforeExecute sets it true and a non-empty result sets it false. An empty result leaves it
	 * true, which stops paging until the next search.
	 */
	private Boolean loadingMore = true;
	/**
	 * Stays true until the first non-empty result or the first general-error response. While it is
	 * true, an error on an empty list shows the "no items" view instead of the "search empty"
	 * view.
	 */
	private boolean isFirstLunch = true;
	private View content;
	/**
	 * Search box of the current view; the broadcast receiver and touch handler read it from
	 * here.
	 */
	private EditText searchText;
	/**
	 * Because the instance is retained, this outlives view recreation. onCreateView reattaches it,
	 * and setMenuVisibility treats null as "nothing loaded yet".
	 */
	private PrivilageViewAdapter adapter;
	private ListView privilageList;
	private View progress;
	private View itemsEmpty;
	private View searchEmpty;
	private View retry;
	/**
	 * proceed replaces this for every new search. Each callback compares the operation it receives
	 * with this field by identity, so results from a replaced operation are ignored.
	 */
	private GetPrivilageListOperation getPrivilageListOperation;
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
		// The retained instance keeps the adapter and the operation across configuration changes,
		// while onCreateView looks up fresh views each time.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privilage, container, false);
		
		content = view.findViewById(R.id.privilage_content);
		content.setVisibility(View.GONE);
		
		searchText = (EditText)view.findViewById(R.id.privilage_search_text);
		searchText.setOnTouchListener(this);
		searchText.setOnEditorActionListener(this);
		privilageList = (ListView)view.findViewById(R.id.list_privilages);
		privilageList.setOnScrollListener(this);
		// When results from a retained instance exist, the content is shown right away with them
		// instead of staying hidden.
		if (adapter != null) {
			privilageList.setAdapter(adapter);
			content.setVisibility(View.VISIBLE);
		}
		
		searchEmpty = ((ViewStub)view.findViewById(R.id.search_empty)).inflate();
		searchEmpty.setVisibility(View.GONE);
		progress = view.findViewById(R.id.view_progress);
		progress.setVisibility(View.GONE);
		itemsEmpty = ((ViewStub)view.findViewById(R.id.items_empty)).inflate();
		((TextView)itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_privilege_list));
		itemsEmpty.setVisibility(View.GONE);
		retry = ((ViewStub)view.findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);
		
		return view;
	}
	

	@Override
	public void onResume() {
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.elriren.app.intent.action.SEARCH_PRIVILEGE");
		// onResume can run many times, so the previous receiver is unregistered first and only one
		// stays registered.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				// Only an intent with extras counts. Its MERCHANT_SEARCH string becomes the search
				// text, and proceed starts a new search from an empty list.
				if (intent.getAction().equals("com.elriren.app.intent.action.SEARCH_PRIVILEGE") && extras != null) {
					searchText.setText(extras.getString("MERCHANT_SEARCH"));
					proceed();
				}
			}
		};
		LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if(getPrivilageListOperation != null) {
			getPrivilageListOperation.release();
		}
		// The receiver is unregistered here and in onResume only, so it keeps receiving broadcasts
		// while the fragment is paused.
		LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// A non-null content means the view exists, and a null adapter means nothing has loaded
		// yet. The search text is cleared first so the first load is unfiltered.
		if (visible && content != null && adapter == null) {
			searchText.setText("");
			reloadData();
		}
	}
	
	public void reloadData() {
		proceed();
		reloadContent();
	}
	
	private void reloadContent() {
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The retry button's listener calls reloadData, which starts a new search with an empty list.
	 */
	private void showRetry() {
		retry.setVisibility(View.VISIBLE);
		privilageList.setVisibility(View.GONE);
		Util.hideKeyboard(activity);
		((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
	}
	
	private void hideRetry() {
		retry.setVisibility(View.GONE);
		privilageList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clearing the adapter is the signal used everywhere else. With no adapter, onExecuteComplete
	 * builds a new adapter instead of appending, and onBeforeExecute leaves the bottom progress
	 * view hidden.
	 */
	private void proceed() {
		searchEmpty.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		getPrivilageListOperation = new GetPrivilageListOperation(activity);
		getPrivilageListOperation.setOperationListener(this);
		privilageList.setAdapter(null);
		executeSearch(true);
	}

	/**
	 * The search text is read on each call, so a paging request uses whatever the box holds at
	 * that moment. The operation object is the one created by the last proceed.
	 */
	private void executeSearch(boolean showProgress) {
		getPrivilageListOperation.setProgressDialogVisible(showProgress);
		getPrivilageListOperation.setSearchText(searchText.getText().toString());
		getPrivilageListOperation.execute();
	}

	// Implementation of OperationListener Interface
	@Override
	public boolean onBeforeExecute(Operation operation) {
		// The bottom progress view appears only when appending to a list that already has an
		// adapter. The first page relies on the operation's own progress dialog.
		if(privilageList.getAdapter() != null) {
			progress.setVisibility(View.VISIBLE);
		}
		// Blocks onScroll from starting another request until a non-empty result clears it.
		loadingMore = true;
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		if (operation == getPrivilageListOperation) {
			// An empty result still hides progress and retry, but it leaves loadingMore true and
			// builds no adapter.
			if (result.size() > 0) {
				ArrayList<Privilege> privilages = (ArrayList<Privilege>) result;
				// No adapter means this is the first page of a new search. Otherwise the rows are
				// appended to the existing adapter.
				if(privilageList.getAdapter() == null) {
					adapter = new PrivilageViewAdapter(activity, privilages);
					privilageList.setAdapter(adapter);
				} else {
					((PrivilageViewAdapter)privilageList.getAdapter()).addData(privilages);
					// Move one item forward after appending the next set of data
					privilageList.setSelection(privilageList.getFirstVisiblePosition() + 1);
				}
				isFirstLunch = false;
				loadingMore = false;
			}
			progress.setVisibility(View.GONE);
			hideRetry();
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		if (operation == getPrivilageListOperation) {
			// Only the general-error code changes the screen, and the empty views appear only when
			// nothing is listed yet. Example: an error on the very first load shows itemsEmpty,
			// while an error after an earlier success shows searchEmpty.
			if (response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
				progress.setVisibility(View.GONE);
				hideRetry();
				if(privilageList.getAdapter() == null) {
					if(isFirstLunch) {
						itemsEmpty.setVisibility(View.VISIBLE);
					} else {
						searchEmpty.setVisibility(View.VISIBLE);
					}
					isFirstLunch = false;
				}
			}
		}
	}

	@Override
	public void onError(Operation operation, String msg) {
		// A failure of the current operation swaps the list for the retry view.
		if (operation == getPrivilageListOperation)
			this.showRetry();
	}
	// END Implementation of OperationListener Interface

	// Implementation of OnScrollListener Interface
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 10 and visibleItemCount 6 give lastInScreen 16. With
		// totalItemCount 16 this is the end of the list and at least 5, so more data is fetched. A
		// list of 4 rows never pages.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if((lastInScreen >= 5) && (lastInScreen == totalItemCount)) {
			// The progress check stops a second page request while an append is still showing its
			// progress view.
			if(!this.loadingMore && progress.getVisibility()!= View.VISIBLE) {
				executeSearch(false);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap on the right icon clears the text and reloads unfiltered, and a tap on the left
		// icon searches with the current text. Example: getRight 500 and a right icon 48 wide make
		// any x of 452 or more a clear tap. Returning false lets the EditText still handle focus
		// and the cursor.
		final int action = event.getAction();
		if(v == searchText && action == MotionEvent.ACTION_UP) {
			// Index 2 is the right compound drawable, index 0 the left one
			if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width())) {
				searchText.setText("");
				proceed();
			} else if (event.getX() <= (searchText.getCompoundDrawables()[0].getBounds().width())) {
				proceed();
			}
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean b = false;
		// Returning true consumes the search key, and every other action is left to the default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();
			b = true;
		}
		return b;
	}
}
