/*
 * Runs the app's three-tab home screen, where an action bar tab strip and a ViewPager stay in step
 * and a private pager adapter builds the browse, discover and me fragments and keeps references to
 * them. Two background count operations feed the watch-list and followed-list badges:
 * onExecuteComplete stores each count and invalidates the menu, so onCreateOptionsMenu draws the
 * badges again. Local app broadcasts and system package broadcasts start recounts or refresh the
 * visible fragment. Incoming intents with http data are parsed as share links, and those with the
 * extension scheme go to Util.openExtensions. onDestroy undoes the receiver registration and the
 * location request made in onCreate.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetFollowByInvite;
import com.elriren.app.logic.GetFollowedCountOperation;
import com.elriren.app.logic.GetWatchListCountOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Country;
import com.elriren.app.object.Followed;
import com.elriren.app.object.Language;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class MainActivity extends BaseActionBarActivity implements
		ActionBar.TabListener, OperationListener {

	/**
	 * Tab positions double as ViewPager page indexes and as selectedTab values, so they must stay
	 * within 0 to PAGE_COUNT - 1.
	 */
	public static final int TAB_BROWSE = 0;
	public static final int TAB_DISCOVER = 1;
	public static final int TAB_ME = 2;

	/**
	 * Sets both the number of pages and tabs and the pager's offscreen limit.
	 */
	private static int PAGE_COUNT = 3;

	private Activity activity;
	/**
	 * Static so that showTab can switch tabs without an instance; each onCreate overwrites it with
	 * the newest activity's bar.
	 */
	private static ActionBar actionBar;
	private SectionsPagerAdapter sectionsPagerAdapter;
	private ViewPager viewPager;

	/**
	 * Static so that the static reloadData can run them; each onCreate replaces them with
	 * operations bound to the new activity.
	 */
	private static GetWatchListCountOperation getWatchListCountOperation = null;
	private static GetFollowedCountOperation getFollowedCountOperation = null;
	/**
	 * Created again on each matching share link; onExecuteComplete compares results against it by
	 * identity.
	 */
	private GetFollowByInvite getFollowByInvite = null;
	private BroadcastReceiver receiverAction = null;
	private BroadcastReceiver receiverPackage = null;
	private IntentFilter intentFilterAction = null;
	private IntentFilter intentFilterPackage = null;

	/**
	 * Badge counts written by onExecuteComplete and read when the menu is rebuilt; a value of 0
	 * hides the badge.
	 */
	private int watchListCount = 0;
	private int followedListCount = 0;

	/**
	 * Set by onTabSelected. It decides which fragment the LOGIN and WRITE_POST broadcasts and the
	 * refresh item act on.
	 */
	private static int selectedTab = 0;
	/**
	 * Each fragment reference stays null until the pager has created or restored that page.
	 */
	private BrowseFragment browseFragment;
	private DiscoverFragment discoverFragment;
	private MeFragment meFragment;


	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		// Read before the tabs are built, because Language.CN picks the view_tab_zh layout for
		// every tab view.
		Language lang = AppController.getInstance().getPreference()
				.getLanguage();
		// A link that creates this activity is routed as onNewIntent routes it, once this activity
		// is current: the posted call runs after onResume.
		if (savedInstanceState == null && getIntent().getData() != null)
			new Handler().post(new Runnable() { public void run() { openIntent(getIntent()); } });

		super.onCreate(savedInstanceState);
		this.activity = this;

		// Set up the action bar.
		setContentView(R.layout.activity_main);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A positive debug integer resource tints the action bar with the debug color.
		if(AppController.getInstance().getResources().getInteger(R.integer.debug) > 0)
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
			.getColor(R.color.debug)));


		sectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager_main);
		// A limit of PAGE_COUNT keeps all three fragments alive, so browseFragment,
		// discoverFragment and meFragment stay set once instantiateItem has returned them.
		viewPager.setOffscreenPageLimit(PAGE_COUNT);
		viewPager.setAdapter(sectionsPagerAdapter);
		// Selecting the tab on a swipe runs onTabSelected, so swipes and taps both update
		// selectedTab.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		View view;
		// Tab i is added in the same pass that titles it from page i, so tab and page indexes
		// match.
		for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setTabListener(this));

			view = LayoutInflater.from(this).inflate(
					lang == Language.CN ? R.layout.view_tab_zh
							: R.layout.view_tab, null);
			TextView mTitle = (TextView) view.findViewById(R.id.text_tab);
			mTitle.setText(sectionsPagerAdapter.getPageTitle(i));
			actionBar.getTabAt(i).setCustomView(view);
		}

		// With valid access the user's saved location selection is applied; otherwise
		// LocationSelection.PROVIDER is used. onDestroy releases it.
		if (AppController.getInstance().getAccess().isValid()) {
			AppController.getInstance().applyLocation(
					AppController.getInstance().getPreference()
							.getLocationSelection());
		} else {
			AppController.getInstance().applyLocation(LocationSelection.PROVIDER);
		}

		// Create broadcast
		intentFilterAction = new IntentFilter();
		// These action strings must match the ones the senders broadcast through
		// LocalBroadcastManager, or nothing is received.
		intentFilterAction.addAction("com.elriren.app.intent.action.UPDATE_FOLLOW_LIST");
		intentFilterAction.addAction("com.elriren.app.intent.action.ADD_WATCH_LIST");
		intentFilterAction.addAction("com.elriren.app.intent.action.LOGIN");
		intentFilterAction.addAction("com.elriren.app.intent.action.WRITE_POST");

		receiverAction = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(getName(), intent.getAction() + " Receive");
				if (intent.getAction().equals(
						"com.elriren.app.intent.action.UPDATE_FOLLOW_LIST"))
					getFollowedCountOperation.execute();
				else if (intent.getAction().equals(
						"com.elriren.app.intent.action.ADD_WATCH_LIST"))
					getWatchListCountOperation.execute();
				else if (intent.getAction().equals(
						"com.elriren.app.intent.action.LOGIN")) {
					// A login finishes any live SplashActivity and recounts both lists, then
					// reloads only the visible me or discover fragment. The literals 2 and 1 equal
					// TAB_ME and TAB_DISCOVER, and the browse tab is not reloaded.
					if (SplashActivity.getInstance() != null)
						SplashActivity.getInstance().finish();
					getFollowedCountOperation.execute();
					getWatchListCountOperation.execute();
					if (selectedTab == 2) {
						if (meFragment != null)
							meFragment.reloadData();
					} else if (selectedTab == 1) {
						if (discoverFragment != null)
							discoverFragment.reloadData();
					}
				} else if (intent.getAction().equals(
						"com.elriren.app.intent.action.WRITE_POST")) {
					// A new post refreshes only the post count, and only while the me tab is
					// selected.
					if (selectedTab == 2) {
						if (meFragment != null)
							meFragment.reloadPostCount();
					}
				}
			}
		};

		intentFilterPackage = new IntentFilter();
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		intentFilterPackage.addDataScheme("package");
		intentFilterPackage.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilterPackage.addAction(Intent.ACTION_PACKAGE_REPLACED);

		receiverPackage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(getName(), intent.getAction() + " Receive");
				// The URI text loses its prefix whatever its case, so "package:com.example.x"
				// becomes "com.example.x". Added and removed pass false, while replaced passes
				// true.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					if (discoverFragment != null)
						discoverFragment
								.updatePluginStatus(
										intent.getData().toString()
												.replaceAll("(?i)package:", ""),
										false);
				} else if (intent.getAction().equals(
						Intent.ACTION_PACKAGE_REMOVED)) {
					if (discoverFragment != null)
						discoverFragment
								.updatePluginStatus(
										intent.getData().toString()
												.replaceAll("(?i)package:", ""),
										false);
				} else if (intent.getAction().equals(
						Intent.ACTION_PACKAGE_REPLACED)) {
					if (discoverFragment != null)
						discoverFragment
								.updatePluginStatus(
										intent.getData().toString()
												.replaceAll("(?i)package:", ""),
										true);
				}
			}
		};

		// Register broadcast
		LocalBroadcastManager.getInstance(AppController.getInstance())
				.registerReceiver(receiverAction, intentFilterAction);
		// This receiver uses the activity context rather than LocalBroadcastManager, because the
		// package events come from the system.
		this.registerReceiver(receiverPackage, intentFilterPackage);

		getWatchListCountOperation = new GetWatchListCountOperation(this);
		getWatchListCountOperation.setOperationListener(this);
		getWatchListCountOperation.setProgressDialogVisible(false);

		getFollowedCountOperation = new GetFollowedCountOperation(this);
		getFollowedCountOperation.setOperationListener(this);
		getFollowedCountOperation.setProgressDialogVisible(false);

		// Loads the first badge counts; the results arrive in onExecuteComplete.
		reloadData();
	}

	/**
	 * Does nothing until some onCreate has stored an action bar.
	 */
	public static void showTab(int position) {
		if (actionBar != null)
			actionBar.setSelectedNavigationItem(position);
	}

	public static int getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * Requires that onCreate has already assigned both static operations; before that both fields
	 * are null.
	 */
	public static void reloadData() {
		getWatchListCountOperation.execute();
		getFollowedCountOperation.execute();
	}

	/**
	 * Example: the path "/my/alice" splits into "", "my" and "alice", giving alias "my" and ref
	 * "alice". Further segments are ignored, and a path with fewer than three parts or a blank ref
	 * returns early.
	 */
	private void viewShare(Uri data) {
		String paramAlias = null;
		String paramRef = null;
		if (data != null) {
			String[] segments = data.getPath().split("/");
			if (segments.length >= 3) {
				paramAlias = segments[1];
				paramRef = segments[2];
			}
		}
		if (paramRef == null || paramRef.trim().equals(""))
			return;

		// Alias "AD", in any case, opens the public post screen with the ref. Otherwise the alias
		// is compared with the toString of each Country from MY up to, but not including, UNKNOWN.
		// The first match starts a follow lookup, and no match does nothing.
		if(!paramAlias.equalsIgnoreCase("AD")) {
			// Is this a Country?
			for (int i = Country.MY.valueOf(); i < Country.UNKNOWN.valueOf(); i++) {
				if (paramAlias.equalsIgnoreCase(Country.fromInt(i).toString())) {
					this.getFollowByInvite = new GetFollowByInvite(this);
					this.getFollowByInvite.setOperationListener(this);
					this.getFollowByInvite.setProgressDialogVisible(false);
					this.getFollowByInvite.setCountry(Country.fromInt(i));
					this.getFollowByInvite.setName(paramRef);
					this.getFollowByInvite.execute();
					return;
				}
			}
		} else { //For ad
			Intent intent = new Intent(
					AppController.getInstance().getApplicationContext(),
					PublicBrowsePostActivity.class);
			intent.putExtra("BROWSE_POST_REFERENCE", paramRef);
			// The intent is built on the application context and so carries the new-task flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}				
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Routes the new intent the same way as the call posted in onCreate; getIntent() is not
		// replaced here.
		this.openIntent(intent);
	}

	public void openIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			// Schemes are compared without regard to case, and any scheme other than these two is
			// ignored.
			if (data.getScheme().equalsIgnoreCase("HTTP"))
				viewShare(data);
			else if (data.getScheme().equalsIgnoreCase("JBEELIVESAPP"))
				Util.openExtensions(data);
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the applyLocation call and both receiver registrations made in onCreate.
		AppController.getInstance().releaseLocation();
		LocalBroadcastManager.getInstance(AppController.getInstance())
				.unregisterReceiver(receiverAction);
		this.unregisterReceiver(receiverPackage);

		// Releases the static count operations, which the next onCreate replaces.
		if (getWatchListCountOperation != null)
			getWatchListCountOperation.release();
		if (getFollowedCountOperation != null)
			getFollowedCountOperation.release();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Example: a count of 0 hides the badge, while 5 shows "5". The click listener on the
		// action view starts each list screen for a result, so onActivityResult recounts when it
		// closes.
		View view = menu.findItem(R.id.action_watch_list).getActionView();
		TextView mWatchList = (TextView) view
				.findViewById(R.id.text_watch_list_item);
		mWatchList.setVisibility(watchListCount > 0 ? View.VISIBLE : View.GONE);
		if (mWatchList.getVisibility() == View.VISIBLE)
			mWatchList.setText(String.valueOf(watchListCount));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, WatchListActivity.class);
				// Request codes ACTION_WATCH_LIST and ACTION_FOLLOWED_LIST must match the branches in onActivityResult that
				// refresh the counts.
				startActivityForResult(intent, Const.ACTION_WATCH_LIST);
			}
		});

		view = menu.findItem(R.id.action_followed_list).getActionView();
		TextView mFollowedList = (TextView) view
				.findViewById(R.id.text_followed_list_item);
		mFollowedList
				.setVisibility(followedListCount > 0 ? View.VISIBLE : View.GONE);
		if (mFollowedList.getVisibility() == View.VISIBLE)
			mFollowedList.setText(String.valueOf(followedListCount));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						FollowedListActivity.class);
				startActivityForResult(intent, Const.ACTION_FOLLOWED_LIST);
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The login item shows only without valid access, and the two list items only with it.
		MenuItem item = menu.findItem(R.id.action_main_login);
		item.setVisible(!AppController.getInstance().getAccess().isValid());

		item = menu.findItem(R.id.action_watch_list);
		item.setVisible(AppController.getInstance().getAccess().isValid());

		item = menu.findItem(R.id.action_followed_list);
		item.setVisible(AppController.getInstance().getAccess().isValid());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true, and unknown ids fall through to the superclass.
		boolean result = true;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.action_search:
			Intent intent = new Intent(this, PublicSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.action_post:
			// The post screen opens only if validateSessionBaforeAction(1) allows it.
			if (AppController.getInstance().validateSessionBaforeAction(1)) {
				intent = new Intent(
						AppController.getInstance().getApplicationContext(),
						WritePostActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.action_refresh:
			// Refreshes only the fragment of the selected tab, using the references that the
			// adapter keeps.
			if (selectedTab == MainActivity.TAB_BROWSE)
				browseFragment.reloadData();
			else if (selectedTab == MainActivity.TAB_DISCOVER)
				discoverFragment.reloadData();
			else if (selectedTab == MainActivity.TAB_ME)
				meFragment.reloadData();
			break;
		// Left empty because the item's action view handles its own clicks.
		case R.id.action_watch_list:
			break;
		case R.id.action_followed_list:
			// This path starts the followed list without asking for a result, so no recount
			// follows when it closes.
			intent = new Intent(
					AppController.getInstance().getApplicationContext(),
					FollowedListActivity.class);
			startActivity(intent);
			break;
		case R.id.action_main_login_email: {
			intent = new Intent(
					AppController.getInstance().getApplicationContext(),
					LoginSingupActivity.class);
			// LOGIN_TAB picks the screen's starting tab: 0 for login here and 1 for sign-up below.
			intent.putExtra("LOGIN_TAB", 0);
			startActivity(intent);
			break;
		}
		case R.id.action_main_singup: {
			intent = new Intent(
					AppController.getInstance().getApplicationContext(),
					LoginSingupActivity.class);
			intent.putExtra("LOGIN_TAB", 1);
			startActivity(intent);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// ACTION_WATCH_LIST, ACTION_SPLASH and ACTION_FOLLOWED_LIST are handled here; every other request code goes on to the discover
		// tab.
		if (requestCode == Const.ACTION_FOLLOWED_LIST) {
			// Update Followed List
			getFollowedCountOperation.execute();
		} else if (requestCode == Const.ACTION_WATCH_LIST) {
			// Update Watch List
			getWatchListCountOperation.execute();
		} else if (requestCode == Const.ACTION_SPLASH) {
			// Update Followed List and Watch List
			getFollowedCountOperation.execute();
			getWatchListCountOperation.execute();
		} else {
			// Pass other results on to the discover tab
			if (discoverFragment != null)
				discoverFragment.onActivityResult(requestCode, resultCode,
						intent);
		}

		// The superclass gets every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// After selectedTab changes, the menu is invalidated so onPrepareOptionsMenu runs again;
		// below Honeycomb this step is skipped.
		viewPager.setCurrentItem(tab.getPosition());
		selectedTab = tab.getPosition();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> object) {

	}

	@Override
	public void onExecuteComplete(Operation operation, Object object) {
		// Results are matched by operation identity. Counts are read as the app's own Number type,
		// and a follow result opens UserBoardActivity from the current activity. A null result
		// changes nothing but still invalidates the menu.
		if (object != null) {
			if (operation == getWatchListCountOperation)
				this.watchListCount = ((com.elriren.app.object.Number) object)
						.getValue();
			else if (operation == getFollowedCountOperation)
				this.followedListCount = ((com.elriren.app.object.Number) object)
						.getValue();
			else if (operation == getFollowByInvite) {
				Intent intent = new Intent(AppController.getInstance()
						.getApplicationContext(), UserBoardActivity.class);
				intent.putExtra("FOLLOWED_OBJECT", (Followed) object);
				AppController.getInstance().getCurrentActivity()
						.startActivity(intent);
			}
		}
		// Invalidating the menu makes onCreateOptionsMenu redraw the badges with the new counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}

	@Override
	public void onExecuteComplete(Operation operation,
			OperationResponse operationResponse) {
	}

	@Override
	public void onError(Operation operation, String errMessage) {
	}

	/**
	 * Builds the three tab fragments and records each one in the activity's fields, so broadcasts
	 * and menu actions can reach them.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position == TAB_BROWSE) {
				browseFragment = new BrowseFragment();
				browseFragment.reloadData();
				fragment = browseFragment;
			} else if(position == TAB_DISCOVER) {
				discoverFragment = new DiscoverFragment();
				fragment = discoverFragment;
			} else if(position == TAB_ME) {
				meFragment = new MeFragment();
				fragment = meFragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns either a restored fragment or one that getItem has just
			// built, so references are also captured after state restore, when getItem is skipped.
			Object item = super.instantiateItem(container, position);
			if (position == TAB_BROWSE)
				browseFragment = (BrowseFragment) item;
			else if (position == TAB_DISCOVER)
				discoverFragment = (DiscoverFragment) item;
			else if (position == TAB_ME)
				meFragment = (MeFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position outside the three tabs gets a null title.
			CharSequence mTitle = null;

			switch (position) {
			case TAB_BROWSE:
				mTitle = activity.getString(R.string.tab_name_browse);
				break;
			case TAB_DISCOVER:
				mTitle = activity.getString(R.string.tab_name_discover);
				break;
			case TAB_ME:
				mTitle = activity.getString(R.string.tab_name_me);
				break;
			}

			return mTitle;
		}
	}

}
