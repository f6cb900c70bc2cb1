/*
 * Shows a web page in a WebView under a scrolling title, loading the URL from the intent extras by
 * GET, or by POST when the post flag and a non-empty parameter string are given. The WebViewClient
 * keeps navigation inside the view, hands links with one custom scheme to other apps, and finishes
 * the activity with a result when a starting page's URL has a Close query parameter. The chrome
 * client finishes with RESULT_OK when the page closes its window. isLoadingFinished and isRedirect
 * together keep the progress bar visible until a load ends without an intervening redirect.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elriren.app.R;

import org.apache.http.util.EncodingUtils;

public class CommonBrowseWebActivity extends BaseFragmentActivity {
	private Activity activity;
	
	private TextView title = null;
	private WebView webView = null;
	private ProgressBar progress = null;
	
	/**
	 * isLoadingFinished is false while a page loads; isRedirect marks that a new URL was requested
	 * before the previous load finished.
	 */
	boolean isLoadingFinished = true; 
	boolean isRedirect = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		setContentView(R.layout.activity_common_browse_web);
		
		// Actionbar setup
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_marquee_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_marquee_title);
		
		title = (TextView) findViewById(R.id.common_marquee_title_text);
		
		webView = (WebView) findViewById(R.id.common_browse_web);
		progress = (ProgressBar) findViewById(R.id.common_browse_progress);
		
		// Data
		String postParam = ""; boolean postUrl = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("COMMON_BROWSE_WEB_TITLE")){
				title.setText(bundle.getString("COMMON_BROWSE_WEB_TITLE"));
				title.setSelected(true);
			}
			
			if(bundle.containsKey("COMMON_BROWSE_WEB_POST_ACTION")){
				postUrl = bundle.getBoolean("COMMON_BROWSE_WEB_POST_ACTION");
				if(postUrl) postParam = bundle.getString("COMMON_BROWSE_WEB_POST_PARAM");
			}
			
			if(bundle.containsKey("COMMON_BROWSE_WEB_URL")){
				String url = bundle.getString("COMMON_BROWSE_WEB_URL");
				
				// A blank parameter string means a plain GET; otherwise the parameter string is
				// sent as the POST body.
				if(postParam.trim().equals(""))webView.loadUrl(url);
				else webView.postUrl(url, EncodingUtils.getBytes(postParam, "base64"));
			}
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	if (url != null){		    		
		    		Uri uri = Uri.parse(url);		    		
		    		// Links with this scheme leave the WebView through an ACTION_VIEW intent; any
		    		// other URL loads here, and is flagged as a redirect if the previous load has
		    		// not finished.
		    		if (uri.getScheme().equalsIgnoreCase("JBEELIVESAPP")){
			    		Intent intent = new Intent(Intent.ACTION_VIEW);
			    		intent.addCategory(Intent.CATEGORY_DEFAULT);
			    		intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    		intent.setData(uri);
			    		startActivity(intent);
		    		}
		    		else {
			    		if (!(isLoadingFinished))
			    			isRedirect = true;
			    		
			    		isLoadingFinished = false;
			    		view.loadUrl(url);
		    		}
		    	}
		    	
	    		// Returning true stops the WebView's own loading, so the branches above decide
	    		// every navigation.
	    		return true;
		    }

	      @Override
	      public void onPageStarted(WebView view, String url, Bitmap icon) {
	    	  if (url!=null && !url.trim().equals("")){
	    		  Uri uri = Uri.parse(url);
	    		  
		    	  // Close=Cancel finishes with RESULT_CANCELED and Close=Complete with RESULT_OK,
		    	  // trimmed and case-insensitive; any other value is ignored and the page loads.
		    	  // For example "...?Close=complete" finishes OK.
		    	  String exit = uri.getQueryParameter("Close");
		    		  
	    		  if (exit!=null) {
	    			  if(exit.trim().equalsIgnoreCase("Cancel")){
	    				  activity.setResult(RESULT_CANCELED);
	    				  activity.finish();
	    			  }
	    			  else if(exit.trim().equalsIgnoreCase("Complete")){
	    				  activity.setResult(Activity.RESULT_OK);
	    				  activity.finish();
	    			  }
	    		  }
	    	    }
	    	  
	    	  isLoadingFinished = false;
	      }

	      @Override
	      public void onPageFinished(WebView view, String url) {
	    	  super.onPageFinished(view, url);
	    	  
	    	  // Trace: a redirect during a load sets isRedirect, so this page's finish leaves
	    	  // isLoadingFinished false and clears isRedirect; the next finish without a redirect
	    	  // then hides the progress bar.
	    	  if (!isRedirect)
	    		  isLoadingFinished = true;
	    	  
	    	  if (isLoadingFinished && !isRedirect)
	    		  progress.setVisibility(View.GONE);
	    	  else
	    		  isRedirect = false;
	      }

	      @Override
	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	      }
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returns true without inflating anything, so the menu is empty but the home action still
	    // reaches onOptionsItemSelected.
	    return true;
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home: // Home should be pressed
				// Home behaves the same as the back key.
				super.onBackPressed();
				
				break;
			default:
				result = super.onOptionsItemSelected(item);
		
				break;
		}
		
		return result;
	}
}
