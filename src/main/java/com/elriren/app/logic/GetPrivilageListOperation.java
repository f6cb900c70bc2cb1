/*
 * Builds and queues a paged, filtered search for Privilege items, sorted by a PromoSortType and
 * limited to active status. Callers set category, search text, location, radius, price range,
 * festival and boost, then call build, which sends them with the paging state, logs the parameters
 * and queues a JSONRequest. Parsed Privilege rows go to doOnExecuteComplete, and the request
 * listener forwards OperationResponse results and errors. Each parsed reply stores the first row's
 * search id and advances the page, so the next build fetches the following page.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Privilege;
import com.elriren.app.object.PromoSortType;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPrivilageListOperation extends Operation{

    private int category = 0;

    /**
     * Longitude and latitude are copied from AppController once, when the instance is created;
     * later location changes reach the request only through setLng and setLat.
     */
    private double lng = AppController.getInstance().getLng();
    private double lat = AppController.getInstance().getLat();
    private String searchText = "";
    /**
     * Multiplied by 1000 when sent; e.g. 1.5 goes out as 1500.0, and the default 0 sends 0.0.
     */
    private double radius = 0;
    private PromoSortType sortType = PromoSortType.RECENT;

    private String searchId = "";
    private int page = 0;
    private int recordPerPage = 5;

    /**
     * Both price bounds default to 0 and are sent unchanged, with no ordering check between them.
     */
    private double maxPrice = 0;
    private double minPrice = 0;

    /**
     * Sent unchanged as Festival; 99 is the value used until setFestival is called.
     */
    private int festival = 99;
    private boolean boost = false;

    public GetPrivilageListOperation(Context context) {
        super(context);
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Has no effect; the request always sends a fixed programme value.
     */
    public void setProgramme(int programme) {
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * @param radius the radius to set
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * @param sortType the sortType to set
     */
    public void setSortType(PromoSortType sortType) {
        this.sortType = sortType;
    }

    /**
     * @param recordPerPage the recordPerPage to set
     */
    public void setRecordPerPage(int recordPerPage) {
        this.recordPerPage = recordPerPage;
    }

    public void setLng(double lng){
        this.lng = lng;
    }

    public void setLat(double lat){
        this.lat = lat;
    }

    public void setMaxPrice(double maxPrice){
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(double minPrice){
        this.minPrice = minPrice;
    }

    public void setFestival(int festival){
        this.festival = festival;
    }

    public void setBoost(boolean boost){
        this.boost = boost;
    }

    @Override
    public void build() {
        this.setOperation("G122");
        this.setParam("Cat", category);
        this.setParam("Prog", 32);
        this.setParam("Des", searchText);
        this.setParam("Radius", radius * 1000); //meter
        this.setParam("LngTT", lng);
        this.setParam("LaTT", lat);
        this.setParam("Festival", festival);
        // The boolean is sent as an integer, 1 for true and 0 for false.
        this.setParam("Boost", boost?1:0);
        this.setParam("SortType", sortType.intValue);
        this.setParam("SearchId", searchId);
        this.setParam("PageIndex", page);
        this.setParam("MaxRecord", recordPerPage);
        this.setParam("MinPrice", minPrice);
        this.setParam("MaxPrice", maxPrice);
        this.setParam("Status", Status.ACTIVE.intValue);

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<Privilege> result = Privilege.valueOf(response);

                if(result.size() > 0){
                    // Unqualified here, but this assigns the outer operation's field, the same one
                    // sent as SearchId on the next build.
                    searchId = result.get(0).getSearchId();
                }

                GetPrivilageListOperation.this.doOnExecuteComplete(result);
                
                // Advances after the listeners have been notified, so a reply of any size, even an
                // empty one, moves the next request on by one page of recordPerPage rows.
                page++;
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivilageListOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivilageListOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
