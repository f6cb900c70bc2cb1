/*
 * Shows a paged list of announcements, with a search box in the action bar that can be shown or
 * hidden. onCreate wires the views and calls proceed, which builds a fresh
 * GetAnnouncementListOperation, clears the list adapter and runs a search with the current box
 * text. Results return through the OperationListener callbacks. A non-empty list either creates
 * the adapter or appends to it, and a general-error response with no adapter shows one of two
 * empty views. An error shows a retry view. Reaching the end of the list runs the same operation
 * again without a dialog, and loadingMore keeps requests from overlapping.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.elriren.app.adapter.AnnouncementViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetAnnouncementListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.galvemex.android.util.Util;

import java.util.ArrayList;

public class BrowseAnnouncementActivity extends BaseActivity implements AbsListView.OnScrollListener, OperationListener, View.OnTouchListener, TextView.OnEditorActionListener{
    // ACTIVITY OBJECT
    private ListView resultView;
    /**
     * Footer spinner, shown only for follow-up page loads once an adapter exists.
     */
    private View progress;
    private View retry;
    private View searchEmpty;
    private View itemsEmpty;
    private EditText searchText;
    private TextView titleText;
	// APP BAR STYLE
	private ActionBar actionBar;
    // OPERATION
    private GetAnnouncementListOperation getAnnouncementListOperation;
    // OPERATION ADAPTER
    private AnnouncementViewAdapter adapter;
    // OTHER VARIABLES
    private Boolean loadingMore = true;
    /**
     * Stays true until the first general-error response arrives with no adapter, so the very first
     * empty load shows itemsEmpty and later empty searches show searchEmpty.
     */
    private boolean isFirstLunch = true;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_announcement);

    	actionBar = getActionBar();
        // DISPLAY_SHOW_CUSTOM is needed for the view_fast_search custom view set next to appear
        // beside the home and title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_fast_search);
        
        searchText = (EditText) findViewById(R.id.search_text);
        // The touch listener handles taps on the box's left and right drawables, and the editor
        // listener handles the keyboard's search action.
        searchText.setOnTouchListener(this);
        searchText.setOnEditorActionListener(this);
        
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(this.getString(R.string.title_activity_browse_announcement));
        
        resultView = (ListView) findViewById(R.id.list_announcement);
        resultView.setOnScrollListener(this);
        
        progress = findViewById(R.id.announcement_progress);
        progress.setVisibility(View.GONE);
        
        // A ViewStub can be inflated only once, so the status views are created here and
        // afterwards only toggled between visible and gone.
        searchEmpty = ((ViewStub) findViewById(R.id.search_empty)).inflate();
        itemsEmpty = ((ViewStub) findViewById(R.id.items_empty)).inflate();
        ((TextView) itemsEmpty.findViewById(R.id.items_empty_message)).setText(this.getString(R.string.content_no_items_announcement));

        retry = ((ViewStub) findViewById(R.id.retry)).inflate();
        
        // Starts the first, unfiltered load as soon as the views exist.
        proceed();
    }
    
    @Override
	protected void onDestroy() {
		if (getAnnouncementListOperation != null) {
			getAnnouncementListOperation.release();
		}
		super.onDestroy();
	}
	
    public void hideRetry(){
    	retry.setVisibility(View.GONE);
    	resultView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Rebinds the button on every error so that a tap re-runs the operation that failed, with the
     * parameters it already holds.
     */
    private void showRetry(final Operation operation){
    	retry.setVisibility(View.VISIBLE);
    	resultView.setVisibility(View.GONE);
    	((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				operation.execute();
			}
		});
    }
    
	/**
	 * Each call replaces the operation object, so results from an earlier one fail the identity
	 * check in the callbacks and are ignored. Nulling the adapter makes the next non-empty result
	 * build a new list instead of appending.
	 */
	private void proceed(){
		searchText.requestFocus();
		Util.hideKeyboard(this);
		
        //execute operation
		getAnnouncementListOperation = new GetAnnouncementListOperation(this);
		getAnnouncementListOperation.setOperationListener(this);
		
        //reset result
        resultView.setAdapter(null);
        // The first page of a new search uses the progress dialog, while later pages use the
        // footer spinner.
        executeSearch(true);
	}
	
	/**
	 * Hides every status view before running, then reuses the current operation for both a new
	 * search and the following pages.
	 */
	private void executeSearch(boolean progress){
        retry.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        itemsEmpty.setVisibility(View.GONE);
        
        //set progress
		getAnnouncementListOperation.setProgressDialogVisible(progress);
		
		//set argument
		getAnnouncementListOperation.setSearchText(searchText.getText().toString());
		
        //execute
    	getAnnouncementListOperation.execute();
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fast_search, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem action_fast_search = menu.findItem(R.id.action_fast_search);
        // The search action is offered only while the box is hidden, because invalidateOptionsMenu
        // in onTouch re-runs this method.
        action_fast_search.setVisible(searchText.getVisibility() == View.GONE);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the box in place of the title, or the reverse, and moves the keyboard to match.
     */
    private void toogleSearchText(boolean show){
        searchText.setVisibility(show ? View.VISIBLE : View.GONE);
        searchText.requestFocus();
        if(searchText.getVisibility() == View.VISIBLE){
            Util.showKeyboard(this);
        }else{
            Util.hideKeyboard(this);
        }

    	titleText.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    
    // Handler of press on the action bar items
    @SuppressLint("InlinedApi") @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// "Back" function for the Up button
        	super.onBackPressed();
        	return true;
        case R.id.action_fast_search:
            toogleSearchText(true);
            // The item is hidden right away, and onPrepareOptionsMenu keeps it hidden until the
            // box closes.
            item.setVisible(false);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onBeforeExecute(Operation operation) {
        // With no adapter yet, this is a first load covered by the dialog. Setting loadingMore
        // makes onScroll skip new requests until a non-empty result clears it.
        if(resultView.getAdapter() != null)progress.setVisibility(View.VISIBLE);
        loadingMore = true;
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> result) {
		// Empty lists and stale operations are ignored. An empty page leaves loadingMore true,
		// which stops paging until proceed starts a new search.
		if(operation == getAnnouncementListOperation && result.size() > 0){
            if(resultView.getAdapter() == null){
	            adapter = new AnnouncementViewAdapter(this, (ArrayList) result);
	            resultView.setAdapter(adapter);
            }else{
            	((AnnouncementViewAdapter)resultView.getAdapter()).addData((ArrayList) result);
            	// Moves the list down by one row after new rows are appended.
            	resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
            }

            progress.setVisibility(View.GONE);
            loadingMore = false;
            hideRetry();
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}

	@Override
	public void onExecuteComplete(Operation operation,
			OperationResponse response) {
    	// A general-error response stands for "no results". An empty view is shown only when
    	// nothing is listed yet.
    	if(operation == getAnnouncementListOperation && response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){
            progress.setVisibility(View.GONE);
            if(resultView.getAdapter() == null){
            	if(isFirstLunch){
            		itemsEmpty.setVisibility(View.VISIBLE);
            	}else{
            		searchEmpty.setVisibility(View.VISIBLE);
            	}
            	isFirstLunch = false;
            }
            hideRetry();
    	}
	}

	@Override
	public void onError(Operation operation, String message) {
		showRetry(operation);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once the end of the list is reached
        if (firstVisibleItem + visibleItemCount >= 10 && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
        	// Second guard, so no page load starts while the footer spinner is still up.
        	if(progress.getVisibility() != View.VISIBLE){
            	executeSearch(false);
        	}
        }
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {
        // Indexes into getCompoundDrawables, which returns left, top, right and bottom.
        final int DRAWABLE_LEFT = 0;
        final int DRAWABLE_RIGHT = 2;

        int actionType = event.getAction();
        if (v == searchText && actionType == MotionEvent.ACTION_UP) {
            // A tap on the right drawable closes an empty box, or clears the text and reloads the
            // unfiltered list. A tap on the left drawable re-runs the search with the current
            // text.
            if(event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                if (searchText.getText().toString().equals("")) {
                    toogleSearchText(false);
                }else{
                    searchText.setText("");
                    proceed();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Rebuilds the menu so the search action comes back once the box is hidden.
                    invalidateOptionsMenu();
                }
            }else if(event.getX() <= searchText.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()){
                proceed();
            }
        }

		// Returns false so the EditText still gets the touch for focus and cursor placement.
		return false;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the IME search action is consumed, and other actions keep their default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();
			handled = true;
		}
		return handled;
	}

}
