/*
 * Decodes an image Uri into a Bitmap off the main thread, sized to fit within two-thirds of the
 * screen. It hands the result to an AsyncResponse delegate on the main thread. Callers construct
 * it, set the delegate, then call the no-argument execute; it can also serve as a dialog's cancel
 * listener.
 */
package com.elriren.app.object;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageSizes;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.util.AppController;

public class ImageReader extends AsyncTask<Void, Void, Bitmap> implements DialogInterface.OnCancelListener {
	
	private Uri uri;
	private View container;
	private AsyncResponse delegate = null;
	 
	public ImageReader(Uri uri, View container) {
		super();
		
		this.uri = uri;
		this.container = container;
	}
	
	/**
	 * From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool lets
	 * several readers decode in parallel.
	 */
	public void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
		    super.execute(new Void[0]);
    }
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap result = null;
		
		// wait until view shown
		while (container.getWidth() < 1) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try {
	        DisplayMetrics dm = AppController.getInstance().getResources().getDisplayMetrics();
	        // A 1080 by 1920 screen gives limits of 720 by 1280.
	        int maxWidth = (int)((float)dm.widthPixels / 1.5);
	        int maxHeight = (int)((float)dm.heightPixels / 1.5);
	        ImageSizes size = new ImageSizes();
	        
	        result = DecodeUtils.decode(AppController.getInstance().getApplicationContext(),
				uri, maxWidth, maxHeight, size);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		 
		return result;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// A failed decode gives null, and then the delegate is not called.
		if (result != null && this.delegate != null)
			this.delegate.onFinish(this, uri, result);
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
