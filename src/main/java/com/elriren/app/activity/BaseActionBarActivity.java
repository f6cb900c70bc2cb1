package com.elriren.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elriren.app.util.AppController;
import com.galvemex.android.graphy.CalligraphyContextWrapper;

/**
 * Base of the activities with a support action bar and its tabs: gives the log tag, applies the
 * app font, and keeps AppController's current activity (set on create and on resume, cleared on
 * pause): views built in a subclass's onCreate run operations on it.
 */
public class BaseActionBarActivity extends AppCompatActivity {

	private String name = getClass().getSimpleName();

	public String getName() {
		return name;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppController.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Only the activity still recorded as current clears it (null marks the app as background);
		// the logout activity is never recorded, so its pause leaves the activity behind it alone.
		if (AppController.getInstance().getCurrentActivity() == this)
			AppController.getInstance().setCurrentActivity(null);
		super.onPause();
	}
}
