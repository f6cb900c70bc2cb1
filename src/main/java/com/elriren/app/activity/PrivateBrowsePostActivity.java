/*
 * Shows one of the user's own posts, fetched by its reference string, and lets the user step
 * through a list of references by swipe, long-press arrows or taps. onCreate binds the views and
 * calls proceed(), which starts a GetPostByReferenceOperation; its result arrives in
 * onExecuteComplete, which fills the views and rebuilds the menu. Menu items, a chat screen and
 * Post callbacks (onDeleted, onActivated, onMarked) act on the loaded post and set flags. finish()
 * packs those flags and any boosted items into the result intent for the caller.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.PostActionListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.BoostPackageView;
import com.elriren.app.object.Condition;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.TextViewMultilineEllipse;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrivateBrowsePostActivity extends BaseFragmentActivity implements
		OperationListener, View.OnClickListener, PostActionListener,
		View.OnTouchListener {
	/**
	 * Replaced on every proceed() call, so onExecuteComplete can tell the current request from
	 * older ones; released in onDestroy.
	 */
	private GetPostByReferenceOperation getPostOperation = null;
	private ImageLoader imageLoader;

	/**
	 * Stays null until the first successful load; the menu and onClick check for this before they
	 * use it.
	 */
	private Post postItem = null;
	private String reference = "";
	/**
	 * isDeleted, isActivated and isMarked only go from false to true here; finish() reports them
	 * to the caller.
	 */
	private boolean isDeleted = false;
	private boolean isActivated = false;
	private boolean isMarked = false;

	private TextView usualPrice;
	private TextView offerPrice;
	private TextView age;
	private TextView msgView;
	private TextView description;
	private TextView otherDescription;
	private TextView title;
	private TextView expiredDesc;
	private ImageView image;
	private ImageView expired;
	private TextView share;
	private ImageButton btnShare;
	private BoostPackageView boostPackageView;
	private TextView rating;
	private RatingBar ratingBar;
	private ImageView marked;

	private SliderLayout images;
	private PagerIndicator imagesInd;

	private ImageView previous;
	private ImageView next;
	private View navigation;

	private ViewGroup main;
	private ScrollView scrollView;
	private View retry;
	private View top;
	private Activity activity = null;

	// Navigation list
	private List<String> referenceList = null;
	/**
	 * Position of reference in referenceList; stays 0 when the list is absent or has no matching
	 * entry.
	 */
	private int referenceIndex = 0;

	private GestureDetector gestureScanner;
	/**
	 * Set false by proceed() and true on the first response for that reference, so later re-runs
	 * of the same operation skip rebuilding the views.
	 */
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_private_browse_post);

		activity = this;

		main = (ViewGroup) findViewById(R.id.browse_main);
		// Text, button, image and rating views under main are made INVISIBLE until a post arrives;
		// onExecuteComplete shows them again.
		main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Util.setViewsVisibility(main, TextView.class, View.INVISIBLE);
		Util.setViewsVisibility(main, TextViewMultilineEllipse.class,
				View.INVISIBLE);
		Util.setViewsVisibility(main, Button.class, View.INVISIBLE);
		Util.setViewsVisibility(main, ImageView.class, View.INVISIBLE);
		Util.setViewsVisibility(main, RatingBar.class, View.INVISIBLE);
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_TITLE);

		// Expects the launching intent to carry extras.
		Bundle bundle = this.getIntent().getExtras();

		if (bundle.containsKey("BROWSE_POST_REFERENCE")) {
			this.reference = bundle
					.getString("BROWSE_POST_REFERENCE");
		}

		if (bundle.containsKey("BROWSE_POST_REFERENCE_LIST")) {
			this.referenceList = Arrays.asList(bundle
					.getStringArray("BROWSE_POST_REFERENCE_LIST"));

			// Entries are compared after trimming, and the loop does not stop at a match. If the
			// reference appears twice, the last index wins.
			for (int i = 0; i < referenceList.size(); i++) {
				if (this.reference.trim().equals(this.referenceList.get(i).trim())) {
					this.referenceIndex = i;
				}
			}
		}

		this.imageLoader = AppController.getInstance().getImageLoader();

		this.top = this.findViewById(R.id.browse_top);
		this.scrollView = (ScrollView) this
				.findViewById(R.id.browse_scroll_view);
		this.scrollView.setOnTouchListener(this);

		this.usualPrice = (TextView) this.findViewById(R.id.browse_usual_price);
		this.offerPrice = (TextView) this.findViewById(R.id.browse_offer_price);
		this.age = (TextView) this.findViewById(R.id.browse_age);
		this.msgView = (TextView) this.findViewById(R.id.browse_msg_view);
		this.description = (TextView) this
				.findViewById(R.id.browse_post_description);
		// Collapsed to two lines; onExecuteComplete later adds a read-more link after the text is
		// set.
		this.description.setMaxLines(2);
		this.share = (TextView) this
				.findViewById(R.id.browse_share_text);
		this.rating = (TextView) this
				.findViewById(R.id.browse_post_rating_text);
		this.title = (TextView) this
				.findViewById(R.id.browse_post_title);
		
		this.btnShare = (ImageButton) this.findViewById(R.id.browse_action_share);

		this.images = (SliderLayout) this
				.findViewById(R.id.browse_slider_images);
		this.imagesInd = (PagerIndicator) this
				.findViewById(R.id.browse_slider_indicator);

		this.image = (ImageView) this.findViewById(R.id.browse_image);
		this.expired = (ImageView) this
				.findViewById(R.id.browse_image_expired);
		this.marked = (ImageView) this.findViewById(R.id.browse_image_mark);
		this.boostPackageView = (BoostPackageView) this
				.findViewById(R.id.browse_post_boost);
		this.ratingBar = (RatingBar) this
				.findViewById(R.id.browse_post_rating_bar);
		this.otherDescription = (TextView) this
				.findViewById(R.id.browse_post_other);		

		this.previous = (ImageView) this.findViewById(R.id.browse_item_previous);
		this.next = (ImageView) this.findViewById(R.id.browse_item_next);
		this.navigation = this.findViewById(R.id.browse_item_navigation);
		this.expiredDesc = (TextView) this.findViewById(R.id.browse_post_expried_desc);
		
		// The arrow overlay stays hidden until a long press shows it.
		this.navigation.setVisibility(View.GONE);
		
		this.previous.setVisibility(View.VISIBLE);
		this.next.setVisibility(View.VISIBLE);
		
		// The retry stub is inflated once here, so showRetry and hideRetry only toggle its
		// visibility.
		this.retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		this.retry.setVisibility(View.GONE);
		
		// The scroll view feeds its touches into this detector through onTouch.
		this.gestureScanner = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {			
			// Returning true on down lets the detector keep tracking the gesture, so later fling
			// and long-press callbacks fire.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				navigation.setVisibility(View.GONE);
				return false;
			}
			
			// The arrows only appear when there is more than one reference. They are placed at the
			// current scroll offset so they sit in view, and are hidden again after 5000 ms.
			@Override
			public void onLongPress(MotionEvent e) {
				if (referenceList != null && referenceList.size() > 1) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							navigation.getLayoutParams());
					params.topMargin = scrollView.getScrollY();

					navigation.setLayoutParams(params);
					navigation.setVisibility(View.VISIBLE);
					navigation.postDelayed(new Runnable() {
						@Override
						public void run() {
							navigation.setVisibility(View.GONE);
						}
					}, 5000);
				}
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				try {
					// A drag that drifts more than 250 px vertically is treated as scrolling, not
					// a swipe.
					if (Math.abs(e1.getY() - e2.getY()) > 250)
						return false;

					// right to left swipe
					if (e1.getX() - e2.getX() > 300
							&& Math.abs(velocityX) > 100) {
						previous();
					}
					// left to right swipe
					else if (e2.getX() - e1.getX() > 300
							&& Math.abs(velocityX) > 100) {
						next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		this.previous.setOnClickListener(this);
		this.next.setOnClickListener(this);
		this.image.setOnClickListener(this);

		this.proceed();

	}

	@Override
	protected void onDestroy() {
		if (getPostOperation != null) {
			getPostOperation.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Reverses showRetry. It is called after every completed load.
	 */
	public void hideRetry() {
		this.retry.setVisibility(View.GONE);
		this.top.setVisibility(View.VISIBLE);
		this.scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the content for the retry panel. The button re-executes the same operation object that
	 * failed, so it reloads the same reference.
	 */
	private void showRetry(final Operation operation) {
		this.retry.setVisibility(View.VISIBLE);
		this.top.setVisibility(View.GONE);
		this.scrollView.setVisibility(View.GONE);

		((Button) this.retry.findViewById(R.id.action_error_retry))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						operation.execute();
					}
				});
	}
	
	/**
	 * Moves forward in referenceList and wraps to the start. With 3 entries, index 2 goes to 0.
	 * Needs referenceList to be set; calls proceed() to load the new reference.
	 */
	private void previous() {
		if (this.referenceIndex != this.referenceList.size() - 1) {
			this.referenceIndex++;
		} else {
			this.referenceIndex = 0;
		}
		
		this.reference = this.referenceList.get(this.referenceIndex);
		
		this.proceed();
		
	}
	
	/**
	 * Moves backward and wraps to the end. With 3 entries, index 0 goes to 2.
	 */
	private void next() {
		if (this.referenceIndex != 0) {
			this.referenceIndex--;
		} else {
			this.referenceIndex = this.referenceList.size() - 1;
		}
		
		this.reference = this.referenceList.get(this.referenceIndex);
		
		this.proceed();
	}
	
	/**
	 * Resetting isLoaded makes the next response repopulate all views. Each call makes a fresh
	 * operation, so a response from an earlier one fails the identity check in onExecuteComplete.
	 */
	private void proceed() {
		isLoaded = false;
		
		getPostOperation = new GetPostByReferenceOperation(this);
		getPostOperation.setOperationListener(this);
		getPostOperation.setReference(this.reference);
		getPostOperation.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_private_browse, menu);
		// The private-message item uses a custom action view. Its badge shows the unread count
		// only when a post is loaded and the count is above zero.
		View feedback = menu.findItem(R.id.action_private_post_pm)
				.getActionView();
		TextView textPm = (TextView) feedback.findViewById(R.id.text_pm_unread);
		textPm.setVisibility(postItem != null
				&& postItem.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
		if (textPm.getVisibility() == View.VISIBLE) {
			textPm.setText(String.valueOf(postItem.getUnreadMsgCount()));
		}

		// postItem is read when the view is clicked, not when the menu is built, so the chat opens
		// for whichever post is loaded at that time.
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						BrowsePrivateChatActivity.class);
				intent.putExtra("BROWSE_POST_REFERENCE",
						postItem.getReference());
				// Request code ACTION_BROWSE_PRIVATE_CHAT must match the check in onActivityResult.
				startActivityForResult(intent,
						Const.ACTION_BROWSE_PRIVATE_CHAT);
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * While no post is loaded, every item listed here is hidden. Activate shows only for expired
	 * posts, mark and message only for live ones, and review and remove for any loaded post.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_private_post_activate);
		item.setVisible(postItem == null ? false : postItem.isExpired());

		item = menu.findItem(R.id.action_private_post_mark);
		item.setVisible(postItem == null ? false : !postItem.isExpired());

		item = menu.findItem(R.id.action_private_post_pm);
		item.setVisible(postItem == null ? false : !postItem.isExpired());

		item = menu.findItem(R.id.action_private_post_review);
		item.setVisible(postItem == null ? false : true);

		item = menu.findItem(R.id.action_private_post_remove);
		item.setVisible(postItem == null ? false : true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Navigate up to the
			// parent activity if one is declared, otherwise go back.
			if (NavUtils.getParentActivityIntent(this) == null) {
				onBackPressed();
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
			return true;
		// These actions are handed to the Post's own click listeners. Their results come back
		// through the PostActionListener callbacks below.
		case R.id.action_private_post_mark:
			postItem.getOnMarkClickListener().onClick(item.getActionView());
			return true;
		case R.id.action_private_post_activate:
			postItem.getOnActivateClickListener().onClick(item.getActionView());
			return true;
		case R.id.action_private_post_review:
			postItem.getOnReviewClickListener().onClick(item.getActionView());
			return true;
		// Consumed with no action, because taps on this item go to the action view's click
		// listener set in onCreateOptionsMenu.
		case R.id.action_private_post_pm:
			return true;
		case R.id.action_private_post_remove:
			postItem.getOnRemoveClickListener().onClick(item.getActionView());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful chat visit, the same request runs again. isLoaded is still true, so
		// only postItem and the menu update, which refreshes the unread badge.
		if (requestCode == Const.ACTION_BROWSE_PRIVATE_CHAT
				&& resultCode == Activity.RESULT_OK) {
			this.getPostOperation.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// invalidateOptionsMenu exists from API 11; calling it makes the menu rebuild and reflect
		// the current post.
		if (Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> response) {

	}

	/**
	 * Any failed operation replaces the content with the retry panel.
	 */
	@Override
	public void onError(Operation operation, String errorMessage) {
		showRetry(operation);
	}

	@Override
	public void onExecuteComplete(Operation operation, Object response) {
		String other = "";
		// Only responses from the latest operation are used; others just fall through to
		// hideRetry.
		if (operation == getPostOperation) {
			this.postItem = (Post) response;
			this.postItem.setActionListener(this);

			if (Build.VERSION.SDK_INT >= 11) {
				invalidateOptionsMenu();
			}

			if (!isLoaded) {
				isLoaded = true;

				// Programmes 14 and 31 hide the boost panel. Programme 14 also switches the
				// view-count caption below.
				boostPackageView.build(postItem.getProgramme(),
						postItem.getReference());
				boostPackageView
						.setVisibility(postItem.getProgramme() == 14
								|| postItem.getProgramme() == 31 ? View.GONE
								: View.VISIBLE);			

				// OR-ing in the strike-through flag keeps the view's other paint flags.
				this.usualPrice.setPaintFlags(usualPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				
				this.usualPrice.setText(this.postItem.getUsualPrice());
				this.offerPrice.setText(this.postItem.getOfferPrice());
				this.age.setText(this.postItem.getAge());
				this.msgView.setText(this.postItem.getProgramme() == 14 ? getString(
						R.string.caption_post_get_surprise,
						this.postItem.getTotalView()) : getString(
						R.string.caption_post_view, this.postItem.getTotalView()));

				// The description is HTML; TextViewImageGetter resolves its embedded images into
				// this TextView.
				this.description.setText(Html.fromHtml(
						this.postItem.getDescription(), new TextViewImageGetter(
								description), null));
				this.description.setVisibility(this.postItem.getDescription().trim().equals("") ? View.GONE : View.VISIBLE);
				
				com.galvemex.android.util.Util.TextViewResizable(description, 2, "...", this.getString(R.string.caption_read_more));
				
				this.btnShare.setOnClickListener(this.postItem.getOnShareClickListener());
				this.share.setMovementMethod(LinkMovementMethod.getInstance());
				this.share.setOnClickListener(this.postItem.getOnShareClickListener());
				
				this.marked.setImageResource(this.postItem.getMarkLable());
				this.title.setText(this.postItem.getTitle());

				String festival = this.postItem.getFestivalDesc();
				String condition = "";
				// Scans 0 up to, but not including, Condition.UNKNOWN's value for the post's
				// condition value and looks up the string "item_condition_<i>". A value of 2 gives
				// item_condition_2. NA, UNKNOWN or any value outside that range leaves condition
				// empty.
				if (this.postItem.getCondition() != Condition.NA) {
					for (int i = 0; i < Condition.UNKNOWN.valueOf(); i++) {
						if (this.postItem.getCondition().valueOf() == i) {
							int id = getResources().getIdentifier(
									"item_condition_" + i, "string",
									getApplicationContext().getPackageName());
							condition = getString(id);
						}
					}
				}

				// With a condition, both condition and festival go into the caption. Otherwise the
				// single-argument caption uses only the festival.
				if (!condition.trim().equals("")) {
					other = getString(R.string.caption_post_other_desc_2, condition,
							festival);
				} else {
					other = getString(R.string.caption_post_other_desc_1, festival);
				}

				this.otherDescription.setText(other);

				// Ratings in (0, 5] are cut to an int to pick the caption "caption_rating_<n>", so
				// 3.7 picks caption_rating_3. Zero, negative or over-5 values get
				// caption_rating_0. The bar below still gets the exact value.
				if (this.postItem.getRating() > 0.0
						&& this.postItem.getRating() <= 5.0) {
					int id = getResources().getIdentifier(
							"caption_rating_" + (int) this.postItem.getRating(),
							"string",
							getApplicationContext().getPackageName());
					String rating = getString(id);
					this.rating.setText(getString(R.string.caption_rating,
							rating));
				} else {
					this.rating
							.setText(getString(R.string.caption_rating_0));
				}

				this.ratingBar.setRating((float) this.postItem.getRating());
			
				// The views hidden in onCreate are shown again now that they hold data.
				Util.setViewsVisibility(main, TextView.class, View.VISIBLE);
				Util.setViewsVisibility(main, ImageView.class, View.VISIBLE);
				Util.setViewsVisibility(main, Button.class, View.VISIBLE);
				Util.setViewsVisibility(main, RatingBar.class, View.VISIBLE);
				
				// Set back to INVISIBLE after the bulk pass so the arrows appear only on a long
				// press.
				this.navigation.setVisibility(View.INVISIBLE);
				
				// Repeated because the bulk pass above made the description visible even when it
				// is empty.
				this.description.setVisibility(this.postItem.getDescription().trim().equals("") ? View.GONE
						: View.VISIBLE);
				
				this.expiredDesc.setText(this.postItem.isExpired() ? getString(R.string.caption_post_expried_on, this.postItem.getExpriedDate()) : getString(R.string.caption_post_expried_remaining, this.postItem.getLifetime(), this.postItem.getExpriedDate()));
				this.expired.setVisibility(this.postItem.isExpired()?View.VISIBLE:View.GONE);
				// An expired post disables every view under main. The two arrows are then
				// re-enabled so the user can still move to other posts.
				Util.setViewsEnabled(main, View.class, !this.postItem.isExpired());
				previous.setEnabled(true);
				next.setEnabled(true);
				
				// Boosting needs both a live post and a subscribed profile.
				boostPackageView.setEnabled(!this.postItem.isExpired() && AppController.getInstance().getProfile().isSubscribe());				
				
				// One URL uses the plain ImageView and more than one uses the slider. With no
				// URLs, both stay invisible.
				image.setVisibility(this.postItem.getImageURL().size() == 1 ? View.VISIBLE : View.INVISIBLE);
				images.setVisibility(this.postItem.getImageURL().size() > 1 ? View.VISIBLE : View.INVISIBLE);
				imagesInd.setVisibility(this.postItem.getImageURL().size() > 1 ? View.VISIBLE : View.INVISIBLE);
					
				if (this.postItem.getImageURL().size() > 1) {
					// Old slides are cleared first so repeated loads do not stack them.
					images.removeAllSliders();
					final int total = this.postItem.getImageURL().size();
					for (int i = 0; i < total; i++) {
						// The loop index is copied to a final so each slide's click opens the
						// viewer at its own position.
						final int j = i;
						try {
							DefaultSliderView v = new DefaultSliderView(this);
							v.image(this.postItem.getImageURL().get(i));
							v.setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
							v.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {								
								@Override
								public void onSliderClick(BaseSliderView slider) {
									buildImageOnClick(j);						
								}
							});
							images.addSlider(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
					images.setCustomIndicator(imagesInd);
				} else if (this.postItem.getImageURL().size() == 1) {
					try {
						// Volley's ImageLoader shows the loading drawable first and the fallback
						// drawable if the request fails.
						this.imageLoader
								.get(this.postItem.getImageURL().get(0),
										ImageLoader.getImageListener(image,
												R.drawable.img_pic_loading,
												R.drawable.img_pic_no_available));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Runs for every completed response, so a successful retry restores the content.
		hideRetry();
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a post has loaded.
		if (this.postItem != null) {
			if (v == image) {
				buildImageOnClick(0);
			} else if (v == previous) {
				previous();
			} else if (v == next) {
				next();
			}
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
	
	}
	
	/**
	 * Opens the picture viewer at the given position with the post's full URL list. It is started
	 * from the activity AppController reports as current.
	 */
	private void buildImageOnClick(int index) {
		Intent intent = new Intent(
				AppController
						.getInstance().getApplicationContext(),
				PictureViewActivity.class);
		Activity activity = AppController.getInstance()
				.getCurrentActivity();
		
		intent.putExtra("BROWSE_PICTURE_POSITION", index);
		intent.putStringArrayListExtra(
				"BROWSE_PICTURE_URL_LIST",
				this.postItem.getImageURL());
		activity.startActivity(intent);
	}

	/**
	 * Packs the flags gathered during this visit into the result. The mark value is added only
	 * when marking happened, and the boost entries only when at least one item was boosted.
	 */
	@Override
	public void finish() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putBoolean("BROWSE_POST_DELETE_ACTION", this.isDeleted);
		bundle.putBoolean("BROWSE_POST_ACTIVATED_ACTION",
				this.isActivated);
		bundle.putBoolean("BROWSE_POST_MARK_ACTION", this.isMarked);
		if (this.isMarked) {
			bundle.putBoolean("BROWSE_POST_MARK_VALUE",
					this.postItem.isAvailable());
		}
		if (this.boostPackageView.getBoostedItems().size() != 0) {
			bundle.putBoolean("BROWSE_POST_BOOST_ACTION", true);
			bundle.putParcelableArrayList(
					"BROWSE_POST_BOOST_POST_OBJECT",
					this.boostPackageView.getBoostedItems());
		}

		intent.putExtras(bundle);

		// When hosted inside a parent activity, the result has to go to the parent.
		if (getParent() == null) {
			setResult(RESULT_OK, intent);
		} else {
			getParent().setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	/**
	 * Setting the flag before finish() makes the result tell the caller the post was removed.
	 */
	@Override
	public void onDeleted(Post source) {
		this.isDeleted = true;
		finish();
	}

	/**
	 * Reverses the expired state in the UI: hides the expired badge, re-enables views and
	 * refreshes the menu. Boost enablement still checks postItem.isExpired() and the profile's
	 * subscription.
	 */
	@Override
	public void onActivated(Post source) {
		if (Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}

		this.expired.setVisibility(View.GONE);
		Util.setViewsEnabled(main, View.class, true);
		this.boostPackageView
				.setEnabled(!this.postItem.isExpired() && AppController.getInstance().getProfile().isSubscribe());
		this.isActivated = true;
	}

	@Override
	public void onMarked(Post source) {
		// Uses the source Post's current label to update the mark icon in place.
		this.marked.setImageResource(source.getMarkLable());
		this.isMarked = true;
	}

	@Override
	public void onAddWatchList(Post source) {

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the scroll view keep handling the touch, so scrolling works
		// alongside gesture detection.
		gestureScanner.onTouchEvent(event);
		return false;
	}
}
