/*
 * Reads the Aviary SDK API key on a background thread from the activity's base context and passes
 * it to an optional delegate.
 */
package com.elriren.app.object;

import android.app.Activity;
import android.os.AsyncTask;

import com.aviary.android.feather.common.utils.SDKUtils;
import com.elriren.app.listener.AsyncResponse;

public class AviaryApiKeyReader extends AsyncTask<Void, Void, String> {
    private AsyncResponse delegate = null;
    private Activity activity = null;

    public AviaryApiKeyReader(Activity activity) {
        this.activity = activity;
    }
 
    @Override
    protected String doInBackground(Void... params) {        
		return SDKUtils.getApiKey(this.activity.getBaseContext());
    }
 
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread and hands over this task with the key, and without a delegate the
        // key is dropped.
        if(delegate!=null)
        	delegate.onFinish(this, result);
    }
    
    public void setDelegate(AsyncResponse delegate) {
    	this.delegate = delegate;
    }    
}
