/*
 * Requests pages of recommended Post items tied to a follow id, with optional search text and the
 * current user, or "Guest" when the access record is not valid. build sends the fields with a
 * fixed category, the stored search id and the page index, logs them and queues a JSONRequest on
 * AppController. Parsed Post rows go to doOnExecuteComplete, and the request listener forwards
 * OperationResponse results and errors. Replies update searchId and page, so successive build
 * calls page forward.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetRecommendedItemOperation extends Operation{

    /**
     * Sent as FollowId; empty unless setFollowId is called.
     */
    private String followId = "";
    private String searchId = "";
    private String searchText = "";
    private int page = 0;
    private int recordPerPage = 5;

    public GetRecommendedItemOperation(Context context) {
        super(context);
    }

    public void setFollowId(String id){
        this.followId = id;
    }

    /**
     * @param recordPerPage the recordPerPage to set
     */
    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public void build() {
        this.setOperation("G108");

        // Category is fixed at 0 here; no setter changes it.
        this.setParam("Cat", 0);
        this.setParam("Des", searchText);
        this.setParam("FollowId", followId);
        this.setParam("SearchId", searchId);
        this.setParam("PageIndex", page);
        this.setParam("MaxRecord", recordPerPage);
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<Post> results = Post.valueOf(response);
                
                if(results.size() > 0){
                    GetRecommendedItemOperation.this.searchId = results.get(0).getSearchId();
                }

                GetRecommendedItemOperation.this.doOnExecuteComplete(results);
                
                // Incremented after the listeners run; with the default 5 rows per page, the
                // second build sends PageIndex 1 with the search id from the first reply's first
                // row.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetRecommendedItemOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetRecommendedItemOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
