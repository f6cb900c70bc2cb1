/*
 * Hosts the login and sign-up forms as two pages of a ViewPager, each tied to an action-bar tab:
 * selecting a tab moves the pager and swiping the pager selects the tab. The accept menu item
 * forwards to proceed() on the fragment of the active tab, while cancel or back closes the screen.
 * In pre-sign-up mode, leaving the sign-up tab raises a dialog that sends the user back to it, and
 * cancelling logs out before finishing. The action bar and sign-up fragment sit in static fields,
 * which lets the static showTab reach them.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.LogoutOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Language;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class LoginSingupActivity extends BaseActionBarActivity implements ActionBar.TabListener, OperationListener {
	public static final int TAB_LOGIN = 0;
	public static final int TAB_SINGUP = 1;
	
	/**
	 * Static so showTab can reach it; null until onCreate runs, and showTab does nothing while it
	 * is null.
	 */
	private static ActionBar actionBar;
	
	private Activity activity;
	
	private SectionsPagerAdapter sectionsPagerAdapter;
	
	private ViewPager viewPager;
	
	/**
	 * Index of the selected tab, equal to its pager position; set in onTabSelected and read by the
	 * menu handler and the adapter.
	 */
	private int activeTab = TAB_LOGIN;
	
	private LoginFragment loginFragment;
	private static UserProfileFragment userProfileFragment;
	
	private static int PAGE_COUNT = 2;
	
	private boolean isPreSigup = false;
	
	private LogoutOperation logoutOperation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Language lang = AppController.getInstance().getPreference().getLanguage();
		
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		setContentView(R.layout.activity_login_singup);
		
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		viewPager = (ViewPager)findViewById(R.id.pager_login_singup);
		// With two pages and a limit of 2, neither page's view is destroyed while the other is
		// shown.
		viewPager.setOffscreenPageLimit(PAGE_COUNT);
		viewPager.setAdapter(sectionsPagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		
		// One tab per pager page; each tab must be added before getTabAt(i) can fetch it to set
		// its custom view, whose layout depends on whether the saved language is Language.CN.
		for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setTabListener(this));
			
			View view = LayoutInflater.from(this).inflate(lang == Language.CN ? R.layout.view_tab_zh : R.layout.view_tab, null);
	    	TextView textView = (TextView)view.findViewById(R.id.text_tab);
	    	textView.setText(sectionsPagerAdapter.getPageTitle(i));
	    	actionBar.getTabAt(i).setCustomView(view);
		}
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			// Both extras are optional; without LOGIN_TAB the first tab added, login, stays
			// selected.
			if (bundle.containsKey("LOGIN_PRE_SINGUP"))
				isPreSigup = bundle.getBoolean("LOGIN_PRE_SINGUP");
			
			if (bundle.containsKey("LOGIN_TAB"))
				showTab(bundle.getInt("LOGIN_TAB"));
		}
		
		// Made once here and run only by cancel() in pre-sign-up mode; its completion and its
		// error both finish this activity.
		logoutOperation = new LogoutOperation(this);
		logoutOperation.setOperationListener(this);
	}
	
	public static void showTab(int position) {
		if (actionBar != null)
			actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}
	
	/**
	 * In pre-sign-up mode the session is logged out first, and the activity finishes when the
	 * logout completes or fails. Otherwise it finishes at once.
	 */
	private void cancel() {
		if (isPreSigup) {
			logoutOperation.execute();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the application listener that selecting the sign-up tab may have pointed at
		// userProfileFragment.
		AppController.getInstance().setApplicationListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_cancel:
			cancel();
			break;
		case R.id.action_accept:
			// Accept delegates to the active tab's fragment, which checks its own fields.
			if (activeTab == TAB_LOGIN)
				loginFragment.proceed();
			else if (activeTab == TAB_SINGUP)
				userProfileFragment.proceed();
			
			break;
		case android.R.id.home:
			// The home item always goes to the sign-up fragment, whichever tab is active.
			userProfileFragment.showTypeSelection();
			break;
		default:
	        return super.onOptionsItemSelected(item);
	    }
		
		return true;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab index doubles as the pager position, so tab 1 shows page 1.
		activeTab = tab.getPosition();
		viewPager.setCurrentItem(activeTab);
		
		if (activeTab == TAB_LOGIN) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setTitle(activity.getString(R.string.title_activity_login));
			
			// The login page pans the window when the keyboard opens, while the sign-up page
			// resizes it.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else if (activeTab == TAB_SINGUP) {
			// Only while the sign-up tab is active is userProfileFragment registered to receive
			// application events.
			AppController.getInstance().setApplicationListener(userProfileFragment);
			actionBar.setTitle(activity.getString(R.string.title_activity_singup));
			
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (isPreSigup) {
			// Leaving the sign-up tab in pre-sign-up mode shows an info dialog whose OK button
			// reselects that tab, sending the user back to sign-up.
			if (tab == actionBar.getTabAt(TAB_SINGUP)) {
				CommonDialog dialog = new CommonDialog(activity, "",
						getString(R.string.dialog_padding_complete_singup),
						CommonDialog.Type.DIALOG_INFO,
						new String[] { getString(R.string.button_caption_ok) });
				dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
						
						showTab(TAB_SINGUP);
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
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
		
	}
	
	@Override
	public void onExecuteComplete(Operation sender, OperationResponse response) {
		if (sender == logoutOperation)
			finish();
	}

	@Override
	public void onError(Operation sender, String message) {
		if (sender == logoutOperation)
			finish();
	}
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the fragment manager holds no fragment for the position; any
			// position other than the two tabs yields null.
			BaseFragment fragment = null;
			
			if (position == TAB_LOGIN) {
				fragment = loginFragment = new LoginFragment(activity);
			} else if (position == TAB_SINGUP) {
				userProfileFragment = new UserProfileFragment(activity, false, isPreSigup);
				fragment = userProfileFragment;
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment restored by the fragment manager instead of one
			// from getItem, so the fields are reassigned here to the instance actually shown, and
			// the application listener is registered again if sign-up is already the active tab.
			Object item = super.instantiateItem(container, position);
			
			if (position == TAB_LOGIN) {
				loginFragment = (LoginFragment)item;
			} else if (position == TAB_SINGUP) {
				userProfileFragment = (UserProfileFragment)item;
				if (activeTab == TAB_SINGUP)
					AppController.getInstance().setApplicationListener(userProfileFragment);
			}
			
			return item;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			
			if (position == TAB_LOGIN)
				title = activity.getString(R.string.tab_name_login);
			else if (position == TAB_SINGUP)
				title = activity.getString(R.string.tab_name_singup);
			
			return title;
		}
	}
}
