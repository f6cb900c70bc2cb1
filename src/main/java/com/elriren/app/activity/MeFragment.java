/*
 * Shows the signed-in user's own account screen: profile header, verification and plan state,
 * counts for posts, credit, announcements and private messages, and buttons that open the related
 * screens. Each network operation is built in onCreateView with this fragment as its listener, and
 * every callback works out which request finished by comparing the operation against the fields.
 * setMenuVisibility starts the first load through reloadData and repeats it only when the
 * signed-in user id changes, tracked in lastUserId. Screens opened with startActivityForResult
 * come back through onActivityResult, which re-runs only the operation for the count that screen
 * can change. Any operation error swaps the content for a retry view.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetAnnouncementCountOperation;
import com.elriren.app.logic.GetCreditOperation;
import com.elriren.app.logic.GetPostCountOperation;
import com.elriren.app.logic.GetPrivateMessageCountOperation;
import com.elriren.app.logic.GetSurpriseCountOperation;
import com.elriren.app.logic.GetUserInfoOperation;
import com.elriren.app.logic.GetUserProfileOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.RequestVerifyOperation;
import com.elriren.app.logic.UpgradePlanOperation;
import com.elriren.app.object.Country;
import com.elriren.app.object.Credit;
import com.elriren.app.object.Number;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserInfo;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.widget.BadgeView;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own views and as the listener for every operation it creates,
 * so each callback branches on the identity of the view or operation passed in.
 */
public class MeFragment extends BaseFragment implements OnClickListener,
		OperationListener {
	private Activity activity;
	private ScrollView selection;
	private View content, editProfile, profileContent, profileLoading,
			requestLogin, retry;
	private ImageView avatar;
	private TextView nickName, joined, country, verifyStatus, homeUrl;
	private View businessPro, upgrade, qrCode, verified;
	private TextView verifyRequest, postsCount, creditCount, announcementCount,
			msgCount;
	/**
	 * Badge attached to the private-message row; it shows the unread count and is hidden when that
	 * count is zero or less.
	 */
	private BadgeView msgUnreadCount;
	private View pc, posts, invite, credit, announcement, pm, setting;
	private ImageLoader imageLoader;
	private GetPostCountOperation getPostCountOperation;
	private GetSurpriseCountOperation getSurpriseCountOperation;
	private GetCreditOperation getCreditOperation;
	private GetPrivateMessageCountOperation getPrivateMessageCountOperation;
	private GetAnnouncementCountOperation getAnnouncementCountOperation;
	private RequestVerifyOperation requestVerifyOperation;
	private GetUserInfoOperation getUserInfoOperation;
	private UpgradePlanOperation upgradePlanOperation;
	private GetUserProfileOperation getUserProfileOperation;

	/**
	 * Id of the user the last full reload ran for; empty means no reload has run since creation or
	 * since onDestroy.
	 */
	private String lastUserId = "";
	/**
	 * Filled from AppController only while access is valid, so it stays null if the fragment is
	 * built while signed out and no profile load follows.
	 */
	private UserProfile profile;

	/**
	 * Takes the cached profile only when access is valid; otherwise profile stays null until
	 * loadProfile runs while signed in.
	 */
	public MeFragment() {
		if (AppController.getInstance().getAccess().isValid()) {
			profile = AppController.getInstance().getProfile();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so lastUserId and profile survive
		// while the view is rebuilt through onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		// Every operation is created here rather than in onCreate, and setMenuVisibility skips
		// loading while getUserProfileOperation is still null, so no request starts before the
		// views it writes to exist.
		imageLoader = AppController.getInstance().getImageLoader();
		getPostCountOperation = new GetPostCountOperation(activity);
		getPostCountOperation.setOperationListener(this);
		getSurpriseCountOperation = new GetSurpriseCountOperation(activity);
		getSurpriseCountOperation.setOperationListener(this);
		getPrivateMessageCountOperation = new GetPrivateMessageCountOperation(
				activity);
		getPrivateMessageCountOperation.setOperationListener(this);
		getCreditOperation = new GetCreditOperation(activity);
		getCreditOperation.setOperationListener(this);
		getAnnouncementCountOperation = new GetAnnouncementCountOperation(
				activity);
		getAnnouncementCountOperation.setOperationListener(this);
		getUserInfoOperation = new GetUserInfoOperation(activity);
		getUserInfoOperation.setOperationListener(this);
		upgradePlanOperation = new UpgradePlanOperation(activity);
		upgradePlanOperation.setOperationListener(this);
		getUserProfileOperation = new GetUserProfileOperation(activity);
		getUserProfileOperation.setOperationListener(this);

		content = v.findViewById(R.id.me_content);
		// Content stays hidden until reloadContent or a user-info result shows it; the profile
		// block shows its loading view until loadProfile finishes.
		content.setVisibility(View.GONE);

		profileContent = v.findViewById(R.id.me_profile);
		profileContent.setVisibility(View.GONE);
		profileLoading = v.findViewById(R.id.me_profile_loading);
		profileLoading.setVisibility(View.VISIBLE);

		avatar = (ImageView) v.findViewById(R.id.me_avatar);
		avatar.setOnClickListener(this);
		nickName = (TextView) v.findViewById(R.id.me_nick);
		joined = (TextView) v.findViewById(R.id.me_join_date);
		country = (TextView) v.findViewById(R.id.me_country);

		verified = v.findViewById(R.id.me_verified);
		verified.setVisibility(View.INVISIBLE);
		verifyRequest = (TextView) v.findViewById(R.id.me_verify_request);
		verifyRequest.setMovementMethod(LinkMovementMethod.getInstance());
		verifyRequest.setPaintFlags(verifyRequest.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		verifyRequest.setOnClickListener(this);
		verifyRequest.setVisibility(View.INVISIBLE);
		homeUrl = (TextView) v.findViewById(R.id.me_home_url);
		// The flags are copied from verifyRequest, which already had the underline flag added
		// above.
		homeUrl.setPaintFlags(verifyRequest.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		homeUrl.setOnClickListener(this);
		verifyStatus = (TextView) v.findViewById(R.id.me_verified_desc);

		selection = (ScrollView) v.findViewById(R.id.me_selection);

		businessPro = (TextView) v.findViewById(R.id.me_type_business_pro);
		upgrade = v.findViewById(R.id.me_view_upgrade);
		upgrade.setVisibility(View.GONE);
		upgrade.setOnClickListener(this);
		pc = v.findViewById(R.id.me_view_pc);
		pc.setOnClickListener(this);
		qrCode = v.findViewById(R.id.me_view_qr);
		qrCode.setVisibility(View.GONE);
		qrCode.setOnClickListener(this);

		posts = v.findViewById(R.id.me_view_post);
		posts.setOnClickListener(this);
		postsCount = (TextView) v.findViewById(R.id.me_view_post_count);

		invite = v.findViewById(R.id.me_invite);
		invite.setOnClickListener(this);

		credit = v.findViewById(R.id.me_view_credit);
		credit.setOnClickListener(this);
		creditCount = (TextView) v.findViewById(R.id.me_view_credit_count);

		announcement = v.findViewById(R.id.me_view_announcement);
		announcement.setOnClickListener(this);
		announcementCount = (TextView) v
				.findViewById(R.id.me_view_announcement_count);

		pm = v.findViewById(R.id.me_view_pm);
		pm.setOnClickListener(this);
		msgCount = (TextView) v.findViewById(R.id.me_view_msg_count);
		msgUnreadCount = new BadgeView(activity, pm);
		msgUnreadCount.setBadgePosition(2);
		editProfile = v.findViewById(R.id.me_edit_profile);
		editProfile.setOnClickListener(this);

		setting = v.findViewById(R.id.me_setting);
		setting.setOnClickListener(this);

		// Inflating the stubs replaces them in the layout; both views start hidden and are shown
		// by reloadContent (login prompt) or onError (retry).
		requestLogin = ((ViewStub) v.findViewById(R.id.me_request_login))
				.inflate();
		requestLogin.setVisibility(View.GONE);

		retry = ((ViewStub) v.findViewById(R.id.retry)).inflate();
		retry.setVisibility(View.GONE);
		// The pager can make this tab visible before its view exists; the load skipped then runs
		// now.
		if (isMenuVisible())
			setMenuVisibility(true);
		return v;
	}

	/**
	 * Scrolls the list to its first visible entry: the upgrade row when it is shown, which only
	 * happens for BASIC users, and otherwise the promo-card row.
	 */
	private void scrollTop() {
		if (upgrade.getVisibility() == View.VISIBLE) {
			selection.scrollTo(0, upgrade.getTop());
		} else {
			selection.scrollTo(0, pc.getTop());
		}
	}

	/**
	 * Can be called from setMenuVisibility before onCreateView has run, so it does nothing until
	 * both views exist. Valid access shows the content and hides the login prompt; invalid access
	 * does the reverse.
	 */
	private void reloadContent() {
		if (content != null && requestLogin != null) {
			if (AppController.getInstance().getAccess().isValid()) {
				content.setVisibility(View.VISIBLE);
				requestLogin.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.GONE);
				requestLogin.setVisibility(View.VISIBLE);
			}
			scrollTop();
		}
	}

	/**
	 * Needs the views from onCreateView. Reads the profile from AppController, not from any
	 * operation result. If access is not valid it only hides the loading view, and the profile
	 * block keeps its current visibility.
	 */
	public void loadProfile() {
		profileLoading.setVisibility(View.VISIBLE);
		if (AppController.getInstance().getAccess().isValid()) {
			profileContent.setVisibility(View.GONE);
			profile = AppController.getInstance().getProfile();

			imageLoader.get(profile.getAvatarURL(), ImageLoader.getImageListener(avatar,
					R.drawable.img_profile_placeholder,
					R.drawable.img_profile_placeholder));
			nickName.setText(profile.getNick());
			// Keeps the first 10 characters of the join date, so a join date shorter than 10
			// characters throws here.
			joined.setText(getString(R.string.caption_joined, profile
					.getJoinDate().substring(0, 10)));
			verified.setVisibility(profile.isVerified() ? View.VISIBLE
					: View.GONE);
			verifyStatus
					.setText(profile.getType() == UserType.BASIC ? getString(R.string.caption_verified_basic)
							: getString(R.string.caption_verified_business));
			verifyRequest
					.setVisibility(!profile.isVerified() ? View.VISIBLE
							: View.GONE);
			// A home URL that is empty or only whitespace hides the link but keeps its space in
			// the layout (INVISIBLE); the link text is still built from the country and URL.
			homeUrl.setVisibility(profile.getHomeUrl().trim().equals("") ? View.INVISIBLE
					: View.VISIBLE);
			homeUrl.setText(getString(R.string.url_home, profile.getCountry()
					.toString(), profile.getHomeUrl()));
			// BUSINESS shows the pro badge and QR entry, BASIC shows the upgrade entry, and any
			// other type shows none of the three.
			businessPro
					.setVisibility(profile.getType() == UserType.BUSINESS ? View.VISIBLE
							: View.GONE);
			upgrade.setVisibility(profile.getType() == UserType.BASIC ? View.VISIBLE
					: View.GONE);
			qrCode.setVisibility(profile.getType() == UserType.BUSINESS ? View.VISIBLE
					: View.GONE);
			// A country other than MY, SG or TW leaves the country text as it was.
			if (profile.getCountry() == Country.MY) {
				country.setText(getString(R.string.caption_country_my));
			} else if (profile.getCountry() == Country.SG) {
				country.setText(getString(R.string.caption_country_sg));
			} else if (profile.getCountry() == Country.TW) {
				country.setText(getString(R.string.caption_country_tw));
			}
			profileContent.setVisibility(View.VISIBLE);
		}
		profileLoading.setVisibility(View.GONE);
	}

	public void reloadPostCount() {
		if (AppController.getInstance().getAccess().isValid()) {
			getPostCountOperation.execute();
		}
	}

	/**
	 * Access validity is checked again before each request. The profile request is made for the
	 * current user id, and its result is handled by loadProfile; the user-info request fills all
	 * four counts at once.
	 */
	public void reloadData() {
		if (AppController.getInstance().getAccess().isValid()) {
			getUserProfileOperation.setUserId(AppController.getInstance()
					.getAccess().getUserId());
			getUserProfileOperation.execute();
		}
		if (AppController.getInstance().getAccess().isValid()) {
			getUserInfoOperation.execute();
		}
		reloadContent();
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		// reloadContent and the superclass call below run on every visibility change, including
		// when visible is false.
		if (visible && getUserProfileOperation != null && AppController.getInstance().getAccess().isValid()) {
			// Skipped until onCreateView has built the operations. An empty lastUserId means no
			// load has run yet for this fragment; the full reload then happens once and afterwards
			// only when the logged-in user id changes, so paging back to this tab does not refetch
			// each time.
			if (!lastUserId.trim().equals("")) {
				if (!lastUserId.trim().equals(
						AppController.getInstance().getAccess().getUserId())) {
					reloadData();
					lastUserId = AppController.getInstance().getAccess()
							.getUserId();
				}
			} else {
				reloadData();
				lastUserId = AppController.getInstance().getAccess().getUserId();
			}
		}
		reloadContent();
		super.setMenuVisibility(visible);
	}

	@Override
	public void onClick(View v) {
		// Each screen is started with its own request code, and onActivityResult maps codes back
		// to the count to refresh: ACTION_PROFILE profile, ACTION_SEARCH_POST posts, ACTION_PLAN_SELECTION credit, ACTION_ANNOUNCEMENT announcements, ACTION_BROWSE_PRIVATE_CHAT
		// messages.
		if (v == editProfile || v == avatar) {
			Intent intent = new Intent(activity, UserProfileActivity.class);
			startActivityForResult(intent, Const.ACTION_PROFILE);
		} else if (v == verifyRequest) {
			// A new verify operation replaces the field on each click, and the listener compares
			// results against the newest one.
			requestVerifyOperation = new RequestVerifyOperation(activity);
			requestVerifyOperation.setOperationListener(this);
			requestVerifyOperation.execute();
		} else if (v == pc) {
			Intent intent = new Intent(activity, PromoCardActivity.class);
			startActivityForResult(intent, Const.ACTION_VIEW_PROMO_CARD);
		} else if (v == qrCode) {
			Intent intent = new Intent(activity, ShowQRCodeActivity.class);
			startActivityForResult(intent, Const.ACTION_VIEW_QR);
		} else if (v == posts) {
			Intent intent = new Intent(activity, PrivateSearchActivity.class);
			startActivityForResult(intent, Const.ACTION_SEARCH_POST);
		} else if (v == invite) {
			// Opens a fixed app-link URI with startActivity, so no result comes back to
			// onActivityResult.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse("jbeelivesapp://invite"));
			startActivity(i);
		} else if (v == credit) {
			Intent intent = new Intent(activity, PlanSelectionActivity.class);
			startActivityForResult(intent, Const.ACTION_PLAN_SELECTION);
		} else if (v == announcement) {
			Intent intent = new Intent(activity,
					BrowseAnnouncementActivity.class);
			startActivityForResult(intent, Const.ACTION_ANNOUNCEMENT);
		} else if (v == pm) {
			Intent intent = new Intent(activity,
					BrowsePrivateChatActivity.class);
			startActivityForResult(intent, Const.ACTION_BROWSE_PRIVATE_CHAT);
		} else if (v == setting) {
			Intent intent = new Intent(activity, PreferencesActivity.class);
			startActivityForResult(intent, Const.ACTION_SETTING);
		} else if (v == homeUrl) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// Builds the address from the profile's country and home URL, the same two values
			// loadProfile puts into the link text.
			i.setData(Uri.parse(getString(R.string.url_invate, profile
					.getCountry().toString(), profile.getHomeUrl())));
			startActivity(i);
		} else if (v == upgrade) {
			final CommonDialog dailog = new CommonDialog(activity, "",
					getString(R.string.dialog_upgrade_confrimation),
					CommonDialog.Type.DIALOG_INFO, new String[] {
							getString(R.string.button_caption_yes),
							getString(R.string.button_caption_no) });
			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

				@Override
				public void onClick(CommonDialog parent, int which) {
					// Button index 0 is the first caption, "yes"; both buttons dismiss the dialog.
					if (which == 0) {
						upgradePlanOperation.execute();
					}
					parent.dismiss();
				}

			});
			dailog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Each operation may still be null if onCreateView never ran, or if the verify request was
		// never clicked.
		if (getPostCountOperation != null) {
			getPostCountOperation.release();
		}
		if (getCreditOperation != null) {
			getCreditOperation.release();
		}
		if (getSurpriseCountOperation != null) {
			getSurpriseCountOperation.release();
		}
		if (getPrivateMessageCountOperation != null) {
			getPrivateMessageCountOperation.release();
		}
		if (getAnnouncementCountOperation != null) {
			getAnnouncementCountOperation.release();
		}
		if (requestVerifyOperation != null) {
			requestVerifyOperation.release();
		}
		if (getUserInfoOperation != null) {
			getUserInfoOperation.release();
		}
		if (upgradePlanOperation != null) {
			upgradePlanOperation.release();
		}
		if (getUserProfileOperation != null) {
			getUserProfileOperation.release();
		}
		// Clearing lastUserId makes the next setMenuVisibility(true) run a full reload instead of
		// comparing against the old user.
		lastUserId = "";
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile is reloaded only when the profile screen returns RESULT_OK, while the count
		// refreshes run whatever the result code is. Promo card, QR and settings requests fall
		// through and refresh nothing.
		if (requestCode == Const.ACTION_PROFILE) {
			if (resultCode == Activity.RESULT_OK) {
				loadProfile();
			}
		} else if (requestCode == Const.ACTION_SEARCH_POST) {
			getPostCountOperation.execute();
		} else if (requestCode == Const.ACTION_PLAN_SELECTION) {
			getCreditOperation.execute();
		} else if (requestCode == Const.ACTION_ANNOUNCEMENT) {
			getAnnouncementCountOperation.execute();
		} else if (requestCode == Const.ACTION_BROWSE_PRIVATE_CHAT) {
			getPrivateMessageCountOperation.execute();
		}
	}

	/**
	 * Puts the "retrieving" caption on the count or counts the operation will fill. User info
	 * fills all four counts, so all four get the caption. Returns true for every operation.
	 */
	@Override
	public boolean onBeforeExecute(Operation operation) {
		if (operation == getPostCountOperation) {
			postsCount.setText(getString(R.string.caption_retrieving));
		} else if (operation == getCreditOperation) {
			creditCount.setText(getString(R.string.caption_retrieving));
		} else if (operation == getPrivateMessageCountOperation) {
			msgCount.setText(getString(R.string.caption_retrieving));
		} else if (operation == getAnnouncementCountOperation) {
			announcementCount.setText(getString(R.string.caption_retrieving));
		} else if (operation == getUserInfoOperation) {
			postsCount.setText(getString(R.string.caption_retrieving));
			creditCount.setText(getString(R.string.caption_retrieving));
			msgCount.setText(getString(R.string.caption_retrieving));
			announcementCount.setText(getString(R.string.caption_retrieving));
		}
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> result) {
		// Example: unread 3 and total 12 make the badge read "3" and slide in from 100 pixels to
		// the left with a bounce over one second, and the row shows the message-count caption with
		// 12.
		if (operation == getPrivateMessageCountOperation) {
			// index 0: unread count, index 1: total count
			ArrayList<Number> value = (ArrayList<Number>) result;
			if (value.get(0).getValue() > 0) {
				TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(1000);
				msgUnreadCount.setText(String.valueOf(value.get(0).getValue()));
				msgUnreadCount.show(anim);
			} else {
				msgUnreadCount.setVisibility(View.INVISIBLE);
			}
			msgCount.setText(getString(R.string.caption_msg_count, value
					.get(1).getValue()));
		}
	}

	/**
	 * A null result resets the post and announcement counts to 0. For user info it only swaps
	 * retry for content, so the counts keep their "retrieving" caption; credit and private-message
	 * counts are left unchanged.
	 */
	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		if (result != null) {
			if (operation == getPostCountOperation) {
				postsCount.setText(getString(
						R.string.caption_post_count,
						((Number) result).getValue()));
			} else if (operation == getCreditOperation) {
				// A blank credit status means no subscription. Otherwise the text is the status
				// message, a line break, and the first 16 characters of the expiry date.
				if (!((Credit) result).getStatus().trim().equals("")) {
					creditCount.setText(((Credit) result).getStatusMsg() + "\n"
							+ ((Credit) result).getExpiredDate().substring(0,
									16));
				} else {
					creditCount.setText(getString(R.string.caption_no_subscribe));
				}
			} else if (operation == getAnnouncementCountOperation) {
				announcementCount.setText(getString(
						R.string.caption_announcement_count,
						((Number) result).getValue()));
			} else if (operation == getUserInfoOperation) {
				// User info is the request that first brings the content back after an error, so
				// retry is hidden here before its values are applied.
				retry.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				if (!((UserInfo) result).getCredit().getStatus().trim().equals("")) {
					creditCount.setText(((UserInfo) result).getCredit()
							.getStatusMsg()
							+ "\n"
							+ ((UserInfo) result).getCredit().getExpiredDate()
									.substring(0, 16));
				} else {
					creditCount
							.setText(getString(R.string.caption_no_subscribe));
				}
				// Same badge rule as the private-message result: a positive unread value animates
				// in, and zero or less hides the badge.
				if (((UserInfo) result).getPrivateMessageUnread().getValue() > 0) {
					TranslateAnimation anim = new TranslateAnimation(-100, 0,
							0, 0);
					anim.setInterpolator(new BounceInterpolator());
					anim.setDuration(1000);
					msgUnreadCount.setText(String
							.valueOf(((UserInfo) result)
									.getPrivateMessageUnread().getValue()));
					msgUnreadCount.show(anim);
				} else {
					msgUnreadCount.setVisibility(View.INVISIBLE);
				}
				msgCount.setText(getString(R.string.caption_msg_count,
						((UserInfo) result).getPrivateMessage().getValue()));
				postsCount.setText(getString(R.string.caption_post_count,
						((UserInfo) result).getPost().getValue()));
				announcementCount.setText(getString(
						R.string.caption_announcement_count,
						((UserInfo) result).getAnnouncement().getValue()));
			} else if (operation == getUserProfileOperation) {
				// The result object is not read here; loadProfile takes the profile again from
				// AppController.
				loadProfile();
			}
		} else {
			if (operation == getPostCountOperation) {
				postsCount.setText(getString(R.string.caption_post_count, 0));
			} else if (operation == getAnnouncementCountOperation) {
				announcementCount.setText(getString(
						R.string.caption_announcement_count, 0));
			} else if (operation == getUserInfoOperation) {
				retry.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		// Only RESPONSE_OK responses are acted on; any other code leaves the screen unchanged with
		// no message.
		if (response.getCode() == OperationResponse.RESPONSE_OK) {
			if (operation == requestVerifyOperation) {
				// The email in the message comes from the profile field, so it reflects the last
				// loadProfile or the constructor.
				final CommonDialog dailog = new CommonDialog(
						activity,
						"",
						getString(R.string.dialog_verify_request,
								profile.getEmail()),
						CommonDialog.Type.DIALOG_INFO,
						new String[] { getString(R.string.button_caption_ok) });
				dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
					}

				});
				dailog.show();

			} else if (operation == upgradePlanOperation) {
				final CommonDialog dailog = new CommonDialog(
						activity,
						"",
						getString(R.string.dialog_upgrade_successful),
						CommonDialog.Type.DIALOG_INFO,
						new String[] { getString(R.string.button_caption_ok) });
				dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
					}

				});
				dailog.show();
				// The plan change is shown locally without a refetch. The QR entry stays hidden
				// until loadProfile runs with the new type.
				upgrade.setVisibility(View.GONE);
				businessPro.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Any operation's error replaces the content with the retry view, including count-only
	 * requests. A new click listener is set on each error, so only the latest one is kept.
	 */
	@Override
	public void onError(Operation operation, String message) {
		retry.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
		((Button) retry.findViewById(R.id.action_error_retry))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry reloads this fragment's profile and user info and also calls
						// MainActivity.reloadData.
						reloadData();
						MainActivity.reloadData();
					}
				});
	}
}
