/*
 * Pages through the user's watch list, optionally filtered by text. Each build() sends the search
 * text, the search id from earlier replies, the page index and the page size. The reply is parsed
 * into Bookmarks, the first one's search id is kept, the list goes to doOnExecuteComplete and the
 * page index grows by one, so repeated build() calls walk forward page by page.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Bookmark;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class WatchListSearchOperation extends Operation {

    private String searchText = "";
    /**
     * Set only from a non-empty reply; a new filter needs a new instance, since no setter resets
     * this field or page.
     */
    private String searchId = "";
    private int page = 0;
    private int recordPerPage = 10;

    public WatchListSearchOperation(Context context) {
        super(context);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    @Override
    public void build() {
        setOperation("G58");

        setParam("Des", searchText);
        setParam("SearchId", searchId);
        setParam("PageIndex", page);
        setParam("MaxRecord", recordPerPage);
        // Status is fixed at 1; callers cannot change it.
        setParam("Status", 1);
        setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ArrayList<Bookmark> list = Bookmark.valueOf(response);
                if(list.size() > 0) {
                    searchId = list.get(0).getSearchId();
                }
                doOnExecuteComplete(list);
                // Runs after the list is delivered: a first call sends PageIndex 0 and the next
                // sends 1.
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
