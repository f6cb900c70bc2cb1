/*
 * Shows one post fetched by a reference string from the launching intent, and lets the user step
 * through a list of references with horizontal flings or the navigation arrows. onCreate binds the
 * views, hides most of them and calls proceed, which runs a GetPostByReferenceOperation with this
 * activity as its listener. When that operation reports a Post, onExecuteComplete fills the views,
 * refreshes the options menu and starts a GetRelatedPostListOperation keyed by the owner's user
 * id; its list result fills the horizontal related-post gallery. An error from either operation
 * swaps the content for a retry view that re-executes that operation. postItem is the shared state
 * read by the menu, the click handlers and the picture viewer launch.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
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
import com.elriren.app.adapter.GalleryViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.GetRelatedPostListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.AutoHorizontalScrollView;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own listener for operation results, clicks on the image and arrows, touches on the
 * scroll view and scrolling of the related-post gallery.
 */
public class PublicBrowsePostActivity extends BaseFragmentActivity implements
		OperationListener, View.OnClickListener, View.OnTouchListener,
		AutoHorizontalScrollView.OnScrollListener {

	private ScrollView scrollView;
	/**
	 * Starts empty, so the trim comparison in onCreate still works when no reference extra is
	 * given; proceed sends whatever value it holds.
	 */
	private String reference = "";
	/**
	 * Stays null when the list extra is absent; the long-press and fling handlers step through
	 * posts only when it holds more than one entry.
	 */
	private List<String> referenceList = null;
	/**
	 * Position of reference inside referenceList; previous and next move it by one and wrap around
	 * both ends.
	 */
	private int referenceIndex = 0;
	/**
	 * Replaced on every proceed call. onExecuteComplete compares the finished operation against it
	 * by identity, and onActivityResult re-executes it.
	 */
	private GetPostByReferenceOperation getPostOperation = null;
	private GetRelatedPostListOperation relatedPostListOperation = null;
	private GalleryViewAdapter relatedPostViewAdapter;
	/**
	 * Null until the first post arrives; menu visibility and onClick test for null before reading
	 * it.
	 */
	private Post postItem = null;
	private ImageView image;
	private SliderLayout images;
	private PagerIndicator imagesInd;
	private AutoHorizontalScrollView relatedPostView;
	private ImageView relatedPostMoreLeft;
	private ImageView relatedPostMoreRigth;
	private TextView description;
	private View locationView;
	private View relatedView;
	private View smsView;
	private View callView;
	private ImageButton btnLocation;
	private ImageButton btnCall;
	private ImageButton btnShare;
	private ImageButton btnSms;
	private TextView location;
	private TextView call;
	private TextView recommended;
	private TextView sms;
	private TextView share;
	private TextView related;
	private ImageView avatar;
	private TextView usualPrice;
	private TextView offerPrice;
	private TextView ownerNick;
	private TextView info;
	private TextView age;
	private TextView rating;
	private TextView msgView;
	private ImageView marked;
	private ImageView verifyStatusIcon;
	private TextView verifyStatusDesc;
	private TextView title;
	private RatingBar ratingBar;
	private ImageLoader imageLoader;
	private ImageView previous;
	private ImageView next;
	/**
	 * Overlay holding the previous and next arrows, shown by a long press.
	 */
	private View navigation;
	/**
	 * Inflated once from a ViewStub in onCreate and toggled by showRetry and hideRetry.
	 */
	private View retry;
	/**
	 * Fed every touch of the scroll view through onTouch.
	 */
	private GestureDetector gestureScanner;
	private View top;
	private ViewGroup main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_browse_post);
		
		main = (ViewGroup) findViewById(R.id.browse_main);
		// Renders the whole content tree in a software layer rather than a hardware one.
		main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Hides every text, button, image and rating view under main until a post is loaded;
		// onExecuteComplete makes the same four classes visible again.
		Util.setViewsVisibility(main, TextView.class, View.INVISIBLE);
		Util.setViewsVisibility(main, Button.class, View.INVISIBLE);
		Util.setViewsVisibility(main, ImageView.class, View.INVISIBLE);
		Util.setViewsVisibility(main, RatingBar.class, View.INVISIBLE);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayShowTitleEnabled(true);

		// Only these two extras are read; a missing reference leaves it empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("BROWSE_POST_REFERENCE")) {
			reference = bundle
					.getString("BROWSE_POST_REFERENCE");
		}
		if (bundle.containsKey("BROWSE_POST_REFERENCE_LIST")) {
			referenceList = Arrays.asList(bundle
					.getStringArray("BROWSE_POST_REFERENCE_LIST"));
			// Compares trimmed values and keeps scanning after a match, so duplicates resolve to
			// the last one: for ["a","b","a"] and reference "a" the index is 2. With no match the
			// index stays 0.
			for (int i = 0; i < referenceList.size(); i++) {
				if (reference.trim().equals(referenceList.get(i).trim())) {
					referenceIndex = i;
				}
			}
		}
		
		imageLoader = AppController.getInstance().getImageLoader();
		
		top = findViewById(R.id.browse_top);
		scrollView = (ScrollView) findViewById(R.id.browse_scroll_view);
		scrollView.setOnTouchListener(this);
		usualPrice = (TextView) findViewById(R.id.browse_usual_price);
		offerPrice = (TextView) findViewById(R.id.browse_offer_price);
		ownerNick = (TextView) findViewById(R.id.browse_owner_nick);
		age = (TextView) findViewById(R.id.browse_age);
		msgView = (TextView) findViewById(R.id.browse_msg_view);
		description = (TextView) findViewById(R.id.browse_post_description);
		location = (TextView) findViewById(R.id.browse_location_text);
		call = (TextView) findViewById(R.id.browse_call_text);
		sms = (TextView) findViewById(R.id.browse_sms_text);
		share = (TextView) findViewById(R.id.browse_share_text);
		related = (TextView) findViewById(R.id.browse_post_related_text);
		rating = (TextView) findViewById(R.id.browse_post_rating_text);
		title = (TextView) findViewById(R.id.browse_post_title);
		recommended = (TextView) findViewById(R.id.browse_post_recommended);
		btnLocation = (ImageButton) findViewById(R.id.browse_action_location);
		btnCall = (ImageButton) findViewById(R.id.browse_action_call);
		btnSms = (ImageButton) findViewById(R.id.browse_action_sms);
		btnShare = (ImageButton) findViewById(R.id.browse_action_share);
		avatar = (ImageView) findViewById(R.id.browse_avatar);
		images = (SliderLayout) findViewById(R.id.browse_slider_images);
		imagesInd = (PagerIndicator) findViewById(R.id.browse_slider_indicator);
		image = (ImageView) findViewById(R.id.browse_image);
		relatedPostView = (AutoHorizontalScrollView) findViewById(R.id.view_related_post);
		relatedPostView.setOnScrollListener(this);
		relatedPostMoreLeft = (ImageView) findViewById(R.id.browse_post_related_post_left_more);
		relatedPostMoreRigth = (ImageView) findViewById(R.id.browse_post_related_post_right_more);
		locationView = findViewById(R.id.browse_post_location);
		smsView = findViewById(R.id.browse_post_sms);
		callView = findViewById(R.id.browse_post_call);
		relatedView = findViewById(R.id.browse_post_related_post);
		marked = (ImageView) findViewById(R.id.browse_image_mark);
		ratingBar = (RatingBar) findViewById(R.id.browse_post_rating_bar);
		previous = (ImageView) findViewById(R.id.browse_item_previous);
		next = (ImageView) findViewById(R.id.browse_item_next);
		navigation = findViewById(R.id.browse_item_navigation);
		verifyStatusIcon = (ImageView) findViewById(R.id.browse_owner_verify_icon);
		verifyStatusDesc = (TextView) findViewById(R.id.browse_owner_verify_desc);
		info = (TextView) findViewById(R.id.browse_condition_text);
		
		// The overlay is hidden at start while its arrows are set visible, so a long press only
		// has to show the overlay.
		navigation.setVisibility(View.GONE);
		previous.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);

		// The ViewStub is replaced by its layout, so the returned view is kept to toggle the retry
		// screen later.
		retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);

		gestureScanner = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent event) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A confirmed single tap hides the navigation overlay.
						navigation.setVisibility(View.GONE);
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						// Long press does nothing unless there are at least two references to move
						// between.
						if (referenceList != null && referenceList.size() > 1) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									navigation
											.getLayoutParams());
							// Copies the existing params and sets the top margin to the current
							// scroll offset, so the overlay appears at the top of the visible
							// area: scrolled 400 px down gives a margin of 400.
							lp.topMargin = scrollView.getScrollY();

							navigation.setLayoutParams(lp);
							navigation.setVisibility(View.VISIBLE);
							// Hides the overlay again after five seconds; a single tap hides it
							// sooner.
							navigation.postDelayed(new Runnable() 
							{
								@Override
								public void run() 
								{
									navigation.setVisibility(View.GONE);

								}
							}, 5000L);
						}
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (referenceList != null && referenceList.size() > 1) {
							try {
								// A fling with more than 250 px of vertical travel is ignored, so
								// vertical scrolling never switches posts.
								if (Math.abs(e1.getY() - e2.getY()) > 250)
									return false;

								// Needs over 300 px of horizontal travel and more than 100 px/s of
								// horizontal speed. Going from x=600 to x=200 (leftward) calls
								// previous, which advances the index; a rightward fling calls
								// next. Exceptions here are printed and dropped.
								if ((e1.getX() - e2.getX()) > 300
										&& Math.abs(velocityX) > 100) {
									previous();

								} else if ((e2.getX() - e1.getX()) > 300
										&& Math.abs(velocityX) > 100) {
									next();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Returns false so the fling stays unconsumed.
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) 
					{

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) 
					{
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}
				});

		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		image.setOnClickListener(this);

		proceed();
	}

	/**
	 * Restores the top bar and scroll view that showRetry hid.
	 */
	public void hideRetry()
	{
		retry.setVisibility(View.GONE);
		top.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Hides the content and points the retry button at the operation that failed; each call
	 * replaces the button's listener, so only the most recent failing operation is re-run.
	 */
	private void showRetry(final Operation operation) 
	{
		retry.setVisibility(View.VISIBLE);
		top.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		((Button) retry.findViewById(R.id.action_error_retry))
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						operation.execute();
					}
				});

	}

	/**
	 * Moves the index forward with wrap: with three references, index 2 becomes 0. Expects
	 * referenceList to be non-null and non-empty.
	 */
	private void previous() {
		if (referenceIndex != referenceList.size() - 1) {
			referenceIndex++;
		} else {
			referenceIndex = 0;
		}
		reference = referenceList.get(referenceIndex);
		proceed();
	}

	/**
	 * Moves the index backward with wrap: with three references, index 0 becomes 2. Expects
	 * referenceList to be non-null and non-empty.
	 */
	private void next() {
		if (referenceIndex != 0) {
			referenceIndex--;
		} else {
			referenceIndex = referenceList.size() - 1;
		}
		reference = referenceList.get(referenceIndex);
		proceed();
	}

	/**
	 * Builds a new operation for each request, so getPostOperation always names the latest one; a
	 * result from an earlier request fails the identity check in onExecuteComplete and is ignored.
	 */
	private void proceed() 
	{
		getPostOperation = new GetPostByReferenceOperation(this);
		getPostOperation.setOperationListener(this);
		getPostOperation.setReference(reference);
		getPostOperation.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request code ACTION_POST_REVIEW re-runs the last post operation so the shown post reflects changes
		// made in the started activity.
		if (requestCode == Const.ACTION_POST_REVIEW)
		{
			// reload data
			getPostOperation.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_public_browse, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Bargain shows only for a loaded post that is not an online ad, is available, has valid
		// access, is not owned by the user and has a non-blank actual price; the first failing
		// check yields false.
		MenuItem item = menu.findItem(R.id.action_public_post_bargian);
		item.setVisible(postItem == null ? false : postItem.isOnlineAd() ? false
				: !postItem.isAvailable() ? false
						: !AppController.getInstance().getAccess().isValid() ? false
								: postItem.isOwner() ? false
										: postItem.getActualPrice().trim().equals("") ? false
												: true);
		// Private message needs a loaded post that is not an online ad, valid access and a
		// non-owner.
		item = menu.findItem(R.id.action_public_post_pm);
		item.setVisible(postItem == null ? false : postItem.isOnlineAd() ? false : !AppController
						.getInstance().getAccess().isValid() ? false : postItem
						.isOwner() ? false : true);

		// Review is offered for any loaded post.
		item = menu.findItem(R.id.action_public_post_review);
		item.setVisible(postItem == null ? false : true);

		// View deal applies only to online ads that carry a non-blank link.
		item = menu.findItem(R.id.action_public_post_view_deal);
		item.setVisible(postItem == null 
			? false 
			: !postItem.isOnlineAd() 
				? false 
				: postItem.getLink().trim().equals("") 
					? false 
					: true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		// Each post action delegates to a listener supplied by the Post, passing null as the view.
		// These items are visible only when postItem is set.
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// The home button behaves like back.
			super.onBackPressed();
			break;
		case R.id.action_public_post_review:
			postItem.getOnReviewClickListener().onClick(null);
			break;
		case R.id.action_public_post_view_deal:
			postItem.getOnLinkClickListener().onClick(null);
			break;
		case R.id.action_public_post_bargian:
			postItem.getOnBargianClickListener().onClick(null);
			break;
		case R.id.action_public_post_pm:
			postItem.getOnPmClickListener().onClick(null);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> result) {
		// Only the related-post list is handled here; the result is cast to a Post list unchecked.
		if (operation == relatedPostListOperation) {
			ArrayList<Post> postItems = ((ArrayList<Post>) result);
			// An empty list hides the whole related section.
			if (postItems.size() == 0) {
				relatedView.setVisibility(View.GONE);
			} else {
				relatedView.setVisibility(View.VISIBLE);
				relatedPostViewAdapter = new GalleryViewAdapter(this, postItems);
				relatedPostView.setAdapter(relatedPostViewAdapter);
				// The right "more" arrow shows only with more than two related posts; the left one
				// waits for onScrollChanged.
				relatedPostMoreRigth
						.setVisibility(relatedPostViewAdapter.getCount() > 2 ? View.VISIBLE
								: View.GONE);
			}
			// Also called here, so a successful retry of the related-post request restores the
			// content.
			hideRetry();
		}
	}

	@Override
	public void onError(Operation operation, String error)
	{
		// Errors from either operation lead to the same retry screen.
		showRetry(operation);

	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) 
	{
		if (operation == getPostOperation) 
		{
			// A null post result is treated as a removed post: the dialog's only button closes
			// this activity.
			if (result == null) 
			{
				CommonDialog dialog = new CommonDialog(this,
						"",
						getString(R.string.dialog_info_post_removed),
						CommonDialog.Type.DIALOG_INFO, new String[] { getString(R.string.button_caption_ok) });

				dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() 
				{
					@Override
					public void onClick(CommonDialog view, int whichButton) 
					{
						view.dismiss();
						PublicBrowsePostActivity.this.finish();
					}
				});

				dialog.show();

			} 
			else 
			{
				hideRetry();
				postItem = (Post) result;

				// Rebuilds the menu so onPrepareOptionsMenu sees the new postItem; the method
				// exists only from API 11.
				if (Build.VERSION.SDK_INT >= 11)
				{
					invalidateOptionsMenu();
				}

				// ORs in the strike-through flag, so other paint flags are kept and repeating it
				// per post changes nothing.
				usualPrice.setPaintFlags(usualPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				usualPrice.setText(postItem.getUsualPrice());
				offerPrice.setText(postItem.getOfferPrice());
				ownerNick.setText(postItem.getOwnerNick());
				age.setText(postItem.getAge());
				msgView.setText(getString(R.string.caption_post_view,
						postItem.getTotalView()));
				
				// Picks one of four captions from verified or not crossed with business or basic
				// owner.
				verifyStatusDesc .setText(postItem.isOwnerVerified() 
						? postItem.getOwnerType() == UserType.BUSINESS 
								? getString(R.string.caption_verified_business)
								: getString(R.string.caption_verified_basic)
						: postItem.getOwnerType() == UserType.BUSINESS 
								? getString(R.string.caption_non_verified_business)
								: getString(R.string.caption_non_verified_basic));
				verifyStatusIcon.setImageResource(postItem.isOwnerVerified() ? R.drawable.ic_verified : R.drawable.ic_no_verify);
				
				// Renders the description as HTML, with embedded images fetched through a getter
				// bound to the same view.
				description.setText(Html.fromHtml(
						postItem.getDescription(), 
						new TextViewImageGetter(description), null));
				
				// Map, call, SMS and share listeners come from the Post and are attached to both
				// the icon and its text.
				btnLocation.setOnClickListener(postItem.getOnMapClickListener());
				location.setText(postItem.getAddress());
				location.setMovementMethod(LinkMovementMethod.getInstance());
				location.setOnClickListener(postItem.getOnMapClickListener());

				btnCall.setOnClickListener(postItem.getOnCallClickListener());
				call.setText(postItem.getContact());
				call.setMovementMethod(LinkMovementMethod.getInstance());
				call.setOnClickListener(postItem.getOnCallClickListener());

				btnSms.setOnClickListener(postItem.getOnSMSClickListener());
				sms.setText(postItem.getContact());
				sms.setMovementMethod(LinkMovementMethod.getInstance());
				sms.setOnClickListener(postItem.getOnSMSClickListener());
				

				btnShare.setOnClickListener(postItem.getOnShareClickListener());
				share.setMovementMethod(LinkMovementMethod.getInstance());
				share.setOnClickListener(postItem.getOnShareClickListener());

				marked.setImageResource(postItem.getMarkLable());
				title.setText(postItem.getTitle());
				info.setText(postItem.getConditionDesc());
				related.setText(getString(R.string.caption_related_post,
						postItem.getOwnerNick()));
				// A rating outside 1..5 shows caption_rating_0; otherwise the integer part selects
				// a string by name, so 3.7 looks up caption_rating_3.
				if (postItem.getRating() <= 0 || postItem.getRating() > 5) {
					rating.setText(getString(R.string.caption_rating_0));
				} else {
					int id = getResources().getIdentifier(
							"caption_rating_" + (int) postItem.getRating(),
							"string", this.getApplicationContext().getPackageName());
					rating.setText(getString(R.string.caption_rating,
							getString(id)));
				}
				// The bar gets the unrounded value.
				ratingBar.setRating((float) postItem.getRating());
				
				// Reverses the hiding done in onCreate. This also makes the gallery arrows
				// visible, which is why the next lines hide them and the navigation overlay again.
				Util.setViewsVisibility(main, TextView.class, View.VISIBLE);
				Util.setViewsVisibility(main, ImageView.class, View.VISIBLE);
				Util.setViewsVisibility(main, Button.class, View.VISIBLE);
				Util.setViewsVisibility(main, RatingBar.class, View.VISIBLE);

				relatedPostMoreLeft.setVisibility(View.GONE);
				relatedPostMoreRigth.setVisibility(View.GONE);
				navigation.setVisibility(View.INVISIBLE);

				// Online ads drop location, SMS and call; the recommended line stays only when
				// both tags are non-blank.
				if (postItem.isOnlineAd())
				{
					locationView.setVisibility(View.GONE);
					smsView.setVisibility(View.GONE);
					callView.setVisibility(View.GONE);
					
					if (postItem.getTag1().trim().equals("")
							|| postItem.getTag2().trim().equals("")) 
					{
						recommended.setVisibility(View.GONE);

					} else 
					{
						recommended.setText(getString(
								R.string.caption_post_recommended, postItem
										.getTag1(), postItem.getTag2()));
					}
				} 
				else 
				{
					// The location row shows only when the post provides a map listener.
					if (postItem.getOnMapClickListener() == null)
					{
						locationView.setVisibility(View.GONE);
					}
					else
					{
						locationView.setVisibility(View.VISIBLE);
					}
					smsView.setVisibility(View.VISIBLE);
					callView.setVisibility(View.VISIBLE);
					recommended.setVisibility(View.GONE);
				}
				
				// Resets to the placeholder first so a previous post's avatar does not linger
				// after stepping; a blank URL keeps the placeholder.
				avatar.setImageResource(R.drawable.img_profile_placeholder_small);
				if (!postItem.getAvatarURL().trim().equals(""))
				{
					imageLoader .get(
							postItem.getAvatarURL(), 
							ImageLoader.getImageListener(avatar,
									R.drawable.img_profile_placeholder_small,
									R.drawable.img_profile_placeholder_small));

				}
				
				// One URL uses the single image view, several use the slider and its indicator,
				// and none hides both.
				image.setVisibility(postItem.getImageURL().size() == 1 ? View.VISIBLE : View.GONE);
				images.setVisibility(postItem.getImageURL().size() > 1 ? View.VISIBLE : View.GONE);
				imagesInd.setVisibility(postItem.getImageURL().size() > 1 ? View.VISIBLE : View.GONE);
				
				if (postItem.getImageURL().size() > 1)
				{
					// Clears slides left from the previously shown post.
					images.removeAllSliders();
					for (int i = 0; i < postItem.getImageURL().size(); i++) 
					{
						// A final copy of the index for the click listener, which opens the viewer
						// at that slide.
						final int j = i;
						try
						{
							DefaultSliderView sliderView = new DefaultSliderView(this);
							sliderView
									.image(postItem.getImageURL().get(i));
								sliderView
	                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
							
							sliderView .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener()
							{
	
								@Override
								public void onSliderClick(BaseSliderView slider) 
								{
									buildImageOnClick(j);
								}
							});
							images.addSlider(sliderView);
						}
						catch (Exception e)
						{
						  e.printStackTrace();
						}
					}
					// The indicator is attached after all slides are added.
					images.setCustomIndicator(imagesInd);
			
				}
				else if (postItem.getImageURL().size() == 1)
				{
					try
					{
						// The single image shows a loading drawable first and a fallback if
						// loading fails.
						imageLoader
						.get(postItem.getImageURL()
								.get(0),
								ImageLoader
										.getImageListener(
												image,
												R.drawable.img_pic_loading,
												R.drawable.img_pic_no_available));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Related posts are fetched only after a post loads, using its owner's user id;
				// the result arrives in the list overload of onExecuteComplete.
				relatedPostListOperation = new GetRelatedPostListOperation(this);
				relatedPostListOperation.setOperationListener(this);
				relatedPostListOperation.setFollowId(postItem.getUserId());
				relatedPostListOperation.execute();
			}
		}
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result)
	{
		
	}

	@Override
	public void onClick(View v) 
	{
		// Clicks are ignored until a post has loaded.
		if (postItem != null)
		{
			if (v == image) 
			{
				// The single image view opens the viewer at the first picture.
				buildImageOnClick(0);
			}
			else if (v == previous) {
				previous();
			} 
			else if (v == next) 
			{
				next();
			}
		}
	}

	/**
	 * Opens PictureViewActivity at the given position with all image URLs of the current post,
	 * started from the activity AppController reports as current.
	 */
	private void buildImageOnClick(int position)
	{
		Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
		Activity activity = AppController.getInstance().getCurrentActivity();
		 	
		intent.putExtra("BROWSE_PICTURE_POSITION", position);
		intent.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", postItem.getImageURL());
				
		activity.startActivity(intent);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the scroll view still scrolls while the detector watches the same
		// events.
		gestureScanner.onTouchEvent(event);
		return false;
	}

	@Override
	public void onScrolled(AutoHorizontalScrollView scrollView, View view,
			int firstVisiblePosition) {

	}

	@Override
	public void onScrollChanged(AutoHorizontalScrollView scrollView, int left,
			int top, int oldLeft, int oldTop) 
	{
		// The left arrow appears once the gallery has scrolled at least one item width: with a 120
		// px item, scrollX 100 hides it and 150 shows it.
		relatedPostMoreLeft
				.setVisibility((relatedPostView.getScrollX() < (int) getResources()
						.getDimension(R.dimen.gallery_item_width)) ? View.GONE
						: View.VISIBLE);
		// The right arrow stays while more than one item width remains: content 600 px wide in a
		// 300 px view with 120 px items shows it while scrollX is below 180.
		relatedPostMoreRigth
				.setVisibility((relatedPostView.getScrollX() < relatedPostView
						.getChildAt(0).getMeasuredWidth()
						- relatedPostView.getMeasuredWidth()
						- (int) getResources().getDimension(
								R.dimen.gallery_item_width)) ? View.VISIBLE
						: View.GONE);
	}
	

}
