/*
 * Shows the board of one followed user, passed in as a serialized Followed extra, and finishes at
 * once if that extra is missing. The header shows the user's avatar, contact, address,
 * verification state and description. Its buttons dial, open a map route, follow or unfollow, and
 * open the first video or the image list. Below it a grid lists recommended items from a
 * UserBoardSearchOperation: proceed() starts a fresh search with the current search text, and
 * onScroll asks the same operation for more when the grid is scrolled to its end. The loadingMore
 * flag keeps a second request from starting while one is in flight. Follow and unfollow each use
 * their own UpdateFollowStatusOperation, and the callbacks tell them apart by comparing against
 * the stored fields. A success sends a local UPDATE_FOLLOW_LIST broadcast with the Followed
 * object.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.text.method.LinkMovementMethod;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elriren.app.R;
import com.elriren.app.adapter.RecommendedItemViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateFollowStatusOperation;
import com.elriren.app.logic.UserBoardSearchOperation;
import com.elriren.app.object.Followed;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Util;

import java.util.ArrayList;

public class UserBoardActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, OperationListener, View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

	private View progress, itemsEmpty, retry;

	private Followed followed;

	private ImageLoader imageLoader;

	private ImageView avatar, verifyIcon;
	private Button actionImage, actionVideo, actionFollow, actionUnfollow;
	private ImageButton actionCall, actionLocation;
	private TextView title, titleText, description, call, location, verifyDesc, followCount;
	private GridView resultView;
	private EditText searchText;

	private UserBoardSearchOperation userBoardSearchOperation = null;
	private RecommendedItemViewAdapter resultAdapter = null;

	private UpdateFollowStatusOperation followOperation = null;
	private UpdateFollowStatusOperation unfollowOperation = null;

	/**
	 * Starts true so onScroll cannot fetch before the first page has arrived. It is set true again
	 * in onBeforeExecute and cleared only when a page brings items.
	 */
	private Boolean loadingMore = true;

	@SuppressLint({ "UseValueOf", "InflateParams", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_board);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setCustomView(R.layout.view_fast_search);

		Bundle bundle = getIntent().getExtras();

		imageLoader = AppController.getInstance().getImageLoader();

		// Every view lookup below happens only when a Followed object is present. Without one the
		// activity finishes and no view field is assigned.
		if (bundle != null) {
			if (bundle.containsKey("FOLLOWED_OBJECT")) {
				followed = (Followed) bundle.getSerializable("FOLLOWED_OBJECT");

				searchText = (EditText) findViewById(R.id.search_text);
				searchText.setOnTouchListener(this);
				searchText.setOnEditorActionListener(this);

				titleText = (TextView) findViewById(R.id.title_text);
				titleText.setText(followed.getTitle());

				resultView = (GridView) findViewById(R.id.user_board_view_results);
				resultView.setOnScrollListener(this);

				avatar = (ImageView) findViewById(R.id.user_board_avatar);
				imageLoader.get(followed.getAvatarURL(), ImageLoader.getImageListener(avatar, R.drawable.img_profile_placeholder, R.drawable.img_profile_placeholder));

				actionCall = (ImageButton) findViewById(R.id.user_board_action_call);
				actionCall.setOnClickListener(this);

				call = (TextView) findViewById(R.id.user_board_call);
				call.setText(followed.getContact());
				call.setMovementMethod(LinkMovementMethod.getInstance());
				call.setOnClickListener(this);

				actionLocation = (ImageButton) findViewById(R.id.user_board_action_location);
				actionLocation.setOnClickListener(this);

				location = (TextView) findViewById(R.id.user_board_location);
				location.setText(followed.getAddress());
				location.setMovementMethod(LinkMovementMethod.getInstance());
				location.setOnClickListener(this);

				verifyIcon = (ImageView) findViewById(R.id.user_board_icon_verify);
				verifyIcon.setImageResource(followed.isVerified() ? R.drawable.ic_verified : R.drawable.ic_no_verify);

				verifyDesc = (TextView) findViewById(R.id.user_board_verify_status);
				// Picks one of four captions, verified or not crossed with business or not. For
				// example, an unverified BUSINESS user gets caption_non_verified_business.
				verifyDesc.setText(followed.isVerified() ? (followed.getType() == UserType.BUSINESS ? getString(R.string.caption_verified_business) : getString(R.string.caption_verified_basic)) : (followed.getType() == UserType.BUSINESS ? getString(R.string.caption_non_verified_business) : getString(R.string.caption_non_verified_basic)));

				description = (TextView) findViewById(R.id.user_board_desc);
				description.setText(followed.getDescription());
				description.setVisibility(!followed.getDescription().trim().equals("") ? View.VISIBLE : View.GONE);
				Util.TextViewResizable(description, 2, "...", getString(R.string.caption_read_more));

				title = (TextView) findViewById(R.id.user_board_title);
				title.setText(followed.getTitle());

				followCount = (TextView) findViewById(R.id.user_board_follow_count);
				followCount.setText(getString(R.string.caption_followed_count, followed.getCount()));
				// The follower count is shown only for BUSINESS users.
				followCount.setVisibility(followed.getType() == UserType.BUSINESS ? View.VISIBLE : View.GONE);

				actionFollow = (Button) findViewById(R.id.user_board_action_follow);
				actionFollow.setOnClickListener(this);
				// When following is not allowed, both follow buttons are hidden. Otherwise exactly
				// one shows: follow when not yet followed, unfollow when already followed.
				actionFollow.setVisibility(followed.isAllowFollow() ? (!followed.isFollowed() ? View.VISIBLE : View.GONE) : View.GONE);

				actionUnfollow = (Button) findViewById(R.id.user_board_action_unfollow);
				actionUnfollow.setOnClickListener(this);
				actionUnfollow.setVisibility(followed.isAllowFollow() ? (followed.isFollowed() ? View.VISIBLE : View.GONE) : View.GONE);

				actionVideo = (Button) findViewById(R.id.user_board_action_video);
				actionVideo.setOnClickListener(this);
				// The video and image buttons appear only when the Followed object has at least
				// one URL of that kind.
				actionVideo.setVisibility(followed.getVideoURL().size() != 0 ? View.VISIBLE : View.GONE);

				actionImage = (Button) findViewById(R.id.user_board_action_images);
				actionImage.setOnClickListener(this);
				actionImage.setVisibility(followed.getImageURL().size() != 0 ? View.VISIBLE : View.GONE);

				progress = findViewById(R.id.user_board_view_results_progress);
				progress.setVisibility(View.GONE);

				// Each stub is inflated once and the resulting view is kept, because a stub cannot
				// be inflated a second time.
				itemsEmpty = ((ViewStub) findViewById(R.id.items_empty)).inflate();
				itemsEmpty.setVisibility(View.GONE);
				TextView msg = (TextView) itemsEmpty.findViewById(R.id.items_empty_message);
				msg.setText(getString(R.string.content_no_items_recommended));

				retry = ((ViewStub) findViewById(R.id.retry)).inflate();
				retry.setVisibility(View.GONE);

				// Runs the first search, with an empty query unless the field already has text.
				proceed();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		if (userBoardSearchOperation != null) {
			// Each operation is released only if it was ever created. Only the latest instance of
			// each kind is referenced here.
			userBoardSearchOperation.release();
		}

		if (followOperation != null) {
			followOperation.release();
		}

		if (unfollowOperation != null) {
			unfollowOperation.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fast_search, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem fastSearchItem = menu.findItem(R.id.action_fast_search);
		// The fast-search menu item shows only while the search field is hidden. onTouch calls
		// invalidateOptionsMenu after hiding the field so this check runs again.
		fastSearchItem.setVisible(searchText.getVisibility() == View.GONE);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_fast_search:
			toogleSearchText(true);
			// Hides the item directly, without waiting for the menu to be prepared again.
			item.setVisible(false);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Any failed operation, including follow or unfollow, swaps the grid out for the retry view.
	 * Retry re-executes that same operation object.
	 */
	private void showRetry(final Operation operation) {
		retry.setVisibility(View.VISIBLE);

		resultView.setVisibility(View.GONE);

		Button retryButton = (Button) retry.findViewById(R.id.action_error_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operation.execute();
			}
		});
	}

	private void hideRetry() {
		retry.setVisibility(View.GONE);

		resultView.setVisibility(View.VISIBLE);
	}

	private void proceed() {
		// A new operation object is built for each search, so it carries only the current follow
		// id and text.
		userBoardSearchOperation = new UserBoardSearchOperation(this);
		userBoardSearchOperation.setOperationListener(this);
		userBoardSearchOperation.setFollowId(followed.getFollowId());
		userBoardSearchOperation.setSearchText(searchText.getText().toString());

		// Clearing the adapter makes the next non-empty result build a new adapter instead of
		// appending. It also stops onBeforeExecute from showing the bottom spinner for this first
		// page.
		resultView.setAdapter(null);

		executeSearch(true);
	}

	private void executeSearch(boolean showProgress) {
		retry.setVisibility(View.GONE);

		itemsEmpty.setVisibility(View.GONE);

		// The first page passes true and gets a progress dialog. Scroll-triggered pages pass false
		// and rely on the bottom spinner instead.
		userBoardSearchOperation.setProgressDialogVisible(showProgress);
		userBoardSearchOperation.execute();
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		if (operation == userBoardSearchOperation) {
			// An adapter is only present while later pages load, so the inline spinner never shows
			// for a first page.
			if (resultView.getAdapter() != null) {
				progress.setVisibility(View.VISIBLE);
			}

			// Set before every search run, this blocks onScroll from starting an overlapping
			// request.
			loadingMore = true;
		}

		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> data) {
		if (operation == userBoardSearchOperation) {
			// An empty page leaves loadingMore true, so paging stops for good until proceed()
			// starts a new search.
			if (data.size() > 0) {
				if (resultView.getAdapter() == null) {
					resultAdapter = new RecommendedItemViewAdapter(this, (ArrayList) data);
					resultView.setAdapter(resultAdapter);
				} else {
					((RecommendedItemViewAdapter) resultView.getAdapter()).addData((ArrayList) data);

					// After appending, the grid is moved one position past its current first
					// visible item.
					resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
				}

				loadingMore = false;
			}

			progress.setVisibility(View.GONE);
		}

		// Runs for every list result, whatever the operation, so a successful load always restores
		// the grid and hides retry.
		hideRetry();
	}

	private void toogleSearchText(boolean visible) {
		searchText.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Focus is requested even when hiding the field. The visibility set just above decides
		// whether the keyboard is shown or hidden.
		searchText.requestFocus();

		if (searchText.getVisibility() == View.VISIBLE) {
			Util.showKeyboard(this);
		} else {
			Util.hideKeyboard(this);
		}

		// The title and the search field take turns: only one of them is visible at a time.
		titleText.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onError(final Operation operation, String exception) {
		showRetry(operation);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with first=3, visible=6 and total=9, lastInScreen is 9. That equals the total
		// and is at least 5, so another page is requested if none is loading. With fewer than 5
		// items in the grid, this never fires.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen >= 5 && (lastInScreen == totalItemCount) && !loadingMore) {
			executeSearch(false);
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object data) {

	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse data) {
		if (data.getCode() == OperationResponse.RESPONSE_OK) {
			if (operation == followOperation) {
				// On success the buttons switch to the opposite action, and listeners of the
				// follow list get the same Followed object.
				actionFollow.setVisibility(View.GONE);
				actionUnfollow.setVisibility(View.VISIBLE);

				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST").putExtra("FOLLOWED_OBJECT", followed));

				com.elriren.app.util.Util.showToast(getString(R.string.hint_update_follow_done, followed.getTitle()));
			} else if (operation == unfollowOperation) {
				actionFollow.setVisibility(View.VISIBLE);
				actionUnfollow.setVisibility(View.GONE);

				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST").putExtra("FOLLOWED_OBJECT", followed));

				com.elriren.app.util.Util.showToast(getString(R.string.hint_update_unfollow_done, followed.getTitle()));
			}
		} else {
			// A non-1 code from the search hides the spinner. The empty-items view is shown only
			// while the grid has no adapter, so not on a later page.
			if (operation == userBoardSearchOperation) {
				progress.setVisibility(View.GONE);

				if (resultView.getAdapter() == null) {
					itemsEmpty.setVisibility(View.VISIBLE);
				}
			}

			// A general error on a first page, with no adapter yet, shows the grid and hides retry
			// rather than leaving the retry view up.
			if (data.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR && resultView.getAdapter() == null) {
				hideRetry();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View view) {
		if (view == actionCall || view == call) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Separators are stripped from the contact so the tel: URI holds only the dial string.
			intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(followed.getContact())));
			startActivity(intent);
		} else if (view == actionLocation || view == location) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The route starts at the app's stored latitude and longitude and ends at the followed
			// user's coordinates. Setting the class name sends the intent directly to the named
			// maps activity instead of letting the system pick an app.
			intent.setData(Uri.parse("http://maps.google.com/maps?" + "saddr=" + AppController.getInstance().getLat() + "," + AppController.getInstance().getLng() + "&daddr=" + followed.getLat() + "," + followed.getLng()));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			AppController.getInstance().getCurrentActivity().startActivity(intent);
		} else if (view == actionFollow) {
			// Follow and unfollow start only if the session check passes. Each press creates a new
			// operation and replaces the field, which is how the callback recognises which button
			// was used.
			if (AppController.getInstance().validateSessionBaforeAction(4)) {
				followOperation = new UpdateFollowStatusOperation(this);
				followOperation.setOperationListener(this);
				followOperation.setFollowId(followed.getFollowId());
				followOperation.execute();
			}
		} else if (view == actionUnfollow) {
			if (AppController.getInstance().validateSessionBaforeAction(4)) {
				unfollowOperation = new UpdateFollowStatusOperation(this);
				unfollowOperation.setOperationListener(this);
				unfollowOperation.setFollowId(followed.getFollowId());
				unfollowOperation.execute();
			}
		} else if (view == actionVideo) {
			if (followed.getVideoURL().size() != 0) {
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), CommonVideoViewActivity.class);
				// Only the first video URL is opened, while the image viewer gets the whole list.
				intent.putExtra("BROWSE_VIDEO_URL", followed.getVideoURL().get(0));
				startActivity(intent);
			}
		} else if (view == actionImage) {
			if (followed.getImageURL().size() != 0) {
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
				intent.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", followed.getImageURL());
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;

		// Search from the keyboard restarts the search from its first page with the current text.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();

			ret = true;
		}

		return ret;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int DRAWABLE_LEFT = 0;
		final int DRAWABLE_RIGHT = 2;

		final int action = event.getAction();
		if (v == searchText) {
			if (action == MotionEvent.ACTION_UP) {
				// The touch counts as a tap on the right icon when its x is at or past the field's
				// right edge minus that icon's width. An empty field is closed; a field with text
				// is cleared and searched again.
				if (event.getX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
					if (searchText.getText().toString().equals("")) {
						toogleSearchText(false);
					} else {
						searchText.setText("");

						proceed();
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						invalidateOptionsMenu();
					}
				} else if (event.getX() <= searchText.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) {
					proceed();
				}
			}
		}

		// Returning false lets the EditText still handle the touch normally, so focus and cursor
		// placement keep working.
		return false;
	}
}
