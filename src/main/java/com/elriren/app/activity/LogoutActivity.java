/*
 * Tells the user through an error dialog that the session is no longer valid, and closes out the
 * session when they press OK.
 */
package com.elriren.app.activity;

import android.os.Bundle;

import com.elriren.app.R;
import com.elriren.app.util.AppController;

public class LogoutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonDialog dialog = new CommonDialog(this, "",
				getString(R.string.dialog_invalid_session),
				CommonDialog.Type.DIALOG_ERROR,
				new String[] { getString(R.string.button_caption_ok) });
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int which) {
				parent.dismiss();
				
				// After closing itself, logs out with false and also finishes the launcher
				// activity if it is running.
				LogoutActivity.this.finish();
				
				AppController.getInstance().logout(false);
				
				if (AppController.getInstance().isActivityRunning(LauncherActivity.class))
					LauncherActivity.getInstance().finish();
			}
		});
		dialog.show();
	}
}
