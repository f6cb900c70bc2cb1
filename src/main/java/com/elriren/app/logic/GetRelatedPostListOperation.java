/*
 * Requests pages of Post items related to a follow id for the current user, or for "Guest" when
 * the access record is not valid. build writes the follow id, search id, page index and page size
 * into the parameters, logs them and queues a JSONRequest on AppController. Parsed Post rows go to
 * doOnExecuteComplete, and the request listener passes OperationResponse results and errors on.
 * searchId and page are kept on the instance and advanced by each parsed reply.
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

public class GetRelatedPostListOperation extends Operation{

    private String followId = "";
    /**
     * Empty until a non-empty reply sets it from its first row.
     */
    private String searchId = "";
    private int page = 0;
    private int recordPerPage = 5;

    public GetRelatedPostListOperation(Context context) {
        super(context);
    }

    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    public void setFollowId(String id){
        this.followId = id;
    }

    @Override
    public void build() {
        this.setOperation("G80");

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
                    // Assigns the outer instance's field even without a qualifier.
                    searchId = results.get(0).getSearchId();
                }

                GetRelatedPostListOperation.this.doOnExecuteComplete(results);
                
                // An empty reply still advances the page, e.g. from 2 to 3.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetRelatedPostListOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetRelatedPostListOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
