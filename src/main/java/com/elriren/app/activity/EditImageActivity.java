/*
 * Runs without its own screen to get or edit an image for another screen and reports the outcome
 * by local broadcast. onCreate reads the action, token, modified flag and source and output URIs
 * from the extras. It then launches the camera (writing into a temp file), a gallery chooser or
 * the FeatherActivity editor, using the action as the request code. An unknown action or missing
 * extras finish at once. onActivityResult turns the outcome into a RESULT_OK or RESULT_CANCEL
 * broadcast carrying the token and action, then finishes.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.elriren.app.R;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EditImageActivity extends BaseActivity {

	private Intent intent;
	private CommonDialog dialog;

	/**
	 * Chooses what to launch and is reused as the request code that onActivityResult branches on.
	 */
	private int action 		= 0;
	/**
	 * Echoed in every broadcast so the receiver can match the result to its own request.
	 */
	private String token 	= "";
	/**
	 * The camera's output target and the gallery copy's destination. Its URI goes into every OK
	 * broadcast unless the edit branch replaces it.
	 */
	private File tempFile;
	private boolean isModified = false;
	private Uri sourceFileUri;
	private Uri outputFileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state is kept, so a recreated activity waits for the pending result instead of launching again.
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Restoring the path keeps pointing at the file the camera may already have written
			// before recreation.
			if (savedInstanceState != null && savedInstanceState.containsKey("IMAGE_TEMP_FILE")) {
				tempFile = new File(savedInstanceState.getString("IMAGE_TEMP_FILE"));
			} else {
				tempFile = Util.createTempFile();
			}
			if (extras.containsKey("IMAGE_ACTION")) {
				this.action = extras.getInt("IMAGE_ACTION", 0);
			}
			if (extras.containsKey("IMAGE_TOKEN")) {
				this.token = extras.getString("IMAGE_TOKEN", "");
			}
			if (extras.containsKey("IMAGE_MODIFIED")) {
				this.isModified = extras.getBoolean("IMAGE_MODIFIED");
			}
			if (extras.containsKey("IMAGE_SOURCE_FIL_URI")) {
				this.sourceFileUri = extras.getParcelable("IMAGE_SOURCE_FIL_URI");
			}
			if (extras.containsKey("IMAGE_OUTPUT_FIL_URI")) {
				this.outputFileUri = extras.getParcelable("IMAGE_OUTPUT_FIL_URI");
			}
			if (savedInstanceState != null) {
				return;
			}
			if (action == Const.ACTION_IMG_PICK_CAMERA) {
				// capture photo with cameral
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// If the launch throws, for example when no camera app can handle the intent,
					// the dialog's button routes through onActivityResult as cancelled. The caller
					// then gets RESULT_CANCEL and the activity finishes.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, action);
				} catch (final Exception e) {
					dialog = new CommonDialog(this, "", getString(R.string.dialog_error_cameral),
							CommonDialog.Type.DIALOG_WARNING, new String[]{getString(R.string.button_caption_ok)});
					dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

						@Override
						public void onClick(CommonDialog dialog, int button) {
							dialog.dismiss();
							EditImageActivity.this.onActivityResult(action, Activity.RESULT_CANCELED, null);
						}
					});
					dialog.show();
				}
			} else if (action == Const.ACTION_IMG_PICK_GALLERY) {
				// select a photo from gallery
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, ""), action);
			} else if (action == Const.ACTION_IMG_EDIT) {
				// edit an existing photo
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), FeatherActivity.class);
				intent.setData(sourceFileUri);
				intent.putExtra("extra-api-key-secret",
						AppController.getInstance().getResources().getString(R.string.aviary_secret_key));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				intent.putExtra("output-format", Bitmap.CompressFormat.PNG.name());
				intent.putExtra("white-label", true);
				intent.putExtra("tools-list", new String[] {
					FilterLoaderFactory.Filters.CROP.name(),
					FilterLoaderFactory.Filters.ENHANCE.name(),
					FilterLoaderFactory.Filters.EFFECTS.name(),
					FilterLoaderFactory.Filters.STICKERS.name(),
					FilterLoaderFactory.Filters.TILT_SHIFT.name(),
					FilterLoaderFactory.Filters.ADJUST.name(),
					FilterLoaderFactory.Filters.BRIGHTNESS.name(),
					FilterLoaderFactory.Filters.CONTRAST.name(),
					FilterLoaderFactory.Filters.SATURATION.name(),
					FilterLoaderFactory.Filters.COLORTEMP.name(),
					FilterLoaderFactory.Filters.SHARPNESS.name(),
					FilterLoaderFactory.Filters.COLOR_SPLASH.name(),
					FilterLoaderFactory.Filters.DRAWING.name(),
					FilterLoaderFactory.Filters.TEXT.name(),
					FilterLoaderFactory.Filters.RED_EYE.name(),
					FilterLoaderFactory.Filters.WHITEN.name(),
					FilterLoaderFactory.Filters.BLEMISH.name(),
					FilterLoaderFactory.Filters.MEME.name(),
				});

				intent.putExtra("effect-enable-fast-preview", true);
				intent.putExtra("save-on-no-changes", true);
				startActivityForResult(intent, action);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, including the dialog paths, produces the cancel broadcast.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent("com.elriren.app.intent.action.RESULT_OK");
			intent.putExtra("IMAGE_TOKEN", token);
			intent.putExtra("IMAGE_ACTION", action);
			// Default output for the camera and gallery branches; the edit branch overwrites this
			// extra.
			intent.putExtra("IMAGE_OUTPUT_FIL_URI", Uri.fromFile(tempFile));
			if (requestCode == Const.ACTION_IMG_PICK_CAMERA) {

				// The camera has already written the image into tempFile through EXTRA_OUTPUT.
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

			} else if (requestCode == Const.ACTION_IMG_PICK_GALLERY) {

				InputStream in = null;
				FileOutputStream fOut = null;
				boolean copied = false;
				try {
					in = AppController.getInstance().getContentResolver().openInputStream(data.getData());
					fOut = new FileOutputStream(tempFile);
					Util.copyStream(in, fOut);
					copied = true;

				} catch (final Exception e) {
					dialog = new CommonDialog(this, "", getString(R.string.dialog_error_file_create), 
							CommonDialog.Type.DIALOG_WARNING, new String[]{getString(R.string.button_caption_ok)});
					dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

						@Override
						public void onClick(CommonDialog dialog, int button) {
							dialog.dismiss();
							EditImageActivity.this.onActivityResult(action, Activity.RESULT_CANCELED, null);
						}
					});
					dialog.show();
					e.printStackTrace();
					return;
				} finally {
					try {
						if (fOut != null) {
							fOut.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent from finally once the streams are closed, and only when the copy
					// succeeded.
					if (copied) {
						LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
					}
				}

			} else if (requestCode == Const.ACTION_IMG_EDIT) {

				// A true flag from the extras wins. Otherwise the editor's bitmap-changed extra
				// decides.
				if (!isModified && data != null) {
					final Bundle extra = data.getExtras();
					if (extra != null) {
						isModified = extra.getBoolean("bitmap-changed");
					}
				}
				intent.putExtra("IMAGE_MODIFIED", isModified);
				// The URI returned by the editor is preferred, and outputFileUri is the fallback
				// when no data came back.
				intent.putExtra("IMAGE_OUTPUT_FIL_URI", data != null ? data.getData() : outputFileUri);
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent("com.elriren.app.intent.action.RESULT_CANCEL");
			intent.putExtra("IMAGE_TOKEN", token);
			intent.putExtra("IMAGE_ACTION", action);
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
		}
		// Reached on every path except a failed gallery copy, which finishes through the dialog
		// instead.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tempFile is null when the activity was started without extras.
		if (tempFile != null) {
			outState.putString("IMAGE_TEMP_FILE", tempFile.getAbsolutePath());
		}
	}
}
