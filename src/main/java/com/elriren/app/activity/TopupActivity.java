/*
 * Runs the top-up screen. The user enters a serial and a security code, and a TopupOperation sends
 * them together with the price id taken from the launching intent. Accepting from the menu or
 * pressing Done on the keyboard both lead to proceed(), which checks the fields and then starts
 * the operation with this activity as its listener. An OK response returns RESULT_OK and closes
 * the screen. An error reveals a retry view that runs the same operation again.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.TopupOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.TopupSerialTextWatcher;

import java.util.ArrayList;

public class TopupActivity extends BaseFragmentActivity implements OperationListener, TextView.OnEditorActionListener {

	private EditText serial, securityCode;

	private TopupOperation topupOperation = null;
	private TopupSerialTextWatcher topupSerialTextWatcher = null;

	private View retry;

	private TextView message;

	/**
	 * Stays 0 when the intent carries no TOPUP_PRICE_ID extra. That value is then sent to the
	 * operation as is.
	 */
	private int priceId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayShowTitleEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("TOPUP_PRICE_ID")) {
			priceId = bundle.getInt("TOPUP_PRICE_ID", 0);
		}

		message = (TextView) findViewById(R.id.topup_message);
		// The caption is formatted with an HTML tel: anchor built from the sales contact number.
		// The link only becomes tappable because of the movement method set on the next line.
		message.setText(Html.fromHtml(getString(R.string.caption_topup_message, "<a href=tel:" + getString(R.string.sales_contact_number) + ">" + getString(R.string.sales_contact_number) + "</a>")));
		message.setMovementMethod(LinkMovementMethod.getInstance());

		serial = (EditText) findViewById(R.id.edit_topup_serial);
		securityCode = (EditText) findViewById(R.id.edit_topup_secutiry_code);
		securityCode.setOnEditorActionListener(this);

		// A ViewStub can only be inflated once, so the returned view is kept. It stays hidden
		// until onError.
		retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);

		topupSerialTextWatcher = new TopupSerialTextWatcher(serial, getString(R.string.topup_serial_prefix), 5);
		serial.addTextChangedListener(topupSerialTextWatcher);
		// Appending nothing leaves the text as it is. It is done after the watcher is attached so
		// that the edit passes through the watcher.
		serial.append("");
	}

	@Override
	protected void onDestroy() {
		if (topupOperation != null) {
			// Holds the operation created by the latest proceed() call, if any.
			topupOperation.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow behaves like Back, while Cancel simply finishes the activity.
			super.onBackPressed();
			break;
		case R.id.action_accept:
			proceed();
			break;
		case R.id.action_cancel:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> data) {

	}

	@Override
	public void onError(final Operation operation, String message) {
		// The retry button re-executes the exact operation that failed, with the same serial and
		// code it was built with, not the fields' current text.
		retry.setVisibility(View.VISIBLE);

		Button retryButton = (Button) retry.findViewById(R.id.action_error_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operation.execute();
			}
		});
	}

	@Override
	public void onExecuteComplete(Operation operation, Object data) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before validation, so error markers on the fields are not
			// covered.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			proceed();

			// Returning true consumes the Done action. Other action ids fall through as unhandled.
			ret = true;
		}

		return ret;
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		// Any code other than RESPONSE_OK leaves the activity open with no change.
		if (response.getCode() == OperationResponse.RESPONSE_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@SuppressLint("DefaultLocale")
	private void proceed() {
		boolean error = false;

		// The serial counts as blank only when its trimmed text is exactly "0". Both checks run
		// before deciding, so both fields can get an error marker at once.
		if (serial.getText().toString().trim().equals("0")) {
			serial.setError(getString(R.string.error_serial_blank));
			error = true;
		}

		if (securityCode.getText().toString().trim().equals("")) {
			securityCode.setError(getString(R.string.error_security_code_blank));
			error = true;
		}

		if (!error) {
			topupOperation = new TopupOperation(this);
			topupOperation.setPriceId(priceId);
			// The serial is upper-cased before sending. The security code is sent exactly as
			// typed, without trimming.
			topupOperation.setSerial(serial.getText().toString().toUpperCase());
			topupOperation.setSecurityCode(securityCode.getText().toString());
			topupOperation.setOperationListener(this);
			topupOperation.execute();
		}
	}

}
