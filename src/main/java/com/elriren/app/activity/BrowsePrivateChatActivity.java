/*
 * Shows a searchable, paged list of private chats, fetched by user or, when the launching intent
 * carries a post reference, by that post. proceed() creates a fresh operation of the matching kind
 * and clears the adapter, and executeSearch() runs it with the current search text. Results come
 * back through the OperationListener callbacks, which create or extend the adapter and switch the
 * progress, empty and retry views. Scrolling to the bottom calls executeSearch again only while
 * loadingMore is false, so onBeforeExecute and a non-empty onExecuteComplete bracket each page.
 * The search field lives in the action bar's custom view and is opened from the menu; its left and
 * right drawables submit or clear the search.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.BrowsePrivateChatViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPrivateChatListByPostReferenceOperation;
import com.elriren.app.logic.GetPrivateChatListByUserOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class BrowsePrivateChatActivity extends BaseActivity implements View.OnTouchListener, TextView.OnEditorActionListener, OperationListener, AbsListView.OnScrollListener {
	private Activity activity;
	
	private ActionBar actionBar = null;
	private EditText searchText = null;
	private TextView titleText = null;
	private ListView resultView = null;
	private View searchEmpty = null;
	private View itemsEmpty = null;
	private View retry = null;
	private View progress  = null;
	
	private BrowsePrivateChatViewAdapter adapter;
	
	private GetPrivateChatListByUserOperation getPrivateChatListByUserOperation = null;
	private GetPrivateChatListByPostReferenceOperation getPrivateChatListByPostReferenceOperation = null;
	
	/**
	 * Starts true so onScroll cannot request a page before the first results arrive.
	 * onBeforeExecute sets it true and only a non-empty list result sets it false, so after an
	 * empty or failed load scrolling asks for no more pages until a later load returns items.
	 */
	private boolean loadingMore = true;
	/**
	 * True until the first completed load; when a load ends with no list yet, it chooses
	 * itemsEmpty (nothing loaded yet) over searchEmpty (a search found nothing).
	 */
	private boolean isFirstLunch = true;
	/**
	 * Empty means the list is fetched by user; otherwise it holds the "BROWSE_POST_REFERENCE"
	 * extra and the post reference operation is used.
	 */
	private String reference = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		setContentView(R.layout.activity_browse_private_chart);
		
		// Search Bar
		actionBar = getActionBar();  
		// The custom view replaces the normal title, and both the search field and the title text
		// come from it.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM); 
      	actionBar.setCustomView(R.layout.view_fast_search);
      	
      	searchText = (EditText) actionBar.getCustomView().findViewById(R.id.search_text);
      	searchText.setOnTouchListener(this); 
      	searchText.setOnEditorActionListener(this);
		
		titleText = (TextView) actionBar.getCustomView().findViewById(R.id.title_text);
		titleText.setText(getString(R.string.title_activity_private_message));
      	
        // List
      	resultView = (ListView) findViewById(R.id.list_private_chat);
        resultView.setOnScrollListener(this);
        
		// Indicator/Empty view
        progress = findViewById(R.id.private_chat_progress);
		progress.setVisibility(View.GONE);
		
		// The stubs are inflated once up front so the callbacks can toggle the views; they are
		// hidden again by the executeSearch that proceed runs at the end of onCreate.
		searchEmpty = ((ViewStub)findViewById(R.id.search_empty)).inflate();
		itemsEmpty = ((ViewStub)findViewById(R.id.items_empty)).inflate();
		((TextView)itemsEmpty.findViewById(R.id.items_empty_message)).setText(getString(R.string.content_no_items_private_chat));
		
		retry = ((ViewStub)findViewById(R.id.retry)).inflate();
		
		// Data
		Bundle bundle = getIntent().getExtras();
		// Must be read before proceed(), which picks the operation kind from reference.
		if(bundle != null && bundle.containsKey("BROWSE_POST_REFERENCE"))
			reference = bundle.getString("BROWSE_POST_REFERENCE");

	    proceed();
	}
	
	@Override
	protected void onDestroy() {
		if(getPrivateChatListByUserOperation!=null)getPrivateChatListByUserOperation.release(); 
		if(getPrivateChatListByPostReferenceOperation!=null)getPrivateChatListByPostReferenceOperation.release();

		super.onDestroy();
	}
	
	/**
	 * Restarts the list from scratch: releases any earlier operation of the chosen kind, creates
	 * and wires a new one, and clears the adapter. It is called on create, refresh, search submit,
	 * clearing the search and return from a chat.
	 */
	private void proceed(){
		searchText.requestFocus();
		Util.hideKeyboard(this);
		
		if(reference.trim().equals("")){
			if(getPrivateChatListByUserOperation!=null)getPrivateChatListByUserOperation.release();
			getPrivateChatListByUserOperation = new GetPrivateChatListByUserOperation(activity);
			getPrivateChatListByUserOperation.setOperationListener(this);
		}
		else {
			if(getPrivateChatListByPostReferenceOperation!=null)getPrivateChatListByPostReferenceOperation.release();
			getPrivateChatListByPostReferenceOperation = new GetPrivateChatListByPostReferenceOperation(activity);
			getPrivateChatListByPostReferenceOperation.setOperationListener(this);
		}
		
		// With no adapter, onBeforeExecute shows no inline progress (the operation's own dialog is
		// used) and onExecuteComplete builds a new adapter instead of appending.
		resultView.setAdapter(null);
		executeSearch(true);
	}
	
	/**
	 * showProgressDialog is true for a fresh load from proceed and false for a page requested by
	 * onScroll. Each call hides the indicator views and passes the current search text, and the
	 * reference when browsing by post, to the operation already created by proceed.
	 */
	private void executeSearch(boolean showProgressDialog){
		retry.setVisibility(View.GONE);
		searchEmpty.setVisibility(View.GONE);
		itemsEmpty.setVisibility(View.GONE);
		
		if(reference.trim().equals("")){
			getPrivateChatListByUserOperation.setProgressDialogVisible(showProgressDialog);
			getPrivateChatListByUserOperation.setSearchText(searchText.getText().toString());
			getPrivateChatListByUserOperation.execute();
		}
		else {
			getPrivateChatListByPostReferenceOperation.setProgressDialogVisible(showProgressDialog);
			getPrivateChatListByPostReferenceOperation.setPostReference(reference);
			getPrivateChatListByPostReferenceOperation.setSearchText(searchText.getText().toString());
			getPrivateChatListByPostReferenceOperation.execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	    super.onActivityResult(requestCode, resultCode, data);
		
	    // Only the return from a viewed private chat reloads the list, whatever the result code.
	    switch(requestCode) {
	    	case Const.ACTION_VIEW_PRIVATE_CHAT:
	    		proceed();
	    		
	    		break;
	    }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Forces onPrepareOptionsMenu to run again so menu visibility follows the search field.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_private_message, menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = null;
		
		menuItem = menu.findItem(R.id.action_search);
		// Search and refresh are shown only while the search field is hidden; toogleSearchText
		// invalidates the menu so they swap.
		menuItem.setVisible(searchText.getVisibility() == View.GONE);
		
		menuItem = menu.findItem(R.id.action_refresh);
		menuItem.setVisible(searchText.getVisibility() == View.GONE);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
    /**
     * true shows the field, raises the keyboard and hides the title; false hides the field and
     * keyboard and shows the title again.
     */
    private void toogleSearchText(boolean show){
    	searchText.setVisibility(show ? View.VISIBLE : View.GONE);
    	searchText.requestFocus();
    	
    	if(searchText.getVisibility() == View.VISIBLE)
    		com.galvemex.android.util.Util.showKeyboard(this);
    	else {
    		searchText.requestFocus();
    		com.galvemex.android.util.Util.hideKeyboard(this);
    	}
    	
		titleText.setVisibility(show ? View.GONE : View.VISIBLE);
		
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    		invalidateOptionsMenu();
    }
    
    @Override
	public void finish() {
		// Every way out of this screen, including back and home, reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		
		super.finish();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			// Home acts like back, which ends in finish() and so also returns RESULT_OK.
			case android.R.id.home: // Home should be pressed
				 super.onBackPressed();
				
				break;
			case R.id.action_search: // Search
				toogleSearchText(true);
				
				break;
			case R.id.action_refresh: // Refresh
				proceed();
				
				break;
			default:
				result = super.onOptionsItemSelected(item);
		
				break;
		}
		
		return result;
	}

    @SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// Indices into getCompoundDrawables(), which is ordered left, top, right, bottom.
		final int DRAWABLE_LEFT = 0;
		final int DRAWABLE_RIGHT = 2;
		
		int action = event.getAction();
		
	    if (v == searchText && action == MotionEvent.ACTION_UP) {
	        // A tap counts as the right drawable when x lies within its width of the right edge;
	        // with getRight() 500 and a 48 wide drawable, x of 452 or more qualifies. With empty
	        // text it closes the field, otherwise it clears the text and reloads. A tap within the
	        // left drawable's width runs the search.
	        if(event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){
	        	if(searchText.getText().toString().equals("")){
	        		toogleSearchText(false);	
	        	}
	        	else {
	        		searchText.setText("");
	        		proceed();
	        	}
	        }
	        else if(event.getX() <= (searchText.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width())){
	        	proceed();
	        }
	    }

		// Returning false lets the EditText still handle the touch itself.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		
		switch (actionId) {
			// The keyboard's search key restarts the list with the typed text.
			case EditorInfo.IME_ACTION_SEARCH:
				proceed();
				
				result = true;
				break;
			default:
				break;
		}
		
		return result;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 5, visible 5, total 10 gives 10, which is at least 10 and equals the
		// total, so the next page loads. Lists shorter than 10 rows never page, and a visible
		// progress view blocks a second request.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		if((lastInScreen >= 10) && (lastInScreen == totalItemCount)) {
			if(loadingMore == false) {
				if(progress.getVisibility() != View.VISIBLE)executeSearch(false);
			}
		}
	}
	
	/**
	 * The retry button runs the failed operation directly rather than through executeSearch, so no
	 * new search text is passed and the indicator views are not reset.
	 */
	private void showRetry(final Operation operation){
		retry.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
				
		((Button) retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(final View view) {
				operation.execute();
	        }
	    });
	}
	
	private void hideRetry(){
		retry.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onBeforeExecute(Operation operation) {
		// Inline progress appears only for later pages, since the first load has no adapter yet.
		if(resultView.getAdapter() != null)progress.setVisibility(View.VISIBLE);
		
		loadingMore = true;
		
		return true;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onExecuteComplete(Operation operation, ArrayList<?> result) {
		// Callbacks from an operation no longer held in either field are ignored.
		if((operation == getPrivateChatListByUserOperation)||(operation == getPrivateChatListByPostReferenceOperation)) {
			// An empty list changes nothing here, leaving loadingMore true and the progress view
			// as it was.
			if(result.size() > 0) {
				if(resultView.getAdapter() == null){
					adapter = new BrowsePrivateChatViewAdapter(activity, (ArrayList) result);
					resultView.setAdapter(adapter);
				}
				else {
					((BrowsePrivateChatViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
					// After new rows are appended, the list is moved to one row below the current
					// first visible row.
					resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
				}
				
				progress.setVisibility(View.GONE);
				
				loadingMore = false;
				
				isFirstLunch = false;
				
				hideRetry();
			}
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}
	
	@Override
	public void onExecuteComplete(Operation operation,OperationResponse response) {
		if((operation == getPrivateChatListByUserOperation)||(operation == getPrivateChatListByPostReferenceOperation)) {
			// On a general error the progress is hidden; if no list exists yet an empty view is
			// shown, otherwise the rows already loaded stay. loadingMore is left true, so no
			// further paging follows.
			if(response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){
				progress.setVisibility(View.GONE);
				
				if(resultView.getAdapter() == null){
					if(isFirstLunch) itemsEmpty.setVisibility(View.VISIBLE);
					else searchEmpty.setVisibility(View.VISIBLE);
				}
				
				isFirstLunch = false;
				
				hideRetry();
			}
		}
	}
	
	@Override
	public void onError(Operation operation, String message) {
		// Any operation error shows the retry view with that operation.
		showRetry(operation);
	}
}
