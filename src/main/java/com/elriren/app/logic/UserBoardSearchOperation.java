/*
 * Fetches one page of posts from a user board search at a time. Each build() sends the follow id,
 * search text, current search id and page index. A successful reply is parsed into Posts, the
 * first post's search id is kept for the next call, the list goes to doOnExecuteComplete, and the
 * page counter advances. Calling build() again therefore fetches the next page of the same search.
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

public class UserBoardSearchOperation extends Operation {

    private String followId = "";
    /**
     * Empty until the first non-empty reply; there is no setter, so a fresh search needs a new
     * instance.
     */
    private String searchId = "";
    /**
     * Starts at 0 and is incremented after each parsed reply, even an empty one: the first call
     * sends 0, the second 1.
     */
    private int page = 0;
    private String searchText = "";
    private int recordPerPage = 10;

    public UserBoardSearchOperation(Context context) {
        super(context);
    }

    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public void build() {
        setOperation("G116");

        setParam("FollowId", followId);
        // Category is always sent as 0 by this operation.
        setParam("Cat", 0);
        setParam("Des", searchText);
        setParam("SearchId", searchId);
        setParam("PageIndex", page);
        setParam("MaxRecord", recordPerPage);
        setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ArrayList<Post> list = Post.valueOf(response);
                if(list.size() > 0) {
                    searchId = list.get(0).getSearchId();
                }
                doOnExecuteComplete(list);
                page++;
            }
        }, null);
        r.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                doOnExecuteComplete(response);
            }

            @Override
            public void onError(JSONRequest request, String message) {
                doOnError(message);
            }
        });
        AppController.getInstance().addToRequestQueue(r);

    }
}
