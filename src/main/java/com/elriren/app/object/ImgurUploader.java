/*
 * Uploads one image in a background AsyncTask to the upload URL held in resources, and returns the
 * hosted link through an AsyncResponse delegate. The caller sets the image by path or Uri, sets
 * the delegate, then executes. onPreExecute can show a progress dialog. doInBackground sends the
 * raw bytes as a POST body and reads data.link. onPostExecute dismisses the dialog and calls
 * onFinish with the link, or onError with errorCode and error.
 */
package com.elriren.app.object;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class ImgurUploader extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
	
	private static final String TAG = ImgurUploader.class.getSimpleName();
	 
	private Uri imageUri;
	private String imagePath;
	private AsyncResponse delegate = null;
	private CommonDialog progressDialog = null;
	private boolean showDialog = false;
	private String name = TAG;
	private int errorCode = 0;
	private String error = null;
	
	 
	/**
	 * With showDialog true, a progress dialog covers the current activity while the upload runs.
	 */
	public ImgurUploader(boolean showDialog) {
		super();
		
		this.imageUri = null;
		this.imagePath = null;
		this.showDialog = showDialog;
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public ImgurUploader setName(String name) {
		this.name = name;
		return this;
	}
	
	public String getName() {
		return this.name;
	}
	 
	public void setImagePath(String path) {
		if (path != null) {
			this.imagePath = path;
			this.imageUri = Uri.parse("file://" + this.imagePath);
		}
		else {
			this.imagePath = null;
			this.imageUri = null;
		}
	}
	
	/**
	 * A null Uri clears both; otherwise the path is taken from the Uri through
	 * Util.getAbsolutePath.
	 */
	public void setImageUri(Uri uri) {
		if (uri != null) {
			this.imageUri = uri;
			this.imagePath = Util.getAbsolutePath(this.imageUri);
		}
		else {
			this.imagePath = null;
			this.imageUri = null;
		}
	}
	
	public Uri getImageUri() {
		return this.imageUri;
	}
	
	public String getImagePath() {
		return this.imagePath;
	}
	 
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		
		// With no Uri set, null is returned with error unset, so onPostExecute calls neither
		// delegate method.
		if (this.imageUri != null) {
			InputStream is = null;
			try {
				Util.log(TAG, "Start upload [" + this.imageUri + "]");
				is = AppController.getInstance().getContentResolver().openInputStream(this.imageUri);
			} catch (FileNotFoundException e) {
				// An image that cannot be opened also ends with no delegate call, since error
				// stays null.
				String msg = e.getMessage();
				Util.log(TAG, msg);
				return result;
			}
			
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				AppController.getInstance().setProxy();
				
				URL url = new URL(AppController.getInstance().getResources().getString(R.string.url_imgur_upload));
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				
				// set imgur header
				conn.setRequestProperty("Authorization", "Client-ID " + AppController.getInstance().getResources().getString(R.string.imgur_client_id));
				conn.setRequestProperty("X-Mashape-Key", AppController.getInstance().getResources().getString(R.string.imgur_mashape_key));
				
				// The image bytes, copied unchanged, make up the whole request body.
				OutputStream out =  conn.getOutputStream();
				copy(is, out);
		        out.flush();
		        out.close();
		        
		        int respCode = conn.getResponseCode();
		        Util.log(TAG, "respCode=" + respCode);
				
				if (respCode == HttpURLConnection.HTTP_OK) {
					in = conn.getInputStream();
					Util.log(TAG, "Upload complete[" + in + "]");
					result = onInput(in);
				}
				else {
					in = conn.getErrorStream();
					// Scanner.next skips whitespace between tokens, so the error text is the body
					// with all whitespace removed.
					StringBuilder sb = new StringBuilder();
					Scanner s = new Scanner(in);
					while (s.hasNext()) {
						sb.append(s.next());
					}
					s.close();
					
					Util.log(TAG, "error response: " + sb.toString());
					// Reported from onPostExecute, on the main thread, as a finished upload is.
					errorCode = respCode;
					error = sb.toString();
				}	
			} catch (Exception e) {
				// On this path errorCode stays 0, so onError receives 0 with the exception text.
				error = e.toString();
				conn.disconnect();
				e.printStackTrace();
			}
			finally {
				// close streams
		        try {
		        	if (in != null)
		        		in.close();
		        	conn.disconnect();
		        	is.close();
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (this.showDialog) {
			this.progressDialog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "", "", CommonDialog.Type.DIALOG_PROGRESS, null);
			this.progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(String link) {
		super.onPostExecute(link);
		
		if (this.showDialog) {
			// getWindow is checked so dismiss is only tried while the dialog still has a window.
			if (this.progressDialog.getWindow() != null)
	    		this.progressDialog.dismiss();
		}
		
		// A link takes precedence; error is reported only when no link came back.
		if (link != null && this.delegate != null)
			this.delegate.onFinish(this, link);
		else if (error != null && this.delegate != null)
			this.delegate.onError(this, errorCode, error);
	}
	
	/**
	 * Copies in 8 KB chunks until read returns -1, and returns the total number of bytes.
	 */
	private static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count = 0;
        for (int n = 0; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
	
	/**
	 * Expects a JSON object whose data member holds a link string. If either is missing, it
	 * throws, and doInBackground turns that into an error report. Whitespace is removed as in the
	 * error path, so spaces inside JSON strings are lost as well.
	 */
	protected synchronized String onInput(InputStream stream) throws Exception {
		String link = null;
		
		StringBuilder sb = new StringBuilder();
		Scanner s = new Scanner(stream);
		while (s.hasNext()) {
			sb.append(s.next());
		}
		s.close();
		
		Util.log(TAG, "onInput [" + sb.toString() + "]");
		
		JSONObject obj = new JSONObject(sb.toString());
		link = obj.getJSONObject("data").getString("link");

		return link;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		cancel(true);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
 
	public void setDelegate(AsyncResponse listener) {
		this.delegate = listener;
	}
}
