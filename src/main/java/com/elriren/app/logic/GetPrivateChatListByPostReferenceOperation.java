/*
 * Builds and queues a paged request for private chat messages tied to one post reference, with
 * optional search text and sort order. Callers set the reference and filters, then call build,
 * which writes every field into the operation's parameters, logs them and hands a JSONRequest to
 * the AppController queue. Parsed PrivateMessage rows go to doOnExecuteComplete, while the request
 * listener routes OperationResponse results to doOnExecuteComplete and error text to doOnError.
 * The instance keeps paging state between calls, so calling build again asks for the next page.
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

public class GetPrivateChatListByPostReferenceOperation extends Operation{
    
    private String searchText = "";
    private PrivateMessageSortType sortType = PrivateMessageSortType.DESC_ASC;
    /**
     * Filled from the first row of each non-empty response and sent back on the next build; empty
     * until then.
     */
    private String searchId = "";
    private String reference = "";
    /**
     * Zero-based index sent as PageIndex; it advances by one after every parsed response, even an
     * empty one, and no setter here resets it.
     */
    private int page = 0;
    private int recordPerPage = 10;

    public GetPrivateChatListByPostReferenceOperation(Context context) {
        super(context);
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setPostReference(String reference){
        this.reference = reference;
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
        this.setOperation("G73");
        this.setParam("Reference", reference);
        this.setParam("Des", searchText);
        this.setParam("SortType", sortType.intValue);
        this.setParam("SearchId", searchId);
        this.setParam("PageIndex", page);
        this.setParam("MaxRecord", recordPerPage);

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<PrivateMessage> results = PrivateMessage.valueOf(response);

                if(results.size() > 0){
                    GetPrivateChatListByPostReferenceOperation.this.searchId = results.get(0).getSearchId();
                }

                GetPrivateChatListByPostReferenceOperation.this.doOnExecuteComplete(results);
                
                // Runs after the listeners are notified, so they see the page just delivered; e.g.
                // the first build sends PageIndex 0, the reply moves page to 1, and the next build
                // sends 1.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateChatListByPostReferenceOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateChatListByPostReferenceOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
