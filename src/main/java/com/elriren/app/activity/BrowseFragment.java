/*
 * Home browse screen, made of a grid of category buttons, a sponsor slider, an event-menu slider
 * and a horizontally scrolling top gallery. reloadData starts the event-menu and sponsor
 * operations. onExecuteComplete tells results apart by comparing the operation with the stored
 * fields. Sponsors fill their slider, and event menus fill the menu slider. The menu with id 2 is
 * stored as recommended, and the menu with id 1 starts a CommonSearchOperation whose results fill
 * the gallery. onError sets isError, hides the content and shows a retry button that reloads this
 * fragment and MainActivity. Category taps open PublicSearchActivity with a CAT extra, and slider
 * taps open one of two event-menu activities.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elriren.app.R;
import com.elriren.app.adapter.GalleryViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.CommonSearchOperation;
import com.elriren.app.logic.GetEventMenuOperation;
import com.elriren.app.logic.GetSponsorListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Sponsor;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.galvemex.android.widget.AutoHorizontalScrollView;
import com.galvemex.android.widget.slider.Animations.DescriptionAnimation;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.DefaultSliderView;
import com.galvemex.android.widget.slider.SliderTypes.TextSliderView;

import java.util.ArrayList;

public class BrowseFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener, OperationListener, AutoHorizontalScrollView.OnScrollListener{
    // ACTIVITY OBJECT
    private Activity activity;
    // OPERATION
    private GetEventMenuOperation getMenuOperation;
    /**
     * Created in reloadData, and re-executed whenever barSponsor is tapped.
     */
    private GetSponsorListOperation sponsorListOperation;
    private CommonSearchOperation commonSearchOperation;
    // MENU VIEW ITEM
    private ScrollView mainView;
    private AutoHorizontalScrollView topGaleryView;
    private View topGaleryLayout;
    private ImageView topGaleryMoreLeft;
    private ImageView topGaleryMoreRight;
    private SliderLayout sliderSponsor;
    private SliderLayout sliderMenu;
    private PagerIndicator sliderSponsorInd;
    private PagerIndicator sliderMenuInd;
    private ImageView barSponsor;
    private ImageView topGallery;
    private View retry;
    /**
     * Set by onError and cleared by reloadData. While set, later successful callbacks leave the
     * retry view up and the content hidden.
     */
    private boolean isError = false;
    // OPERATION ADAPTER
    private GalleryViewAdapter topGalleryViewAdapter;
    // PROFILE
    private UserProfile profile;
    // EXTRA DATA
    private EventMenu topGalleryEventMenu;
	
    /****** Fragment Implementation *************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its operations and profile, across configuration changes, so
        // onCreate runs once for it.
        setRetainInstance(true);
        // The profile is read only for valid access. When it stays null, onExecuteComplete skips
        // the per-user-type filtering of event menus.
        if(AppController.getInstance().getAccess().isValid()){
        	profile = AppController.getInstance().getProfile();
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the operations, adapters and slider views, and for reading
        // window metrics.
        this.activity = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_browse, container, false);
		DisplayMetrics metrics = new DisplayMetrics();
		// The screen width is read here to size the category buttons below.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        this.mainView = (ScrollView) mainView.findViewById(R.id.scroll_view_browse);
        this.mainView.setSmoothScrollingEnabled(true);
        
        // SETUP TOP GALLERY ITEM
        topGaleryView = (AutoHorizontalScrollView) mainView.findViewById(R.id.scroll_view_top_gallery);
        topGaleryView.setOnScrollListener(this);
        
        topGaleryLayout = mainView.findViewById(R.id.view_top_gallery);
        // The gallery, its arrows and both sliders stay hidden until their data arrives in
        // onExecuteComplete.
        topGaleryLayout.setVisibility(View.GONE);
        
        topGaleryMoreLeft = (ImageView)mainView.findViewById(R.id.browse_left_more);
        topGaleryMoreLeft.setVisibility(View.GONE);
        topGaleryMoreRight = (ImageView)mainView.findViewById(R.id.browse_right_more);
        topGaleryMoreRight.setVisibility(View.GONE);
        
        // SETUP SPONSOR SLIDER ITEM AND EVENT MENU SLIDER ITEM
        sliderSponsor = (SliderLayout)mainView.findViewById(R.id.slider_sponsor);
        sliderSponsor.setVisibility(View.GONE);
        sliderSponsorInd = (PagerIndicator)mainView.findViewById(R.id.slider_sponsor_indicator);
        sliderSponsorInd.setVisibility(View.GONE);
        sliderMenu = (SliderLayout)mainView.findViewById(R.id.slider_event_menu);
        sliderMenu.setVisibility(View.GONE);
        sliderMenuInd = (PagerIndicator)mainView.findViewById(R.id.slider_event_menu_indicator);
        sliderMenuInd.setVisibility(View.GONE);
        
        // SETUP MENU TOGGLE ITEM
        barSponsor = (ImageView) mainView.findViewById(R.id.bar_sponsor);
        barSponsor.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				sponsorListOperation.execute();
            }
            
        });
        
        // SETUP MENU ITEM
        topGallery = (ImageView) mainView.findViewById(R.id.bar_top_gallery);
        topGallery.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
                showTopRanking();
            }
            
        });
        
        // The retry view starts hidden, and onError shows it.
        retry = ((ViewStub) mainView.findViewById(R.id.retry)).inflate();
        retry.setVisibility(View.GONE);
        
        // Covers ids 5 to 26 inclusive, that is 22 buttons, matching the cases in onClick. The
        // layout must define both action_menu_i and action_menu_layer_i for each i, because a
        // missing name makes getIdentifier return 0 and the lookup return null.
        for(int i = 5; i <= 26; i++){
			// ADD LISTENER TO ACTION MENU HOME
        	int resId = getResources().getIdentifier("action_menu_" + i, "id", activity.getApplicationContext().getPackageName());
            ImageButton button = (ImageButton) mainView.findViewById(resId);
			button.setOnClickListener(this);
			// ADJUST BTN WIDTH
        	resId = getResources().getIdentifier("action_menu_layer_" + i, "id", activity.getApplicationContext().getPackageName());
            LinearLayout buttonBar = (LinearLayout) mainView.findViewById(resId);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonBar.getLayoutParams();
        	// Sizes two buttons per row. Example: 1080 px wide with a margin of 16 and padding of
        	// 8 gives 540 - 16 - 8 = 516 px.
        	lp.width = (metrics.widthPixels / 2) - (int)getResources().getDimension(R.dimen.menu_margin) - (int)getResources().getDimension(R.dimen.menu_padding);
        	buttonBar.setLayoutParams(lp);
        }
        
        return mainView;
    }
	
    /**
     * Needs topGalleryEventMenu, which is set only when an event menu with id 1 arrives. A new
     * operation is built on each call, bound to the activity that AppController reports as
     * current.
     */
    private void showTopRanking(){
        commonSearchOperation = new CommonSearchOperation(AppController.getInstance().getCurrentActivity());
        commonSearchOperation.setOperationListener(this);
    	commonSearchOperation.setOperationParam(topGalleryEventMenu.getOperationParam());
    	commonSearchOperation.execute();
    }
    
	@Override
	public void onDestroy() {
		if (commonSearchOperation != null) {
			commonSearchOperation.release();
		}
		if (getMenuOperation != null) {
			getMenuOperation.release();
		}
		if (sponsorListOperation != null) {
			sponsorListOperation.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Clears the error flag and replaces both operations. Results from the replaced ones no longer
	 * match the fields in onExecuteComplete.
	 */
	public void reloadData(){
		isError = false;

        getMenuOperation = new GetEventMenuOperation(activity);
        getMenuOperation.setOperationListener(this);
        getMenuOperation.execute();
        
        sponsorListOperation = new GetSponsorListOperation(activity);
        sponsorListOperation.setOperationListener(this);
        sponsorListOperation.execute();
	}

	@Override
	public void onClick(View v) {
		// Each action_menu_N maps to cat_(N-4), for example action_menu_5 to cat_1 and
		// action_menu_26 to cat_22. An id outside these cases still starts the activity, but with
		// no CAT extra.
		Intent publicIntent = new Intent(AppController.getInstance().getApplicationContext(), PublicSearchActivity.class);
		switch (v.getId()) {
		case R.id.action_menu_5:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_1));
			break;
		case R.id.action_menu_6:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_2));
			break;
		case R.id.action_menu_7:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_3));
			break;
		case R.id.action_menu_8:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_4));
			break;
		case R.id.action_menu_9:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_5));
			break;
		case R.id.action_menu_10:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_6));
			break;
		case R.id.action_menu_11:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_7));
			break;
		case R.id.action_menu_12:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_8));
			break;
		case R.id.action_menu_13:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_9));
			break;
		case R.id.action_menu_14:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_10));
			break;
		case R.id.action_menu_15:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_11));
			break;
		case R.id.action_menu_16:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_12));
			break;
		case R.id.action_menu_17:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_13));
			break;
		case R.id.action_menu_18:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_14));
			break;
		case R.id.action_menu_19:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_15));
			break;
		case R.id.action_menu_20:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_16));
			break;
		case R.id.action_menu_21:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_17));
			break;
		case R.id.action_menu_22:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_18));
			break;
		case R.id.action_menu_23:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_19));
			break;
		case R.id.action_menu_24:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_20));
			break;
		case R.id.action_menu_25:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_21));
			break;
		case R.id.action_menu_26:
			publicIntent.putExtra("CAT", getResources().getInteger(R.integer.cat_22));
			break;
		default:
			break;
		}
		startActivity(publicIntent);
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		// A null result skips every branch, but it can still hide the retry view below.
		if (result != null) {
			if(operation == commonSearchOperation){
				if(result.size() != 0){
					// SHOW MENU ITEM
			        topGallery.setVisibility(View.VISIBLE);
			        
			        // SHOW THE ITEM
			        topGaleryLayout.setVisibility(View.VISIBLE);
			        
		            // BIND TO ADAPTER
					topGalleryViewAdapter = new GalleryViewAdapter(activity, (ArrayList) result);
					topGaleryView.setAdapter(topGalleryViewAdapter);
					// The right arrow is shown at first only when there are more than 2 items.
					// After that, onScrollChanged updates both arrows.
					topGaleryMoreRight.setVisibility(topGalleryViewAdapter.getCount() > 2 ? View.VISIBLE : View.GONE);
				}
			} else if(operation == sponsorListOperation){
				// SHOW SPONSOR MENU AND INDICATOR ONLY IF THERE ARE ITEMS
				if(result.size() != 0){
					// SHOW MENU ITEM
			        barSponsor.setVisibility(View.VISIBLE);
					sliderSponsor.setVisibility(View.VISIBLE);
					sliderSponsorInd.setVisibility(View.VISIBLE);
					// Clears the old sliders so a repeated load replaces the sponsors instead of
					// duplicating them.
					sliderSponsor.removeAllSliders();
					for(int i = 0; i < result.size(); i++){
						Sponsor item = (Sponsor) result.get(i);
						TextSliderView sliderView = new TextSliderView(activity);
						// initialize a slider view
						sliderView
						.description(item.getDescription())
						.image(item.getImageURL())
						.setScaleType(BaseSliderView.ScaleType.Fit)
						.setOnSliderClickListener(item.getOnItemClickListener());
						sliderSponsor.addSlider(sliderView);
					}
					sliderSponsor.setPresetTransformer(SliderLayout.Transformer.Accordion);
					sliderSponsor.setCustomAnimation(new DescriptionAnimation());
					sliderSponsor.setCustomIndicator(sliderSponsorInd);
					sliderSponsor.setDuration(5000);
				}
			} else if(operation == getMenuOperation){
				// REBUILD THE SLIDER MENU ITEM
				sliderMenu.removeAllSliders();
				for(int i = 0; i < result.size(); i++){
					EventMenu eventMenu = (EventMenu) result.get(i);
					// STORE THE RECOMMENDED EVENT MENU, ID 2
					if(eventMenu.getId() == 2){
						// Stores the id 2 menu in AppController, and it also stays eligible for
						// the slider below.
						AppController.getInstance().setRecommendedEventMenu(eventMenu);
					}
					// PREPARE TOP RANKING FROM EVENT MENU ID 1
					if(eventMenu.getId() == 1){
						// Starts the gallery search as soon as this menu is seen. The menu is not
						// added to the slider.
						topGalleryEventMenu = eventMenu;
						showTopRanking();
					}else{
						// PREPARE SLIDER FOR PAGE MENU
						boolean display = true;
						// Filtering applies only to a logged-in user with a profile. useType 0 is
						// shown to BASIC or BUSINESS users and useType 1 only to BASIC users; any
						// other useType, or an anonymous user, shows the menu.
						if(AppController.getInstance().getAccess().isValid() && profile!=null){
							if(eventMenu.getUseType() == 0){
								display = profile.getType() == UserType.BASIC || profile.getType() == UserType.BUSINESS ? true: false;
							}else if(eventMenu.getUseType() == 1){
								display = profile.getType() == UserType.BASIC;
							}
						}
						// Menus with a blank image URL are skipped.
						if (display && !eventMenu.getImageURL().trim().equals("")) {
							// initialize a slider view
							DefaultSliderView sliderView = new DefaultSliderView(activity);
							// The EventMenu goes into the slider's bundle, so onSliderClick can
							// read it back and forward the bundle as intent extras.
							sliderView
							.image(eventMenu.getImageURL())
							.setScaleType(BaseSliderView.ScaleType.Fit)
							.setOnSliderClickListener(this)
							.getBundle().putSerializable("MENU_OPERATION_PARAM", eventMenu);
							sliderMenu.addSlider(sliderView);
						}
					}
				}
				// The slider and its indicator are hidden together when no menu passed the
				// filters.
				sliderMenu.setVisibility(sliderMenu.getChildCount() == 0 ? View.GONE : View.VISIBLE);
				sliderMenuInd.setVisibility(sliderMenu.getChildCount() == 0 ? View.GONE : View.VISIBLE);
				sliderMenu.setCustomIndicator(sliderMenuInd);
				sliderMenu.setDuration(10000);
			}
		}
        // Content returns after any callback unless an error has occurred since the last
        // reloadData.
        if(!isError){
			retry.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result) {
	}

	@Override
	public void onError(Operation operation, String error) {
		// One failing operation hides the whole content until the retry button is tapped.
		isError = true;
        retry.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        ((Button)retry.findViewById(R.id.action_error_retry)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads this fragment's operations and MainActivity's data together.
				reloadData();
				MainActivity.reloadData();
			}
		});
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		try{
			Bundle bundle = slider.getBundle();
			if(bundle != null){
				// A menu with id 2 opens EventMenuView2Activity and any other id opens
				// EventMenuView1Activity, each receiving the whole bundle. Any exception, such as
				// a bad cast, is printed and the tap is dropped.
				EventMenu item = (EventMenu) bundle.getSerializable("MENU_OPERATION_PARAM");
				if (item.getId() == 2) {
					// Launch the Event Menu type 2 Activity
					Intent intent = new Intent(activity, EventMenuView2Activity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
                }else{
					// Launch the Event Menu type 1 Activity
					Intent intent = new Intent(activity, EventMenuView1Activity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
                }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onScrolled(AutoHorizontalScrollView v, View newItem, int side) {
	}

	@Override
	public void onScrollChanged(AutoHorizontalScrollView v, int l, int t, int oldl, int oldt) {
		// The left arrow shows once the gallery has scrolled past one item width. Example: with an
		// item width of 120, scrollX 130 shows it and scrollX 100 hides it.
		topGaleryMoreLeft.setVisibility(topGaleryView.getScrollX() < (int) getResources().getDimension(R.dimen.gallery_item_width) ? View.GONE : View.VISIBLE);
		// The right arrow shows while more than one item width is left to scroll. Example: content
		// 600, view 300 and item 120 keep it visible while scrollX is below 180.
		topGaleryMoreRight.setVisibility(topGaleryView.getScrollX() < (topGaleryView.getChildAt(0).getMeasuredWidth() - topGaleryView.getMeasuredWidth() - (int) getResources().getDimension(R.dimen.gallery_item_width)) ? View.VISIBLE : View.GONE);
	}
}
