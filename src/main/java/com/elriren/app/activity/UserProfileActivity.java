/*
 * Hosts a UserProfileFragment and forwards the Accept menu action to the fragment's proceed().
 * While the activity is started, the fragment replaces the app-wide ApplicationActionListener held
 * by AppController. onStart saves the previous listener before swapping it out, and onStop puts it
 * back, so the fragment receives application actions only while this screen is visible.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.elriren.app.R;
import com.elriren.app.listener.ApplicationActionListener;
import com.elriren.app.util.AppController;

@SuppressWarnings("deprecation")
public class UserProfileActivity extends BaseFragmentActivity {

	/**
	 * Points to either the newly added fragment or the one the fragment manager restored. The menu
	 * and onStart both use it.
	 */
	private UserProfileFragment userProfileFragment;

	/**
	 * Holds whatever listener was installed before onStart, possibly null. It is put back in
	 * onStop.
	 */
	private ApplicationActionListener origAppActionListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_user_profile);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);

		// The fragment is added only on a first launch. After a re-creation the restored fragment
		// is looked up from the fragment manager.
		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			userProfileFragment = new UserProfileFragment(this, true, false);
			fm.beginTransaction().add(R.id.content, userProfileFragment).commit();
		} else {
			userProfileFragment = (UserProfileFragment) fm.findFragmentById(R.id.content);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_accept:
			// Accept hands the work to the fragment. Cancel only finishes the activity.
			userProfileFragment.proceed();
			break;
		case R.id.action_cancel:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onStop() {
		AppController.getInstance().setApplicationListener(origAppActionListener);

		super.onStop();
	}

	@Override
	public void onStart() {
		// The current listener must be saved before the replacement on the next line, or onStop
		// would restore the fragment instead of the earlier listener.
		origAppActionListener = AppController.getInstance().getApplicationListener();

		AppController.getInstance().setApplicationListener(userProfileFragment);

		super.onStart();
	}
}
