/*
 * Static helpers for an Android app that reach shared app state through
 * AppController.getInstance(): debug logging, a one-sample beep, speech-recognition launch,
 * deep-link routing, view-tree walks, file and storage helpers, spinner building from numbered
 * resources, notifications, toasts and screen metrics. Many helpers read the application context,
 * resources, profile or preferences from that singleton, so it must be set up before they run. The
 * static sound pool and its id array are state shared by every beep call. The class also
 * implements OperationListener with empty callbacks, while openExtensions passes its own anonymous
 * listener to the plugin lookup.
 */
package com.elriren.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.EventMenuView2Activity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PromoCardDetailActivity;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPluginByPackageNameOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plugin;
import com.elriren.app.object.UserProfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Util implements OperationListener {

	/**
	 * Index into soundIds; playSound receives it but plays the single loaded sample whatever the
	 * value.
	 */
	private static final int SOUND_BEEP = 0;
	/**
	 * Holds the id returned by SoundPool.load; the code treats 0 as not loaded yet.
	 */
	private static int[] soundIds = new int[1];
	/**
	 * Built during class initialisation with room for one stream at a time (soundIds.length), on
	 * the music stream, so no context is needed until the first load.
	 */
	private static SoundPool soundPool = new SoundPool(soundIds.length, AudioManager.STREAM_MUSIC, 0);

	private static void playSound(int sound) {
		// The sample is loaded once and played when its load completes; later calls play it
		// directly, and the sound argument is not used.
		if (soundIds[0] == 0) {
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// A status of 0 means the sample loaded, so only then is the first beep played
					// from inside this callback.
					if (status == 0) {
						pool.play(sampleId, 1, 1, 1, 0, 1);
					}
				}
			});
			// The id is stored right away, before loading completes, so any beep requested after
			// this call takes the direct-play branch.
			soundIds[0] = soundPool.load(AppController.getInstance().getApplicationContext(),
					R.raw.bleep, 1);
		} else {
			soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
		}
	}

	public static void log(String tag, String description) {
		// Read from an integer resource on each call; any value above 0 enables debug output,
		// while 0 or a negative value suppresses it.
		int debug = AppController.getInstance().getResources().getInteger(R.integer.debug);
		if (debug > 0) {
			Log.d(tag, description);
		}
	}

	/**
	 * Starts free-form speech recognition with a prompt, and the recognised text comes back to the
	 * activity's result callback. When no recogniser is installed, a warning dialog offers No at
	 * index 0 and Yes at index 1.
	 */
	public static void requestSpeechRecognize(final Activity activity) {
		Intent voiceSettingsIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		voiceSettingsIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		voiceSettingsIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				AppController.getInstance().getString(R.string.hint_speech_for_search));

		try {
			// Request code ACTION_VOICE_RECORNIZE must match the code the calling activity checks in
			// onActivityResult.
			activity.startActivityForResult(voiceSettingsIntent, Const.ACTION_VOICE_RECORNIZE);
		} catch (ActivityNotFoundException e) {
			CommonDialog dailog = new CommonDialog(
					activity,
					"",
					AppController.getInstance().getString(R.string.dialog_speech_not_found),
					CommonDialog.Type.DIALOG_WARNING,
					new String[] {
							AppController.getInstance().getString(R.string.button_caption_no),
							AppController.getInstance().getString(R.string.button_caption_yes) });
			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int index) {
					parent.dismiss();
					// Index 1 is the Yes button, the second caption in the array passed to the
					// dialog.
					if (index == 1) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						// Opens the recogniser's store listing through a market: URI; if nothing
						// handles that scheme, the exception is printed and the dialog is already
						// gone.
						marketIntent.setData(Uri.parse("market://details?id=com.google.android.voicesearch"));
						try {
							activity.startActivity(marketIntent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			dailog.show();
		}
	}

	public static void beep() {
		playSound(SOUND_BEEP);
	}
	
	/**
	 * Returns invite text only when the access object is valid and a profile exists; otherwise an
	 * empty string. The url_invate string is formatted with the country's toString and the home
	 * URL, and the result fills content_message_invite.
	 */
	public static CharSequence getInviteMessage() {
		UserProfile profile = null;

		if (AppController.getInstance().getAccess().isValid()) {
			profile = AppController.getInstance().getProfile();
		}
		
		return profile != null ? 
				AppController.getInstance().getResources().getString(
				R.string.content_message_invite,
				AppController
					.getInstance()
						.getResources()
							.getString(
								R.string.url_invate,
								profile.getCountry().toString(),
								profile.getHomeUrl())) : "";
	}

	public static void openExtensions(Uri uri) {
		String tab 				= uri.getQueryParameter("tab");
		String followId 		= uri.getQueryParameter("followId");
		CharSequence message 	= uri.getQueryParameter("message"); 
		String command 			= uri.getHost();

		// Accepts a tab name or a 1-based number, mapped to the 0-based index MainActivity
		// expects; any other value is ignored.
		if (tab != null) {
			tab = tab.trim();
			if (tab.equalsIgnoreCase("BROWSE") || tab.equalsIgnoreCase("1")) {
				MainActivity.showTab(0);
			} else
			if (tab.equalsIgnoreCase("DISCOVER") || tab.equalsIgnoreCase("2")) {
				MainActivity.showTab(1);
			} else
			if (tab.trim().equalsIgnoreCase("ME") || tab.equalsIgnoreCase("3")) {
				MainActivity.showTab(2);
			}
		}

		if (command != null) {
			command = command.trim();
			// Commands compare the host without regard to case; the recommended list opens only
			// when the app holds a recommended menu, and followId is forwarded only when present.
			if (command.equalsIgnoreCase("RECOMMENDEDLIST")) {
				EventMenu eventMenu = AppController.getInstance().getRecommendedEventMenu();
				if (eventMenu != null) {
					Intent i = new Intent(
							AppController.getInstance().getMainActivity(), 
							EventMenuView2Activity.class);
	
					i.putExtra("MENU_OPERATION_PARAM", eventMenu);
					if (followId != null) {
						i.putExtra("FOLLOWED_ID", followId);
					}
					AppController.getInstance().getMainActivity().startActivity(i);
				}
			} else if (command.equalsIgnoreCase("SURPRISEWALLET")) {
				// The promo card screen is started only if it is not already the current activity,
				// but showTab(2) runs in both cases, so an open screen just switches to that tab.
				if (AppController.getInstance().getCurrentActivity().getClass() != PromoCardDetailActivity.class) {
					Intent i = new Intent(
							AppController.getInstance().getMainActivity(), 
							PromoCardDetailActivity.class);
					i.putExtra("PROMO_CARD_TAB", 2);
					AppController.getInstance().getMainActivity().startActivity(i);
				}
				PromoCardDetailActivity.showTab(2);
			} else if (command.equalsIgnoreCase("INVITE")) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// An explicit message parameter wins; otherwise the invite text is used, which is
				// empty when no valid profile is available.
				intent.putExtra (
						android.content.Intent.EXTRA_TEXT, 
						message == null ? getInviteMessage() : message);
				
				AppController.getInstance().getMainActivity().startActivity(
						Intent.createChooser(
								intent, 
								AppController.getInstance().
									getResources().getString(R.string.dialog_invite_friend)));
			} else {
				// Any other host is taken as a package name and looked up as a plugin with no
				// progress dialog. Only the single-object result callback does work: it runs the
				// plugin's action when installed, otherwise its item click.
				GetPluginByPackageNameOperation getPluginByPackageNameOperation =
						new GetPluginByPackageNameOperation(null);
				getPluginByPackageNameOperation.setProgressDialogVisible(false);
				getPluginByPackageNameOperation.setPackageName(command);
				getPluginByPackageNameOperation.setOperationListener(new OperationListener() {
					@Override
					public void onError(Operation operation, String error) { }
					@Override
					public void onExecuteComplete(Operation operation,
							ArrayList<? extends Object> result) {	}
					@Override
					public void onExecuteComplete(Operation operation, Object result) {
						// Both click listeners receive a null view, so they must not depend on the
						// clicked view.
						Plugin resultAsPlugin = (Plugin) result;
						if (resultAsPlugin.IsInstalled()) {
							resultAsPlugin.getOnActionClickListener().onClick(null);
						} else {
							resultAsPlugin.getOnItemCiickListener().onClick(null);
						}
					}
					@Override
					public boolean onBeforeExecute(Operation operation) { return true; }
					@Override
					public void onExecuteComplete(Operation operation,
							OperationResponse response) { }
				});

				getPluginByPackageNameOperation.execute();
			}
		}
	}

	/**
	 * Returns the v query parameter, or, when the URL has no query and contains embed, the text
	 * after the last slash. Example: a watch URL with ?v=abc123&t=10 gives abc123; one ending in
	 * /embed/xyz gives xyz. If v appears twice, the last one wins.
	 */
	public static String extractYoutubeId(String url) throws MalformedURLException {
	    String id = null;
	    try {
	        String query = new URL(url).getQuery();
	        if (query != null) {
		        String[] param = query.split("&");
		        // A pair with no = makes param1[1] throw; the catch below prints it and the id
		        // found so far, possibly null, is returned.
		        for (String row : param) {
		            String[] param1 = row.split("=");
		            if (param1[0].equals("v")) {
		                id = param1[1];
		            }
		        }
	        } else {
		        if (url.contains("embed")) {
		            id = url.substring(url.lastIndexOf("/") + 1);
		        }	        	
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return id;
	}

	/**
	 * Recurses into nested ViewGroups without changing the groups themselves, even when they match
	 * clazz; only leaf views that are instances of clazz get the visibility constant.
	 */
	public static void setViewsVisibility(ViewGroup view, Class clazz, int state) {
		if (view == null)
			return;
		
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup)
                setViewsVisibility((ViewGroup) child, clazz, state);
            else if (clazz.isInstance(child))
                child.setVisibility( state);
        }
	}

	/**
	 * Same walk as setViewsVisibility: nested groups are recursed into but never toggled, and only
	 * matching leaf views are enabled or disabled.
	 */
	public static void setViewsEnabled(ViewGroup view, Class clazz, boolean state) {
		if (view == null)
			return;
		
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup)
                setViewsEnabled((ViewGroup) child, clazz, state);
            else if (clazz.isInstance(child))
                child.setEnabled(state);
        }		
	}
	
	/**
	 * Queries the content resolver for all columns of uri and reads the media DATA column of the
	 * first row. It falls back to uri.getPath() when there is no cursor, the cursor is empty, or
	 * the column is absent.
	 */
	public static String getAbsolutePath(Uri uri) {
		final String[] scheme = { MediaStore.Images.Media.DATA };
		Cursor cursor = AppController.getInstance().getApplicationContext().
				getContentResolver().query(uri, null, null, null, null);
		String result;
		
		if (cursor == null) {
			result = uri.getPath();
		} else {
			try {
				int idx = cursor.getColumnIndex(scheme[0]);
				result = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : uri.getPath();
			} finally {
				// Closed in finally so the cursor is released even if reading the row throws.
				cursor.close();
			}
		}
		
		return result;		
	}

	public static boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Chooses the public Pictures directory, or the storage root below API 8 where that call does
	 * not exist, then creates the named subfolder. The caller may get the storage root instead of
	 * the subfolder, so it should not assume the name is in the path.
	 */
	public static File createFolders(String name) {
		File folder = null;
		
        if (Build.VERSION.SDK_INT < 8) {
        	folder = Environment.getExternalStorageDirectory();
        } else {
        	folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }


        // When the public directory is null, the name is not appended and the root is returned.
        if (folder == null) {
        	folder = Environment.getExternalStorageDirectory();
        } else {
        	folder = new File(folder, name);
        	if (!folder.exists() && !folder.mkdirs()) {
        		folder = Environment.getExternalStorageDirectory();
        	}            
        }

        return folder;
	}
		

	/**
	 * True only if the file existed and was deleted; a null name makes the File constructor throw,
	 * which is swallowed, giving false.
	 */
	public static boolean deleteFileNoThrow(String fileName) {
		boolean isDeleted = false;

		try {
			File file = new File(fileName);
			if (file.exists()) {
				isDeleted = file.delete();
			}
		} catch (NullPointerException np) { }
		 
		return isDeleted;
	}
	
	/**
	 * Deletes depth-first because File.delete removes a directory only once it is empty. It stops
	 * at the first child that fails, leaving later entries in place. A plain file skips the loop
	 * and is deleted directly.
	 */
	public static boolean deleteDir(File folder) {
		if (folder != null && folder.isDirectory()) {
			String[] children = folder.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(folder, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return folder.delete();
	}

	/**
	 * Builds a path named by the current millisecond time plus .jpg without creating the file; two
	 * calls in the same millisecond give the same name. Returns null when the folder is null or
	 * missing.
	 */
	public static File getNextFileName(File folder) {
		File result = null;
		
		if (folder != null && folder.exists()) {
			result = new File(folder, 
					new StringBuilder()
						.append(System.currentTimeMillis())
							.append(".jpg")
								.toString());
		}		
		return result;
	}
	
	/**
	 * Fills a spinner from numbered resources action_browse_cat_i, action_browse_cat_desc_i,
	 * ic_browse_cat_i and the integer cat_i. With all false, i runs 0..22 and each is a category.
	 * With all true, i runs 1..22, then i=23 adds a hint_category row valued cat_0, and the
	 * selection is set to the adapter count.
	 */
	@SuppressLint("UseValueOf")
	public static void buildCategorySpinner(
			Activity activity, 
			Spinner spinner, 
			OnItemSelectedListener listener,
			boolean all,
			boolean dialog) {

		ArrayList<DropDownListItem> list = new ArrayList<DropDownListItem>();

		int resCaption = -1;
		// These persist across iterations; the placeholder branch sets only the caption, so that
		// row reuses the description and icon ids from i=22.
		int resDesc = -1;
		int resImage = -1;
		int from = !all ? 0 : 1;
		int to = !all ? 22 : 23;

		for (int i = from; i <= to; i++) {
			if (i == to) {
				if (!all) {
					resCaption = activity.getResources().getIdentifier(
							"action_browse_cat_" + i, "string", 
							activity.getApplicationContext().getPackageName());

					resDesc = activity.getResources().getIdentifier(
							"action_browse_cat_desc_" + i, "string", 
							activity.getApplicationContext().getPackageName());

					resImage = activity.getResources().getIdentifier(
							"ic_browse_cat_" + i, "drawable", 
							activity.getApplicationContext().getPackageName());
				} else {
					resCaption = activity.getResources().getIdentifier(
							"hint_category", "string", 
							activity.getApplicationContext().getPackageName());
				}				
			} else {
				resCaption = activity.getResources().getIdentifier(
						"action_browse_cat_" + i, "string", 
						activity.getApplicationContext().getPackageName());

				resDesc = activity.getResources().getIdentifier(
						"action_browse_cat_desc_" + i, "string", 
						activity.getApplicationContext().getPackageName());

				resImage = activity.getResources().getIdentifier(
						"ic_browse_cat_" + i, "drawable", 
						activity.getApplicationContext().getPackageName());				
			}

			String descString = "";
			if (resDesc != -1) {
				descString= activity.getResources().getString(resDesc);
			}			

			String captionString = activity.getResources().getString(resCaption);
			
			if (captionString != null) {
				if (i == to) {
					if (!all) {
						resCaption = activity.getResources().getIdentifier(
								"cat_" + i, "integer", 
								activity.getApplicationContext().getPackageName());
					} else {
						resCaption = activity.getResources().getIdentifier(
								"cat_0", "integer", 
								activity.getApplicationContext().getPackageName());
					}
				} else {
					resCaption = activity.getResources().getIdentifier(
							"cat_" + i, "integer", 
							activity.getApplicationContext().getPackageName());					
				}

				// The stored value comes from the integer resource, not from i; for the
				// placeholder row it is cat_0.
				int value = new Integer(activity.getResources().getInteger(resCaption));
				DropDownListItem item = new DropDownListItem();

				item.setCaption(captionString);
				item.setDescription(descString);
				item.setIcon(resImage);
				item.setValue(value);				

				list.add(item);
			} 
		}

		DropDownAdapter dataAdapter = new DropDownAdapter(
				activity, 
				list, 
				all,
				dialog);

		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(listener);
		// The initial selection is 0 without the placeholder and the adapter's count with it, so
		// the adapter given the all flag decides what that position shows.
		spinner.setSelection(all ? dataAdapter.getCount() : 0);
	}

	/**
	 * Same resource scheme as buildCategorySpinner with prog_ names: i runs 0..5, or 1..5 plus a
	 * hint_programe row at 6 valued prog_0. With isUpdatePage set, some values are filtered by the
	 * profile.
	 */
	@SuppressLint("UseValueOf")
	public static void buildProgrameSpinner(
			Activity activity, 
			Spinner spinner, 
			OnItemSelectedListener listener,
			boolean all,
			boolean dialog,
			boolean isUpdatePage) {
		
		ArrayList<DropDownListItem> list = new ArrayList<DropDownListItem>();

		int resCaption = -1;
		int resDesc = -1;
		int resImage = -1;
		int from = !all ? 0 : 1;
		int to = !all ? 5 : 6;

		
		for (int i = from; i <= to; i++) {
			if (i == to) {
				if (!all) {
					resCaption = activity.getResources().getIdentifier(
							"action_browse_prog_" + i, "string", 
							activity.getApplicationContext().getPackageName());

					resDesc = activity.getResources().getIdentifier(
							"action_browse_prog_desc_" + i, "string", 
							activity.getApplicationContext().getPackageName());

					resImage = activity.getResources().getIdentifier(
							"ic_browse_prog_" + i, "drawable", 
							activity.getApplicationContext().getPackageName());
				} else {
					resCaption = activity.getResources().getIdentifier(
							"hint_programe", "string", 
							activity.getApplicationContext().getPackageName());
				}				
			} else {
				resCaption = activity.getResources().getIdentifier(
						"action_browse_prog_" + i, "string", 
						activity.getApplicationContext().getPackageName());

				resDesc = activity.getResources().getIdentifier(
						"action_browse_prog_desc_" + i, "string", 
						activity.getApplicationContext().getPackageName());

				resImage = activity.getResources().getIdentifier(
						"ic_browse_prog_" + i, "drawable", 
						activity.getApplicationContext().getPackageName());				
			}

			String descString = "";
			if (resDesc != -1) {
				descString= activity.getResources().getString(resDesc);
			}			

			String captionString = activity.getResources().getString(resCaption);

			if (captionString != null) {
				if (i == to) {
					if (!all) {
						resCaption = activity.getResources().getIdentifier(
								"prog_" + i, "integer", 
								activity.getApplicationContext().getPackageName());
					} else {
						resCaption = activity.getResources().getIdentifier(
								"prog_0", "integer", 
								activity.getApplicationContext().getPackageName());
					}
				} else {
					resCaption = activity.getResources().getIdentifier(
							"prog_" + i, "integer", 
							activity.getApplicationContext().getPackageName());					
				}
				
				int value = new Integer(activity.getResources().getInteger(resCaption));
				// when editing, programs 14 and 31 are only listed for shake subscribers
				if (!isUpdatePage ||
						(
							value != 14 && 
							value != 31) ||
							AppController.getInstance().getProfile().isSubscribeShake()) {
					DropDownListItem item = new DropDownListItem();
	
					item.setCaption(captionString);
					item.setDescription(descString);
					item.setIcon(resImage);
					item.setValue(value);				
	
					list.add(item);					
				}
			} 
		}

		DropDownAdapter dataAdapter = new DropDownAdapter(
				activity, 
				list, 
				all,
				dialog);

		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(listener);
		spinner.setSelection(all ? dataAdapter.getCount() : 0);
	}
	
	/**
	 * Returns a fixed-name path without creating the file: on external storage when mounted,
	 * otherwise in the app's internal files directory. Every call yields the same path, so a later
	 * temp file overwrites an earlier one.
	 */
	public static File createTempFile() {
		File fileTemp = null;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			fileTemp = new File(Environment.getExternalStorageDirectory(), "elriren_temp.png");
		} else {
			fileTemp = new File(AppController.getInstance().getApplicationContext().getFilesDir(), "elriren_temp.png");
		}

		return fileTemp;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream; neither stream is closed or
	 * flushed, so the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Uses the decor view's window token, so the keyboard closes whichever view in the window
	 * holds focus.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) 
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getWindow().getDecorView() != null) {
			inputManager.hideSoftInputFromWindow(
					activity.getWindow().getDecorView().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}		
	}

	/**
	 * Blocking network fetch, so it has to run off the main thread. Returns null when the URL is
	 * bad (a MalformedURLException is an IOException), the request fails, or the bytes do not
	 * decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        InputStream input = null;
	        try {
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);

	        return myBitmap;
	        } finally {
	            // The nested finally makes sure the connection is disconnected even when closing
	            // the stream throws.
	            try {
	                if (input != null) {
	                    input.close();
	                }
	            } finally {
	                connection.disconnect();
	            }
	        }

	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Builds the notification, then applies user preferences: a sound URI in the app's own
	 * android.resource package, the default vibration, and a blinking LED. Each preference is
	 * applied on its own, so any mix can be on.
	 */
	public static Notification buildNotification(NotificationCompat.Builder mBuilder) {
		Notification notification = mBuilder.build();
	    
	    if (AppController.getInstance().getPreference().isNotificationSound()) {
	    	notification.sound = 
	    			Uri.parse("android.resource://" + 
	    						AppController.getInstance().getApplicationContext().getPackageName() + "/2131099654");	    	
	    }
		
	    if (AppController.getInstance().getPreference().isNotificationVibrate()) {
	    	notification.defaults |= Notification.DEFAULT_VIBRATE;
	    }
	    
	    if (AppController.getInstance().getPreference().isNotificationLight()) {
	    	// The LED flag needs the colour and timing set too: 300 ms on and 1000 ms off gives a
	    	// 1.3 second blink cycle.
	    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    	notification.ledARGB = 0xFF00FF00;
	    	notification.ledOnMS = 300; //Set led blink
	    	notification.ledOffMS = 1000; //Set led blink
	    }
	    
	    return notification;
	}
	
	@SuppressLint("InflateParams")
	public static void showToast(String message) {
		LayoutInflater inflater = (LayoutInflater) 
				AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast, null);
		TextView caption = (TextView) view.findViewById(R.id.toast_desc);
		Toast toast = new Toast(AppController.getInstance());

		caption.setText(message);
		caption.setTypeface(AppController.getInstance().getTypeface());

		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Example: density 2.0 turns 16 dp into 32 px; density 1.5 turns 15 dp into 22.5, which
	 * Math.round makes 23.
	 */
	public static int dpToPx(int dp) {
		float density = AppController.getInstance().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	
	  /**
	   * Returns the full display width in pixels, including system bars. Before API 17 it calls
	   * getRawWidth by reflection; if that method is missing or the call fails, the result is 0.
	   */
	  @SuppressLint("NewApi") public static int getScreenWidth(Activity act) { 
		  DisplayMetrics outMetrics = new DisplayMetrics(); 
		  Display display = act.getWindowManager().getDefaultDisplay(); 
		  int dpWidth = 0; 
		  try { 
			  if (Build.VERSION.SDK_INT >= 17) {
				  //new pleasant way to get real metrics 
				  display.getRealMetrics(outMetrics); 
				  dpWidth = outMetrics.widthPixels; 
			  } else { //reflection for this weird in-between time 
				  Method mGetRawW = Display.class.getMethod("getRawWidth");
				  try {
					  dpWidth = (Integer) mGetRawW.invoke(display); 
				  } catch (Exception e) { 
					  e.printStackTrace(); 
				  } 
			  } 
		  } catch (NoSuchMethodException e) { 
			  e.printStackTrace(); 
		  }

		  return dpWidth; 
		  
	  }
	  
	  @SuppressLint("NewApi")
	public static int getScreenHeight(Activity act) { 
		  DisplayMetrics outMetrics = new DisplayMetrics(); 
		  Display display = act.getWindowManager().getDefaultDisplay(); 
		  int dpHeight = 0 ;
		  try {
			  if (Build.VERSION.SDK_INT >= 17) {
				  //new pleasant way to get real metrics 
				  display.getRealMetrics(outMetrics);
				  dpHeight = outMetrics.heightPixels; 
			  } else {
				  //reflection for this weird in-between time
				  Method mGetRawW = Display.class.getMethod("getRawHeight");
				  try { 
					  dpHeight = (Integer) mGetRawW.invoke(display); 
				  } catch (Exception e) { 
					  e.printStackTrace();
				  }
			  } 
		  } catch (NoSuchMethodException e) {
			  e.printStackTrace();
		  }
		  
		  return dpHeight;
		   
	  }

	/**
	 * Util's own listener callbacks do nothing and this one returns false; openExtensions does not
	 * use them and registers an anonymous listener instead.
	 */
	@Override
	public boolean onBeforeExecute(Operation operation) {
		return false;
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
	}

	@Override
	public void onError(Operation operation, String error) {
	}
}
