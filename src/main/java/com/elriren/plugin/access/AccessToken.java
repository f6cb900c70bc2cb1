/*
 * Holds the user id, session token, operation key, language and update flag of a login session. It
 * converts them to and from the Gson JSON that Operation stores through the plugin service, and it
 * can also build them from Set-Cookie response headers.
 */
package com.elriren.plugin.access;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.plugin.Language;

import org.apache.http.Header;

public class AccessToken {
    private static final String TAG = AccessToken.class.getSimpleName();

    private String userId = "";
    private String token = "";
    private String operation = "";
    /**
     * Not read from headers; Operation copies this flag and the language over from the previously
     * stored token.
     */
    private boolean isUpdateRequire = false;
    private Language language = Language.UNKNOWN;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Language getLanguage() {
        return language;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setUpdateRequire(boolean value) {
        this.isUpdateRequire = value;
    }

    public boolean isUpdateRequire() {
        return isUpdateRequire;
    }


    /**
     * Returns null for a blank string, so callers must handle a missing token; the argument itself
     * must be non-null.
     */
    public static AccessToken valueOf(String gsonString) {
        AccessToken response = null;
        Gson gson = new GsonBuilder().create();

        if (!gsonString.trim().equals("")) {
            response = gson.fromJson(gsonString, AccessToken.class);
        }

        return response;
    }

    public static AccessToken valueOf(Header[] headers) {
        AccessToken response = new AccessToken();

        for (int i = 0; i < headers.length; i++) {
            if (headers[i].getName().equalsIgnoreCase("SET-COOKIE")) {
                // Only a header value with exactly one '=' is used: "UserId=42" gives userId 42,
                // while "GX=abc; Path=/" splits into three parts and is skipped.
                String[] token = headers[i].getValue().split("=");

                if (token.length == 2) {
                    String key = token[0].trim();
                    String value = token[1].trim();

                    if (key.equalsIgnoreCase("USERID")) {
                        response.userId = value;
                    } else if (key.startsWith("G") || key.startsWith("P")) {
                        response.operation = key;
                        response.token = value;
                    }
                }
            }
        }

        return response;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public boolean isValid() {
        // A "Guest" user id counts as invalid, as do a blank user id or a blank token.
        boolean valid = !userId.trim().equals("Guest") && !userId.trim().equals("") && !token.trim().equals("");
        Log.d(TAG, "[" + (valid ? "Valid" : "Invalid") + "]");
        return valid;
    }
}
