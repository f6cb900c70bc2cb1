/*
 * Shows a searchable, paged list of plugins for the signed-in user, or a login prompt when access
 * is not valid. Becoming visible (setMenuVisibility) or calling reloadData checks access and calls
 * proceed. proceed creates a fresh PluginSearchOperation, clears the list adapter and runs the
 * first search with the current search text. Results come back through the OperationListener
 * callbacks: the first batch creates the adapter, later batches append to it, and an error
 * replaces the list with a retry panel. Scrolling to the end of a list of at least ten rows
 * fetches the next batch, guarded by loadingMore, and lastUserId triggers a fresh load when the
 * signed-in user changes.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.elriren.app.adapter.PluginSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PluginSearchOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plugin;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment implements OperationListener,
		AbsListView.OnScrollListener, View.OnTouchListener, TextView.OnEditorActionListener {

	/**
	 * Kept from onAttach and handed to the search operation, the adapter and keyboard hiding.
	 */
	private Activity activity;

	private EditText searchText;
	private ListView pluginList;
	private PluginSearchResultViewAdapter adapter;

	private View searchEmpty;
	private View itemsEmpty;
	private View requestLogin;
	private View content;
	private View retry;

	private PluginSearchOperation pluginSearchOperation;
	/**
	 * onScroll only requests another batch while this is false; it starts true so nothing pages
	 * before the first result arrives.
	 */
	private Boolean loadingMore = true;
	/**
	 * Stays true until the first non-empty result or the first general-error response, and decides
	 * which empty view that response shows.
	 */
	private boolean isFirstLunch = true;
	/**
	 * Empty means no list has been loaded for any user yet.
	 */
	private String lastUserId = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the operation, adapter and lastUserId across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_discover, container, false);

		this.content = view.findViewById(R.id.discover_content);
		// Stays hidden until reloadContent chooses between the list and the login prompt.
		this.content.setVisibility(View.GONE);

		searchText = (EditText) view.findViewById(R.id.plugin_search_text);
		searchText.setOnTouchListener(this);
		searchText.setOnEditorActionListener(this);

		pluginList = (ListView) view.findViewById(R.id.list_plugins);
		pluginList.setOnScrollListener(this);

		// Each stub is inflated once here, so later code only toggles visibility on views that
		// always exist.
		ViewStub stub	= (ViewStub) view.findViewById(R.id.search_empty);
		searchEmpty		= stub.inflate();
		searchEmpty.setVisibility(View.GONE);

		stub			= (ViewStub) view.findViewById(R.id.items_empty);
		itemsEmpty		= stub.inflate();
		TextView rv 	= (TextView) itemsEmpty.findViewById(R.id.items_empty_message);
		rv.setText(getString(R.string.content_no_items_plugin_list));
		itemsEmpty.setVisibility(View.GONE);

		stub			= (ViewStub) view.findViewById(R.id.discover_request_login);
		requestLogin	= stub.inflate();
		requestLogin.setVisibility(View.GONE);

		stub			= (ViewStub) view.findViewById(R.id.retry);
		retry			= stub.inflate();
		retry.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Does nothing until the first non-empty result has created the adapter.
	 */
	public void updatePluginStatus(String pluginId, boolean isUpdate) {
		if (adapter != null) {
			adapter.update(pluginId, isUpdate);
		}
	}

	private void reloadContent() {
		// The null check covers calls from setMenuVisibility that can arrive before onCreateView
		// has built the views.
		if (content != null && requestLogin != null) {
			if (AppController.getInstance().getAccess().isValid()) {
				content.setVisibility(View.VISIBLE);
				requestLogin.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.GONE);
				requestLogin.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Example: if the list was loaded for user "a" and user "b" is now signed in, the search
		// text is cleared, data reloads and "b" is stored. If "a" is still signed in, nothing
		// reloads. An empty lastUserId always triggers the first load.
		if (menuVisible && AppController.getInstance().getAccess().isValid()) {
			if (! lastUserId.trim().equals("")) {
				if (! lastUserId.trim().equals(AppController.getInstance().getAccess().getUserId())) {
					searchText.setText("");
					reloadData();
					lastUserId = AppController.getInstance().getAccess().getUserId();
				}
			} else {
				reloadData();
				lastUserId = AppController.getInstance().getAccess().getUserId();
			}
		}
		reloadContent();
		super.setMenuVisibility(menuVisible);
	}

	@Override
	public void onDestroy() {
		if (pluginSearchOperation != null) {
			pluginSearchOperation.release();
		}
		// Clearing it makes the next visible call with valid access load the list again.
		lastUserId = "";
		super.onDestroy();
	}

	public void reloadData() {
		if (AppController.getInstance().getAccess().isValid()) {
			proceed();
		}
		reloadContent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From the plugin detail screen, code 1 shows the retry panel with the detail reopen
		// enabled, and code 0 refreshes the last clicked row. Other codes are ignored.
		if (requestCode == Const.ACTION_PLUGIN_DEATIL) {
			if (resultCode == 1) {
				showRetry(true);
			} else if (resultCode == 0) {
				adapter.notifyLastClickedItem();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/*------------------------------------------------------< INTERNAL >-----*/

	private void showRetry(final boolean showDetail) {
		// The retry button reloads this fragment and MainActivity. When showDetail is set, it
		// replays the click on the last clicked row to reopen its detail. Each call installs a new
		// listener.
		retry.setVisibility(View.VISIBLE);
		pluginList.setVisibility(View.GONE);

		Util.hideKeyboard(activity);

		Button retryBtn	= (Button) retry.findViewById(R.id.action_error_retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadData();
				MainActivity.reloadData();
				if (showDetail && adapter.getLastClickedItem() != null) {
					adapter.getLastClickedItem().getOnItemCiickListener().onClick(null);
				}
			}
		});
	}

	private void hideRetry() {
		retry.setVisibility(View.GONE);
		pluginList.setVisibility(View.VISIBLE);
	}

	private void proceed() {
		searchEmpty.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);

		// A new operation on every search makes callbacks from an older operation fail the
		// identity checks, so they are ignored.
		pluginSearchOperation = new PluginSearchOperation(activity);
		pluginSearchOperation.setOperationListener(this);
		// Clearing the adapter makes the next result create a new adapter instead of appending to
		// the old list.
		pluginList.setAdapter(null);

		executeSearch(true);
	}

	private void executeSearch(boolean showProgressDialog) {
		// The progress dialog is shown for a new search and not for scroll paging.
		pluginSearchOperation.setProgressDialogVisible(showProgressDialog);
		pluginSearchOperation.setSearchText(searchText.getText().toString());
		pluginSearchOperation.execute();
	}


	/*------------------------------------------------------< CALLBACKS >----*/

	@Override
	public boolean onBeforeExecute(Operation operation) {
		// Set before execution so further scroll events cannot start a second request for the same
		// page.
		loadingMore = true;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		if (operation == pluginSearchOperation) {
			// An empty batch leaves loadingMore true, so scrolling stops paging until the next
			// proceed.
			if (result.size() > 0) {
				ArrayList<Plugin> plugins = (ArrayList<Plugin>) result;
				if (pluginList.getAdapter() == null) {
					adapter = new PluginSearchResultViewAdapter(activity, plugins);
					pluginList.setAdapter(adapter);
				} else {
					((PluginSearchResultViewAdapter) pluginList.getAdapter()).addData(plugins);
					// Moves the selection one row past the current top after the append. For
					// example, a first visible row of 12 selects row 13.
					pluginList.setSelection(pluginList.getFirstVisiblePosition() + 1);
				}
				isFirstLunch = false;
				loadingMore = false;
			}
			hideRetry();
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result) {
		// With no adapter yet, the first load shows the "no plugins" message, and later searches
		// show the search-empty view.
		if (operation == pluginSearchOperation && result.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
			hideRetry();
			if (pluginList.getAdapter() == null) {
				if (isFirstLunch == true) {
					itemsEmpty.setVisibility(View.VISIBLE);
				} else {
					searchEmpty.setVisibility(View.VISIBLE);
				}
				isFirstLunch = false;
			}
		}
	}

	@Override
	public void onError(Operation operation, String errorMessage) {
		// The retry panel shown here does not reopen any detail screen.
		showRetry(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		int threshold	= 10;
		// Example: first visible 5, visible count 5 and total 10 give lastInScreen 10, which
		// equals the total and reaches the threshold, so the next page is fetched. A list of 8
		// rows never pages.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen >= threshold) && (lastInScreen == totalItemCount)) {
			if (! loadingMore) {
				executeSearch(false);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		if (v == searchText && action == MotionEvent.ACTION_UP) {
            // Compound drawables come in left, top, right, bottom order. A tap on the right icon
            // clears the text and searches again, and a tap on the left icon reruns the search
            // with the current text. Returning false lets the EditText still handle the touch.
            if(event.getX() >= searchText.getRight() - searchText.getCompoundDrawables()[2].getBounds().width()) {
                searchText.setText("");
                proceed();
            } else if(event.getX() <= searchText.getCompoundDrawables()[0].getBounds().width()) {
            	proceed();
            }
        }
        return false;
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search key starts a new search, and returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();
			return true;
		}
		return false;
	}
}
