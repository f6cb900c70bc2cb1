/*
 * Requests one page of private chat messages for the signed-in user, or for "Guest" when the
 * access record is not valid, filtered by search text and sort order. build copies the fields into
 * the operation's parameters, logs them and queues a JSONRequest on AppController. Array replies
 * are parsed into PrivateMessage objects and passed to doOnExecuteComplete, and the separate
 * request listener forwards OperationResponse results and errors. searchId and page persist on the
 * instance, so repeated build calls walk forward through the pages.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.object.PrivateMessageSortType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPrivateChatListByUserOperation extends Operation{

    private String searchText = "";
    private PrivateMessageSortType sortType = PrivateMessageSortType.DESC_ASC;
    private String searchId = "";
    private int page = 0;
    private int recordPerPage = 10;

    public GetPrivateChatListByUserOperation(Context context) {
        super(context);
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * @param sortType the sortType to set
     */
    public void setSortType(PrivateMessageSortType sortType) {
        this.sortType = sortType;
    }

    /**
     * @param recordPerPage the recordPerPage to set
     */
    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    @Override
    public void build() {
        this.setOperation("G74");
        this.setParam("Des", searchText);
        this.setParam("SortType", sortType.intValue);
        this.setParam("SearchId", searchId);
        this.setParam("PageIndex", page);
        this.setParam("MaxRecord", recordPerPage);
        // The user id is read at build time, not at construction, so a sign-in between calls
        // changes whose chats the next page is fetched for.
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<PrivateMessage> results = PrivateMessage.valueOf(response);

                if(results.size() > 0){
                    // Only the first row's search id is kept; the next build sends it back
                    // together with the advanced page index.
                    GetPrivateChatListByUserOperation.this.searchId = results.get(0).getSearchId();
                }

                GetPrivateChatListByUserOperation.this.doOnExecuteComplete(results);
                
                // Incremented whether or not rows came back; with the default recordPerPage of 10,
                // a third build sends PageIndex 2 and MaxRecord 10.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateChatListByUserOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateChatListByUserOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
