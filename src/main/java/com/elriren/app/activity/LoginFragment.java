/*
 * Shows the login form: an email box with suggestions from saved login history, a password box, a
 * reset-password link and a terms link. Pressing Done on the keyboard, or a host calling
 * proceed(), checks both fields and, if they pass, starts a LoginOperation with this fragment as
 * its listener. A successful result finishes the host and any splash screen, opens the main screen
 * and sends a local login broadcast. A non-OK response marks both fields as invalid.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.ApplicationActionListener;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.LoginOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Str;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements TextView.OnEditorActionListener, OperationListener, View.OnClickListener, View.OnKeyListener, ApplicationActionListener {
	/**
	 * Host used for strings, adapters, intents and results; set by the constructor and replaced in
	 * onAttach each time the fragment is attached.
	 */
	private Activity activity;
	
	private AutoCompleteTextView email;
	private EditText password;
	private TextView resetPasswordCaption;
	private TextView tAndCCaption;
	private ViewStub copyright;
	
	/**
	 * The operation started by the latest proceed(); the completion callback that finishes login
	 * acts only when its sender is this instance.
	 */
	private LoginOperation loginOperation;
	
	private boolean executePost = false;
	
	public LoginFragment(Activity activity) {
		this.activity = activity;
	}
	
	public LoginFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps this fragment instance, and so its fields, across configuration changes of the
        // host.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        
        email = (AutoCompleteTextView)view.findViewById(R.id.edit_login_email);
        List<String> emailList = AppController.getInstance().getPreference().getLoginHistory();
        String[] data = emailList.toArray(new String[emailList.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_autocomplete_text_item, data);
        email.setAdapter(adapter);
        email.setOnEditorActionListener(this);
        // With a threshold of 1, suggestions appear after a single typed character.
        email.setThreshold(1);
        // Prefills the last chosen login; if that leaves a non-blank email, focus moves straight
        // to the password field below.
        email.setText(AppController.getInstance().getPreference().getLastPickedLogin());
        email.setOnClickListener(this);
        email.setOnKeyListener(this);
        
        password = (EditText)view.findViewById(R.id.edit_login_password);
        password.setOnEditorActionListener(this);
        
        if (!email.getText().toString().trim().equals(""))
        	password.requestFocus();
        
        resetPasswordCaption = (TextView)view.findViewById(R.id.text_login_reset_password);
        resetPasswordCaption.setMovementMethod(LinkMovementMethod.getInstance());
        resetPasswordCaption.setPaintFlags(resetPasswordCaption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resetPasswordCaption.setOnClickListener(this);
        
        copyright = (ViewStub)view.findViewById(R.id.t_and_c);
        // The stub is inflated at once so the terms caption inside it exists and can take clicks.
        tAndCCaption = (TextView)copyright.inflate().findViewById(R.id.text_t_and_c_desc2);
    	tAndCCaption.setOnClickListener(this);
    	
        return view;
    }
    
    public void proceed() {
    	String strEmail = email.getText().toString();
    	String strPassword = password.getText().toString();
    	
    	boolean isError = false;
    	
    	// Both fields are checked before anything returns, so all errors show at the same time. An
    	// email of only spaces gets the blank error and never reaches the format check.
    	if (strEmail.trim().length() == 0) {
    		email.setError(activity.getString(R.string.error_email_blank));
    		isError = true;
    	} else if (!Str.isValidEmail(strEmail)) {
    		email.setError(activity.getString(R.string.error_invalid_email));
    		isError = true;
    	}
    	
    	// A whitespace-only password counts as blank, but a password that passes is sent
    	// untrimmed, as is the email.
    	if (strPassword.trim().length() == 0) {
    		password.setError(activity.getString(R.string.error_password_blank));
    		isError = true;
    	}
    	
    	if (!isError) {
 	    	// A new operation is made on each attempt, so a result from an earlier attempt no
 	    	// longer matches loginOperation.
 	    	loginOperation = new LoginOperation(activity);
	    	loginOperation.setOperationListener(this);
	    	loginOperation.setEmail(strEmail);
	    	loginOperation.setPassword(strPassword);
	    	loginOperation.execute();
    	}
    }

	@Override
	public boolean onBeforeExecute(Operation sender) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation sender, ArrayList<? extends Object> result) {
		
	}

	@Override
	public void onExecuteComplete(Operation sender, Object result) {
		if (sender == loginOperation) {
			// Reports success to whoever started the host, then closes it and, if one exists, the
			// splash screen before opening the main screen.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			
			if (SplashActivity.getInstance() != null)
				SplashActivity.getInstance().finish();
			
			Intent mainIntent = new Intent(AppController.getInstance().getApplicationContext(), MainActivity.class);
			startActivity(mainIntent);
			
			// The LOGIN action goes through the app-local broadcast manager, so only receivers
			// registered inside this app hear it.
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.LOGIN"));
			
			if (executePost) {
				Intent writePost = new Intent(AppController.getInstance().getApplicationContext(), WritePostActivity.class);
				startActivity(writePost);
			}
		}
	}

	@Override
	public void onExecuteComplete(Operation sender, OperationResponse response) {
		// Any code other than RESPONSE_OK puts the same invalid-login error on both fields,
		// without saying which one was wrong.
		if (response.getCode() != OperationResponse.RESPONSE_OK) {
			email.setError(activity.getString(R.string.error_login_invalid));
    		password.setError(activity.getString(R.string.error_login_invalid));
		}
	}

	@Override
	public void onError(Operation sender, String message) {
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE)
			proceed();
		
		// Returning false leaves the editor action unconsumed, so the framework's default handling
		// for it still runs.
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the pager shows this page, the soft keyboard is hidden from whichever view holds
		// focus; nothing happens if no view has focus.
		if (isVisibleToUser) {
			View view = activity.getCurrentFocus();
			
			if (view != null) {
		        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == email) {
			email.showDropDown();
		} else if (v == resetPasswordCaption) {
			Intent intent = new Intent(activity, ResetPasswordActivity.class);
	    	startActivity(intent);
		} else if (v == tAndCCaption) {
			Intent tAndCIntent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
			tAndCIntent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_rules));
			// The rules URL string resource is formatted with the fixed language code EN.
			tAndCIntent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_rules, "EN"));
			startActivity(tAndCIntent);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == email) {
			// Pressing delete in the email box reopens the suggestion list; returning false lets
			// the key still delete text.
			if (keyCode == KeyEvent.KEYCODE_DEL)
				email.showDropDown();
		}
		
		return false;
	}

	@Override
	public void onUserProfileLoaded(UserProfile source) {
	}

	@Override
	public void onLogout() {
	}
}
