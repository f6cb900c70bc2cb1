package com.elriren.plugin;

// What the app's PluginService offers to the plug-in apps that bind to it.
interface IPluginService {
    void setLatitude(double value);
    void setLongitude(double value);
    void setLocationSelection(int selection);
    double getLatitude();
    double getLongitude();
    int getLocationSelection();
    void showAddressLocator();
    String getLanguage();
    String getUserId();
    String getProfileAddress();
    void openExtension(String extensionUrl);
    void logout(boolean restart);
    void showToast(String text);
    void setAccessToken(String accessToken);
    void applyLocation(int locationSelection);
    String getAccessToken(String operation);
}
