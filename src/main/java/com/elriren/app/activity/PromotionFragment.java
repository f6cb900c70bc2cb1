/*
 * Shows a searchable list of promotions that loads page by page, in a fragment kept across
 * configuration changes. Each new search goes through proceed. A search starts from the keyboard
 * search action, a touch on either side icon of the search field, a SEARCH_PROMOTION broadcast, or
 * the page becoming visible with no adapter. proceed builds a fresh GetPromotionListOperation,
 * clears the list's adapter and runs it with the current text. The OperationListener callbacks
 * then build or extend the adapter, show one of two empty views, or show a retry view. Scrolling
 * to the bottom reruns the same operation for the next page.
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
import com.elriren.app.adapter.PromotionViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPromotionListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Promotion;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PromotionFragment extends BaseFragment implements OperationListener, AbsListView.OnScrollListener, View.OnTouchListener, TextView.OnEditorActionListener {
	private Activity activity;
	private View content;
    private EditText searchText;
	private ListView promotionList;
	private PromotionViewAdapter adapter;
    /**
     * Static so the static showSearchEmpty can reach it; each onCreateView overwrites it with that
     * call's view.
     */
    private static View searchEmpty;
    private View retry;
    private View progress;
    private View itemsEmpty;

    //Operation classes
	private GetPromotionListOperation getPromotionListOperation;

    //Control Variables
	private Boolean loadingMore = true;
    /**
     * Stays true until a search first returns items or no records, and decides which empty view a
     * no-records response shows: the no-items view before that, the search-empty view after.
     */
    private boolean isFirstLunch = true;

    //Broadcast Receiver-related variables
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		activity = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained fields such as adapter outlive a configuration change, so onCreateView can
		// reattach the existing adapter instead of searching again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_promotion, container, false);

		content = mView.findViewById(R.id.promotion_content);
		content.setVisibility(View.GONE);

        searchText = (EditText) mView.findViewById(R.id.promotion_search_text);
        searchText.setOnTouchListener(this);
        searchText.setOnEditorActionListener(this);

		promotionList = (ListView) mView.findViewById(R.id.list_promotions);
        promotionList.setOnScrollListener(this);

        searchEmpty = ((ViewStub) mView.findViewById(R.id.search_empty)).inflate();
        searchEmpty.setVisibility(View.GONE);

        progress = mView.findViewById(R.id.view_progress);
        progress.setVisibility(View.GONE);

        itemsEmpty = ((ViewStub) mView.findViewById(R.id.items_empty)).inflate();
        ((TextView) itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_promotion_list));
        itemsEmpty.setVisibility(View.GONE);

		retry = ((ViewStub) mView.findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);

        // A page made visible before its views existed (opened on this tab) loads now.
        if (isMenuVisible() && adapter == null) reloadData();
        else if (adapter != null) {
            promotionList.setAdapter(adapter);
            content.setVisibility(View.VISIBLE);
        }

		return mView;
	}

    @Override
    public void onResume() {
        //Initialize BroadcastReceivers related components
        intentFilter = new IntentFilter();
        // Only RESULT_OK and SEARCH_PROMOTION are acted on in onReceive; a RESULT_CANCEL broadcast
        // reaches the receiver and is ignored.
        intentFilter.addAction("com.elriren.app.intent.action.RESULT_OK");
        intentFilter.addAction("com.elriren.app.intent.action.RESULT_CANCEL");
        intentFilter.addAction("com.elriren.app.intent.action.SEARCH_PROMOTION");
        // onResume can run many times; dropping the previous receiver keeps one, so a scan redeems once.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if(intent.getAction().equals("com.elriren.app.intent.action.SEARCH_PROMOTION")){
                    if(bundle != null) {
                        // Copies the merchant name into the search field before proceed, because
                        // executeSearch reads its query from that field.
                        searchText.setText(bundle.getString("MERCHANT_SEARCH"));
                        proceed();
                    }
                } else if (intent.getAction().equals("com.elriren.app.intent.action.RESULT_OK")) {
                    // ACTION_SCAN_QR_REDEEM: QR action for a merchant redeem
                    if (bundle != null && bundle.getInt("QR_ACTION") == Const.ACTION_SCAN_QR_REDEEM && adapter != null) {
                        adapter.redeem(bundle.getString("QR_REFERENCE"));
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

        super.onResume();
    }

	@Override
	public void onDestroy() {
		if(getPromotionListOperation != null)
            getPromotionListOperation.release();

        // Pairs with the registration in onResume, which already drops any earlier receiver, so
        // only the latest one is still registered here.
        LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // A null content means onCreateView has not run yet; it will then load on its own if the
        // page is visible.
        if(menuVisible && content != null && adapter == null){
            searchText.setText("");
            reloadData();
        }
    }

    public static void showSearchEmpty(){
        searchEmpty.setVisibility(View.VISIBLE);
    }

    public void reloadData(){
        proceed();
        reloadContent();
	}

    private void reloadContent(){
        if(content != null){
            content.setVisibility(View.VISIBLE);
        }
    }

    private void showRetry(){
        retry.setVisibility(View.VISIBLE);
        promotionList.setVisibility(View.GONE);
        Util.hideKeyboard(activity);
        ((Button) retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });
    }

    private void hideRetry(){
        retry.setVisibility(View.GONE);
        promotionList.setVisibility(View.VISIBLE);
    }

	/**
	 * Replacing the operation makes callbacks from the previous one fail the identity checks in
	 * the listener methods, so stale results are dropped.
	 */
	private void proceed(){
        searchEmpty.setVisibility(View.GONE);
        itemsEmpty.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
		getPromotionListOperation = new GetPromotionListOperation(activity);
		getPromotionListOperation.setOperationListener(this);
        // With no adapter, the next non-empty result counts as a first page and builds a new
        // adapter instead of appending to the old results.
        promotionList.setAdapter(null);
        executeSearch(true);
	}

    /**
     * Later pages reuse the same operation instance; only the first page of a search asks for the
     * progress dialog.
     */
    private void executeSearch(boolean showProgress){
        getPromotionListOperation.setProgressDialogVisible(showProgress);
        getPromotionListOperation.setSearchText(searchText.getText().toString());
        getPromotionListOperation.execute();
    }

	@Override
	public boolean onBeforeExecute(Operation operation){
        // The inline progress view only appears while more pages are fetched; a first page relies
        // on the operation's own dialog.
        if(promotionList.getAdapter() != null)
            progress.setVisibility(View.VISIBLE);
        // Blocks onScroll from asking for another page until a non-empty page arrives.
        loadingMore = true;
		return true;
	}

    @Override
    public void onExecuteComplete(Operation operation, Object result) {}

    @Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
        if (operation == getPromotionListOperation) {
			// An empty page leaves loadingMore true, so scrolling to the end no longer requests
			// pages for this search.
			if(result.size() > 0) {
                ArrayList<Promotion> tempList = (ArrayList<Promotion>) result;
                if (promotionList.getAdapter() == null) {
                    adapter = new PromotionViewAdapter(activity, tempList);
                    promotionList.setAdapter(adapter);
                } else {
                    ((PromotionViewAdapter) promotionList.getAdapter()).addData(tempList);
                    // Moves the list down by one row after new rows are appended below.
                    promotionList.setSelection(promotionList.getFirstVisiblePosition() + 1);
                }
                isFirstLunch = false;
                loadingMore = false;
            }
            progress.setVisibility(View.GONE);
			hideRetry();
		}
	}

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        // 2: no records found
        if(operation == getPromotionListOperation && response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){
            // Other response codes change nothing on screen.
            progress.setVisibility(View.GONE);
            hideRetry();
            // Only a search with no items yet shows an empty view; a no-records reply for a later
            // page leaves the current rows in place.
            if (promotionList.getAdapter() == null) {
                if(isFirstLunch){
                    itemsEmpty.setVisibility(View.VISIBLE);
                } else {
                    searchEmpty.setVisibility(View.VISIBLE);
                }
                isFirstLunch = false;
            }
        }
    }

	@Override
	public void onError(Operation operation, String errorMessage){
		// The retry button reruns reloadData, which starts the search over from its first page.
		if (operation == getPromotionListOperation)
			showRetry();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 7 plus 3 visible makes 10; with 10 rows in total the last row is
		// on screen, so the next page loads. Lists of fewer than 5 rows never reach the threshold.
		int threshold = 5;
		int temp = firstVisibleItem + visibleItemCount;
		// The progress check stops a second request while a page is still loading.
		if(temp >= threshold && temp == totalItemCount && loadingMore == false && progress.getVisibility() != View.VISIBLE) {
            executeSearch(false);
        }
	}

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        final int DRAWABLE_LEFT = 0;
        final int DRAWABLE_RIGHT = 2;

        switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(v == searchText) {
                    // A release within the width of the right icon clears the text and searches
                    // for everything; a release within the width of the left icon searches the
                    // current text.
                    if(event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchText.setText("");
                        proceed();
                    } else if (event.getX() <= (searchText.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width())){
                        proceed();
                    }
                }
        }
        // Returning false lets the EditText still handle the touch itself, for focus and cursor
        // placement.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is consumed; other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            proceed();
            handled = true;
        }
        return handled;
    }
}
