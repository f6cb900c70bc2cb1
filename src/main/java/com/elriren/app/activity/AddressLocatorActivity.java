/*
 * Lets the user pick an address, either from a reverse lookup of the current position or from a
 * typed search, and hands the chosen caption and coordinates back to the caller. onCreate switches
 * the app-wide location source to the provider and saves the previous selection, which onDestroy
 * restores. getAddressList runs the Geocoder and fills the list with DropDownListItem entries that
 * pair a caption with a Location, or it falls back to showEmpty. A chosen row, or an accepted
 * unfound search in blur mode, becomes an ADDRESS_LOCATOR intent that is set as the activity
 * result and also sent as a local broadcast. isFirstLunch lets showEmpty tell the empty state of
 * the first load apart from a failed search.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.adapter.AddressLocatorAdapter;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressLocatorActivity extends BaseActivity implements View.OnTouchListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    private ActionBar actionBar;
    private ListView addressList;
    private View itemsEmpty;
    private View searchEmpty;
    private EditText searchText;
    private String strSearchText;
    private TextView titleText;
    /**
     * Stays true until the first getAddressList call ends. showEmpty then shows the items-empty
     * message instead of the search-empty view.
     */
    private boolean isFirstLunch = true;
    /**
     * Holds the last raw Geocoder result, at most 100 entries. Each lookup replaces it.
     */
    private List<Address> addresseList = null;
    /**
     * Set from the ADDRESS_LOCATOR_BLUR_SEARCH extra. When true, a failed search offers to return
     * the typed text with zero coordinates.
     */
    private boolean isBlurSearch = false;
    /**
     * Holds the selection in effect before this screen forced the provider. onDestroy puts it
     * back.
     */
    private LocationSelection oldLocationSelection = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before applyLocation below, or the earlier selection would be lost.
        this.oldLocationSelection = AppController.getInstance().getLocationSelection();
        AppController.getInstance().applyLocation(LocationSelection.PROVIDER);
        // When the provider is off, the list load waits. The dialog sends the user to the system
        // location settings, and the load happens in onActivityResult.
        if (!AppController.getInstance().isLocationProviderEnabled()) {
            CommonDialog dialog = new CommonDialog(this, "", getString(R.string.dialog_request_location_service), CommonDialog.Type.DIALOG_INFO, new String[]{getString(R.string.button_caption_ok)});
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(CommonDialog dialog2, int buttonNo) {
                    dialog2.dismiss();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    intent.setFlags(131072);
                    // Any result for request ACTION_SHOW_LOCATION_SETTING lands in onActivityResult, which reapplies the
                    // provider and loads the list again.
                    AddressLocatorActivity.this.startActivityForResult(intent, Const.ACTION_SHOW_LOCATION_SETTING);
                }
            });
            dialog.show();
        }
        setContentView(R.layout.activity_address_locator);
        this.actionBar = getActionBar();
        this.actionBar.setDisplayOptions(30);
        this.actionBar.setCustomView(R.layout.view_fast_search);
        this.searchText = (EditText) findViewById(R.id.search_text);
        this.searchText.setOnTouchListener(this);
        this.searchText.setOnEditorActionListener(this);
        this.titleText = (TextView) findViewById(R.id.title_text);
        this.titleText.setText(getString(R.string.title_activity_address_locator));
        // Both empty views are inflated once here. getAddressList hides both before each lookup,
        // and showEmpty shows one of them.
        ViewStub vsSearchEmpty = (ViewStub) findViewById(R.id.search_empty);
        this.searchEmpty = vsSearchEmpty.inflate();
        ViewStub vsItemsEmpty = (ViewStub) findViewById(R.id.items_empty);
        this.itemsEmpty = vsItemsEmpty.inflate();
        TextView textView = (TextView) this.itemsEmpty.findViewById(R.id.items_empty_message);
        textView.setText(getString(R.string.content_no_items_address_locator));
        this.addressList = (ListView) findViewById(R.id.list_address_locator);
        this.addressList.setOnItemClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ADDRESS_LOCATOR_BLUR_SEARCH")) {
            this.isBlurSearch = extras.getBoolean("ADDRESS_LOCATOR_BLUR_SEARCH");
        }
        // Loads at once only when the provider is already on. Otherwise the return from the
        // settings screen triggers the load.
        if (AppController.getInstance().isLocationProviderEnabled()) {
            getAddressList();
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked, so any returning activity
        // reapplies the provider and reloads.
        AppController.getInstance().applyLocation(LocationSelection.PROVIDER);
        getAddressList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If there was no earlier selection, nothing is restored and the provider stays applied.
        if (this.oldLocationSelection != null) {
            AppController.getInstance().applyLocation(this.oldLocationSelection);
        }
    }

    /**
     * Hides both empty views, then geocodes with an English locale. It reverse-geocodes the
     * current position when the field is empty and searches by name otherwise. It keeps only
     * results that have coordinates and non-blank text.
     */
    private void getAddressList() {
        this.searchEmpty.setVisibility(8);
        this.itemsEmpty.setVisibility(8);
        Geocoder coder = new Geocoder(this, Locale.ENGLISH);
        this.strSearchText = this.searchText.getText().toString();
        try {
            if (this.strSearchText.isEmpty()) {
                // An empty field means a lookup at AppController's current latitude and longitude,
                // limited to 100 results.
                this.addresseList = coder.getFromLocation(AppController.getInstance().getLat(), AppController.getInstance().getLng(), 100);
            } else {
                this.addresseList = coder.getFromLocationName(this.strSearchText, 100);
            }
            if (this.addresseList == null) {
                showEmpty();
            } else if (this.addresseList.size() == 0) {
                showEmpty();
            } else {
                ArrayList<DropDownListItem> data = new ArrayList<>();
                for (int i = 0; i < this.addresseList.size(); i++) {
                    Address returnedAddress = this.addresseList.get(i);
                    // Addresses without both coordinates are skipped, because each item's value
                    // must be a Location for onItemClick.
                    if (returnedAddress.hasLatitude() && returnedAddress.hasLongitude()) {
                        StringBuilder strReturnedAddress = new StringBuilder();
                        for (int j = 0; j <= returnedAddress.getMaxAddressLineIndex(); j++) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(j));
                            if (j != returnedAddress.getMaxAddressLineIndex()) {
                                strReturnedAddress.append(" ");
                            }
                        }
                        // Addresses whose joined text is blank are dropped. If every address is
                        // dropped, data is empty and showEmpty runs below.
                        if (!strReturnedAddress.toString().trim().equals("")) {
                            DropDownListItem ddiItem = new DropDownListItem();
                            ddiItem.setCaption(strReturnedAddress.toString());
                            // This Location has an empty provider name. It only carries the
                            // coordinates that onItemClick reads back.
                            Location loc = new Location("");
                            loc.setLatitude(returnedAddress.getLatitude());
                            loc.setLongitude(returnedAddress.getLongitude());
                            ddiItem.setValue(loc);
                            data.add(ddiItem);
                        }
                    }
                }
                if (data.isEmpty()) {
                    showEmpty();
                } else {
                    AddressLocatorAdapter adapter = new AddressLocatorAdapter(this, data);
                    this.addressList.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            // A failed lookup is only printed. Both empty views stay hidden, and the list keeps
            // whatever adapter it already had.
            e.printStackTrace();
        }
        // This runs even after an exception, so every later empty result shows the search-empty
        // view.
        this.isFirstLunch = false;
    }

    /**
     * Clears the list first. On the first load it shows only the items-empty message. Later it
     * shows the search-empty view and, in blur mode, asks whether to use the typed text anyway.
     */
    private void showEmpty() {
        this.addressList.setAdapter(null);
        if (this.isFirstLunch) {
            this.itemsEmpty.setVisibility(0);
            return;
        }
        this.searchEmpty.setVisibility(0);
        if (this.isBlurSearch) {
            CommonDialog dialog = new CommonDialog(this, "", getString(R.string.dialog_apply_address_location_not_found), CommonDialog.Type.DIALOG_COMFIRM, new String[]{getString(R.string.button_caption_no), getString(R.string.button_caption_yes)});
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(CommonDialog dialog2, int buttonNo) {
                    // Index 1 is the second caption, the "yes" button.
                    if (buttonNo == 1) {
                        // Uses the same action and extras as onItemClick, but with the typed text
                        // and 0.0 for both coordinates.
                        Intent intent = new Intent("com.elriren.app.intent.action.ADDRESS_LOCATOR");
                        intent.putExtra("ADDRESS_LOCATOR_ADDR", AddressLocatorActivity.this.strSearchText);
                        intent.putExtra("ADDRESS_LOCATOR_LAT", 0.0d);
                        intent.putExtra("ADDRESS_LOCATOR_LNG", 0.0d);
                        AddressLocatorActivity.this.setResult(-1, intent);
                        AddressLocatorActivity.this.finish();
                        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
                    }
                    dialog2.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void proceed() {
        // The trimmed text must be longer than 2 characters. "ab" is rejected with a dialog whose
        // message is formatted with 2, while "abc" goes on to the lookup.
        if (this.searchText.getText().toString().trim().length() <= 2) {
            CommonDialog dialog = new CommonDialog(this, "", getString(R.string.dialog_address_locator_length, new Object[]{2}), CommonDialog.Type.DIALOG_INFO, new String[]{getString(R.string.button_caption_ok)});
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(CommonDialog dialog2, int buttonNo) {
                    dialog2.dismiss();
                }
            });
            dialog.show();
            return;
        }
        this.searchText.requestFocus();
        Util.hideKeyboard(this);
        getAddressList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fast_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.action_fast_search);
        // The search menu item shows only while the field is GONE (8), so the item and the field
        // take turns.
        findItem.setVisible(this.searchText.getVisibility() == 8);
        return super.onPrepareOptionsMenu(menu);
    }

    private void toggleSearchText(boolean isVisible) {
        // The field and the title always have opposite visibility, and the keyboard follows the
        // field.
        this.searchText.setVisibility(isVisible ? 0 : 8);
        this.searchText.requestFocus();
        if (this.searchText.getVisibility() == 0) {
            Util.showKeyboard(this);
        } else {
            Util.hideKeyboard(this);
        }
        this.titleText.setVisibility(!isVisible ? 0 : 8);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_fast_search:
                toggleSearchText(true);
                // The item is hidden at once. When the field is hidden again, onTouch invalidates
                // the menu so that onPrepareOptionsMenu shows the item again.
                item.setVisible(false);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override // android.view.View.OnTouchListener
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // A tap on the right drawable clears or hides the field, a tap on the left drawable runs the search
        if (v == this.searchText && action == 1) {
            // Compares the tap's x with the right edge minus the width of the right drawable
            // (index 2). With getRight 500 and a drawable 48 wide, any x of 452 or more counts.
            if (event.getX() >= this.searchText.getRight() - this.searchText.getCompoundDrawables()[2].getBounds().width()) {
                // If the field is empty, the tap hides it. Otherwise the tap clears the text and
                // reloads, and empty text means a reverse lookup of the current position.
                if (this.searchText.getText().toString().equals("")) {
                    toggleSearchText(false);
                } else {
                    this.searchText.setText("");
                    getAddressList();
                }
                // invalidateOptionsMenu exists only from API 11.
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }
            } else if (event.getX() <= this.searchText.getCompoundDrawables()[0].getBounds().width()) {
                proceed();
            }
        }
        // Returns false so the EditText still handles the touch itself, for focus and cursor
        // placement.
        return false;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // 3 is the IME search action, so the keyboard's search key works like the left drawable.
        if (actionId == 3) {
            proceed();
            handled = true;
        }
        return handled;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DropDownListItem selectedItem = (DropDownListItem) parent.getItemAtPosition(position);
        Intent intent = new Intent("com.elriren.app.intent.action.ADDRESS_LOCATOR");
        intent.putExtra("ADDRESS_LOCATOR_ADDR", selectedItem.getCaption());
        intent.putExtra("ADDRESS_LOCATOR_LAT", ((Location) selectedItem.getValue()).getLatitude());
        intent.putExtra("ADDRESS_LOCATOR_LNG", ((Location) selectedItem.getValue()).getLongitude());
        setResult(-1, intent);
        finish();
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
    }
}
