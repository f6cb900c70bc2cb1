/*
 * Shows one private-message conversation linked to a post and lets the user send replies in it.
 * onCreate reads the launch extras and fetches the post by reference. When that post arrives,
 * proceedGet loads the messages, either by reference or by message id. Message lists come back
 * through onExecuteComplete with a list, which fills or extends the adapter and scrolls to the
 * end. Status-only replies come through the OperationResponse overload, which handles empty loads
 * and the outcome of a send. While the activity is resumed, a local broadcast carrying the current
 * msgId triggers a reload.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.PrivateMessageViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.GetPrivateMessageByIdOperation;
import com.elriren.app.logic.GetPrivateMessageByReferenceOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PostPrivateMessageOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.object.PrivateMessageType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.util.Str;

import java.util.ArrayList;

public class PrivateChatActivity extends BaseFragmentActivity implements OperationListener,
        EditText.OnEditorActionListener, View.OnClickListener {
    private GetPrivateMessageByReferenceOperation getPrivateMessageByReferenceOperation = null;
    private GetPrivateMessageByIdOperation getPrivateMessageByIdOperation = null;
    private PostPrivateMessageOperation postPrivateMessageOperation = null;
    private GetPostByReferenceOperation getPostByReferenceOperation = null;
    private ListView messageView;
    private PrivateMessageViewAdapter adapter = null;
    private EditText message;
    private ImageButton send;
    private View retry;
    private View messagegForm;
    /**
     * Starts from the BROWSE_PM_ID extra and is then overwritten by the id of the first message in
     * each list result. It is used for id-based fetches, is set on each outgoing message, and is
     * matched against incoming broadcasts.
     */
    private int msgId = 0;
    private String reference = "";
    private Post postItem = null;
    /**
     * Set only when the BROWSE_PM_ID extra is present, and never reset afterwards. It selects
     * between the by-id and by-reference operations in proceedGet and executeGet.
     */
    private boolean isGetFromMsgId = false;
    private Activity activity = null;
    /**
     * Raised when a send gets a general error and a locally built message is appended to the list.
     * The next fetch response through the OperationResponse overload then discards that adapter.
     */
    private boolean isFirstError = false;
    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chart);
        activity = this;

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowTitleEnabled(true);
        messageView = (ListView) findViewById(R.id.private_message_list);
        messagegForm = findViewById(R.id.private_message_from);

        // The stub is inflated once, so later calls work on the same retry view; it stays hidden
        // until an operation reports an error.
        retry = ((ViewStub) findViewById(R.id.retry)).inflate();
        retry.setVisibility(View.GONE);
        message = (EditText) findViewById(R.id.private_message_edit);
        message.setOnEditorActionListener(this);

        send = (ImageButton) findViewById(R.id.action_send_pm);
        send.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("BROWSE_POST_REFERENCE")) {
                reference = extras.getString("BROWSE_POST_REFERENCE");
            }

            if (extras.containsKey("BROWSE_PM_ID")) {
                msgId = extras.getInt("BROWSE_PM_ID");
                isGetFromMsgId = true;
            }
        }

        // Only the post fetch starts here. Message loading waits for its completion callback, so
        // postItem is set before the adapter is built or a message can be sent.
        getPostByReferenceOperation = new GetPostByReferenceOperation(this);
        getPostByReferenceOperation.setReference(reference);
        getPostByReferenceOperation.setOperationListener(this);
        getPostByReferenceOperation.execute();
    }

    @Override
    protected void onDestroy() {
        // Each operation is created lazily, so only the ones that exist are released.
        if (getPrivateMessageByReferenceOperation != null)
            getPrivateMessageByReferenceOperation.release();
        if (getPrivateMessageByIdOperation != null)
            getPrivateMessageByIdOperation.release();
        if (postPrivateMessageOperation != null)
            postPrivateMessageOperation.release();
        if (getPostByReferenceOperation != null)
            getPostByReferenceOperation.release();
        super.onDestroy();
    }

    public String getReference() {
        return reference.trim();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is built on every resume and unregistered in onPause, so broadcasts are
        // handled only while the activity is in the foreground.
        intentFilter = new IntentFilter("com.elriren.app.intent.action.PRIVATE_CHAT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                Util.log(((BaseFragmentActivity) activity).getName(), intent.getAction() + " Receive");
                int id = 0;
                if (extras != null) {
                    id = extras.getInt("NOTIFY_REFERENCE", 0);
                }
                // An id of 0 means the extra was absent, and it never matches. Any other id
                // reloads only when it equals the conversation currently shown.
                if (id != 0 && id == msgId) {
                    proceedGet();
                }
            }
        };
        LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_private_message, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like the back key.
                super.onBackPressed();
                break;
            case R.id.action_refresh:
                // Refresh reuses the existing fetch operation with its progress dialog turned off.
                proceedGet();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onBeforeExecute(Operation operation) {
        // Send stays disabled while a post is in flight. It is re-enabled in onError or in the
        // OperationResponse callback for the post.
        if (operation == postPrivateMessageOperation) {
            send.setEnabled(false);
        }
        return true;
    }

    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
        // List results from any of the three message operations land here. For example, if the
        // first returned message has id 42, msgId becomes 42 and later id-based reloads and
        // replies use 42.
        if (operation == getPrivateMessageByReferenceOperation || operation == getPrivateMessageByIdOperation || operation == postPrivateMessageOperation) {
            if (result.size() > 0) {
                PrivateMessage pm = (PrivateMessage) result.get(0);
                msgId = pm.getId();
            }
            // The first result creates the adapter with postItem. Later results are appended to
            // the adapter attached to the list rather than replacing it.
            if (adapter == null) {
                adapter = new PrivateMessageViewAdapter(this, (ArrayList<PrivateMessage>) result, postItem);
                messageView.setAdapter(adapter);
            } else {
                PrivateMessageViewAdapter a = (PrivateMessageViewAdapter) messageView.getAdapter();
                a.addData((ArrayList<PrivateMessage>) result);
            }
            // Posting to the list defers the scroll until the adapter change has been queued, so
            // the selection lands on the last row.
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    messageView.setSelection(adapter.getCount() - 1);
                }
            });

            hideRetry();
        }
    }

    private void proceedGet() {
        if (!isGetFromMsgId) {
            // The first call creates the operation and clears the list. Later calls, from refresh,
            // broadcasts or a successful send, reuse it with its progress dialog turned off.
            if (getPrivateMessageByReferenceOperation == null) {
                getPrivateMessageByReferenceOperation = new GetPrivateMessageByReferenceOperation(this);
                getPrivateMessageByReferenceOperation.setOperationListener(this);
                messageView.setAdapter((ListAdapter) null);
            } else {
                getPrivateMessageByReferenceOperation.setProgressDialogVisible(false);
            }
        } else {
            if (getPrivateMessageByIdOperation == null) {
                getPrivateMessageByIdOperation = new GetPrivateMessageByIdOperation(this);
                getPrivateMessageByIdOperation.setOperationListener(this);
                messageView.setAdapter((ListAdapter) null);
            } else {
                getPrivateMessageByIdOperation.setProgressDialogVisible(false);
            }
        }
        executeGet();
    }


    /**
     * The retry button re-executes the failed operation itself with its existing parameters. The
     * click listener is replaced on every error.
     */
    private void showRetry(final Operation operation) {
        retry.setVisibility(View.VISIBLE);
        messagegForm.setVisibility(View.VISIBLE);
        Button button = (Button) retry.findViewById(R.id.action_error_retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operation.execute();
            }
        });
    }

    private void hideRetry() {
        retry.setVisibility(View.GONE);
        messagegForm.setVisibility(View.VISIBLE);
    }


    /**
     * Relies on proceedGet having created the matching operation for the current mode; the
     * reference or id is set again on each call.
     */
    private void executeGet() {
        if (!isGetFromMsgId) {
            getPrivateMessageByReferenceOperation.setReference(reference);
            getPrivateMessageByReferenceOperation.execute();
        } else {
            getPrivateMessageByIdOperation.setMsgId(msgId);
            getPrivateMessageByIdOperation.execute();
        }
    }

    private void proceedPost() {
        // Input that is empty or only whitespace is ignored. The text is HTML-escaped, and the
        // recipient is the owner of the fetched post.
        if (postItem != null && !message.getText().toString().trim().equals("")) {
            // postItem is used here, so nothing is sent until the post fetch has finished.
            PrivateMessage privateMessageItem = new PrivateMessage(
                    reference,
                    PrivateMessageType.PM,
                    msgId,
                    AppController.getInstance().getAccess().getUserId(),
                    postItem.getUserId(),
                    Str.escapeHTML(message.getText().toString())
            );
            // A fresh operation for every send keeps the field pointing at the latest one, which
            // the identity checks in the callbacks compare against.
            postPrivateMessageOperation = new PostPrivateMessageOperation(this);
            postPrivateMessageOperation.setOperationListener(this);
            postPrivateMessageOperation.setParam(privateMessageItem);
            postPrivateMessageOperation.setProgressDialogVisible(false);
            postPrivateMessageOperation.execute();
        }
    }

    @Override
    public void onError(Operation operation, String httpResult) {
        if (operation == postPrivateMessageOperation) {
            send.setEnabled(true);
        }
        // Any failed operation shows the retry view, including the initial post fetch.
        showRetry(operation);
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {
        // Only the post fetch is handled in this overload; once it is stored, the message load
        // begins.
        if (operation == getPostByReferenceOperation) {
            postItem = (Post) result;
            proceedGet();
        }
    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse operationResponse) {
        // A fetch that yields no list still guarantees an attached adapter. If a local message was
        // appended after a failed send, that adapter is dropped first, so the locally built entry
        // disappears.
        if (operation == getPrivateMessageByReferenceOperation || operation == getPrivateMessageByIdOperation) {
            if (isFirstError) {
                isFirstError = false;
                messageView.setAdapter((ListAdapter) null);
                adapter = null;
            }
            if (adapter == null) {
                adapter = new PrivateMessageViewAdapter(this, new ArrayList<PrivateMessage>(), postItem);
                messageView.setAdapter(adapter);
            }
        } else if (operation == postPrivateMessageOperation) {
            // On success the input is cleared and the conversation reloaded, so the sent message
            // comes from the server.
            if (operationResponse.getCode() == OperationResponse.RESPONSE_OK) {
                message.setText("");
                proceedGet();
            } else if (operationResponse.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
                // On a general error, the typed text is shown as a message from the current user
                // aged "Just Now" and the field is cleared. Other codes leave the text in the
                // field.
                isFirstError = true;

                ArrayList<PrivateMessage> newMsg = new ArrayList<PrivateMessage>();
                PrivateMessage pm = new PrivateMessage();
                pm.setContent(message.getText().toString());
                pm.setType(PrivateMessageType.PM);
                pm.setAge("Just Now");
                pm.setSenderId(AppController.getInstance().getAccess().getUserId());
                newMsg.add(pm);
                if (adapter == null) {
                    adapter = new PrivateMessageViewAdapter(this, newMsg, postItem);
                    messageView.setAdapter(adapter);
                } else {
                    PrivateMessageViewAdapter a = (PrivateMessageViewAdapter) messageView.getAdapter();
                    a.addData(newMsg);
                }
                message.setText("");
            }
            // Send is re-enabled whatever the response code.
            send.setEnabled(true);
        }
        hideRetry();
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's send action is handled. The keyboard is hidden before posting, and
        // other actions fall through as unhandled.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            proceedPost();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        if (view == send) {
            proceedPost();
        }
    }
}
