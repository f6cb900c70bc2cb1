/*
 * Binds external plugins to app state through an IPluginService stub. The stub reads and writes
 * location coordinates and location selection, and it reports language, user id, profile address
 * and access tokens. It can also open an activity or URL, log out and show toasts. Calls may
 * arrive off the main thread. Those that start UI work are posted to a Handler created in
 * onCreate, which runs on the main thread. The run field keeps the most recently posted Runnable,
 * and onUnbind and onDestroy remove it from the handler if it is still pending.
 */
package com.elriren.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.app.activity.AddressLocatorActivity;
import com.elriren.app.object.Access;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.elriren.plugin.IPluginService;
import com.elriren.plugin.Language;
import com.elriren.plugin.access.AccessToken;

public class PluginService
    extends Service {
    private Handler handler;
    /**
     * Overwritten by showAddressLocator, showToast and applyLocation each time they post work.
     */
    private Runnable run;


    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is built on each onBind call, and every stub writes to the same AppController
        // singleton.
        IBinder binder = new IPluginService.Stub() {
            @Override
            public void setLatitude(double value)
                throws RemoteException {
                AppController.getInstance().setLat(value);
            }


            @Override
            public void setLongitude(double value)
                throws RemoteException {
                AppController.getInstance().setLng(value);
            }


            @Override
            public void setLocationSelection(int selection)
                throws RemoteException {
                // The plugin passes the selection as an int, which LocationSelection.fromInt turns
                // into the enum; getLocationSelection converts it back with valueOf().
                AppController.getInstance().getPreference().setLocationSelection(LocationSelection.fromInt(selection));
            }


            @Override
            public double getLatitude()
                throws RemoteException {
                return AppController.getInstance().getLat();
            }


            @Override
            public double getLongitude()
                throws RemoteException {
                return AppController.getInstance().getLng();
            }


            @Override
            public int getLocationSelection()
                throws RemoteException {
                return AppController.getInstance().getLocationSelection().valueOf();
            }


            @Override
            public void showAddressLocator()
                throws RemoteException {
                // Launching the activity is posted to the main-thread handler rather than started
                // directly on the calling thread.
                run = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AppController.getInstance().getApplicationContext(), AddressLocatorActivity.class);

                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // Service context, since there is no existing task to join.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                };
                handler.post(run);
            }


            @Override
            public String getLanguage()
                throws RemoteException {
                // Returns an empty string when no preference object exists yet.
                String temp = "";

                if (AppController.getInstance().getPreference() != null) {
                    temp = AppController.getInstance().getPreference().getLanguage().toLocale();
                }

                return temp;
            }


            @Override
            public String getUserId()
                throws RemoteException {
                String temp = "";

                // The user id is only given out while access is valid; otherwise the result is an
                // empty string.
                if (AppController.getInstance().getAccess().isValid()) {
                    temp = AppController.getInstance().getAccess().getUserId();
                }

                return temp;
            }


            @Override
            public String getProfileAddress()
                throws RemoteException {
                String temp = "";

                if (AppController.getInstance().getProfile() != null) {
                    temp = AppController.getInstance().getProfile().getAddress();
                }

                return temp;
            }


            @Override
            public void openExtension(String extensionUrl)
                throws RemoteException {
                // A browsable VIEW intent, so the URL opens in whatever app handles that scheme,
                // such as a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(extensionUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }


            @Override
            public void logout(boolean restart)
                throws RemoteException {
                AppController.getInstance().logout(restart);
            }


            @Override
            public void showToast(final String text)
                throws RemoteException {
                run = new Runnable() {
                    @Override
                    public void run() {
                        Util.showToast(text);
                    }
                };
                handler.post(run);
            }


            @Override
            public void setAccessToken(String accessToken)
                throws RemoteException {
                Access access = AppController.getInstance().getAccess();
                Gson gson = new GsonBuilder().create();

                // Blank or whitespace-only input leaves the current token unchanged. Otherwise the
                // JSON is parsed with Gson, and a null parse result is skipped.
                if (!accessToken.trim().equals("")) {
                    AccessToken acccessToken = gson.fromJson(accessToken, AccessToken.class);

                    if (acccessToken != null) {
                        access.updateToken(acccessToken);
                    }
                }
            }


            @Override
            public void applyLocation(final int locationSelection)
                throws RemoteException {
                run = new Runnable() {
                    @Override
                    public void run() {
                        AppController.getInstance().applyLocation(LocationSelection.fromInt(locationSelection));
                    }
                };
                handler.post(run);
            }


            @Override
            public String getAccessToken(String operation)
                throws RemoteException {
                Access access = AppController.getInstance().getAccess();
                // An empty token is returned as is. Otherwise it is wrapped with the user id,
                // language, update flag and operation, and returned in the AccessToken's string
                // form.
                String temp = access.getToken(operation);

                if (!temp.equals("")) {
                    AccessToken accessToken = new AccessToken();

                    accessToken.setUserId(access.getUserId());
                    // Converts between the two Language enums by constant name; a name missing
                    // from the plugin enum makes valueOf throw IllegalArgumentException.
                    accessToken.setLanguage(Language.valueOf(access.getLanguage().toString()));
                    accessToken.setUpdateRequire(access.isUpdateReq());
                    accessToken.setOperation(operation);
                    accessToken.setToken(temp);
                    temp = accessToken.toString();
                }

                return temp;
            }
        };
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when later clients bind.
        handler.removeCallbacks(run);
        super.onUnbind(intent);
        return false;
    }


    @Override
    public void onDestroy() {
        handler.removeCallbacks(run);
        super.onDestroy();
    }
}
