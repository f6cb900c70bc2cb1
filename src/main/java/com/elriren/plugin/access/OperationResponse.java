/*
 * Turns JSON reply objects carrying a ReturnCode into response records with a code, a plain-text
 * message and a reference, and collects them from an array in order.
 */
package com.elriren.plugin.access;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperationResponse {

    /**
     * Codes compared against ReturnCode; APIRequest treats OK and login-required specially.
     */
    public static final int RESPONSE_OK = 1;
    public static final int RESPONSE_GENERAL_ERROR = 2;
    public static final int RESPONSE_LOGIN_REQUIRE = 3;
    public static final int RESPONSE_TOP_UP_INVALID = 4;
    public static final int RESPONSE_INVALID_SUBSCRIBE = 5;

    private String message = "";
    private String refrence = "";
    /**
     * Stays 0, which matches no constant, when ReturnCode is JSON null.
     */
    private int code = 0;

    OperationResponse() {
    }

    public String getMessage() {
        return message;
    }

    public String getRefrence() {
        return refrence;
    }

    public int getCode() {
        return code;
    }

    public static OperationResponse valueOf(JSONObject jsonObject) {
        // Null unless the object has a ReturnCode key; if reading a field throws, the partly
        // filled response is still returned.
        OperationResponse response = null;

        try {
            if (jsonObject.has("ReturnCode")) {
                response = new OperationResponse();

                if (!jsonObject.isNull("ReturnCode")) {
                    response.code = jsonObject.getInt("ReturnCode");
                }

                if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                    // Html.fromHtml strips markup and decodes entities, so "a &amp; b" becomes "a
                    // & b".
                    response.message = Html.fromHtml(jsonObject.getString("message")).toString();
                }

                if (jsonObject.has("Reference") && !jsonObject.isNull("Reference")) {
                    response.refrence = jsonObject.getString("Reference");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public static ArrayList<OperationResponse> valueOf(JSONArray jsonArray) {
        ArrayList<OperationResponse> responses = new ArrayList<>();

        // Elements that are not objects or that lack a ReturnCode are skipped; an empty array
        // gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                OperationResponse response = valueOf(jsonObject);

                if (response != null) {
                    responses.add(response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responses;
    }
}
