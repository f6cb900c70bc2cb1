package com.elriren.app.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: gives the log tag.
 */
public class BaseFragment extends Fragment {

	private String name = getClass().getSimpleName();

	public String getName() {
		return name;
	}
}
