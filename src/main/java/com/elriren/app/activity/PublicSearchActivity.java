/*
 * Runs a paged public search screen with a result grid, a filter drawer and a floating post
 * button. onCreate wires the views, reads an optional programme or category from the launching
 * intent, runs the first search through proceed and opens the hot items screen on top. proceed
 * resets the filter flag and the adapter and makes a fresh PublicSearchOperation; executeSearch
 * copies the current filter fields into it and runs it, both for the first page and for each
 * further page asked for by onScroll. Results, errors and responses come back through the
 * OperationListener callbacks, which fill or extend the adapter and switch between the progress,
 * empty and retry views. Filter edits only change fields until the drawer's apply button starts a
 * new search.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.adapter.PublicSearchResultViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PublicSearchOperation;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PublicSearchSortType;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.FloatingActionItem;
import com.galvemex.android.widget.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class PublicSearchActivity extends BaseFragmentActivity implements
		View.OnTouchListener, TextView.OnEditorActionListener, AbsListView.OnScrollListener,
		OperationListener, AdapterView.OnItemSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, FloatingActionMenu.OnItemClickListener, DrawerLayout.DrawerListener {
	/**
	 * hideRetry() is static and reaches these views through the most recently created activity.
	 */
	private static PublicSearchActivity instance;
	private GridView resultView;
	private View retry;
	private FloatingActionMenu floatingMenuBotton;

	private View progress;
	private PublicSearchResultViewAdapter adapter;
	private AutoCompleteTextView searchText;
	private TextView searchTitle;
	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * prog and cat are the active programme and category filters, with 0 meaning no filter;
	 * origProg and origCat keep the values the screen opened with, so proceed can tell whether the
	 * user changed them.
	 */
	private int prog = 0, cat = 0,  origProg = 0, origCat = 0;
	private double radius = 0;
	/**
	 * Paging gate: onBeforeExecute sets it true and a non-empty list result sets it false, and
	 * onScroll only asks for another page while it is false. It starts true, so no page is
	 * requested before the first result arrives.
	 */
	private Boolean loadingMore = true;

	private RadioButton locationCurrent, locationAssign;
	private ImageButton viewSponsor, viewTopRanking,
			viewAsGrid, viewAsList, filterApply;
	private View searchEmpty;
	private EditText minPrice, maxPrice, locationAssignAddress;
	private TextView lableDistance;
	private DrawerLayout filterDrawer;
	private LinearLayout leftDrawer;
	private SeekBar distance;
	private Spinner programe, category, sort;
	private Button filterReset;

	private Activity activity;

	private DropDownAdapter dataAdapter;
	private ArrayList<DropDownListItem> data;

	private UserProfile profile;

	private PublicSearchSortType sortType = PublicSearchSortType.RECENT;
	
	private double maxPriceValue = 0,
			minPriceValue = 0;

	/**
	 * isFilterApply is recomputed by proceed and decides which of the two filter menu items
	 * onPrepareOptionsMenu shows.
	 */
	private boolean isFilterDrawerShow = false, isFilterApply = false;
	private MotionEvent lastEvent = null; 
	private PublicSearchOperation publicSearchOperation = null;
	/**
	 * First visible grid position, kept by onScroll and reset by proceed; the grid/list toggle
	 * scrolls back to it after changing the column count.
	 */
	private int lastScrolledItem = 0;
	private ViewType viewType = ViewType.GRID;
	
	/**
	 * Which screen the retry button reopens: ACTION_VIEW_HOT_ITEMS, ACTION_VIEW_SPONSOR, or 0 to
	 * rerun the search.
	 */
	private int lastErrorAction = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		instance = this;
		super.onCreate(savedInstanceState);
		// profile stays null for a user without valid access; the location handlers check it
		// before reading the address.
		if (AppController.getInstance().getAccess().isValid() == true) {
			profile = AppController.getInstance().getProfile();
		}
		
		setContentView(R.layout.activity_public_search);
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.view_search);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// search action
		searchText = (AutoCompleteTextView) this.findViewById(R.id.search_text);
		searchText.setThreshold(1);
		searchText.setOnTouchListener(this);
		searchText.setOnEditorActionListener(this);
		// Focus is requested and then cleared at once, and the keyboard is hidden, so the screen
		// opens without the soft keyboard showing.
		searchText.requestFocus();
		searchText.clearFocus();
		buildSearchList();
		Util.hideKeyboard(this);
		
		searchTitle = (TextView) this.findViewById(R.id.search_title);

		
		// result view list
		resultView = (GridView) this.findViewById(R.id.search_results);
		resultView.setOnScrollListener(this);
		
		
		// drawer
		filterDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		filterDrawer.setDrawerListener(this);
		leftDrawer = (LinearLayout) this.findViewById(R.id.left_drawer);
		leftDrawer.setOnTouchListener(this);
		minPrice = (EditText) filterDrawer
				.findViewById(R.id.search_filter_price_min);
		maxPrice = (EditText) filterDrawer
				.findViewById(R.id.search_filter_price_max);
		
		filterReset = (Button) filterDrawer
				.findViewById(R.id.action_search_filter_reset);
		filterReset.setOnClickListener(this);
		
		filterApply = (ImageButton) filterDrawer
				.findViewById(R.id.action_search_filter_accept);
		filterApply.setOnClickListener(this);

		// view
		viewAsGrid = (ImageButton) this.findViewById(R.id.action_search_view_as_grid);
		viewAsGrid.setOnClickListener(this);
		viewAsGrid.setVisibility(View.GONE);
		
		viewAsList = (ImageButton) this.findViewById(R.id.action_search_view_as_list);
		viewAsList.setOnClickListener(this);
		viewTopRanking = (ImageButton) this.findViewById(R.id.action_search_hot_item);
		viewTopRanking.setOnClickListener(this);
		viewSponsor = (ImageButton) this.findViewById(R.id.action_search_sponsor);
		viewSponsor.setOnClickListener(this);
		
		progress = this.findViewById(R.id.search_results_progress);
		progress.setVisibility(View.GONE);
		// end result view list
		
		
		// location & distance
		distance = (SeekBar) filterDrawer
				.findViewById(R.id.seekbar_search_filter_distance);
		distance.setOnSeekBarChangeListener(this);
		distance.setOnTouchListener(this);

		lableDistance = (TextView) filterDrawer
				.findViewById(R.id.text_search_filter_distance);
		// end location & distance
		
		// dropdown
		sort = (Spinner) filterDrawer.findViewById(R.id.spinner_search_filter_sort);
		
		data = new ArrayList<DropDownListItem>();
		// Builds the five sort entries from the strings public_search_sort_1 to
		// public_search_sort_5, pairing entry i with PublicSearchSortType.values()[i - 1]. All
		// five strings must exist, since getString throws for a missing id (getIdentifier gives
		// 0), and the enum must hold at least five constants in the same order. Position 0 is the
		// RECENT default that filterReset selects.
		for(int i = 1; i < 6; i++) {
			int resId = getResources().getIdentifier("public_search_sort_" + i, "string", getApplicationContext().getPackageName());
			String label = getString(resId);
			if(label != null) {
				DropDownListItem obj = new DropDownListItem();
				obj.setCaption(label);
				obj.setValue(PublicSearchSortType.values()[i - 1]);
				data.add(obj);
			}
		}
		
		dataAdapter = new DropDownAdapter(this, data, false, false);
		sort.setAdapter(dataAdapter);
		sort.setOnItemSelectedListener(this);
		
		category = (Spinner) filterDrawer
				.findViewById(R.id.spinner_search_filter_category);
		Util.buildCategorySpinner(this, category, this, false, true);

		programe = (Spinner) filterDrawer
				.findViewById(R.id.spinner_search_filter_programe);
		Util.buildProgrameSpinner(this, programe, this, false, true, false);
		// dropdown end

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// PROG takes precedence: when both keys are present only the programme is read and cat
			// stays 0.
			if (extra.containsKey("PROG")) {
				prog = extra.getInt("PROG", 0);
			} else if (extra.containsKey("CAT")) {
				cat = extra.getInt("CAT", 0);
			}
		}
		
		// address location
		locationCurrent = (RadioButton) findViewById(R.id.radiobutton_search_filter_location_current);
		locationCurrent.setOnClickListener(this);
		locationCurrent
				.setChecked(AppController.getInstance().getLocationSelection()
						== LocationSelection.PROVIDER);
		
		locationAssign = (RadioButton) findViewById(R.id.radiobutton_search_filter_location_assign);
		locationAssign.setOnClickListener(this);
		locationAssign
				.setChecked(AppController.getInstance().getLocationSelection()
						== LocationSelection.USER);
		locationAssignAddress = (EditText) findViewById(R.id.search_filter_location_assign_address);
		locationAssignAddress.setOnClickListener(this);
		// end address location

		searchEmpty = ((ViewStub) findViewById(R.id.search_empty)).inflate();
		retry = ((ViewStub) findViewById(R.id.retry)).inflate();
		
		floatingMenuBotton = new FloatingActionMenu.Builder(this)
			.addItem(new FloatingActionItem.Builder(Const.ACTION_POST)
			.withResId(R.drawable.ic_action_search_post)
			.withBackgroundResId(R.drawable.ic_action_background)
			.withDelay(100)
			.build())
			.withGravity(40)
			.withDirection(FloatingActionMenu.Direction.VERTICAL)
			.animationDuration(400)
			.animationInterpolator(new OvershootInterpolator())
			.visible(true)
			.build();
		floatingMenuBotton.setOnItemClickListener(this);
		
		// Captured after the intent extras are read, so a launch with PROG set does not count as
		// an applied filter in proceed.
		origCat = cat;
		origProg = prog;
		// The spinners must be built before displaySelection, which walks their adapters, and the
		// views and listeners must be set before proceed runs the first search.
		displaySelection();
		proceed();
		
		// The hot items screen is opened on top at each creation, with the same programme and
		// category; a result code of 1 from it shows the retry view.
		showHotItems();
	}
	
	
	private void buildSearchList() {
		// The autocomplete list is rebuilt from the stored history; executeSearch calls this again
		// after each search so new queries appear in the suggestions.
		List<String> historyList = AppController.getInstance().getPreference().getPublicSearchHistory();
		
		String[] searchArray = historyList.toArray(new String[historyList.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_autocomplete_text_item, searchArray);
		searchText.setAdapter(adapter);
	}
	
	private void showHotItems() {
		Intent intent = new Intent(this, HotItemsActivity.class);
		intent.putExtra("PROG", prog);
		intent.putExtra("CAT", cat);
		startActivityForResult(intent, Const.ACTION_VIEW_HOT_ITEMS);
		
		lastErrorAction= Const.ACTION_VIEW_HOT_ITEMS;
	}
	
	private void showSponsor() {
		Intent intent = new Intent(this, SponsorActivity.class);
		startActivityForResult(intent, Const.ACTION_VIEW_SPONSOR);

		lastErrorAction= Const.ACTION_VIEW_SPONSOR;
	}

	/**
	 * Sets the title from the programme and category and moves both spinners to the matching
	 * entries. A category title replaces a programme title when both are set, so prog 2 with cat 5
	 * shows the cat_5 caption; values that match no resource leave the title empty.
	 */
	public void displaySelection() {

		String title = "";

		if (prog != 0){
			if (prog == this.getResources().getInteger(R.integer.prog_1)) {
				title = getString(R.string.action_browse_prog_1);
			} else if (prog == this.getResources().getInteger(R.integer.prog_2)) {
				title = getString(R.string.action_browse_prog_2);
			} else if (prog == this.getResources().getInteger(R.integer.prog_3)) {
				title = getString(R.string.action_browse_prog_3);
			} else if (prog == this.getResources().getInteger(R.integer.prog_4)) {
				title = getString(R.string.action_browse_prog_4);
			}
		}
		
		if (cat != 0) {
			if (cat == this.getResources().getInteger(R.integer.cat_1)) {
				title = getString(R.string.action_browse_cat_1);
			} else if (cat == this.getResources().getInteger(R.integer.cat_2)) {
				title = getString(R.string.action_browse_cat_2);
			} else if (cat == this.getResources().getInteger(R.integer.cat_3)) {
				title = getString(R.string.action_browse_cat_3);
			} else if (cat == this.getResources().getInteger(R.integer.cat_4)) {
				title = getString(R.string.action_browse_cat_4);
			} else if (cat == this.getResources().getInteger(R.integer.cat_5)) {
				title = getString(R.string.action_browse_cat_5);
			} else if (cat == this.getResources().getInteger(R.integer.cat_6)) {
				title = getString(R.string.action_browse_cat_6);
			} else if (cat == this.getResources().getInteger(R.integer.cat_7)) {
				title = getString(R.string.action_browse_cat_7);
			} else if (cat == this.getResources().getInteger(R.integer.cat_8)) {
				title = getString(R.string.action_browse_cat_8);
			} else if (cat == this.getResources().getInteger(R.integer.cat_9)) {
				title = getString(R.string.action_browse_cat_9);
			} else if (cat == this.getResources().getInteger(R.integer.cat_10)) {
				title = getString(R.string.action_browse_cat_10);
			} else if (cat == this.getResources().getInteger(R.integer.cat_11)) {
				title = getString(R.string.action_browse_cat_11);
			} else if (cat == this.getResources().getInteger(R.integer.cat_12)) {
				title = getString(R.string.action_browse_cat_12);
			} else if (cat == this.getResources().getInteger(R.integer.cat_13)) {
				title = getResources().getString(R.string.action_browse_cat_13);
			} else if (cat == this.getResources().getInteger(R.integer.cat_14)) {
				title = getResources().getString(R.string.action_browse_cat_14);
			} else if (cat == this.getResources().getInteger(R.integer.cat_15)) {
				title = getResources().getString(R.string.action_browse_cat_15);
			} else if (cat == this.getResources().getInteger(R.integer.cat_16)) {
				title = getString(R.string.action_browse_cat_16);
			} else if (cat == this.getResources().getInteger(R.integer.cat_17)) {
				title = getString(R.string.action_browse_cat_17);
			} else if (cat == this.getResources().getInteger(R.integer.cat_18)) {
				title = getString(R.string.action_browse_cat_18);
			} else if (cat == this.getResources().getInteger(R.integer.cat_19)) {
				title = getString(R.string.action_browse_cat_19);
			} else if (cat == this.getResources().getInteger(R.integer.cat_20)) {
				title = getString(R.string.action_browse_cat_20);
			} else if (cat == this.getResources().getInteger(R.integer.cat_21)) {
				title = getString(R.string.action_browse_cat_21);
			} else if (cat == this.getResources().getInteger(R.integer.cat_22)) {
				title = getString(R.string.action_browse_cat_22);
			} 
		}
		
		if (cat == 0 && prog == 0) {
			title = getString(R.string.action_browse_all);
		}
		

		// Each spinner item's value must be an Integer, or the cast throws. Selecting an item can
		// fire onItemSelected, which writes the same value back into cat or prog.
		for (int i = 0; i < category.getAdapter().getCount(); i++) {
			int type = ((Integer) ((DropDownListItem) category.getAdapter()
					.getItem(i)).getValue()).intValue();

			if (cat == type) {
				category.setSelection(i);
			}
		}
		
		for (int i = 0; i < programe.getAdapter().getCount(); i++) {
			int type = ((Integer) ((DropDownListItem) programe.getAdapter()
					.getItem(i)).getValue()).intValue();
			if (prog == type) {
				programe.setSelection(i);
			}
		}
		
		searchTitle.setText(title);
	}
	
	
	@Override
	public void onResume() {
		// register intent receiver before resume
		intentFilter = new IntentFilter("com.elriren.app.intent.action.LOCATION_SELECTION");
		
		// A new receiver is registered on every resume, after the previous one is unregistered.
		// The last one is unregistered in onDestroy.
		if (broadcastReceiver != null) {
			AppController.getInstance().unregisterReceiver(broadcastReceiver);
		}
		// On a location selection broadcast the new choice is saved in the preferences and the
		// matching radio button is checked. Without extras the choice stays UNKNOWN and neither
		// button changes.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extra = intent.getExtras();
				LocationSelection selection = LocationSelection.UNKNOWN;
			    Util.log(((BaseFragmentActivity)activity).getName(), intent.getAction() + " Receive");
			    
			    if (extra != null) {
			    	selection = LocationSelection.fromInt(extra.getInt("LOCATION_SELECTION_TYPE"));
			    	AppController.getInstance().getPreference().setLocationSelection(selection);
			    }

			    if(selection == LocationSelection.PROVIDER) {
			    	locationCurrent.setChecked(true);
			    } else if(selection == LocationSelection.USER) {
			    	locationAssign.setChecked(true);
			    }
			}
		};
		
		AppController.getInstance().registerReceiver(broadcastReceiver, intentFilter);
		
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		// A user-assigned location is applied once more on the way out, so the address chosen here
		// stays in effect after the screen closes.
		if (AppController.getInstance().getLocationSelection() == LocationSelection.USER) {
			AppController.getInstance().applyLocation(LocationSelection.USER);
		}
		
		AppController.getInstance().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_search_filter);
		item.setVisible(!isFilterApply);

		item = menu.findItem(R.id.action_search_filter_apply);
		item.setVisible(isFilterApply);
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
			
		case R.id.action_search_filter:
		case R.id.action_search_filter_apply:
			// Both filter menu items toggle the same drawer; isFilterDrawerShow is kept by the
			// drawer callbacks.
			if (isFilterDrawerShow == true) {
				filterDrawer.closeDrawers();
			} else { 
				filterDrawer.openDrawer(Gravity.LEFT);
			}
			
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		
		// The search box needs both a left and a right compound drawable, since both are read here
		// without a null check. A tap released over the right drawable starts speech input, over
		// the left one it runs the search, and a press between them opens the history dropdown.
		if (v == searchText) {
			if (action == MotionEvent.ACTION_UP) {
				if (event.getX() >= (searchText.getRight() - searchText
						.getCompoundDrawables()[2].getBounds().width())) {
					Util.requestSpeechRecognize(this);
				} else if (event.getX() <= (searchText.getCompoundDrawables()[0]
						.getBounds().width())) {
					proceed();
					searchText.dismissDropDown();					
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				if (event.getX() < (searchText.getRight()
						- searchText.getCompoundDrawables()[2].getBounds()
								.width())
						&& event.getX() > (searchText.getCompoundDrawables()[0]
								.getBounds().width())) {
					searchText.showDropDown();
				}
			}
		} else if (v == distance) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			v.onTouchEvent(event);
			return true;
			
		} else if (v == leftDrawer) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if(lastEvent != null && lastEvent.getY() != event.getY()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				
				break;
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			v.onTouchEvent(event);
			return true;
		}

		return false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request ACTION_VOICE_RECORNIZE is taken to be the speech recognizer launched by
			// Util.requestSpeechRecognize; its first match becomes the query.
			if (requestCode == Const.ACTION_VOICE_RECORNIZE) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Only the first, best-ranked recognizer match is used, and it goes through the
				// same proceed path as typed text.
				if (!result.isEmpty()) {
					searchText.setText(result.get(0));
					proceed();
				}
			}
			else if(requestCode == Const.ACTION_POST) {
				proceed();
			} else if (requestCode == Const.ACTION_ADDRESS_LOCATOR) {
				locationAssignAddress.setText(data.getExtras().getString("ADDRESS_LOCATOR_ADDR"));
				AppController.getInstance().setLat(data.getExtras().getDouble("ADDRESS_LOCATOR_LAT"));
				AppController.getInstance().setLng(data.getExtras().getDouble("ADDRESS_LOCATOR_LNG"));
			}
		} else if (resultCode == 1) {
			// Result code 1 from the post, hot items or sponsor screens shows the retry view. For
			// ACTION_VIEW_HOT_ITEMS and ACTION_VIEW_SPONSOR the retry button reopens that screen, using lastErrorAction.
			if (requestCode == Const.ACTION_POST || requestCode == Const.ACTION_VIEW_HOT_ITEMS || requestCode == Const.ACTION_VIEW_SPONSOR) {
				showRetry();
			}
		} 
		
		else if (resultCode == 0) {
			lastErrorAction = 0;
		}
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			proceed();
			handled = true;
		}
		
		return handled;
	}

	
	/**
	 * Starts a new search from page one. isFilterApply is true when any filter differs from its
	 * default: a sort other than RECENT, a nonzero radius or price bound, a programme or category
	 * other than the launch values, or a user-assigned location.
	 */
	private void proceed() {
		lastScrolledItem = 0;
		
		isFilterApply = sortType != PublicSearchSortType.RECENT 
				|| radius != 0 
				|| minPriceValue != 0 
				|| maxPriceValue != 0
				|| origCat != cat
				|| origProg != prog
				|| AppController.getInstance().getLocationSelection() == LocationSelection.USER;
	
		// invalidateOptionsMenu is only available from Honeycomb on; it makes onPrepareOptionsMenu
		// swap the filter icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
		
		
		Util.hideKeyboard(this);
		// A fresh operation per search, and a null adapter, so the first result builds a new
		// adapter instead of being appended to the old list.
		publicSearchOperation = new PublicSearchOperation(this);
		publicSearchOperation.setOperationListener(this);
		
		resultView.setAdapter(null);
		executeSearch(true);
	}
	
	
	/**
	 * Copies the current filter fields into the shared operation and runs it. showProgressDialog
	 * is true for a new search and false for the next-page loads from onScroll, which use the
	 * in-grid progress view instead. Every call, page loads included, also stores the query in the
	 * history.
	 */
	private void executeSearch(boolean showProgressDialog) {
		retry.setVisibility(View.GONE);
		searchEmpty.setVisibility(View.GONE);
		
		publicSearchOperation.setProgressDialogVisible(showProgressDialog);
		publicSearchOperation.setCategory(cat);
		publicSearchOperation.setProgramme(prog);
		publicSearchOperation.setSearchText(searchText.getText().toString());
		publicSearchOperation.setRadius(radius);
		publicSearchOperation.setSortType(sortType);
		publicSearchOperation.setMinPrice(minPriceValue);
		publicSearchOperation.setMaxPrice(maxPriceValue);
		publicSearchOperation.execute();
		
		AppController.getInstance().getPreference().addPublicSaerchHistory(searchText.getText().toString());
		buildSearchList();
	}
	
	
	public static void hideRetry() {
		instance.retry.setVisibility(View.GONE);
		instance.resultView.setVisibility(View.VISIBLE);
		instance.floatingMenuBotton.show(true);
	}

	
	/**
	 * The click listener is set again each time the retry view is shown. For search errors it
	 * reruns the existing operation with its current settings and then clears lastErrorAction.
	 */
	private void showRetry() {
		retry.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		floatingMenuBotton.hide(true);
		

		Button retryBtn = (Button) retry.findViewById(R.id.action_error_retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (lastErrorAction == Const.ACTION_VIEW_SPONSOR) {
					showSponsor();
				} else if (lastErrorAction == Const.ACTION_VIEW_HOT_ITEMS) {
					showHotItems();
				} else {
					publicSearchOperation.setProgressDialogVisible(true);
					publicSearchOperation.execute();
					lastErrorAction = 0;
				}
			}
		});
	}

	
	@Override
	public boolean onBeforeExecute(Operation operation) {
		// A non-null adapter means a next page is being loaded, so the footer progress is shown
		// and the floating button hidden; the first page relies on the operation's own progress
		// dialog.
		if (resultView.getAdapter() != null) {
			floatingMenuBotton.hide(true);
			progress.setVisibility(View.VISIBLE);
		}
		
		loadingMore = true;
		return true;
	}

	
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		// An empty list result changes nothing here, so loadingMore stays true from
		// onBeforeExecute and onScroll asks for no further page.
		if (operation == publicSearchOperation && result.size() > 0) {
			if (resultView.getAdapter() == null) {
				adapter = new PublicSearchResultViewAdapter(this, (ArrayList) result, viewType);
				resultView.setAdapter(adapter);
			} else {
				((PublicSearchResultViewAdapter) resultView.getAdapter()).addData((ArrayList) result);
				// After an append the grid is moved one item past the current first visible
				// position.
				resultView.setSelection(resultView.getFirstVisiblePosition() + 1);
				
			}
			
			
			floatingMenuBotton.show(true);
			progress.setVisibility(View.GONE);
			loadingMore = false;
			
			hideRetry();
		}
	}

	
	@Override
	public void onError(Operation operation, String message) {
		if (operation == publicSearchOperation)
			showRetry();
	}
	
	
	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		// do nothing
	}

	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result) {
		// Only the general error response is handled: it clears the progress view and, when no
		// page has loaded yet, shows the empty view.
		if (operation == publicSearchOperation && result.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
			floatingMenuBotton.show(true);
			progress.setVisibility(View.GONE);
			
			if (resultView.getAdapter() == null) {
				searchEmpty.setVisibility(View.VISIBLE);
			}
			
			hideRetry();
		}
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The floating button hides while the grid is moving and returns when it stops, except
		// while a page is loading, when onBeforeExecute has already hidden it.
		if (progress.getVisibility() != View.VISIBLE) {
			if (scrollState == SCROLL_STATE_IDLE) {
				floatingMenuBotton.show(true);
			} else {
				floatingMenuBotton.hide(true);
			}
		}
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		lastScrolledItem = resultView.getFirstVisiblePosition();
		
		// load the next page when nearing the end of the list
		if (lastInScreen >= 6 && lastInScreen >= totalItemCount - 6 && loadingMore == false && progress.getVisibility() != View.VISIBLE) {
			executeSearch(false);
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Selections only change fields; nothing is searched until the drawer's apply button calls
		// proceed.
		if (parent == sort) {
			sortType = (PublicSearchSortType) ((DropDownListItem) parent
					.getItemAtPosition(pos)).getValue();
		} else if (parent == category) {
			cat = (Integer) ((DropDownListItem) parent.getItemAtPosition(pos))
					.getValue();
		} else if (parent == programe) {
			prog = (Integer) ((DropDownListItem) parent.getItemAtPosition(pos))
					.getValue();
		}
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	@Override
	public void onClick(View v) {
		// The price bounds are parsed before either field is changed, so a bad value in one field
		// leaves both stored bounds as they were and keeps the drawer open. For example, a blank
		// minimum and "250" as maximum give minPriceValue 0 and maxPriceValue 250.
		if (v == filterApply) {
			// A blank field means no price bound (0). Text that is not a number leaves the filter
			// unapplied.
			double newMax, newMin;
			try {
				newMax = maxPrice.getText().toString().trim().equals("") ? 0.0 : Double.valueOf(maxPrice.getText().toString()).doubleValue();
				newMin = minPrice.getText().toString().trim().equals("") ? 0.0 :  Double.valueOf(minPrice.getText().toString()).doubleValue();
			} catch (NumberFormatException e) {
				return;
			}
			maxPriceValue = newMax;
			minPriceValue = newMin;
			
			displaySelection();
			
			proceed();
			filterDrawer.closeDrawers();
		} else if (v == filterReset) {
			sort.setSelection(0);
			category.setSelection(0);
			programe.setSelection(0);
			
			distance.setProgress(0);
			minPrice.setText("");
			maxPrice.setText("");
			
		} else if (v == locationCurrent) {
			AppController.getInstance().applyLocation(LocationSelection.PROVIDER);			
			updateLocationDescription();
			
		} else if (v == locationAssign) {
			// Choosing an assigned location fills an empty address field from the profile, when a
			// profile was loaded.
			AppController.getInstance().applyLocation(LocationSelection.USER);
			
			if (locationAssignAddress.getText().toString().equals("") && profile != null) {
				locationAssignAddress.setText(profile.getAddress());
			}
			
			updateLocationDescription();
			
		} else if (v == locationAssignAddress || v == locationAssign) {
			locationAssign.setChecked(true);
			AppController.getInstance().applyLocation(LocationSelection.USER);
			Intent intent = new Intent(AppController.getInstance().getApplicationContext(), AddressLocatorActivity.class);
			startActivityForResult(intent, Const.ACTION_ADDRESS_LOCATOR);
			
			updateLocationDescription();
			
		} else if (v == viewTopRanking) {
			showHotItems();
		} else if (v == viewSponsor) {
			showSponsor();
		} else if (v == viewAsGrid) {
			viewAsGrid.setVisibility(View.GONE);
			viewAsList.setVisibility(View.VISIBLE);
			
			if (resultView.getAdapter() != null) {
				resultView.setNumColumns(2);
				viewType = ViewType.GRID;
				adapter.setViewType(viewType);
				resultView.setSelection(lastScrolledItem);
			}
			
		} else if (v == viewAsList) {
			viewAsGrid.setVisibility(View.VISIBLE);
			viewAsList.setVisibility(View.GONE);
			
			if (resultView.getAdapter() != null) {
				resultView.setNumColumns(1);
				viewType = ViewType.LINE;
				adapter.setViewType(viewType);
				resultView.setSelection(lastScrolledItem);
			}
		}
	}
	

	/**
	 * The distance label names the location source only when a radius is set. For example, bar
	 * progress 7 gives radius 3.5 and, with PROVIDER, the current location caption formatted with
	 * 3.5.
	 */
	private void updateLocationDescription() {
		String desc = "";
		
		if(radius != 0) {
			int res = 0;
			if (AppController.getInstance().getLocationSelection() == LocationSelection.PROVIDER) {
				res = R.string.caption_search_filter_with_location_current;
			} else if (AppController.getInstance().getLocationSelection() == LocationSelection.USER) {
				res = R.string.caption_search_filter_with_location_assign;
			}
			
			// The radius is passed as the format argument. When the location choice is neither
			// PROVIDER nor USER, res stays 0 and the all-location caption is shown.
			desc = res != 0 ? getString(res, radius) : getString(R.string.caption_search_filter_all_location);
		} else {
			desc = getString(R.string.caption_search_filter_all_location);
		}

		lableDistance.setText(desc);
	}
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each step of the bar is half a unit of radius, so progress 0 turns the radius filter
		// off.
		radius = progress * 0.5;
		updateLocationDescription();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onItemClick(FloatingActionMenu menuView, int itemId) {
		// The post screen opens only if the session check passes. Its OK result (ACTION_POST) triggers a
		// fresh search.
		if(itemId == Const.ACTION_POST && AppController.getInstance().validateSessionBaforeAction(1)) {
			
			Intent intent = new Intent(AppController.getInstance().getApplicationContext(), WritePostActivity.class);
			startActivityForResult(intent, Const.ACTION_POST);
		}
	}


	@Override
	public void onDrawerClosed(View drawerView) {
		isFilterDrawerShow = false;
		searchText.setEnabled(true);
		floatingMenuBotton.show(true);
	}


	@Override
	public void onDrawerOpened(View drawerView) {
		// Each time the drawer opens with an assigned location, the address field is reset to the
		// profile address, replacing any text in it.
		if (locationAssign.isChecked() == true && profile != null) {
			locationAssignAddress.setText(profile.getAddress());
		}
		
		isFilterDrawerShow = true;
		// The search box is disabled while the drawer is open, so a search can only start from the
		// apply button there.
		searchText.setEnabled(false);
		floatingMenuBotton.hide(true);
	}


	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}


	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
