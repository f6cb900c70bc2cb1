/*
 * Requests pages of promotions for the current user, or for "Guest" when the access record is not
 * valid, filtered by optional search text. build sends the fields with the stored search id and
 * page index, logs them and queues a JSONRequest on AppController. Array replies are turned into
 * Promotion objects using the operation's Context and handed to doOnExecuteComplete, and the
 * request listener forwards OperationResponse results and errors. Each parsed reply advances page
 * and may replace searchId, so repeated build calls continue the same listing.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Promotion;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPromotionListOperation extends Operation{
    
    private String searchText = "";

    private String searchId = "";
    private int page = 0;
    /**
     * Five rows per page unless setRecordPerPage is called before build.
     */
    private int recordPerPage = 5;

    public GetPromotionListOperation(Context context) {
        super(context);
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * @param recordPerPage the recordPerPage to set
     */
    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    @Override
    public void build() {
        this.setOperation("G63");
        this.setParam("Des", searchText);
        this.setParam("SearchId", searchId);
        this.setParam("PageIndex", page);
        this.setParam("MaxRecord", recordPerPage);
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            // Unlike the Post and PrivateMessage parsers used elsewhere in this package,
            // Promotion.valueOf here also takes the operation's Context.
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<Promotion> results = Promotion.valueOf(response, GetPromotionListOperation.this.getContext());

                if(results.size() > 0){
                    GetPromotionListOperation.this.searchId = results.get(0).getSearchId();
                }

                GetPromotionListOperation.this.doOnExecuteComplete(results);
                
                // Counts replies, not rows: a reply with 3 of 5 possible rows still moves
                // PageIndex from 0 to 1.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPromotionListOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPromotionListOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
