/*
 * Runs one QR scan for either redeeming a surprise or following, as chosen by the QR_ACTION extra.
 * It starts the scanner activity and passes the scanned code to the matching verify operation.
 * Outcomes are reported through local broadcasts. RESULT_OK or RESULT_CANCEL carries the action
 * plus either the reference or the followed object, and the activity then finishes. An invalid
 * code offers another scan, while an operation error only offers to close.
 */
package com.elriren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.VerifyFollowOperation;
import com.elriren.app.logic.VerifyRedeemSurpriseOperation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class ScanQRCodeActivity extends BaseActivity implements OperationListener {
	
	/**
	 * Zero means no action; only ACTION_SCAN_QR_REDEEM and ACTION_SCAN_QR_FOLLOW keep the activity open, and the value doubles as
	 * the scanner request code.
	 */
	private int action = 0;
	/**
	 * Stays empty without the QR_REFERENCE extra, and is sent with redeem checks and with cancel
	 * or redeem-success broadcasts.
	 */
	private String reference = "";
	private CommonDialog dialog;
	
	private VerifyRedeemSurpriseOperation verifyRedeemSurpriseOperation;
	private VerifyFollowOperation verifyFollowOperation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// Both operations are created whatever the action is, so onDestroy can release both and
		// onActivityResult can pick either.
		verifyRedeemSurpriseOperation = new VerifyRedeemSurpriseOperation(this);
		verifyRedeemSurpriseOperation.setOperationListener(this);
		
		verifyFollowOperation = new VerifyFollowOperation(this);
		verifyFollowOperation.setOperationListener(this);
		
		if(extras != null) {
			if(extras.containsKey("QR_ACTION")) {
				// A missing or zero value falls through to finish() below.
				action = extras.getInt("QR_ACTION", 0);
			}
			if(extras.containsKey("QR_REFERENCE")) {
				reference = extras.getString("QR_REFERENCE", "");
			}
			// ACTION_SCAN_QR_REDEEM: redeem a surprise, ACTION_SCAN_QR_FOLLOW: follow
			if(action == Const.ACTION_SCAN_QR_REDEEM || action == Const.ACTION_SCAN_QR_FOLLOW) {
				showScanner();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if(verifyRedeemSurpriseOperation != null) {
			verifyRedeemSurpriseOperation.release();
		}
		
		if(verifyFollowOperation != null) {
			verifyFollowOperation.release();
		}
		
		super.onDestroy();
	}

	private void showScanner() {
		try {
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			
			// The request code is the action, but onActivityResult branches on the action field,
			// not on requestCode.
			startActivityForResult(intent, action);
		} catch(ActivityNotFoundException anfe) {
			dialog = new CommonDialog(ScanQRCodeActivity.this, "", getString(R.string.dialog_error_cameral), CommonDialog.Type.DIALOG_WARNING, new String[]{ getString(R.string.button_caption_ok) });
			dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int which) {
					parent.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	private void showScannerWithError() {
		// Button 0 is "yes" and rescans. Button 1 is "no" and finishes, without sending any
		// broadcast.
		CommonDialog dailog = new CommonDialog(ScanQRCodeActivity.this, "", getString(R.string.dialog_invalid_qr), CommonDialog.Type.DIALOG_ERROR, new String[]{ getString(R.string.button_caption_yes), getString(R.string.button_caption_no) });
		dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int which) {
				parent.dismiss();

				if(which == 0) {
					showScanner();
				} else {
					finish();
				}
			}
		});
		
		dailog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than a cancel beeps and reads SCAN_RESULT. A null or empty code starts
		// nothing and leaves the activity open.
		if(resultCode != RESULT_CANCELED) {
			Util.beep();
			
			String qrCode = data.getStringExtra("SCAN_RESULT");
			
			if(qrCode != null && !qrCode.isEmpty()) {
				if(action == Const.ACTION_SCAN_QR_REDEEM) {
					// A redeem check sends the reference with the code, while a follow check sends
					// only the code.
					verifyRedeemSurpriseOperation.setReference(reference);
					verifyRedeemSurpriseOperation.setPasscode(qrCode);
					verifyRedeemSurpriseOperation.execute();
				} else if(action == Const.ACTION_SCAN_QR_FOLLOW) {
					verifyFollowOperation.setPasscode(qrCode);
					verifyFollowOperation.execute();
				}
			}
		} else {
			// The cancel broadcast carries the action and reference so receivers can tell which
			// request ended.
			Intent intent = new Intent("com.elriren.app.intent.action.RESULT_CANCEL");
			intent.putExtra("QR_ACTION", action);
			intent.putExtra("QR_REFERENCE", reference);
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			
			finish();
		}
	}

	@Override
	public boolean onBeforeExecute(Operation operationInstance) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, ArrayList<? extends Object> data) {
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, Object data) {
		if(operationInstance == verifyRedeemSurpriseOperation && data != null) {
			// Only a returned value of 1 broadcasts RESULT_OK. Any other value offers a rescan
			// through the invalid-code dialog.
			if(((com.elriren.app.object.Number) data).getValue() == 1) {
				Intent intent = new Intent("com.elriren.app.intent.action.RESULT_OK");
				intent.putExtra("QR_ACTION", action);
				intent.putExtra("QR_REFERENCE", reference);
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
				
				finish();
			} else {
				showScannerWithError();
			}
		} else if(operationInstance == verifyFollowOperation && data != null) {
			// The business the QR names goes to the followed list, which follows it.
			Intent intent = new Intent("com.elriren.app.intent.action.RESULT_OK");
			intent.putExtra("QR_ACTION", action);
			intent.putExtra("FOLLOWED_OBJECT", (com.elriren.app.object.Followed) data);
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			
			finish();
		}
	}

	@Override
	public void onExecuteComplete(Operation operationInstance, OperationResponse response) {
		// Only a general error response shows the invalid-code dialog. Other codes are ignored
		// here.
		if(response.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
			showScannerWithError();
		}
	}

	@Override
	public void onError(Operation operationInstance, String error) {
		// The error text is shown as given. OK broadcasts RESULT_CANCEL and finishes, so unlike an
		// invalid code there is no rescan.
		dialog = new CommonDialog(ScanQRCodeActivity.this, "", error, CommonDialog.Type.DIALOG_ERROR, new String[]{ getString(R.string.button_caption_ok) });
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int which) {
				parent.dismiss();
				
				Intent intent = new Intent("com.elriren.app.intent.action.RESULT_CANCEL");
				intent.putExtra("QR_ACTION", action);
				intent.putExtra("QR_REFERENCE", reference);
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
				
				finish();
			}
		});
		dialog.show();
	}
}
