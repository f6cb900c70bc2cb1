package com.elriren.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.aviary.android.feather.common.AviaryIntent;
import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.OnButtonClickListener;
import com.elriren.app.activity.CommonDialog.Type;
import com.elriren.app.activity.LoginSingupActivity;
import com.elriren.app.activity.LogoutActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.SplashActivity;
import com.elriren.app.activity.WritePostActivity;
import com.elriren.app.listener.ApplicationActionListener;
import com.elriren.app.listener.LocationHelperListener;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.LogoutOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Access;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.Language;
import com.elriren.app.object.LocationHelper;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PostRequestQueue;
import com.elriren.app.object.Preference;
import com.elriren.app.object.UserProfile;
import com.elriren.app.service.NotificationService;
import com.elriren.app.service.PluginService;
import com.elriren.app.service.PostHandlingService;
import com.galvemex.android.graphy.CalligraphyConfig;
import com.galvemex.android.util.LruBitmapCache;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Purpose: main data collection, shared state, common business logic control on the application level</p>
 * @see Application
 * @see OperationListener
 * @see OnButtonClickListener
 * @see LocationHelperListener
 * @see CalligraphyConfig
 */
public class AppController extends Application implements OperationListener, OnButtonClickListener, LocationHelperListener {

    private final static String TAG = AppController.class.getSimpleName();

    private static AppController instance                                                   = null;

    private LocationHelper                  locationHelper                                  = null;
    private double                          latitude                                        = 0;
    private double                          longitude                                       = 0;

    private Activity                        currentActivity                                 = null;
    private MainActivity                    mainActivity                                    = null;
    private UserProfile                     profile                                         = null;
    public     PostRequestQueue             postRequestQueue;

    private Preference                      preference                                      = null;
    private LogoutOperation                 logoutOperation                                 = null;
    private int                             sessionEvent                                    = 0;
    private ApplicationActionListener       actionListener                                  = null;
    private LocationSelection               locationSelection                               = LocationSelection.PROVIDER;
    public boolean                          isLocationSettingShow                           = false;
    private RequestQueue                requestQueue;
    private RequestQueue 		        imageQueue;
    private ImageLoader 		        imageLoader;

    private String 				        proxyHost                                       = "";
    private String 				        proxyPort                                       = "";

    private boolean 			        isForeground;
    private long			            lastAnnouncementNotify;
    private long 			            lastPrivateMessageNotify;
    private EventMenu                   recommendedEventMenu                            = null;
    private Typeface                    typeface;
    private CommonDialog                requestLoginDialog;
    private Access                      access = null;

    @Override
    public void onCreate() {
        // The system proxy properties are read before super.onCreate() and before setProxy() can
        // ever run, so they hold the values the process started with rather than anything this
        // class wrote.
        String tempProxyHost = System.getProperty("http.proxyHost");
        String tempProxyPort = System.getProperty("http.proxyPort");
        super.onCreate();
        // The static instance is set right after super.onCreate(), so getInstance() returns null
        // before this point.
        instance = this;

        typeface = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        preference = new Preference();
        access = new Access();
        access.load();
        profile = new UserProfile();
        profile.load();
        postRequestQueue = new PostRequestQueue();
        // There is one logout operation for the whole application; onExecuteComplete compares
        // against this reference to know that a logout has finished.
        logoutOperation = new LogoutOperation(null);
        logoutOperation.setOperationListener(this);

        // Both host and port must be non-empty for them to be copied; otherwise they stay the
        // empty strings that setProxy() later writes into the system properties.
        if (tempProxyHost != null && tempProxyPort != null && !tempProxyHost.equals("") && !tempProxyPort.equals(""))  {

            // zero-pad each part of the system proxy host to three digits
            String temp = "";
            try {
                for(String s : tempProxyHost.split("\\.")){
                    temp += String.format("%03d",Integer.parseInt(s)) + ".";
                }
                // This drops the trailing dot added after the last part.
                proxyHost = temp.substring(0, temp.length() - 1);
            } catch (NumberFormatException e) {
                // a host name is kept as it is
                proxyHost = tempProxyHost;
            }
            proxyPort = tempProxyPort;
        }

        HttpURLConnection.setFollowRedirects(true);
        CalligraphyConfig.initDefault("fonts/arial.ttf");
        startService(new Intent(this, NotificationService.class));
        startService(new Intent(this,PluginService.class));
        startService(new Intent(this, PostHandlingService.class));
        startService(AviaryIntent.createCdsInitIntent(this, getInstance().getResources().getString(R.string.aviary_secret_key), null));
        try {
            // Each signing certificate is hashed and logged in Base64, one line per signature.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Util.log("HASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Any failure while reading the package signatures or creating the digest is only
            // printed and does not stop application start-up.
            e.printStackTrace();
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * <p>Get the recommended event.</p>
     * @return single event menu of the recommended event
     */
    public EventMenu getRecommendedEventMenu() {
        return recommendedEventMenu;
    }

    /**
     * <p>Set the recommended event.</p>
     * @param eventMenu single event menu of the recommended event
     */
    public void setRecommendedEventMenu(EventMenu eventMenu) {
        this.recommendedEventMenu = eventMenu;
    }

    /**
     * <p>Watch the action on profile load, logout, etc.</p>
     * @param listener event listener on certain actions
     * @see ApplicationActionListener
     */
    public void setApplicationListener(ApplicationActionListener listener) {
        actionListener = listener;
    }

    /**
     * <p>Get event listener on specific action.</p>
     * @return a listener watching certain action
     * @see ApplicationActionListener
     */
    public ApplicationActionListener getApplicationListener() {
        return actionListener;
    }

    /**
     * <p>Set the access token, see {@link Access} for special {@link Access} object.</p>
     * @param accessToken user's access
     */
    public synchronized void setAccess(Access accessToken) {
        access     = accessToken;
    }

    /**
     * <p>Get the access token, see {@link Access} for special {@link Access} object.</p>
     * @return access token
     */
    public synchronized Access getAccess() {
        return access;
    }

    /**
     * <p>Change a language and save the language into the preference</p>
     * @param language app language setting
     */
    public void updateLanguage(Language language) {
        Configuration config = new Configuration();
        config.locale = new Locale(language.toLocale());
        preference.setLangauge(language);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * <p>Ask for confirmation, then apply the language and restart the app.</p>
     * @param language app language on restart
     * @see Language
     */
    public void applyLanguage(final Language language) {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            if (mainActivity != null) {
                activity = (Activity)mainActivity;
            }
        }

        // When there is neither a current nor a main activity, the dialog is built with a null
        // activity.
        CommonDialog comfirmDialog = new CommonDialog(activity, "", getString(R.string.dialog_restart)
                                            , Type.DIALOG_COMFIRM, new String[] {getString(R.string.button_caption_ok), getString(R.string.button_caption_no)});
        comfirmDialog.setOnButtonClickListener(new OnButtonClickListener(){
            @Override
            public void onClick(CommonDialog parent, int which) {
                // Button index 0 is the first caption (OK); any other button only closes the
                // dialog.
                if (which == 0) {
                    updateLanguage(language);
                    restart();
                }
                parent.dismiss();
            }
        });
        comfirmDialog.show();
    }

    public void logout(boolean showDialog) {
        if (showDialog) {
            Intent intent = new Intent(this, LogoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            logoutOperation.execute();
        }
    }

    /**
     * apply location selection
     * @param selection desired location selection
     * @see LocationSelection
     */
    public void applyLocation(LocationSelection selection) {
        // Choosing PROVIDER always replaces any existing helper with a new one and seeds the
        // coordinates from it; later fixes arrive through onLocationChanged.
        if (selection == LocationSelection.PROVIDER) {
            if (locationHelper != null) {
                locationHelper.release();
                locationHelper = null;
                // Coordinates are reset to 0 only when an old helper existed.
                longitude = latitude = 0;
            }
            locationHelper = new LocationHelper();
            locationHelper.setLocationHelperListener(this);
            longitude = locationHelper.getLongitude();
            latitude = locationHelper.getLatitude();
        } else if (selection == LocationSelection.USER) {
            if (locationHelper != null) {
                locationHelper.release();
                locationHelper = null;
                longitude = latitude = 0;
            }

            // With USER selection the coordinates come from the profile; if the profile is null
            // they keep their current values.
            if (profile != null) {
                longitude = profile.getLng();
                latitude = profile.getLat();
            }
        }
        // The selection is stored in the preference for both values, including any value other
        // than PROVIDER or USER, which changes no coordinates.
        locationSelection = selection;
        preference.setLocationSelection(locationSelection);
    }

    /**
     * is gps location provider enabled
     * @return true enabled, otherwise false.
     */
    public boolean isLocationProviderEnabled() {
        return (locationHelper == null ? false : locationHelper.isProviderEnabled());
    }

    /**
     * get location selection
     * @return current location selection
     * @see LocationSelection
     */
    public LocationSelection getLocationSelection() {
        return locationSelection;
    }

    /**
     * release the gps location provider source
     * @see LocationHelper
     */
    public void releaseLocation() {
        // The helper reference is kept after release, so isLocationProviderEnabled still asks the
        // released helper.
        if (locationHelper != null)   {
            locationHelper.release();
        }
    }

    /**
     * set the current location's decimal value of longitude
     * @param lng longitude of location
     */
    public void setLng(double lng) {
        this.longitude = lng;
    }

    /**
     * get the current location's decimal value of longitude
     * @return longitude of location
     */
    public double getLng() {
        return longitude;
    }

    /**
     * set the current location's decimal value of latitude
     * @param lat latitude value of location
     */
    public void setLat(double lat) {
        this.latitude = lat;
    }

    /**
     * get the current location's decimal value of latitude
     * @return latitude of location
     */
    public double getLat() {
        return latitude;
    }

    /**
     * get the application instance
     * @return the instance of application
     */
    public static AppController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // The queue is created lazily on first use; cancelPendingQueueRequests does nothing until
        // then.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.start();
        }
        return requestQueue;
    }

    private RequestQueue getImageQueue() {
        if (imageQueue == null) {
            imageQueue = Volley.newRequestQueue(getApplicationContext());
            imageQueue.start();
        }
        return imageQueue;
    }

    /**
     * get the image loader to load a image from network to UI
     * @return image loader object
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The image loader shares the lazily created image queue and keeps one bitmap cache
            // for the life of the application.
            imageLoader = new ImageLoader(this.getImageQueue(), new LruBitmapCache());
        }
        return imageLoader;
    }

    /**
     * apply the stored proxy host and port to the system properties
     */
    public void setProxy() {
        System.setProperty("http.proxyHost", proxyHost);
        System.setProperty("http.proxyPort", proxyPort);
    }

    /**
     * add task to get a image through network
     * @param req a image loading request with handler of UI
     * @param <T> image params
     */
    public <T> void addToImageQueue(Request<T> req) {
        setProxy();
        // The timeout comes from resources, with one retry and a backoff multiplier of 1.
        req.setRetryPolicy(new DefaultRetryPolicy(getResources().getInteger(R.integer.server_timeout),1,1));
        // Every request is tagged with TAG so the matching cancel method can drop all of them at
        // once.
        req.setTag(TAG);
        getImageQueue().add(req);
    }

    /**
     * add task to get a data format through network
     * @param req a json loading request with handler of UI
     * @param <T> json loading params
     */
    public <T> void addToRequestQueue(Request<T> req) {
        setProxy();
        req.setRetryPolicy(new DefaultRetryPolicy(getResources().getInteger(R.integer.server_timeout),1,1));
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * cancel all pending data requests through network
     */
    public void cancelPendingQueueRequests() {
        if (requestQueue != null)
            requestQueue.cancelAll(TAG);
    }

    /**
     * cancel all image loading through network
     */
    public void cancelPendingImageRequests() {
        if (imageQueue != null)
            imageQueue.cancelAll(TAG);
    }

    /**
     * app is in foreground status
     * @return true foregrounded, otherwise false
     */
    public synchronized boolean isForeground () {
        // The foreground flag lives in shared preferences, so other components and services
        // reading it see the last value written; it defaults to true when never written.
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        isForeground = settings.getBoolean("IS_FOREGROUND", true);
        return isForeground;
    }

    /**
     * set the latest status of app on visibility.
     * @param isForeground the latest status of app on visibility.
     */
    public synchronized void setForeground(boolean isForeground) {
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("IS_FOREGROUND", isForeground);
        editor.commit();
    }

    /**
     * timestamp in milliseconds of the last new announcement's notification
     * @return value from the last alert
     */
    public synchronized long getLastAnnouncementNofity() {
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        // When no time has been stored yet, the current time is returned, so the first check
        // behaves as if a notification was just shown.
        lastAnnouncementNotify = settings.getLong("LAST_NOTIFY_ANNOUNCEMENT", System.currentTimeMillis());
        return lastAnnouncementNotify;
    }

    /**
     * save at this moment's unix timestamp value of the last new announcement's notification
     */
    public synchronized void setLastAnnouncementNofity() {
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("LAST_NOTIFY_ANNOUNCEMENT", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * timestamp in milliseconds of the last new private message's notification
     * @return unix timestamp value from the last alert
     */
    public synchronized long getLastPrivateMessageNotify() {
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        // As with announcements, a missing value reads as the current time.
        lastPrivateMessageNotify = settings.getLong("LAST_NOTIFY_PRIVATE_MESSAGE", System.currentTimeMillis());
        return lastPrivateMessageNotify;
    }

    /**
     * save at this moment's unix timestamp value of the last new private message's notification
     */
    public synchronized void setLastPrivateMessageNotify() {
        SharedPreferences settings = getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("LAST_NOTIFY_PRIVATE_MESSAGE", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * get the current activity on UI
     * @return current activity on the front of UI
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * get the main activity
     * @return MainActivity object
     * @see MainActivity
     */
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * set the activity currently on the front of UI
     * @param activity currently running on UI
     */
    public void setCurrentActivity(Activity activity) {
        // Passing null marks the app as background and clears the current activity.
        setForeground(activity != null);
        if (activity != null) {

            // Only the exact MainActivity class is recorded; subclasses are not matched.
            if (activity.getClass() == MainActivity.class) {
                mainActivity = (MainActivity)activity;
            }

            // The logout activity is never stored as the current activity, so logout can still
            // finish the activity behind it.
            if (activity.getClass() == LogoutActivity.class)
                return;
        }

        currentActivity = activity;
    }

    /**
     * get the current login user's profile
     * @return login user's profile, reloaded before returning
     */
    public synchronized UserProfile getProfile() {
        // The profile is reloaded from storage on every call, so callers always see the saved
        // state.
        profile.load();
        return profile;
    }

    /**
     * set a profile of login user
     * @param profile UserProfile object of the login user
     */
    public synchronized void setProfile(UserProfile profile) {
        // The login side effects below run only for the profile that a login or sign-up saves,
        // before its access is stored; later calls just replace the reference.
        if (!access.isValid()) {
            preference.addLoginHistory(profile.getEmail());

            if (preference.getLocationSelection() == LocationSelection.USER) {
                longitude    = profile.getLng();
                latitude = profile.getLat();
            }

            // sessionEvent holds the action passed to validateSessionBaforeAction; it is cleared
            // here once the login it waited for has produced a profile. Action 1 opens the post
            // editor, 2 switches location to USER and broadcasts that change, 3 and 4 only clear
            // it.
            if (sessionEvent == 1) {
                sessionEvent = 0;
                getInstance().getCurrentActivity().startActivity(new Intent(getInstance().getApplicationContext(), WritePostActivity.class));
            } else if (sessionEvent == 2) {
                sessionEvent = 0;
                getInstance().sendBroadcast(new Intent("com.elriren.app.intent.action.LOCATION_SELECTION").putExtra("LOCATION_SELECTION_TYPE", LocationSelection.USER.valueOf()));
                getInstance().applyLocation(LocationSelection.USER);
            } else if (sessionEvent == 3) {
                sessionEvent = 0;
            } else if (sessionEvent == 4) {
                sessionEvent = 0;
            }

            if (actionListener != null) {
                actionListener.onUserProfileLoaded(profile);
            }
        }
        this.profile = profile;
    }

    /**
     * get user preference
     * @return Preference instance
     * @see Preference
     */
    public Preference getPreference() {
        return preference;
    }

    public boolean validateSessionBaforeAction(int action) {
        // When access is not valid the requested action is remembered and a login prompt is shown;
        // the caller must not continue when this returns false.
        if (!access.isValid()) {
            this.sessionEvent = action;
            // The prompt is attached to the current activity, so it needs one to be set.
            requestLoginDialog  = new CommonDialog(AppController.getInstance().getCurrentActivity(), "", getInstance().getResources().getString(R.string.dialog_request_login),
                                        Type.DIALOG_INFO,
                                        new String[]{getInstance().getResources().getString(R.string.button_caption_ok), getInstance().getResources().getString(R.string.button_caption_no)});
            requestLoginDialog.setOnButtonClickListener(this);
            requestLoginDialog.show();
            return false;
        }
        return true;
    }

    public void deleteCache() {
        try {
            File dir = getInstance().getCacheDir();
            // Cache deletion errors are ignored.
            if (dir!= null && dir.isDirectory()) {
                Util.deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }
    
    public void restart() {
    	Activity   activity = null;
    	Intent 		intent = null;
    	
    	// With a main activity the app restarts from its own intent; otherwise it starts again
    	// from the splash screen.
    	if (mainActivity != null) {
    		activity = mainActivity;
    		intent   = mainActivity.getIntent();
    	} else {
    		activity = getCurrentActivity();
    		intent   = new Intent(getInstance().getApplicationContext(), SplashActivity.class);
    	}
    	
    	CommonDialog dialog = new CommonDialog(activity, "", "", Type.DIALOG_PROGRESS, null);
    	dialog.show();
    	// CLEAR_TOP is set first and NEW_TASK added, since the intent is started from the
    	// application context, not an activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        dialog.dismiss();
        // The main activity reference is cleared so the old, finished instance is not reused.
        mainActivity = null;
        startActivity(intent);
    }
    
    public boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // All running tasks are checked, comparing each task's base activity name without regard
        // to case.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }

    @Override
    public boolean onBeforeExecute(Operation operation) {
        return true;
    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        // Only the shared logout operation triggers this; the order is pending requests cancelled,
        // listener told, activities finished, then stored access, profile and post queue cleared
        // before the splash screen starts.
        if (operation == this.logoutOperation) {
            cancelPendingQueueRequests();
            cancelPendingImageRequests();

            if (actionListener != null) {
                actionListener.onLogout();
            }

            if (getCurrentActivity() != null) {
                getCurrentActivity().finish();
            }
            if (mainActivity != null) {
                mainActivity.finish();
                mainActivity = null;
            }

            access.clear();
            profile.clear();
            postRequestQueue.clear();
            Intent intent = new Intent(getInstance().getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {

    }

    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {

    }

    @Override
    public void onError(Operation operation, String errorMessage) {

    }

    @Override
    public void onClick(CommonDialog parent, int which) {
        // Only the login prompt created by validateSessionBaforeAction is handled here.
        if (parent == requestLoginDialog) {
            parent.dismiss();
            if (which == 0) {
                Intent intent = new Intent(getInstance().getApplicationContext(), LoginSingupActivity.class);
                getInstance().getCurrentActivity().startActivity(intent);
            } else {
                // Declining the login drops the remembered action so a later profile load does not
                // run it.
                sessionEvent = 0;
            }
        }
    }

    @Override
    public void onLocationChanged(LocationHelper source) {
        // Coordinates from the helper overwrite the current values, including any set by USER
        // selection while this helper is still attached.
        this.latitude   = source.getLatitude();
        this.longitude  = source.getLongitude();
    }
}
