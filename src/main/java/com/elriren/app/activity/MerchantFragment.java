/*
 * Shows a paged list of merchants fetched by GetMerchantListOperation, with a footer progress
 * view, an empty-state view and a retry view. reloadData releases any earlier operation, builds a
 * fresh one with this fragment as its listener, clears the list and runs the first request. The
 * listener callbacks then either build the adapter from the first page or append each later page
 * to it. onScroll runs the same operation again once the last row is on screen. The loadingMore
 * flag, the footer's visibility and isFirstLunch are shared between proceed, the callbacks and the
 * scroll handler, and decide when another page may be requested and when the empty view appears.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.MerchantViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetMerchantListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Merchant;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class MerchantFragment extends BaseFragment implements OperationListener, AbsListView.OnScrollListener, View.OnTouchListener,
   TextView.OnEditorActionListener {

  //************************************************

  private Activity activity = null;

  /**
   * The one current list request; every callback compares its operation to this field, so results
   * from a released earlier operation are ignored.
   */
  private GetMerchantListOperation getMerchantListOperation = null;

  private MerchantViewAdapter adapter = null;

  private ListView merchantList = null;

  private View content = null;

  private View retry = null;

  private View progress = null;

  private View itemsEmpty = null;

  /**
   * Starts true so scrolling cannot ask for a page before the first result. It is set true on
   * every request and false only after a non-empty page, so an empty page stops further paging.
   */
  private Boolean loadingMore = true;

  /**
   * Set true at the start of each load. The empty view is shown only if the no-items response
   * arrives while this is still true and no adapter is set.
   */
  private boolean isFirstLunch = true;

  //************************************************

  @Override
    public void onAttach(Activity activity) {

      //start processing.
      super.onAttach(activity);

      //global attributes.
      this.activity = activity;

    }

  @Override
    public void onCreate(Bundle savedInstanceState) {

      //create and start new instance.
      super.onCreate(savedInstanceState);
      // The retained instance keeps its fields when the activity is recreated, while onCreateView
      // runs again and reassigns every view field.
      setRetainInstance(true);

    }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

      //override.
      View view = inflater.inflate(R.layout.fragment_merchant, container, false);

      //components.
      content = view.findViewById(R.id.merchant_content);
      // Hidden by the layout code here; proceed makes it visible as soon as the first request
      // starts.
      content.setVisibility(View.GONE);	

      merchantList = (ListView) view.findViewById(R.id.list_merchants);
      merchantList.setOnScrollListener(this);


      progress = view.findViewById(R.id.view_progress);
      progress.setVisibility(View.GONE);

      // The stub is replaced by its inflated layout, and the returned root is kept so that its
      // visibility can be toggled later.
      itemsEmpty = ((ViewStub) view.findViewById(R.id.items_empty))
	.inflate();

      ((TextView) itemsEmpty.findViewById(R.id.items_empty_message))
	.setText(getString(R.string.content_no_items_merchant_list));
      itemsEmpty.setVisibility(View.GONE);

      retry = ((ViewStub) view.findViewById(R.id.retry)).inflate();
      retry.setVisibility(View.GONE);

      //load content.
      reloadData();

      //done.
      return view;

    }

  @Override
    public void onDestroy() {
      
      //release running operation.
      if(getMerchantListOperation != null){
	getMerchantListOperation.release();
      }

      super.onDestroy();

    }

  //************************************************

  @Override
    public void setMenuVisibility(boolean visible) {

      //visible.
      super.setMenuVisibility(visible);

      //load when shown and not loaded yet.
      if(visible && content != null && adapter == null && getMerchantListOperation == null){
	// Loads only once the views exist (content is set), nothing is loaded yet, and no operation
	// has been created.
	reloadData();
      }

    }

  //************************************************

  public void reloadData(){
    // proceed starts the request before reloadContent reveals the content area.
    proceed();
    reloadContent();
  }

  //************************************************

  private void reloadContent(){
    if(this.content != null){
      this.content.setVisibility(View.VISIBLE);
    }
  }

  private void showRetry(){

    //show retry feedback.
    retry.setVisibility(View.VISIBLE);
    merchantList.setVisibility(View.GONE);

    //dismiss keyboard.
    Util.hideKeyboard(activity);

    //retry feedback.
    Button action = (Button) retry.findViewById(R.id.action_error_retry);
    // The listener is set again on every showRetry, replacing the old one, so each click starts
    // exactly one new reload.
    action.setOnClickListener(new View.OnClickListener(){
	@Override
	  public void onClick(View v) {
	  reloadData();
	}
      });

  }

  private void hideRetry(){
    retry.setVisibility(View.GONE);
    merchantList.setVisibility(View.VISIBLE);
  }

  private void proceed() {
    
    itemsEmpty.setVisibility(View.GONE);
    content.setVisibility(View.VISIBLE);
    // Reset so that a no-items response for this new load can still show the empty view.
    isFirstLunch = true;
    
    //release previous operation.
    if(getMerchantListOperation != null){
      // Releases the old operation before the field is replaced, so its results cannot reach this
      // fragment through the identity checks.
      getMerchantListOperation.release();
    }

    //create operation.
    getMerchantListOperation = new GetMerchantListOperation(this.activity);

    //listener attachment.
    getMerchantListOperation.setOperationListener(this);

    //cleanup list.
    merchantList.setAdapter(null);

    //merchant result list.
    executeSearch(true);

  }

  /**
   * Reuses the same operation object for every page: true shows the operation's dialog for the
   * first load, and false is used for scroll paging, which shows the footer instead.
   */
  private void executeSearch(boolean showProgressDialog){

    //request.
    getMerchantListOperation.setProgressDialogVisible(showProgressDialog);
    getMerchantListOperation.execute();

  }

  //*****************************************
  //event listener -
  //*****************************************

  //shows the footer progress when loading more data.
  @Override
    public boolean onBeforeExecute(Operation operation) {

      // The footer appears only when an adapter already exists, so only page loads after the first
      // show it.
      if(merchantList.getAdapter() != null){
	progress.setVisibility(View.VISIBLE);
      }
      loadingMore = true;
      return true;

    }

  //asynchronous execution result of Operation is delegated here.
  @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> tmp){

      if(operation == getMerchantListOperation){

	ArrayList<Merchant> merchants;

	// An empty page leaves loadingMore true and isFirstLunch unchanged, which ends paging.
	if(tmp.size() > 0){

	  // The cast relies on this operation delivering Merchant objects.
	  merchants = (ArrayList<Merchant>) tmp;

	  // No adapter after proceed means this is the first page, which gets a new adapter. Later
	  // pages are appended and the selection moves one row down; for example, first visible row 10
	  // becomes selection 11.
	  if(merchantList.getAdapter() == null){
	    adapter = new MerchantViewAdapter(activity, merchants);
	    merchantList.setAdapter(adapter);
	  }
	  else{
	    ((MerchantViewAdapter) (merchantList).getAdapter())
	      .addData(merchants);
	    merchantList.setSelection(merchantList
	       .getFirstVisiblePosition() + 1);
	  }

	  isFirstLunch = false;
	  loadingMore = false;
	}

	progress.setVisibility(View.GONE);
	hideRetry();

      }

    }

  @Override
    public void onExecuteComplete(Operation operation, Object object){

    }

  //asynchronous execution complete-status feedback; code 2 means no items.
  @Override
    public void onExecuteComplete(Operation operation, OperationResponse response){

      // Only the general-error code from the current operation is handled; any other code is
      // ignored.
      if(operation == getMerchantListOperation && response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR){

	progress.setVisibility(View.GONE);
	hideRetry();

	// The empty view is shown only when nothing has ever been listed for this load; once a page
	// exists, a later no-items response just hides the footer.
	if (merchantList.getAdapter() == null) {
	  if (isFirstLunch) {
	    itemsEmpty.setVisibility(View.VISIBLE);
	  }

	  isFirstLunch = false;
	}

      }

    }

  //asynchronous execution fault - server, network, etc. problem.
  @Override
    public void onError(Operation operation, String e){

      //retry option.
      if(operation == getMerchantListOperation){
	// Errors from stale operations are ignored; the retry button restarts the whole load through
	// reloadData.
	showRetry();
      }

    }

  @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

  //************************************************

  //loads the next page once the end of the list is reached.
  @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      // Index just past the last visible row; for example, first row 3 with 7 visible gives 10.
      int lastInScreen = firstVisibleItem + visibleItemCount;

      // The request fires when the last row is visible, at least 5 rows are on screen, and no
      // request is running. With 4 rows in total, no page is ever requested; with lastInScreen 10
      // and 10 rows in total, the next page is requested.
      if((lastInScreen >= 5) && (lastInScreen == totalItemCount) && !loadingMore && progress.getVisibility() != View.VISIBLE){
	executeSearch(false);
      }

    }

  /**
   * Returning false leaves the touch event unconsumed.
   */
  @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

      //dispatcher.
      return false;
    }

  /**
   * Returning false lets the default editor action handling run.
   */
  @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){

      return false;
    }

}
