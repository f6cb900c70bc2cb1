/*
 * Collects an email address, checks it locally and sends a password reset request, then flips to a
 * confirmation page when the server answers OK. The reset button and the keyboard's send action
 * both go through proceed(). That method starts a ResetPasswordOperation with this activity as its
 * listener. The operation's response comes back in onExecuteComplete. The terms caption at the
 * bottom opens the rules page in a web browsing activity.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.ResetPasswordOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Str;

import java.util.ArrayList;

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, OperationListener, TextView.OnEditorActionListener {
	
	private EditText email;
	private Button reset;
	private ViewFlipper viewFlipper;
	private ResetPasswordOperation resetPasswordOperation = null;
	private TextView tAndCCaption;
	private ViewStub copyright;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_reset_password);
		
		// The page is inflated without a parent and added to the flipper by hand. Add order fixes
		// the indices: the input page is child 0 and the done page is child 1, which is what
		// showNext() relies on.
		View v = getLayoutInflater().inflate(R.layout.fragment_reset_password_input, null);
		
		email = (EditText) v.findViewById(R.id.edit_reset_password_email);
		email.setOnEditorActionListener(this);
		reset = (Button) v.findViewById(R.id.action_reset_password);
		reset.setOnClickListener(this);
		
		viewFlipper.addView(v);
		
		v = getLayoutInflater().inflate(R.layout.fragment_reset_password_done, null);
		
		viewFlipper.addView(v);
		// Always start on the input page, even though the done page was added last.
		viewFlipper.setDisplayedChild(0);
		
		// The stub is found under the content root, and inflate() replaces the stub with its
		// layout. The caption is then looked up inside the inflated layout.
		copyright = (ViewStub) findViewById(R.id.content).findViewById(R.id.t_and_c);
		tAndCCaption = (TextView) copyright.inflate().findViewById(R.id.text_t_and_c_desc2);
		tAndCCaption.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows no menu items. The home
		// arrow is still handled in onOptionsItemSelected.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch(item.getItemId()) {
		case android.R.id.home:
			// The up arrow acts exactly like the back key.
			super.onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result; 
	}
	
	/**
	 * The blank check runs first, so a field of only spaces gets the blank message rather than the
	 * invalid one. The trimmed text is used only for that check. The untrimmed string is what gets
	 * validated and sent.
	 */
	private void proceed() {
		String strEmail = email.getText().toString();
		boolean isError = false;
		
		if(strEmail.trim().length() == 0) {
			email.setError(getString(R.string.error_email_blank));
			isError = true;
		} else if(!Str.isValidEmail(strEmail)) {
			email.setError(getString(R.string.error_invalid_email));
			isError = true;
		}
		
		if(!isError) {
			// A new operation is built for each attempt, replacing the field, so pressing reset
			// twice starts two requests.
			resetPasswordOperation = new ResetPasswordOperation(this);
			resetPasswordOperation.setOperationListener(this);
			resetPasswordOperation.setEmail(strEmail);
			resetPasswordOperation.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == reset) {
			proceed();
		} else if(v == tAndCCaption) {
			Intent intent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
			intent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_rules));
			// "EN" fills the format argument of the rules URL string.
			intent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_rules, "EN"));
			
			startActivity(intent);
		}
	}

	@Override
	public boolean onBeforeExecute(Operation operationInstance) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, ArrayList<? extends Object> data) {
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, Object data) {
	}
	
	@Override
	public void onExecuteComplete(Operation operationInstance, OperationResponse response) {
		// Only RESPONSE_OK advances from child 0 to child 1. Any other code leaves the input page
		// showing.
		if(response.getCode() == OperationResponse.RESPONSE_OK) {
			viewFlipper.showNext();
		}
	}

	@Override
	public void onError(Operation operationInstance, String error) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEND) {
			proceed();
		}
		
		// Returning false reports the send action as unhandled, so the framework's default
		// handling still runs after proceed().
		return false;
	}
}
