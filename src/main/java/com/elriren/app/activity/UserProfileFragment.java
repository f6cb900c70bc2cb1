/*
 * Drives a two-mode account screen: new-user signup, and editing the logged-in user's profile,
 * which also covers pre-signup completion. For signup, onCreateView puts a type-picker page and a
 * detail form into a ViewFlipper; in edit mode it inflates only the detail form and fills it from
 * the profile held by AppController. Spinner picks and validated text are copied into the shared
 * profile field, and proceed() then proceedUpdate() hand it to a signup or update operation, after
 * any avatar upload. Completion callbacks chain on from there: the success dialog starts a login,
 * and a finished login or update closes the activity.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elriren.app.R;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.adapter.UserProfileTypeViewAdapter;
import com.elriren.app.listener.ApplicationActionListener;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.listener.EditableImageViewActionListener;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.UserProfileTypeSelectionActionListener;
import com.elriren.app.logic.LoginOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.SingupOperation;
import com.elriren.app.logic.UpdateUserProfileOperation;
import com.elriren.app.object.AviaryApiKeyReader;
import com.elriren.app.object.Country;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.EditableImageView;
import com.elriren.app.object.Gender;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserProfileTypeSelection;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.util.Str;

import java.util.ArrayList;

/**
 * Every callback interface is served by one object, so each handler tells its sources apart by
 * comparing the argument's identity against fields such as keyReader, singupOperation,
 * updateUserProfileOperation, loginOperation, the spinners and the dialogs.
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnTouchListener, OperationListener, AsyncResponse, CommonDialog.OnButtonClickListener, EditableImageViewActionListener, ApplicationActionListener, UserProfileTypeSelectionActionListener {

    private Activity activity;
    /**
     * True edits an existing profile using only the detail layout; false runs signup through the
     * flipper. doPreSignUp switches it to true after the views are built.
     */
    private boolean isEditMode = false;
    /**
     * Pre-signup loads the stored profile like edit mode, but still demands a password, sets the
     * language, and ends in the signup-complete dialog and login instead of closing with
     * RESULT_OK.
     */
    private boolean isPreSingUp = false;
    private UserProfileTypeViewAdapter adapter;
    /**
     * Single model every handler writes into; it is also the test for a retained instance in
     * onCreateView, since it stays null until the first view build.
     */
    private UserProfile profile;
    private AviaryApiKeyReader keyReader;
    private ViewFlipper viewFlipper;
    private GridView userProfileTypeView;
    private TextView registerCaption;
    private EditText email;
    private View emailLayout;
    private View regNumLayout;
    private EditText age;
    private View ageLayout;
    private EditText regNum;
    private EditableImageView avatar;
    private EditText password, passwordRetype;
    private Spinner category, gender, country;
    private TextView nickCaption, tAndCCaption;
    private EditText nick, contact, address;
    private TextView userTag;
    /**
     * Kept as a field so onClick(CommonDialog, int) can recognise it by reference; it is replaced
     * each time a success response arrives.
     */
    private CommonDialog dialogSingupComplete;
    private CommonDialog dialogChangePassword;
    private ViewStub copyright;
    private View genderLayout;
    private SingupOperation singupOperation;
    private UpdateUserProfileOperation updateUserProfileOperation;
    private LoginOperation loginOperation;

    /**
     * The framework re-creates fragments through this no-argument constructor; in that case both
     * flags stay false and activity is filled in by onAttach.
     */
    public UserProfileFragment(){

    }

    public UserProfileFragment(Activity activity,boolean isEditMode, boolean isPreSingUp) {

        this.activity = activity;
        this.isEditMode = isEditMode;
        this.isPreSingUp = isPreSingUp;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Refreshed on every attach so later calls use the current host rather than the one given
        // to the constructor.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retained across configuration changes so the field values (isEditMode, isPreSingUp,
        // profile, operations) survive a rotation; the activity is set again on attach and the
        // views are still rebuilt each time onCreateView runs.
        setRetainInstance(true);

    }

    @Override
    @SuppressLint("UseValueOf")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        //###################
        //CREATE THE VIEW
        //###################
        //Inflate the layout for this fragment
        View rootView = null;
        View currentView = null;
        // With setRetainInstance(true), a non-null profile means fields survived a configuration
        // change, so signup keeps the user's type and category instead of starting over.
        boolean isRetained = profile != null;

        // Recreated on every view build so its listener and activity point at the current screen;
        // in edit mode it is the only operation created here.
        updateUserProfileOperation = new UpdateUserProfileOperation(activity);
        updateUserProfileOperation.setOperationListener(this);

        // Edit mode reloads the profile from AppController each time, so any retained edits to the
        // profile object are replaced by the stored copy.
        if (isEditMode) {

            profile = AppController.getInstance().getProfile();
            rootView = inflater.inflate(R.layout.fragment_user_profile_detail, container, false);
            currentView = rootView;

        } else {

            // Only a fresh signup gets an empty profile; a retained one keeps the type already
            // picked on the first page.
            if (!isRetained) {
                profile = new UserProfile();
            }
            //if new user signup init the singupOperation
            singupOperation = new SingupOperation(activity);
            singupOperation.setOperationListener(this);

            //new signup user activity so load the user type page first
            rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

            viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper_user_profile);

            // The adapter reports taps through onSelected, which sets the profile type and flips
            // to the detail page.
            adapter = new UserProfileTypeViewAdapter(activity, UserProfileTypeSelection.build());
            adapter.setActionListener(this);
            currentView = inflater.inflate(R.layout.fragment_user_profile_type, container, false);

            registerCaption = (TextView) currentView.findViewById(R.id.text_user_why_register);
            registerCaption.setMovementMethod(LinkMovementMethod.getInstance());
            // Keeps the existing paint flags and adds underline so the caption looks like a link;
            // a click opens the explanation picture in onClick.
            registerCaption.setPaintFlags(registerCaption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            registerCaption.setOnClickListener(this);

            userProfileTypeView = (GridView) currentView.findViewById(R.id.user_profile_type_list);
            userProfileTypeView.setAdapter(adapter);

            viewFlipper.addView(currentView);

            //then comes the user profile page
            currentView = inflater.inflate(R.layout.fragment_user_profile_detail, container, false);

            viewFlipper.addView(currentView);

            // Child 0 is the type picker, child 1 the detail form; a retained profile whose type
            // is already BASIC or BUSINESS goes straight back to the form.
            viewFlipper.setDisplayedChild(profile.getType() == UserType.BASIC || profile.getType() == UserType.BUSINESS ? 1 : 0);

        }

        //I am ready to collect all views and assign it to respective variables
        //######################
        //Avatar
        //######################
        avatar = (EditableImageView) currentView.findViewById(R.id.image_user_avatar);
        avatar.setActionListener(this);

        //######################
        //Email
        //######################
        emailLayout = (RelativeLayout) currentView.findViewById(R.id.layout_user_email);
        emailLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

        //hide it if the profile is being update : email must not change hence it should not shown
        email = (EditText) currentView.findViewById(R.id.edit_user_email);

        //######################
        //Age
        //######################
        ageLayout = (RelativeLayout) currentView.findViewById(R.id.layout_user_age);
        // Age and gender rows only apply to BASIC and the registration number only to BUSINESS;
        // onSelected repeats the same three visibility rules when the type changes later.
        ageLayout.setVisibility(profile.getType() == UserType.BASIC ? View.VISIBLE : View.GONE);
        age = (EditText) currentView.findViewById(R.id.edit_user_age);

        //######################
        //Business Reg No
        //######################
        regNumLayout = (RelativeLayout) currentView.findViewById(R.id.layout_user_reg_number);
        regNumLayout.setVisibility(profile.getType() == UserType.BUSINESS ? View.VISIBLE : View.GONE);

        regNum = (EditText) currentView.findViewById(R.id.edit_user_reg_number);

        //######################
        //Contact No & Password & Category
        //######################
        contact = (EditText) currentView.findViewById(R.id.edit_user_contact_no);
        password = (EditText) currentView.findViewById(R.id.edit_user_password);
        passwordRetype = (EditText) currentView.findViewById(R.id.edit_user_password_retype);
        category = (Spinner) currentView.findViewById(R.id.spinner_user_categories);
        category.setFocusable(true);
        category.setOnTouchListener(this);
        // Util fills the category spinner and receives this fragment as listener, so category
        // picks reach onItemSelected and are stored as Integer values on the profile.
        Util.buildCategorySpinner(activity, category, this, true, true);
        //######################
        //Nick, Gender & Tag
        //######################
        nickCaption = (TextView) currentView.findViewById(R.id.text_user_nick);
        nick = (EditText) currentView.findViewById(R.id.edit_user_nick);

        gender = (Spinner) currentView.findViewById(R.id.spinner_user_gender);
        gender.setFocusable(true);
        gender.setOnTouchListener(this);
        int id = 0;
        ArrayList<DropDownListItem> data = new ArrayList<DropDownListItem>();
        //setup the gender
        for (int i = 1; i <= Gender.UNKNOWN.valueOf(); i++) {
            id = getResources().getIdentifier("user_gender_" + i, "string", activity.getApplicationContext().getPackageName());
            DropDownListItem item=null;
            // The last slot is the UNKNOWN entry shown with the hint text, and proceed treats it
            // as no choice made for BASIC users.
            if(i==Gender.UNKNOWN.valueOf()){
                item=new DropDownListItem();
                item.setCaption(getString(R.string.hint_user_gender));
            }else {
                String caption = getString(id);
                if (caption != null) {
                    item = new DropDownListItem();
                    item.setCaption(caption);
                }
            }
            if (item != null) {
                item.setValue(Gender.values()[i-1]);
                data.add(item);
            }
        }
        // Adapter flags are passed as given; the same DropDownAdapter class later shows validation
        // errors on this spinner via setError.
        DropDownAdapter dataAdapter = new DropDownAdapter(activity,data,true,false);
        //set value to gender combo
        gender.setAdapter(dataAdapter);
        gender.setOnItemSelectedListener(this);

        genderLayout = currentView.findViewById(R.id.view_user_gender);
        genderLayout.setVisibility(profile.getType() == UserType.BASIC ? View.VISIBLE : View.GONE);

        userTag = (TextView) currentView.findViewById(R.id.text_user_detail_tag);

        //######################
        //Country
        //######################
        country = (Spinner) currentView.findViewById(R.id.spinner_user_country);
        country.setFocusable(true);
        country.setOnTouchListener(this);
        data = new ArrayList<DropDownListItem>();
        //setup the country
        for (int i = 1; i <= Country.UNKNOWN.valueOf(); i++) {
            DropDownListItem item=null;
            if(i==Country.UNKNOWN.valueOf()){
                item=new DropDownListItem();
                item.setCaption(getString(R.string.hint_user_country));
            }else{
                id = getResources().getIdentifier("user_country_" + i, "string", activity.getApplicationContext().getPackageName());
                String caption = getString(id);
                if (caption != null) {
                    item = new DropDownListItem();
                    item.setCaption(caption);
                }
            }
            if (item != null) {
                item.setValue(Country.values()[i-1]);
                data.add(item);
            }
        }
        dataAdapter = new DropDownAdapter(activity,data,true,false);
        //set value to country combo
        country.setAdapter(dataAdapter);
        country.setOnItemSelectedListener(this);

        address = (EditText) currentView.findViewById(R.id.edit_user_address);
        address.setOnClickListener(this);

        //#################
        //check aviary key
        //#################
        keyReader = new AviaryApiKeyReader(activity);
        keyReader.setDelegate(this);
        keyReader.execute();

        //#################
        //Signup setup
        //#################
        if (!isEditMode) {
            //for category, set default value unless the retained profile already has one
            int signupCategory = isRetained ? profile.getCategory() : Const.DEFAULT_SINGUP_CATEGORY;
            // Scans the category items for the one whose Integer value matches, so the default or
            // retained category is pre-selected; with no match the spinner keeps its own initial
            // position.
            for(int i=0;i<category.getAdapter().getCount();i++){
                if(((Integer)((DropDownListItem)category.getAdapter().getItem(i)).getValue()).intValue()==signupCategory){
                    category.setSelection(i);
                    break;
                }
            }
            // Written straight to the profile so proceed's category check sees a value even before
            // the user touches the spinner.
            profile.setCategory(signupCategory);
            //for terms & conditions
            copyright = (ViewStub) currentView.findViewById(R.id.t_and_c);
            // The terms stub is only inflated for signup, so tAndCCaption stays null in edit mode
            // and that onClick branch cannot match.
            View v = copyright.inflate();
            tAndCCaption = (TextView) v.findViewById(R.id.text_t_and_c_desc2);
            tAndCCaption.setOnClickListener(this);

        }else{
            //it is edit mode, so change the hint on password
            password.setHint(getString(R.string.hint_user_password_change));
            // Filling the fields needs all views looked up above, so this must stay after them.
            loadProfile();
        }

        if (isPreSingUp) {

            // Runs after the signup setup, so this path has its flipper and operations built, then
            // switches to edit mode and overwrites the profile with the stored one.
            doPreSignUp();

        }

        //fall back to the profile page if no root view was created
        if(rootView==null){
            rootView = currentView;
        }

        return rootView;

    }

    /**
     * Copies every stored value into the form; age is shown as text, so a stored 0 appears as "0".
     */
    private void loadProfile() {

        avatar.loadImage(profile.getAvatarURL());
        email.setText(profile.getEmail());
        contact.setText(profile.getContact());
        nick.setText(profile.getNick());
        address.setText(profile.getAddress());
        age.setText(String.valueOf(profile.getAge()));
        regNum.setText(profile.getBusinessRegNo());
        // Spinner positions come from indexOf, which relies on the lists in onCreateView putting
        // each enum value at position i-1.
        gender.setSelection(profile.getGender().indexOf());
        country.setSelection(profile.getCountry().indexOf());
        // Category has no index mapping, so the item is found by comparing values, as in signup
        // setup.
        for(int i=0;i<category.getAdapter().getCount();i++){
            if(((Integer)((DropDownListItem)category.getAdapter().getItem(i)).getValue()).intValue()==profile.getCategory()){
                category.setSelection(i);
                break;
            }
        }

    }

    /**
     * Ordering matters: isEditMode is set before loadProfile and before any proceed call, so the
     * later checks take the edit branches while isPreSingUp keeps the pre-signup differences.
     */
    private void doPreSignUp() {

        isEditMode = true;
        //load profile object
        profile = AppController.getInstance().getProfile();
        profile.setType(profile.getType());
        //change the tab to user profile
        LoginSingupActivity.showTab(1);
        //load the profile
        loadProfile();

    }

    /**
     * Goes back from the detail form to the type picker and drops the up arrow that onSelected
     * turned on.
     */
    public void showTypeSelection(){

        ((BaseActionBarActivity)activity).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
                                                                                 ActionBar.DISPLAY_SHOW_HOME);
        viewFlipper.showPrevious();

    }

    public void displayActionBar(){

        // The up arrow appears only while the detail form (child 1) is shown; the type picker
        // shows title and home only.
        if(viewFlipper.getDisplayedChild()==0){
            ((BaseActionBarActivity)activity).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
                                                                                        ActionBar.DISPLAY_SHOW_HOME);
        }else {
            ((BaseActionBarActivity)activity).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
                                                                                        ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        }

    }

    /**
     * Checks every field before stopping, so all errors appear together; valid values are copied
     * into profile as they pass, even if another field fails.
     */
    public void proceed() {

        //load value from TextView including password and check whether is valid or invalid
        //if invalid setError
        String strEmail = email.getText().toString();
        String strPassword = password.getText().toString();
        String strPasswordRetype = passwordRetype.getText().toString();
        String strNick = nick.getText().toString();
        String strContact = contact.getText().toString();
        String strAddress = address.getText().toString();
        String strRegNum = regNum.getText().toString();
        String strAge = age.getText().toString();

        boolean isError = false;

        // Email is only read during signup; edit mode hides the email row and never changes the
        // address.
        if(!isEditMode) {
            //email must not be blank
            if (strEmail.trim().length() == 0) {
                email.setError(activity.getString(R.string.error_email_blank));
                isError = true;
            } else {
                if (!Str.isValidEmail(strEmail)) {
                    email.setError(activity.getString(R.string.error_invalid_email));
                    isError = true;
                } else {
                    profile.setEmail(strEmail);
                }
            }
        }

        if(strContact.trim().length()==0){
            contact.setError(activity.getString(R.string.error_contact_blank));
            isError = true;
        }else {
            profile.setContact(strContact);
        }

        // Password is required for signup and pre-signup; in edit mode it is checked only if
        // either box has text. Example: editing with both boxes blank skips this block and leaves
        // the stored password alone.
        if (!isEditMode||isPreSingUp||(isEditMode&&(!strPassword.isEmpty()||!strPasswordRetype.isEmpty()))) {

            if (strPassword.isEmpty()) {
                password.setError(activity.getString(R.string.error_password_blank));
                isError = true;
            } else {
                profile.setPassword(strPassword);
            }

            if (strPasswordRetype.isEmpty()) {
                passwordRetype.setError(activity.getString(R.string.error_password_retry_blank));
                isError = true;
            } else {
                // A mismatch only marks the retype box; the first value has already been stored on
                // the profile, but isError stops any submit.
                if (strPassword.equals(strPasswordRetype) == false) {
                    passwordRetype.setError(activity.getString(R.string.error_password_retry_no_match));
                    isError = true;
                }
            }

        }

        // Zero counts as no category; the check uses the profile value kept in step with the
        // spinner by onItemSelected and the signup default.
        if(profile.getCategory()==0){
            ((DropDownAdapter)category.getAdapter()).setError(category, activity.getString(R.string.error_category_blank));
            isError = true;
        }

        // The error wording depends on the type, but the blank check applies to every type; a
        // valid nick is stored as both nick and company.
        if (strNick.trim().length() == 0) {

            if (profile.getType() == UserType.BASIC) {
                nick.setError(activity.getString(R.string.error_nick_blank_normal));
            }else if (profile.getType() == UserType.BUSINESS) {
                nick.setError(activity.getString(R.string.error_nick_blank_business));
            }
            isError = true;
        } else {
            profile.setNick(strNick);
            profile.setCompany(strNick);
        }

        //####################
        //TYPE SPECIFIC FIELDS
        //####################
        //business reg number & age
        if (profile.getType() == UserType.BUSINESS) {

            if (strRegNum.trim().length() == 0) {
                regNum.setError(activity.getString(R.string.error_reg_number_blank_business));
                isError = true;
            } else {
                profile.setBusinessRegNo(strRegNum);
            }
        } else if (profile.getType() == UserType.BASIC) {

            // Age is optional: blank text leaves the profile age unchanged, while any entry is
            // parsed as a whole number.
            if (strAge.trim().length() != 0) {
                profile.setAge(Integer.parseInt(strAge));
            }
        }
        //if normal, must have gender
        if (profile.getType() == UserType.BASIC) {
            if (profile.getGender() == Gender.UNKNOWN) {
                ((DropDownAdapter)gender.getAdapter()).setError(gender, activity.getString(R.string.error_gender_blank));
                isError = true;
            }
        }
        //must pick country
        if(profile.getCountry()==Country.UNKNOWN){
            ((DropDownAdapter)country.getAdapter()).setError(country, activity.getString(R.string.error_country_blank));
            isError = true;
        }
        //business must pick address
        if (strAddress.trim().length() == 0) {
            if (profile.getType() == UserType.BUSINESS) {

                address.setError(activity.getString(R.string.error_address_blank));
                isError = true;
            }
        } else {
            profile.setAddress(strAddress);
        }

        if (!isError) {

            // Language from preferences is attached only when an account is being created, not on
            // ordinary edits.
            if(!isEditMode||isPreSingUp) {
                //set the language
                profile.setLang(AppController.getInstance().getPreference().getLanguage());
            }

            // Only an ordinary edit with a new password asks for confirmation; the dialog's button
            // 1 (yes) calls proceedUpdate from onClick(CommonDialog, int), and every other case
            // submits at once.
            if(!(strPassword.isEmpty()||isPreSingUp||!isEditMode)) {
                dialogChangePassword = new CommonDialog(activity, "", getString(R.string.dialog_procced_change_password),
                        CommonDialog.Type.DIALOG_COMFIRM, new String[]{getString(R.string.button_caption_no), getString(R.string.button_caption_yes)});
                dialogChangePassword.setOnButtonClickListener(this);
                dialogChangePassword.show();
            }else{
                proceedUpdate();
            }
        }

    }

    /**
     * A false uploadImage result sends the profile now; on true nothing is sent here, and onAction
     * sends it after the avatar reports action 3 with the image name.
     */
    private void proceedUpdate() {

        if(isPreSingUp==false){

            //check the avatar
            if (!avatar.uploadImage()) {

                // Without new image content the avatar URL is cleared before the profile is sent.
                if (!avatar.isContentImage()) {
                    profile.setAvatarURL(null);
                }

                if (isEditMode){

                    updateUserProfileOperation.setParam(profile);
                    updateUserProfileOperation.execute();

                }else {

                    //proceed singup
                    singupOperation.setParam(profile);
                    singupOperation.execute();

                }
            }

        }else {

            // Pre-signup always goes through the update operation, never signup, since the account
            // already exists.
            if (!avatar.uploadImage()) {
                updateUserProfileOperation.setParam(profile);
                updateUserProfileOperation.execute();
            }

        }
    }

    /**
     * Views are matched by reference; a view that is null in this mode, such as tAndCCaption
     * during edits, never matches.
     */
    @Override
    public void onClick(View v) {

        if (v == registerCaption) {

            Intent intent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowsePictureActivity.class);
            intent.putExtra("COMMON_BROWSE_IMAGE", R.drawable.img_why_register);
            startActivity(intent);

        }else if(v==address) {

            Intent intent = new Intent(AppController.getInstance().getApplicationContext(), AddressLocatorActivity.class);
            intent.putExtra("ADDRESS_LOCATOR_BLUR_SEARCH",true);
            // ACTION_ADDRESS_LOCATOR is the request code that onActivityResult matches to take the picked address
            // and coordinates.
            startActivityForResult(intent, Const.ACTION_ADDRESS_LOCATOR);

        }else if(v==tAndCCaption){

            Intent intent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
            intent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_rules));
            intent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_rules,"EN"));
            startActivity(intent);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_CANCELED is taken as a picked place, and its extras fill
        // both the address text and the coordinates later sent with the profile.
        if(requestCode==Const.ACTION_ADDRESS_LOCATOR&&resultCode!=Activity.RESULT_CANCELED) {

            //load name to address
            address.setText(data.getExtras().getString("ADDRESS_LOCATOR_ADDR"));
            profile.setLat(data.getExtras().getDouble("ADDRESS_LOCATOR_LAT"));
            profile.setLng(data.getExtras().getDouble("ADDRESS_LOCATOR_LNG"));

        }

    }

    /**
     * Returning true lets every operation start; nothing is prepared beforehand.
     */
    @Override
    public boolean onBeforeExecute(Operation operation) {

        return true;

    }

    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {

        // Only the login started after signup lands here: it closes the splash screen if one is
        // still live, closes this activity and opens MainActivity.
        if(operation==loginOperation){

            //close splash activity
            if (SplashActivity.getInstance() != null)
                SplashActivity.getInstance().finish();

            //close activity
            activity.finish();

            //proceed to main activity
            Intent intent = new Intent(AppController.getInstance().getApplicationContext(), MainActivity.class);
            startActivityForResult(intent,Const.ACTION_MAIN);

        }


    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {

        if (operation == singupOperation) {

            // Any code other than RESULT_OK is shown as an existing-user error on the email field.
            if (response.getCode() == OperationResponse.RESPONSE_OK) {

                //proceed login
                dialogSingupComplete = new CommonDialog(activity, "", getString(R.string.dialog_singup_successful, profile.getEmail()),
                        CommonDialog.Type.DIALOG_INFO, new String[]{getString(R.string.button_caption_ok)});
                dialogSingupComplete.setOnButtonClickListener(this);
                dialogSingupComplete.show();

            }else{

                //user may exist
                email.setError(getString(R.string.error_user_exists));

            }

        }else if(operation==updateUserProfileOperation&&response.getCode()==OperationResponse.RESPONSE_OK){

                // A successful pre-signup update ends like signup, with the dialog that goes on to
                // log in; a plain edit closes with RESULT_OK.
                if(isPreSingUp) {

                    //proceed login
                    dialogSingupComplete = new CommonDialog(activity, "", getString(R.string.dialog_singup_successful, profile.getEmail()),
                            CommonDialog.Type.DIALOG_INFO, new String[]{getString(R.string.button_caption_ok)});
                    dialogSingupComplete.setOnButtonClickListener(this);
                    dialogSingupComplete.show();

                }else if(isEditMode) {

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();

                }

        }

    }

    @Override
    public void onError(Operation operation, String message) {
    }


    /**
     * Each spinner's item value is written to the matching profile field: an Integer for category
     * and the enum for gender and country. The UNKNOWN placeholders are stored too, which is what
     * proceed checks for.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        if (parent == category) {

            profile.setCategory(((Integer) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue()).intValue());

        } else if (parent == gender) {

            profile.setGender((Gender) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue());

        } else if (parent == country) {

            profile.setCountry((Country) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue());

        }

    }

    /**
     * Takes the clicked item's value as a Location and copies its latitude and longitude onto the
     * profile.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        profile.setLat(((Location)((DropDownListItem) parent.getItemAtPosition(position)).getValue()).getLatitude());
        profile.setLng(((Location)((DropDownListItem) parent.getItemAtPosition(position)).getValue()).getLongitude());

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onClick(CommonDialog parent, int which) {

        if (parent == dialogSingupComplete) {

            // The success dialog has one button, index 0, and it logs in with the email and
            // password held on the profile.
            if (which == 0) {

                //close the dialog
                dialogSingupComplete.dismiss();
                //start the login process
                loginOperation=new LoginOperation(activity);
                loginOperation.setOperationListener(this);
                loginOperation.setEmail(profile.getEmail());
                loginOperation.setPassword(profile.getPassword());
                loginOperation.execute();

            }

        }else if(parent==dialogChangePassword) {

            dialogChangePassword.dismiss();

            // Buttons are ordered no, yes, so index 1 confirms the password change.
            if (which == 1) {
                proceedUpdate();
            }

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false lets the spinner handle the touch as usual after the keyboard is hidden.
        Util.hideKeyboard(activity);
        return false;

    }

    @Override
    public void onAction(EditableImageView source, int action, String result) {

        //action 3: avatar image uploaded, result holds its name
        if(profile!=null&&action==3){

            profile.setAvatarURL(result);

            if(isEditMode){

                updateUserProfileOperation.setParam(profile);
                updateUserProfileOperation.execute();

            }else {

                //proceed singup
                singupOperation.setParam(profile);
                singupOperation.execute();
            }
        }

    }

    @Override
    public void onAction(EditableImageView source, int action, Bitmap result) {

    }

    @Override
    public void onFinish(AsyncTask<?, ?, ?> source, String output) {

        if (source == keyReader) {

            // Logs only whether the key exists, never its value.
            Util.log(getName(), "api-key: " + (output == null ? "missing" : "present"));

            if (null == output) {

                new AlertDialog.Builder(activity).setMessage(
                        "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?").show();

            }

        }
        
    }

    @Override
    public void onFinish(AsyncTask<?, ?, ?> source, Uri uri, Bitmap bitmap) {
    }

    @Override
    public void onUserProfileLoaded(UserProfile userProfile) {

        // Outside pre-signup a loaded profile ends the screen with RESULT_OK; pre-signup stays
        // open so the user can finish the form.
        if(!isPreSingUp){
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

    @Override
    public void onSelected(UserProfileTypeSelection selection) {

        // The type is set before the flip and before the captions and visibility rules below,
        // which all read it from the profile.
        profile.setType(selection.getType());

        viewFlipper.showNext();
        if(profile.getType()==UserType.BASIC){
            nickCaption.setText(getString(R.string.caption_nick_normal));
            userTag.setText(getString(R.string.caption_user_personal_tag));
        }else if(profile.getType()==UserType.BUSINESS){
            nickCaption.setText(getString(R.string.caption_nick_business));
            userTag.setText(getString(R.string.caption_user_business_tag));
        }
        genderLayout.setVisibility(profile.getType() == UserType.BASIC ? View.VISIBLE : View.GONE);
        ageLayout.setVisibility(profile.getType() == UserType.BASIC ? View.VISIBLE : View.GONE);
        regNumLayout.setVisibility(profile.getType() == UserType.BUSINESS ? View.VISIBLE : View.GONE);

        //enable back button
        ((BaseActionBarActivity)activity).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
                                                                                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

    }

    @Override
    public void onUploadError(EditableImageView source, int errorCode, String errorMsg) {

        //upload failed
        CommonDialog errorDialog = new CommonDialog(activity, "", getString(R.string.dialog_error_upload_image),
                                                    CommonDialog.Type.DIALOG_ERROR,
                                                    new String[]{getString(R.string.button_caption_ok)});
        // The error dialog gets its own listener that just dismisses it, so it never reaches the
        // fragment's dialog handler.
        errorDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClick(CommonDialog parent, int which) {
                parent.dismiss();
            }
        });
        errorDialog.show();

    }

    @Override
    public void onError(AsyncTask<?, ?, ?> source, int errorCode, String errorMsg) {

    }

    @Override
    public void onLogout() {

    }
}
