/*
 * Lets the user offer a different price on the post named by the BROWSE_POST_REFERENCE extra.
 * onCreate hides the text and input views and starts GetPostByReferenceOperation. When its
 * single-object result arrives, the post fills the message, a currency watcher is attached to the
 * price field, and the views are shown. The accept menu item or the keyboard's done key calls
 * proceedOperation, which sends a BARGIAN PrivateMessage through PostPrivateMessageOperation. The
 * screen closes on an OK or general-error response, and other outcomes show a retry view that
 * reruns the operation that failed.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PostPrivateMessageOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.object.PrivateMessageType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.util.CurrencyTextWatcher;

import java.util.ArrayList;

public class BargianActivity extends BaseFragmentActivity implements OperationListener, TextView.OnEditorActionListener {
    private ViewGroup main;
    private TextView message;
    private EditText price;
    /**
     * Null until the post lookup completes. proceedOperation reads it only after
     * currencyTextWatcher is set.
     */
    private Post postItem = null;
    /**
     * Stays empty when the extra is missing and is still passed to the lookup.
     */
    private String reference = "";
    private PostPrivateMessageOperation postPrivateMessageOperation = null;
    private GetPostByReferenceOperation getPostByReferenceOperation = null;
    private View retry;
    /**
     * Null until the post loads. proceedOperation uses this as its signal that sending is
     * possible.
     */
    private CurrencyTextWatcher currencyTextWatcher = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_bargian);
        this.main = (ViewGroup) findViewById(R.id.bargain_main);
        // 4 makes the views invisible but keeps their layout space until the post arrives.
        Util.setViewsVisibility(this.main, TextView.class, 4);
        Util.setViewsVisibility(this.main, EditText.class, 4);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(6);
        actionBar.setDisplayShowTitleEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("BROWSE_POST_REFERENCE")) {
            this.reference = extras.getString("BROWSE_POST_REFERENCE");
        }
        this.message = (TextView) findViewById(R.id.bargian_message_1);
        this.price = (EditText) findViewById(R.id.bargian_price);
        this.price.setOnEditorActionListener(this);
        // The retry view is inflated once and kept hidden until an operation fails.
        ViewStub retryStub = (ViewStub) findViewById(R.id.retry);
        this.retry = retryStub.inflate();
        this.retry.setVisibility(8);
        this.getPostByReferenceOperation = new GetPostByReferenceOperation(this);
        this.getPostByReferenceOperation.setOperationListener(this);
        this.getPostByReferenceOperation.setReference(this.reference);
        this.getPostByReferenceOperation.execute();
    }

    public void hideRetry() {
        this.retry.setVisibility(8);
    }

    /**
     * Each call replaces the button's listener, so retry always reruns the most recent failing
     * operation.
     */
    private void showRetry(final Operation operation) {
        this.retry.setVisibility(0);
        Button bRetry = (Button) this.retry.findViewById(R.id.action_error_retry);
        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                operation.execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_accept_cancel, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_accept:
                proceedOperation();
                break;
            case R.id.action_cancel:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override // com.elriren.app.listener.OperationListener
    public boolean onBeforeExecute(Operation operation) {
        return true;
    }

    @Override // com.elriren.app.listener.OperationListener
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
    }

    @Override // com.elriren.app.listener.OperationListener
    public void onError(Operation operation, String message) {
        showRetry(operation);
    }

    @Override // com.elriren.app.listener.OperationListener
    public void onExecuteComplete(Operation operation, Object result) {
        // Only the post lookup returns a single object here. The post's currency drives the
        // formatting of the price field.
        if (operation == this.getPostByReferenceOperation) {
            hideRetry();
            this.postItem = (Post) result;
            // Built here because the currency is known only after the post loads; proceedOperation
            // relies on it and does nothing until it is set.
            this.currencyTextWatcher = new CurrencyTextWatcher(this.price, this.postItem.getCurrency());
            this.message.setText(getString(R.string.caption_bargian_message_1, new Object[]{this.postItem.getOwnerNick(), this.postItem.getActualPrice()}));
            this.price.addTextChangedListener(this.currencyTextWatcher);
            this.price.append("");
            Util.setViewsVisibility(this.main, TextView.class, 0);
            Util.setViewsVisibility(this.main, EditText.class, 0);
        }
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        // 6 is the IME done action. The keyboard is hidden before the send starts.
        if (actionId == 6) {
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            proceedOperation();
            isHandled = true;
        }
        return isHandled;
    }

    @Override // com.elriren.app.listener.OperationListener
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        // OK and general error both end the send by finishing the screen. For the post lookup
        // these codes do nothing. Any other code shows the retry view.
        if (response.getCode() == OperationResponse.RESPONSE_OK || response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
            if (operation == this.postPrivateMessageOperation) {
                finish();
                return;
            }
            return;
        }
        showRetry(operation);
    }

    /**
     * Does nothing until the post has loaded. A numeric value of exactly 0.0 marks the field with
     * an error instead of sending.
     */
    private void proceedOperation() {
        if (this.currencyTextWatcher == null) {
            return;
        }
        if (this.currencyTextWatcher.getNumericValue() != 0.0d) {
            // The message carries the price field's text as displayed, not the numeric value. It
            // goes from the current user to the post's user, tied to the post's reference.
            PrivateMessage privateMessageItem = new PrivateMessage(this.postItem.getReference(), PrivateMessageType.BARGIAN, 0, AppController.getInstance().getAccess().getUserId(), this.postItem.getUserId(), this.price.getText().toString());
            this.postPrivateMessageOperation = new PostPrivateMessageOperation(this);
            this.postPrivateMessageOperation.setParam(privateMessageItem);
            this.postPrivateMessageOperation.setProgressDialogVisible(true);
            this.postPrivateMessageOperation.setOperationListener(this);
            this.postPrivateMessageOperation.execute();
            return;
        }
        this.price.setError(getString(R.string.dialog_error_invalid_input));
    }
}
