/*
 * Runs a paged, location-based search over active posts, filtered by category, programme, text,
 * radius, festival, boost flag and a price range, and sorted by a PublicSearchSortType. Each build
 * call sends the current page and searchId and queues a JSONRequest. An array reply becomes a Post
 * list; if it has posts, searchId is taken from the first one, and page advances. Repeated build
 * calls on one instance therefore walk through successive pages of the same search.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.PublicSearchSortType;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class PublicSearchOperation extends Operation {
  private int category = 0;
  private int programme = 0;
  /**
   * Both coordinates are read from AppController when this object is constructed, not when build
   * runs, so a later location change is only sent if setLng or setLat is called.
   */
  private double lng = AppController.getInstance().getLng();
  private double lat = AppController.getInstance().getLat();
  private String searchText = "";
  /**
   * Held in kilometres and scaled in build: the default 0 sends 0.0, and a radius of 2.5 sends
   * 2500.0.
   */
  private double radius = 0;
  private PublicSearchSortType sortType = PublicSearchSortType.RECENT;
  private String searchId = "";
  private int page = 0;
  private int recordPerPage = 30;
  private double maxPrice = 0;
  private double minPrice = 0;
  /**
   * Sent unchanged as Festival unless setFestival replaces it.
   */
  private int festival = 99;
  private boolean boost = false;

  public PublicSearchOperation(Context context) {
    super(context);
  }

  public void setCategory(int cat) {
    category = cat;
  }

  public void setProgramme(int prog) {
    programme = prog;
  }

  public void setSearchText(String search) {
    searchText = search;
  }

  public void setRadius(double r) {
    radius = r;
  }

  public void setSortType(PublicSearchSortType type) {
    sortType = type;
  }

  public void setRecordPerPage(int i) {
    recordPerPage = i;
  }

  public void setLng(double l) {
    lng = l;
  }

  public void setLat(double l) {
    lat = l;
  }

  public void setMaxPrice(double m) {
    maxPrice = m;
  }

  public void setMinPrice(double m) {
    minPrice = m;
  }

  public void setFestival(int f) {
    festival = f;
  }

  public void setBoost(boolean b) {
    boost = b;
  }

  @Override
  public void build() {
    setOperation("G78");
    setParam("Cat", category);
    setParam("Prog", programme);
    setParam("Des", searchText);
    // radius is given in km, the server expects metres
    setParam("Radius", radius * 1000);
    setParam("LngTT", lng);
    setParam("LaTT", lat);
    setParam("Festival", festival);
    setParam("Boost", boost ? 1 : 0);
    // The sort enum's intValue is the value sent, not its name.
    setParam("SortType", sortType.intValue);
    setParam("SearchId", searchId);
    setParam("PageIndex", page);
    setParam("MaxRecord", recordPerPage);
    setParam("MinPrice", minPrice);
    setParam("MaxPrice", maxPrice);
    // Status is fixed to ACTIVE for every request; no setter changes it.
    setParam("Status", Status.ACTIVE.intValue);
    Util.log(getName(), getParams().toString());

    JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        ArrayList<Post> result = Post.valueOf(response);
        // An empty page keeps the previous searchId, so the next request still refers to the same
        // search.
        if (result.size() > 0)
          searchId = result.get(0).getSearchId();
        doOnExecuteComplete(result);
        // Advanced after the callback, so listeners that read page state during completion see the
        // page just delivered.
        ++page;
      }
    }, null);

    jsonRequest.setRequestListener(new JSONRequestListener() {
      @Override
      public void onResponse(JSONRequest jsonRequest, OperationResponse response) {
        doOnExecuteComplete(response);
      }

      @Override
      public void onError(JSONRequest jsonRequest, String message) {
        doOnError(message);
      }
    });

    AppController.getInstance().addToRequestQueue(jsonRequest);
  }
}
