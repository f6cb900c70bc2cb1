/*
 * Hosts four pages (merchant, privilege, promotion, share) as action bar tabs kept in step with a
 * ViewPager. Swiping a page selects its tab through onPageSelected, and selecting a tab moves the
 * pager through onTabSelected. The ActionBar and the selected index are held in static fields, so
 * showTab and getSelectedTab work without an instance. Tab labels are custom views whose layout
 * depends on the language preference. All OperationListener callbacks here are empty.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Language;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PromoCardDetailActivity
extends BaseActionBarActivity
implements ActionBar.TabListener, OperationListener {
	public static final int TAB_MERCHANT = 0;
	public static final int TAB_PRIVILEGE = 1;
	public static final int TAB_PROMOTION = 2;
	public static final int TAB_SHARE = 3;
	/**
	 * This sets both the adapter's page count and the offscreen limit. With a limit of 4 and only
	 * four pages, every page fragment is kept alive once created.
	 */
	private static int PAGE_COUNT = 4;
	
	/**
	 * Static so that the static showTab can reach it. It holds the bar of the most recently
	 * created instance.
	 */
	private static ActionBar actionBar;
	/**
	 * Static and updated in onTabSelected, so its value is shared across instances of this
	 * activity.
	 */
	private static int selectedTab = 0;
	private SectionsPagerAdapter sectionsPagerAdapter;
	private ViewPager viewPager;
	private Activity activity;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The language is read before setup and later chooses the tab label layout.
		Language lang = AppController.getInstance().getPreference().getLanguage();
		
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		setContentView(R.layout.activity_promo_card_detail);
	    
	    // Set up the action bar.
	    actionBar = getSupportActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    actionBar.setCustomView(R.layout.view_fast_search);
	    
	    // Create the adapter that will return a fragment for each 4 primary sections of the app.
	    sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	    
	    // Set up the ViewPager with the sections adapter.
	    viewPager = (ViewPager) findViewById(R.id.pager_promo_card_detail);
	    viewPager.setOffscreenPageLimit(PAGE_COUNT);
	    viewPager.setAdapter(sectionsPagerAdapter);
	    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	            // This changes the tab when the user swipes. The onTabSelected call that follows
	            // sets the pager to the page it is already on and records the index.
	            actionBar.setSelectedNavigationItem(position);
	        }
	    });
	    
	    // For each of the sections in the app, add a tab to the action bar.
	    for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
	        // Tabs are added in the adapter's page order, so a tab's position matches its page
	        // index.
	        actionBar.addTab(actionBar.newTab().setTabListener(this));
	        
	        // Chinese uses view_tab_zh and every other language uses view_tab. Inflating with a
	        // null parent is why InflateParams is suppressed.
	        View view = LayoutInflater.from(this).inflate((lang == Language.CN)?R.layout.view_tab_zh:R.layout.view_tab, null);
			TextView textView = (TextView)view.findViewById(R.id.text_tab);
			textView.setText(sectionsPagerAdapter.getPageTitle(i));
			// getTabAt(i) returns the tab just added, because tabs are appended in order.
			actionBar.getTabAt(i).setCustomView(view);
	    }
	    // The PROMO_CARD_TAB extra (the surprise wallet link) picks the starting tab once the tabs exist.
	    showTab(getIntent().getIntExtra("PROMO_CARD_TAB", TAB_MERCHANT));
	}
	
	public static void showTab(int index) {
		// Before any instance has set the action bar, the call is ignored.
		if(actionBar != null) {
			actionBar.setSelectedNavigationItem(index);
		}
	}
	
	public static int getSelectedTab() {
		return selectedTab;
	}
	
	/***************************************************************************
	 * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a
	 * fragment corresponding to one of the primary sections of the app.
	 ***************************************************************************/
	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 3 give null, and getCount keeps the pager within that range.
			Fragment fragment = null;
			if (position == TAB_MERCHANT) {
				fragment = new MerchantFragment();
			} else if (position == TAB_PRIVILEGE) {
				fragment = new PrivilegeFragment();
			} else if (position == TAB_PROMOTION) {
				fragment = new PromotionFragment();
			} else if (position == TAB_SHARE) {
				fragment = new ShareFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Each position maps to its string resource, and any other position gives a null
			// title.
			CharSequence mTitle = null;
			switch (position) {
				case TAB_MERCHANT:
					mTitle = activity.getString(R.string.tab_name_merchant);
					break;
				case TAB_PRIVILEGE:
					mTitle = activity.getString(R.string.tab_name_privilage);
					break;
				case TAB_PROMOTION:
					mTitle = activity.getString(R.string.tab_name_promotion);
					break;
				case TAB_SHARE:
					mTitle = activity.getString(R.string.tab_name_share);
					break;
			}
			return mTitle;
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the chosen tab and stores its index for getSelectedTab.
		viewPager.setCurrentItem(tab.getPosition());
		selectedTab = tab.getPosition();
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
			case android.R.id.home:
				// The home/up button behaves like the back button.
				super.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(menu);
	}
	
	@Override
	public boolean onBeforeExecute(Operation operation) {
		
		return false;
	}
	
	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		
	}
	
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> arrayListResult) {
		
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		
	}
	
	@Override
	public void onError(Operation operation, String message) {
		
	}
}
