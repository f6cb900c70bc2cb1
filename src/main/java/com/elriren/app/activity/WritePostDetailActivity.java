/*
 * Collects the title, description, address, condition and festival for a new post and hands them
 * back to the calling activity as result extras. onCreate fills the condition spinner from
 * numbered string resources, prefills fields from the launching intent's extras, switches the
 * shared AppController to user-chosen location, and starts a festival-list fetch whose callback
 * fills and reveals the festival spinner. Tapping the address field opens AddressLocatorActivity,
 * whose result updates the address and the lat/lng fields; the accept action validates the form
 * and returns everything. onDestroy puts back the location selection and coordinates captured in
 * onCreate.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.elriren.app.R;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetFestivalListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Condition;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.Festival;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class WritePostDetailActivity extends BaseFragmentActivity 
	implements 
		OperationListener, 
		AdapterView.OnItemSelectedListener,
		View.OnClickListener,
		View.OnTouchListener {
	
	/**
	 * The post's coordinates; 0 means none chosen yet, and proceed then falls back to
	 * origLat/origLng.
	 */
	private double 				lng 					= 0;
	private double 				lat 					= 0;
	/**
	 * AppController's coordinates as found on entry, written back in onDestroy.
	 */
	private double 				origLng 				= 0;
	private double 				origLat 				= 0;
	/**
	 * These hold values, not spinner positions: each is the getValue of the chosen
	 * DropDownListItem, set by onItemSelected or taken from the intent extras.
	 */
	private int 				conditionSelection		= 0;
	private int 				festivalSelection		= 0;
	private String 				address 				= "";
	private EditText 			title;
	private EditText 			description;
	private EditText 			location;
	private View 				festivalLayout;
	private Spinner 			festival;
	private Spinner 			condition;
	/**
	 * Location selection in force before onCreate switched AppController to USER; put back in
	 * onDestroy.
	 */
	private LocationSelection	origLocationSelection;
	
	private GetFestivalListOperation	getFestivalListOperation	= null;
	
	DropDownListItem item;
	private ArrayList<DropDownListItem> data;
	DropDownAdapter dataAdapter;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_write_post_detail);
		
		ActionBar actionBar = getActionBar ();
		actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayShowTitleEnabled (true);
		
		title = (EditText) findViewById (R.id.edit_post_title);
		description = (EditText) findViewById (R.id.edit_post_description);
		location = (EditText) findViewById (R.id.edit_post_location);
		location.setOnClickListener (this);
		festivalLayout = findViewById (R.id.layout_post_festival);
		// Stays hidden unless the festival fetch returns a non-empty list.
		festivalLayout.setVisibility (View.GONE);
		festival = (Spinner) findViewById (R.id.spinner_post_festival);
		festival.setFocusable (true);
		// Touching either spinner hides the soft keyboard through onTouch.
		festival.setOnTouchListener (this);
		festival.setOnItemSelectedListener (this);
		
		condition = (Spinner) findViewById (R.id.spinner_post_condition);
		condition.setFocusable (true);
		condition.setOnTouchListener (this);
		condition.setOnItemSelectedListener (this);
		
		data = new ArrayList<DropDownListItem> ();
		// Builds one condition entry per index below Condition.UNKNOWN's int value, so UNKNOWN
		// itself is never offered; e.g. if that value is 3, resources item_condition_0 to
		// item_condition_2 are read and each entry's value is Condition.fromInt(i).valueOf().
		for (int i = 0; i < Condition.UNKNOWN.valueOf (); i++) {
			int id = getResources().getIdentifier (
					"item_condition_" + i, 
					"string", 
					getApplicationContext().getPackageName ());
			
			DropDownListItem ddItem = null;
			String s = getString (id);
			if (s != null) {
				ddItem = new DropDownListItem ();
				ddItem.setCaption (s);
			}
			if (ddItem != null) {
				ddItem.setValue (Condition.fromInt (i).valueOf ());
				data.add (ddItem);
			}
		}
		DropDownAdapter dataAdapter = new DropDownAdapter (this, data, false, false);
		condition.setAdapter (dataAdapter);
		
		// Save the original location settings
		origLocationSelection = AppController.getInstance ().getLocationSelection ();
		// Read before applyLocation and setLat/setLng below overwrite them.
		origLat = AppController.getInstance ().getLat ();
		origLng = AppController.getInstance ().getLng ();
		
		// Always get location from user
		AppController.getInstance ().applyLocation (LocationSelection.USER);
		
		// Loading from previous saved state
		Bundle extras = getIntent ().getExtras ();
		// The keys match those proceed writes into its result intent.
		if (extras != null) {
			if (extras.containsKey ("WRITE_POST_TITLE")) {
				title.setText (extras.getString ("WRITE_POST_TITLE"));
			}
			if (extras.containsKey ("WRITE_POST_DESCRIPTION")) {
				description.setText (extras.getString ("WRITE_POST_DESCRIPTION"));
			}
			if (extras.containsKey ("WRITE_POST_ADDRESS")) {
				address = extras.getString ("WRITE_POST_ADDRESS");
			}
			if (extras.containsKey ("WRITE_POST_LAT")) {
				lat = extras.getDouble ("WRITE_POST_LAT");
			}
			if (extras.containsKey ("WRITE_POST_LNG")) {
				lng = extras.getDouble ("WRITE_POST_LNG");
			}
			if (extras.containsKey ("WRITE_POST_CONDITION")) {
				conditionSelection = extras.getInt ("WRITE_POST_CONDITION");
				
				// Selects the row whose value equals the stored condition; with no match the
				// spinner keeps its default row.
				for (int i = 0; i < condition.getAdapter ().getCount (); i++) {
					if (conditionSelection == ((Integer) ((DropDownListItem) condition.getAdapter ().getItem (i)).getValue ()).intValue ()) {
						condition.setSelection (i);
					}
				}
			}
			if (extras.containsKey ("WRITE_POST_FESTIVAL")) {
				festivalSelection = extras.getInt ("WRITE_POST_FESTIVAL");
			}
		}
		
		// For the coordinates, saved state wins over the intent extras, so a location picked
		// before a recreate is kept; the address is not part of this saved state.
		if (savedInstanceState != null) {
			lat = savedInstanceState.getDouble ("WRITE_POST_LAT", lat);
			lng = savedInstanceState.getDouble ("WRITE_POST_LNG", lng);
		}
		
		location.setText (address);
		// Pushes the starting coordinates into AppController while USER location is active; with
		// no extras or saved state they are 0.
		AppController.getInstance ().setLat (lat);
		AppController.getInstance ().setLng (lng);
		
		// The result arrives in onExecuteComplete(Operation, ArrayList).
		getFestivalListOperation = new GetFestivalListOperation (this);
		getFestivalListOperation.setOperationListener (this);
		getFestivalListOperation.execute ();
	}
	
	/**
	 * Runs on every destroy, including a recreate, after which onCreate captures and switches the
	 * location again.
	 */
	@Override
	public void onDestroy () {
		// When finishing, restore the location settings
		AppController.getInstance ().applyLocation (origLocationSelection);
		AppController.getInstance ().setLat (origLat);
		AppController.getInstance ().setLng (origLng);
		
		super.onDestroy ();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
		// Only the coordinates are saved; they change when AddressLocatorActivity returns a
		// result.
		outState.putDouble ("WRITE_POST_LAT", lat);
		outState.putDouble ("WRITE_POST_LNG", lng);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater menuInflater = getMenuInflater ();
		menuInflater.inflate (R.menu.menu_accept, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;
		
	    switch (item.getItemId ()) {
	    	case android.R.id.home:
		        // This ID represents the Home or Up button. In the case of this
		        // activity, the Up button is shown. Use NavUtils to allow users
		        // to navigate up one level in the application structure.
		    	if (NavUtils.getParentActivityIntent (this) == null) {
		    		// With no parent activity declared, Up behaves like Back.
		    		super.onBackPressed ();
		    	} else {
		    		NavUtils.navigateUpFromSameTask (this);
		    	}
		    	break;
	    	
	        case R.id.action_accept:
	        	proceed ();
	            break;
	            
	        default:
	            result = super.onOptionsItemSelected (item);
	            break;
	    }
	    
	    return result;
	}

	@Override
	public boolean onBeforeExecute (Operation operation) {
		return true;
	}

	/**
	 * Errors are ignored, so the festival layout stays hidden as set in onCreate.
	 */
	@Override
	public void onError (Operation operation, String errorMsg) {
	}

	@Override
	public void onExecuteComplete (Operation operation, OperationResponse caller) {
	}

	@Override
	public void onExecuteComplete (Operation operation, ArrayList<? extends Object> caller) {
		// Only the festival fetch is handled; each element is cast to Festival.
		if (operation == getFestivalListOperation) {
			festivalLayout.setVisibility (caller.size () != 0 ? View.VISIBLE : View.GONE);
			
			if (caller.size () != 0) {
				// Replaces the data field with the festival list; the condition spinner's adapter
				// keeps the list it was built with.
				data = new ArrayList<DropDownListItem> ();
				
				Festival festivalItem;
				for (int i = 0; i < caller.size (); i++) {
					festivalItem = (Festival) caller.get (i);
					
					DropDownListItem item = new DropDownListItem ();
					item.setCaption (festivalItem.getDescription ());
					item.setValue (festivalItem.getValue ());
					data.add (item);
				}
				
				DropDownAdapter dataAdapter = new DropDownAdapter (this, data, false, false);
				festival.setAdapter (dataAdapter);
				
				// Loading from previous saved state
		        for (int i = 0; i < festival.getAdapter ().getCount (); i++) {
		        	if (festivalSelection == ((Integer) ((DropDownListItem) festival.getAdapter ().getItem (i)).getValue ()).intValue ()) {
		        		festival.setSelection (i);
		        	}
		        }
			}
		}
	}
	
	@Override
	public void onExecuteComplete (Operation operation, Object caller) {
	}
	
	@Override
	public void onItemSelected (
			AdapterView<?> parent, 
			View view,
			int position, 
			long id) {

		// Stores the item's value rather than its position, which is what proceed returns and the
		// reselect loops compare against.
		if (parent == condition) {
			conditionSelection = ((Integer) ((DropDownListItem) parent.getItemAtPosition (position)).getValue ()).intValue ();
		} else if (parent == festival) {
			festivalSelection = ((Integer) ((DropDownListItem) parent.getItemAtPosition (position)).getValue ()).intValue ();
		}
	}

	@Override
	public void onNothingSelected (AdapterView<?> parent) {
	}

	/**** UI Processing start here ****/
	
	private void proceed () {
		boolean error = false;
		Intent returnIntent = new Intent ();
		
		// Clears earlier errors first so a corrected field loses its message on the next try.
		title.setError (null);
		description.setError (null);
		
		// The blank check uses trimmed text, but the text returned below is untrimmed.
		if (title.getText ().toString ().trim ().equals ("")) {
			title.setError (getString (R.string.error_post_title_blank));
			error = true;
		}
		if (description.getText ().toString ().trim ().equals ("")) {
			description.setError (getString (R.string.error_post_description_blank));
			error = true;
		}
		
		// Both fields must be non-blank; otherwise the activity stays open showing the errors.
		if (!error) {
			// Return the entered details to the caller
			returnIntent.putExtra ("WRITE_POST_TITLE", title.getText ().toString ());
			returnIntent.putExtra ("WRITE_POST_DESCRIPTION", description.getText ().toString ());
			returnIntent.putExtra ("WRITE_POST_LAT", lat == 0 ? origLat : lat); // Fall back to the original location's latitude
			returnIntent.putExtra ("WRITE_POST_LNG", lng == 0 ? origLng : lng); // Fall back to the original location's longitude
			returnIntent.putExtra ("WRITE_POST_ADDRESS", location.getText ().toString ());
			returnIntent.putExtra ("WRITE_POST_FESTIVAL", festivalSelection);
			returnIntent.putExtra ("WRITE_POST_CONDITION", conditionSelection);
			
			// When this activity is embedded in a parent, the result is set on the parent instead.
			if (getParent () == null) {
				setResult (RESULT_OK, returnIntent);
			} else {
				getParent ().setResult (RESULT_OK, returnIntent);
			}
			
			finish ();
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
	        // ACTION_ADDRESS_LOCATOR is the request code used in onClick to open AddressLocatorActivity; the two
	        // must match.
	        if (requestCode == Const.ACTION_ADDRESS_LOCATOR) {
	    		// With RESULT_OK and this request code, the result extras are read without a null
	    		// check.
	    		location.setText (data.getExtras ().getString ("ADDRESS_LOCATOR_ADDR"));
	    		
	    		lat = data.getExtras ().getDouble ("ADDRESS_LOCATOR_LAT");
	    		lng = data.getExtras ().getDouble ("ADDRESS_LOCATOR_LNG");
	        }
	    }
	}

	@Override
	public void onClick (View v) {
		// Only the address field is registered with this listener in onCreate.
		if (v == location) {
			Intent	intent = new Intent (AppController.getInstance ().getApplicationContext (), AddressLocatorActivity.class);
			startActivityForResult (intent, Const.ACTION_ADDRESS_LOCATOR);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch (View v, MotionEvent event) {
		Util.hideKeyboard (WritePostDetailActivity.this);
		// Returning false leaves the touch unconsumed, so the spinner still opens after the
		// keyboard is hidden.
		return false;
	}
	
}
