/*
 * Picks the first screen: with a valid access that needs no update it loads the user's profile and
 * then starts MainActivity, otherwise it starts SplashActivity; each path finishes the launcher
 * after starting the next screen. A static reference points to the live launcher and is cleared on
 * destroy only if it still points to this one. A failed profile load shows a retry panel that
 * reruns it.
 */
package com.elriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetUserProfileOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;

import java.util.ArrayList;

public class LauncherActivity extends BaseActivity implements OperationListener {

	private View retry;

	private GetUserProfileOperation getUserProfileOperation = null;

	private static LauncherActivity instance = null;
	/**
	 * Returns null before onCreate or after this instance is destroyed.
	 */
	public static LauncherActivity getInstance() { return instance; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null ignores any saved state, so a recreated launcher starts from scratch.
		super.onCreate(null);
		instance = this;
		if (AppController.getInstance().getAccess().isValid() && !AppController.getInstance().getAccess().isUpdateReq()) {
		    setContentView(R.layout.activity_launcher);
		    retry = ((ViewStub)findViewById(R.id.retry)).inflate();
		    retry.setVisibility(View.GONE);
		    getUserProfileOperation = new GetUserProfileOperation(this);
		    getUserProfileOperation.setOperationListener(this);
		    getUserProfileOperation.setUserId(AppController.getInstance().getAccess().getUserId());
		    getUserProfileOperation.execute();
		} else {
			// The splash path never inflates a layout, so retry stays null here.
			startActivityForResult(new Intent(AppController.getInstance().getApplicationContext(), SplashActivity.class), Const.ACTION_SPLASH);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// The identity check keeps an older launcher's destroy from clearing a newer one.
		if (instance == this) instance = null;
		if (getUserProfileOperation != null) {
			getUserProfileOperation.release();
		}
		super.onDestroy();
	}

	private void showRetry(final Operation operation) {
		retry.setVisibility(View.VISIBLE);
		((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation.execute();
			}
		});
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		// The result is cast to UserProfile and stored app-wide before MainActivity starts.
		AppController.getInstance().setProfile((UserProfile)result);
		startActivityForResult(new Intent(AppController.getInstance().getApplicationContext(), MainActivity.class), Const.ACTION_MAIN);
		finish();
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse responseObject) {
	}

	@Override
	public void onError(Operation operation, String errorMessage) {
		showRetry(operation);
	}
}
