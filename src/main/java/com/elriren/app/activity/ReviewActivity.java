/*
 * Shows the reviews of one post and lets the user add a rated review. onCreate first loads the
 * post by the reference from the intent. When the post arrives, proceedGet starts the review load,
 * so the adapter is built with the post. Review pages arrive as lists and either create the
 * adapter or are appended to it. Scrolling to the end asks for more pages, gated by the
 * loadingMore flag. A successful post clears the form and reloads the reviews through a fresh
 * operation. Errors swap the list for a retry panel that reruns the failing operation.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.ReviewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.GetReviewByReferenceOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.WriteReviewOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.Review;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Str;

import java.util.ArrayList;

public class ReviewActivity extends BaseFragmentActivity implements OperationListener, TextView.OnEditorActionListener, AbsListView.OnScrollListener, View.OnClickListener {
	
	private EditText review;
	private ImageButton send;
	private RatingBar rating;
	private GridView reviewList;
	private ReviewAdapter adapter;
	private View reviewFrom;
	private View retry;
	
	private GetReviewByReferenceOperation getReviewByReferenceOperation = null;
	private WriteReviewOperation postReviewOperation = null;
	private GetPostByReferenceOperation getPostItemOperation = null;
	
	/**
	 * Stays empty if the intent lacks the extra, and is still passed to every operation.
	 */
	private String reference = "";
	private Post postItem = null;
	/**
	 * Starts true so onScroll cannot request a page before the first one has loaded.
	 */
	private Boolean loadingMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_review);
		
		final ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
	    actionBar.setDisplayShowTitleEnabled(true);
	    
	    reviewList = (GridView) findViewById(R.id.review_list);
	    reviewList.setOnScrollListener(this);
		
		review = (EditText) findViewById(R.id.review_edit);
		review.setOnEditorActionListener(this);
		review.requestFocus();
		
		send = (ImageButton) findViewById(R.id.action_send_review);
		send.setOnClickListener(this);
		
		rating = (RatingBar) findViewById(R.id.review_rating);
		
		reviewFrom = findViewById(R.id.review_from);
		// Hidden until the post is known, because its visibility depends on whether the user owns
		// the post.
		reviewFrom.setVisibility(View.GONE);
		
		// The stub is inflated once here, and the inflated view is kept for showRetry and
		// hideRetry.
		retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			if(extras.containsKey("BROWSE_POST_REFERENCE")) 
				reference = extras.getString("BROWSE_POST_REFERENCE");
		}
		
		getPostItemOperation = new GetPostByReferenceOperation(this);
		getPostItemOperation.setReference(reference);
		getPostItemOperation.setOperationListener(this);
		// Reviews are not requested yet. proceedGet is called only after the post arrives, in
		// onExecuteComplete(Operation, Object).
		getPostItemOperation.execute();
	}

	@Override
	protected void onDestroy() {
		// Each operation is released only if it was created. postReviewOperation stays null until
		// the first post.
		if(getReviewByReferenceOperation != null) {
			getReviewByReferenceOperation.release();
		}
		
		if(postReviewOperation != null) {
			postReviewOperation.release();
		}
		
		if(getPostItemOperation != null) {
			getPostItemOperation.release();
		}
		
		super.onDestroy();
	}

	/**
	 * The retry button's listener is replaced on every call, so it always reruns the operation
	 * that failed most recently.
	 */
	private void showRetry(final Operation operation) {
		retry.setVisibility(View.VISIBLE);
		reviewList.setVisibility(View.GONE);
		updateReviewFormVisibility();
		
		Button button = (Button) retry.findViewById(R.id.action_error_retry);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operation.execute();
			}
		});
	}
	
	private void hideRetry() {
		retry.setVisibility(View.GONE);
		reviewList.setVisibility(View.VISIBLE);
		updateReviewFormVisibility();
	}

	/** The review form is only shown to signed-in users who don't own the post. */
	private void updateReviewFormVisibility() {
		// Before the post has loaded, postItem is null and the form stays hidden even for a
		// signed-in user.
		reviewFrom.setVisibility(AppController.getInstance().getAccess().isValid() ? postItem != null ? postItem.isOwner() ? View.GONE : View.VISIBLE : View.GONE : View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_review, menu);
		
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
			super.onBackPressed();
			break;
		case R.id.action_refresh:
			// Nulling the operation makes proceedGet build a new one and clear the adapter, so the
			// list reloads instead of appending.
			getReviewByReferenceOperation = null;
			proceedGet(false);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result; 
	}
	
	@Override
	public boolean onBeforeExecute(Operation operationInstance) {
		// Set for every operation of this listener except a review post, so any load in flight
		// also pauses paging.
		if(operationInstance != postReviewOperation) {
			loadingMore = true;
		}
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, ArrayList<? extends Object> data) {
		// Lists from other operations are ignored here.
		if(operationInstance == getReviewByReferenceOperation) {
			// A null adapter means this is the first result since proceedGet cleared the list, so
			// a new adapter is built with the post.
			if(reviewList.getAdapter() == null) {
				adapter = new ReviewAdapter(this, (ArrayList<Review>) data, postItem);
				reviewList.setAdapter(adapter);
			} else {
				((ReviewAdapter) reviewList.getAdapter()).addData((ArrayList<Review>) data);
			}
			
			// An empty page leaves loadingMore true, as onBeforeExecute set it. That stops further
			// paging from onScroll until a later load returns reviews.
			if(data.size() > 0) {
				int currentPosition = reviewList.getFirstVisiblePosition();
				// After new rows arrive, the selection moves one row past the first visible row.
				reviewList.setSelection(currentPosition + 1);
				
				loadingMore = false;
			}
			
			hideRetry();
		}
	}
	
	/**
	 * Reuses the existing review operation when there is one, turning its progress dialog off.
	 * Only the first load after creation or a reset keeps the operation's default dialog setting
	 * and clears the grid. For example, onCreate's first call creates the operation, and a later
	 * scroll call reuses it with incPage true and no dialog.
	 */
	public void proceedGet(boolean incPage) {
		if(getReviewByReferenceOperation == null) {
			getReviewByReferenceOperation = new GetReviewByReferenceOperation(this);
			getReviewByReferenceOperation.setOperationListener(this);
			reviewList.setAdapter(null);
		} else {
			getReviewByReferenceOperation.setProgressDialogVisible(false);
		}
		
		getReviewByReferenceOperation.setReference(reference);
		getReviewByReferenceOperation.setIncPage(incPage);
		getReviewByReferenceOperation.execute();
		
		hideRetry();
	}
	
	private void proceedPost() {
		// Both a non-blank text and a rating above zero are required. If either is missing, the
		// error goes on the text field. For example, the text "Good" with rating 0 still shows the
		// blank-review error.
		if(!review.getText().toString().trim().equals("") && rating.getRating() > 0) {			
			// The text is HTML-escaped, and the user id comes from the current access.
			Review reviewItem = new Review(reference, 
									AppController.getInstance().getAccess().getUserId(), 
									Str.escapeHTML(review.getText().toString()),
									rating.getRating());
			
			postReviewOperation = new WriteReviewOperation(this);
			postReviewOperation.setOperationListener(this);
			postReviewOperation.setParam(reviewItem);
			// Posting runs without a progress dialog.
			postReviewOperation.setProgressDialogVisible(false);
			postReviewOperation.execute();
		} else {
			review.setError(getString(R.string.error_review_blank));
		}
	}

	@Override
	public void onError(Operation operationInstance, String error) {
		// Any operation's error, including a review post, shows the retry panel, and retry reruns
		// that same operation.
		showRetry(operationInstance);
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, Object data) {
		if(operationInstance == getPostItemOperation) {
			// postItem must be set before proceedGet so the first adapter gets the post.
			postItem = (Post) data;
			
			proceedGet(true);
		}
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, OperationResponse response) {
		if(operationInstance == postReviewOperation) {
			if(response.getCode() == OperationResponse.RESPONSE_OK) {
				review.setText("");
				review.setError(null);
				rating.setRating(0);
				
				// Clearing the operation makes the reload start over, so the new review shows up
				// in a rebuilt list.
				getReviewByReferenceOperation = null;
				proceedGet(false);
			}
		} else if(operationInstance == getReviewByReferenceOperation) {
			// If the first review load fails with a general error, an empty adapter is set. The
			// grid then has an adapter, and later results append to it.
			if(response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR && reviewList.getAdapter() == null) {
				adapter = new ReviewAdapter(this, new ArrayList<Review>(), postItem);
				reviewList.setAdapter(adapter);
			}
		}
		
		// Every response of any kind hides the retry panel.
		hideRetry();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEND) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is closed before posting, and returning true consumes the send action.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			proceedPost();
			
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == send) {
			proceedPost();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called. cancel() decides whether to finish.
		cancel();
	}
	
	private void cancel() {
		// An untouched form finishes at once. If either the text or the rating was entered, a
		// confirm dialog asks first. Button index 1 is the "yes" caption, by the order of the
		// captions array.
		if(review.getText().toString().trim().equals("") && rating.getRating() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			CommonDialog dailog = new CommonDialog(ReviewActivity.this, "", getString(R.string.dialog_review_cancel), CommonDialog.Type.DIALOG_COMFIRM, new String[]{ getString(R.string.button_caption_no), getString(R.string.button_caption_yes) });
			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int which) {
					parent.dismiss();
					
					if(which == 1) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
			
			dailog.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
        // Pages only once the last visible row is the last item and at least five rows exist. For
        // example, first 10 plus 5 visible gives 15; with 15 items that triggers a load, but 3
        // items in all never do.
        if((lastInScreen >= 5) && (lastInScreen == totalItemCount)) {            
            if(!loadingMore) {
                // load the next page of reviews
               proceedGet(true);
            }
        }
	}
}
