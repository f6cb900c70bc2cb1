/*
 * Shows the details of one plugin, looked up by the id passed in the launching intent. onCreate
 * hides the text views, buttons and progress bars, makes a single tap anywhere close the screen,
 * and registers a receiver for package add and remove broadcasts. It then starts
 * GetPluginByIdOperation. When the operation returns, onExecuteComplete stores the Plugin and
 * fills the icon, texts, install and uninstall buttons and the image slider. A null result or an
 * error closes the activity. The stored plugin is shared with the receiver, which updates the
 * buttons when the broadcast names this plugin's package. The receiver lives from onCreate until
 * onDestroy, which also releases the operation.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPluginByIdOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plugin;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

/**
 * Acts as the fetch operation's listener and as the click listener for every slide it builds.
 */
public class PluginDetailActivity extends BaseActivity implements OperationListener, BaseSliderView.OnSliderClickListener {
	//Layout.
	private ViewGroup							main;
	private NetworkImageView					icon;
	/**
	 * Badge shown only for plugins whose status is UNCOMING; it stays GONE until data arrives.
	 */
	private ImageView							comingSoon;
	private TextView							title;
	private TextView							description;
	private Button								install;
	private Button								uninstall;
	private SliderLayout						sliderImage;
	private PagerIndicator						sliderImageInd;	
	
	//Resources.
	private Activity					activity;
	private GestureDetector.SimpleOnGestureListener	simpleOnGestureListener;
	private GestureDetector				detector;
	private ImageLoader					imageLoader;
	
	//Operation
	private GetPluginByIdOperation		getPluginByIdOperation;

	//Datas.
	private int 						id;
	/**
	 * Null until the operation returns a result, which is why updatePluginStatus checks it before
	 * comparing package names.
	 */
	private Plugin						plugin;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver			broadcastReceiver;
	private IntentFilter				intentFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_detail);
		//Get resources.
		activity	= PluginDetailActivity.this;
		// If the intent lacks BROWSE_PLUGIN_ID, id keeps its default of 0, and that value is still
		// passed to the operation.
		Bundle extras = getIntent().getExtras();
		//Init datas.
		if(extras.containsKey("BROWSE_PLUGIN_ID")) {
			id = extras.getInt("BROWSE_PLUGIN_ID");
		}
		//Initialize
		imageLoader = AppController.getInstance().getImageLoader();
		//Init Layout.
		main = (ViewGroup)findViewById(R.id.plugin_detail);
		// Hides every TextView, Button and ProgressBar under the root until the plugin loads;
		// onExecuteComplete later reveals the text views and progress bars, while each button gets
		// its own visibility there.
		Util.setViewsVisibility(main, TextView.class, View.INVISIBLE);
		Util.setViewsVisibility(main, Button.class, View.INVISIBLE);
		Util.setViewsVisibility(main, ProgressBar.class, View.INVISIBLE);
		
		icon = (NetworkImageView)findViewById(R.id.plugin_detail_image_icon);
		comingSoon = (ImageView)findViewById(R.id.plugin_detail_image_coming_soon);
		comingSoon.setVisibility(View.GONE);
		title = (TextView)findViewById(R.id.plugin_detail_title);
		description = (TextView)findViewById(R.id.plugin_detail_description);
		install = (Button)findViewById(R.id.action_install_plugin);
		uninstall = (Button)findViewById(R.id.action_uninstall_plugin);
		sliderImage = (SliderLayout)findViewById(R.id.plugin_detail_slider_images);
		sliderImage.setVisibility(View.GONE);
		sliderImageInd = (PagerIndicator)findViewById(R.id.plugin_detail_slider_images_indicator);
		sliderImageInd.setVisibility(View.GONE);
		//Set listener.
		simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

			// A confirmed single tap is one that did not turn into a double tap, so only a plain
			// tap closes the screen.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				//Exit when screen tap.
				PluginDetailActivity.this.finish();
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Consuming the double tap keeps it from also counting as a single tap, so a
				// double tap does not close the screen.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}
		};
		detector = new GestureDetector(simpleOnGestureListener);
		
		detector.setOnDoubleTapListener(simpleOnGestureListener);
	    detector.setIsLongpressEnabled(true);
	    
		// Every touch on the window's root view is forwarded to the detector, and the detector's
		// return value decides whether the touch is consumed.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent keyEvent) {
				return detector.onTouchEvent(keyEvent);
			}
		});
		
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter needs this data scheme to match
		// them.
		intentFilter.addDataScheme("package");
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(((BaseActivity)activity).getName(), intent.getAction()+" Receive");
				String packageName = "";
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					// Strips the scheme prefix regardless of case, e.g. "package:com.example.tool"
					// becomes "com.example.tool", ready to compare with the plugin's package name.
					packageName = intent.getData().toString().replaceAll("(?i)package:", "");
					updatePluginStatus(packageName, true);
				} else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					packageName = intent.getData().toString().replaceAll("(?i)package:", "");
					updatePluginStatus(packageName, false);
				}
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
		
		
		getPluginByIdOperation = new GetPluginByIdOperation(this);
		getPluginByIdOperation.setOperationListener(this);
		getPluginByIdOperation.setId(id);
		getPluginByIdOperation.execute();
	}
	
	/**
	 * Acts only after the plugin has loaded and the trimmed name equals its package name. It then
	 * flips the stored installed flag and swaps which button shows. When the caller passes true
	 * and the plugin now counts as installed, it runs the plugin's action listener with a null
	 * view and closes the screen.
	 */
	private void updatePluginStatus(String packageName, boolean lunchIfInstalled) {
		if(plugin!=null && packageName.trim().equals(plugin.getPackageName())) {
			plugin.setInstalled(!plugin.IsInstalled());
			install.setVisibility(plugin.IsInstalled()?Button.GONE:Button.VISIBLE);
			uninstall.setVisibility(plugin.IsInstalled()?Button.VISIBLE:Button.GONE);
			if(lunchIfInstalled && plugin.IsInstalled()) {
				plugin.getOnActionClickListener().onClick(null);
				finish();
			}
		}
	}
	
	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}
	
	@Override
	public void onExecuteComplete(Operation operation, Object response) {
		// The identity check ignores results from any operation other than the one started in
		// onCreate.
		if(operation == getPluginByIdOperation) {
			if(response != null) {
				plugin = (Plugin)response;
				
				Util.setViewsVisibility(main, ProgressBar.class, View.VISIBLE);
				Util.setViewsVisibility(main, TextView.class, View.VISIBLE);
				
				icon.setImageUrl(plugin.getIconURL(), imageLoader);
				comingSoon.setVisibility(plugin.getStatus()==Status.UNCOMING?View.VISIBLE:View.GONE);
				title.setText(plugin.getTitle());
				description.setText(plugin.getDescription());
				
				// Exactly one of install and uninstall is visible, chosen by the installed flag.
				// Both are disabled while the status is UNCOMING.
				install.setVisibility(plugin.IsInstalled()?Button.GONE:Button.VISIBLE);
				install.setOnClickListener(plugin.getOnInstallClickListener());
				install.setEnabled(plugin.getStatus()==Status.UNCOMING?false:true);
				uninstall.setVisibility(plugin.IsInstalled()?Button.VISIBLE:Button.GONE);
				uninstall.setOnClickListener(plugin.getOnUninstallClickListener());
				uninstall.setEnabled(plugin.getStatus()==Status.UNCOMING?false:true);
				
				// The slider and its indicator are built only when there is at least one image
				// URL; otherwise they stay GONE, as set in onCreate.
				if(plugin.getImageURL().size()>0) {
					sliderImage.setVisibility(View.VISIBLE);
					sliderImageInd.setVisibility(View.VISIBLE);
					// Clearing old slides first keeps a second result from adding duplicates.
					sliderImage.removeAllSliders();
					for(int i=0;i<plugin.getImageURL().size();i++) {
						DefaultSliderView sliderView = new DefaultSliderView(activity);
						// Each slide's bundle holds a one-element list with only its own URL. With
						// three URLs, for example, there are three slides, and tapping the second
						// opens the viewer with just the second image.
						ArrayList<String> imageURLList = new ArrayList<String>();
						imageURLList.add(plugin.getImageURL().get(i));
						sliderView.image(plugin.getImageURL().get(i))
							.setScaleType(BaseSliderView.ScaleType.Fit)
							.setOnSliderClickListener(this);
						sliderView.getBundle().putStringArrayList("BROWSE_PICTURE_URL_LIST", imageURLList);
						
						sliderImage.addSlider(sliderView);
		        	}
					sliderImage.setPresetTransformer(SliderLayout.Transformer.Accordion);
					sliderImage.setCustomIndicator(sliderImageInd);
		    		sliderImage.setDuration(5000);
				}
			} else {
				finish();
			}
		}
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> response) {
		
	}

	@Override
	public void onError(Operation operation, String error) {
		// Sets result code 1 for the caller before closing on any operation error.
		setResult(1);
		finish();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Any exception while building or starting the picture viewer intent is caught and
		// printed, so the detail screen stays open.
		try {
			Bundle extras = slider.getBundle();
			if(extras!=null) {
				Intent pictureViewActivityIntent = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
				pictureViewActivityIntent.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", extras.getStringArrayList("BROWSE_PICTURE_URL_LIST"));
				activity.startActivity(pictureViewActivityIntent);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The operation is released only if it was created. The receiver is unregistered here
		// because onCreate always registers it.
		if(getPluginByIdOperation != null)
			getPluginByIdOperation.release();
		
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
