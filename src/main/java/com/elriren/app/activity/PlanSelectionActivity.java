/*
 * Loads the user's plans with GetPlanOperation and shows them in a grid. A note is shown when
 * every active plan is not payable, with separate empty and retry views. getPlan clears the grid
 * and starts a new operation with a progress dialog. The operation callbacks then fill the
 * adapter, count the active plans, and switch between grid, empty and retry views. A RESULT_OK
 * from a child activity shows a toast for subscribe or top-up and then reloads the plans.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;

import com.elriren.app.R;
import com.elriren.app.adapter.PlanViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPlanOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plan;
import com.elriren.app.object.Status;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PlanSelectionActivity extends BaseActivity implements OperationListener {

   //********************************************************************************

   private ActionBar actionBar = null;

   //********************************************************************************

   private PlanViewAdapter adapter = null;

   //********************************************************************************

   private GetPlanOperation getPlanOperation = null;

   //********************************************************************************

   private GridView resultView = null;

   /**
    * Inflated from a ViewStub; shown on operation errors in place of the grid.
    */
   private View retry = null;
   
   private View empty = null;

   /**
    * Note shown only when at least one plan is active and none of the active plans is payable.
    */
   private View notPayableSelection = null;

   //********************************************************************************

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      //override.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_plan_selection);

      //navigation bar.
      actionBar = getActionBar();
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
      actionBar.setCustomView(R.layout.view_fast_search);

      //components.
      notPayableSelection = findViewById(R.id.plan_not_payable_selection);
      // Hidden until a result shows that every active plan is not payable.
      notPayableSelection.setVisibility(View.GONE);

      resultView = (GridView) findViewById(R.id.plan_list);

      retry = ((ViewStub) findViewById(R.id.retry)).inflate();
      retry.setVisibility(View.GONE);
      
      empty = ((ViewStub) findViewById(R.id.items_empty)).inflate();
      empty.setVisibility(View.GONE);

      //processing.
      getPlan();

   }
   
   //********************************************************************************

   private void getPlan() {

      // Clearing the grid first keeps old plans from staying on screen while the new request runs.
      resultView.setAdapter(null);

      //create operation.
      getPlanOperation = new GetPlanOperation(this);

      //listener attachment.
      getPlanOperation.setOperationListener(this);
      // The dialog covers the whole request, because onBeforeExecute shows no other progress view.
      getPlanOperation.setProgressDialogVisible(true);

      //request.
      getPlanOperation.execute();

   }

   //********************************************************************************

   @Override
   protected void onDestroy() {

      //resource invalidate.
      if(getPlanOperation != null) {
	 // Releases only the most recently created operation.
	 getPlanOperation.release();
      }

      super.onDestroy();

   }

   //********************************************************************************

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      //validate.
      if(resultCode == RESULT_OK) {

	 // Request codes ACTION_PAID_SUBSCRIBE and ACTION_PAID_TOPUP pick the toast text, and any other code with RESULT_OK only
	 // refreshes.
	 if(requestCode == Const.ACTION_PAID_SUBSCRIBE) {
	    Util.showToast(getString(R.string.hint_subscribe_successful));
	 } 
	 else if(requestCode == Const.ACTION_PAID_TOPUP) {
	    Util.showToast(getString(R.string.hint_topup_successful));
	 }

	 //auto-refresh.
	 getPlan();

      }

   }

   //********************************************************************************

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      // Returns true with nothing inflated, so the options menu has no items of its own.
      return true;

   }

   //********************************************************************************

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      //process.
      return super.onPrepareOptionsMenu(menu);

   }

   //********************************************************************************

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      //parameters.
      boolean proceed = false;

      //step-decision.
      switch(item.getItemId()){

	 //main [on back click].
	 case android.R.id.home:
	    // The action bar home button behaves exactly like the back key.
	    super.onBackPressed();
	    proceed = true;
	    break;

	    //other.
	 default:
	    // Any other item goes to the base class, whose return value is passed on.
	    proceed = super.onOptionsItemSelected(item);
	    break;

      }

      return proceed;

   }

   //********************************************************************************

   @Override
   public boolean onBeforeExecute(Operation operation) {

      //default.
      return true;

   }
   
   //********************************************************************************
   
   private void showRetry(final Operation operation){
      
      //show retry feedback.
      retry.setVisibility(View.VISIBLE);
      resultView.setVisibility(View.GONE);
      
      //retry feedback.
      Button action = (Button) retry.findViewById(R.id.action_error_retry);
      // The retry button runs the same failed operation again, without clearing the grid as
      // getPlan does.
      action.setOnClickListener(new View.OnClickListener(){
	
	 @Override
	  public void onClick(View v) {
	   operation.execute();
	 }
	 
      });
      
   }
   
   private void hideRetry(){

      //full display back again.
      retry.setVisibility(View.GONE);
      resultView.setVisibility(View.VISIBLE);

   }

   //********************************************************************************

   @Override
   public void onExecuteComplete(Operation operation, ArrayList<? extends Object> tmp) {

      int numNotPayableSelection = 0;
      // Example: with 3 active plans of which 3 are not payable, the note is shown; with 2 of 3 it
      // is hidden; with no active plans it is hidden too.
      int numActive = 0;

      //validate a specific operation.
      if(operation == getPlanOperation) {

	 //parameter.
	 ArrayList<Plan> result;

	 //estimate.
	 if(tmp.size() > 0) {

	    // The cast relies on this operation delivering Plan objects.
	    result = (ArrayList<Plan>) tmp;

	    //view stream.
	    adapter = new PlanViewAdapter(this, result);
	    resultView.setAdapter(adapter);

	    //count active plans that are not payable.
	    for(int i=0;i<result.size();++i){
	    {
	    	if(result.get(i).getStatus() == Status.ACTIVE){
	    		numActive++;
	    	}
	    	// An active plan counts here only if isPayable() is false.
	    	if(result.get(i).getStatus() == Status.ACTIVE && !result.get(i).isPayable()){
	    		numNotPayableSelection++;
	    	}
	       }
	    }

	    //shown only when none of the active plans is payable.
	    notPayableSelection.setVisibility(numActive > 0 && numNotPayableSelection == numActive ? View.VISIBLE : View.GONE);

	    //conclude.
	    retry.setVisibility(View.GONE);;
	    resultView.setVisibility(View.VISIBLE);
	    empty.setVisibility(View.GONE);
	 }
	 else {
	    // An empty list shows the empty view; hideRetry below still makes the grid itself visible,
	    // but without an adapter.
	    empty.setVisibility(View.VISIBLE);
	 }

	 //view manipulator.
	 hideRetry();

      }

   }

   //********************************************************************************

   @Override
   public void onExecuteComplete(Operation operation, Object object) {

   }

   //********************************************************************************

   @Override
   public void onExecuteComplete(Operation operation, OperationResponse response) {

      //view manipulator.
      hideRetry();

      //no plans.
      if(operation == getPlanOperation && response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
         // hideRetry has already run, so the general-error code from the current operation adds
         // the empty view on top of the empty grid.
         empty.setVisibility(View.VISIBLE);
      }

   }

   //********************************************************************************

   @Override
   public void onError(Operation operation, String e) {

      // Unlike the success callbacks, this does not check which operation failed; the retry button
      // re-runs whichever one is passed in.
      showRetry(operation);

   }

   //********************************************************************************

}
