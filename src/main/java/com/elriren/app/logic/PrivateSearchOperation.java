/*
 * Runs a paged post search filtered by text, boosted and expired flags, sorted by a SortType, and
 * tagged with the signed-in user's id or Guest. Each build call requests the current page with the
 * stored searchId. A non-empty array reply takes searchId from its first post, and any array reply
 * advances page, so calling build again on the same instance fetches the next page of the same
 * search. Setters must run before build to take effect.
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

public class PrivateSearchOperation extends Operation {
  /**
   * Sort choices: intValue is what build sends as SortType and toString gives a readable label, so
   * POST_DATE_DESC sends 2 and prints as "Post Date Descending".
   */
  public enum SortType {
    POST_DATE_ASC("Post Date Ascending", 1),
    POST_DATE_DESC("Post Date Descending", 2),
    POST_POPULAR("Post Popular", 3);

    private String stringValue;
    public final int intValue;

    private SortType(String toString, int value) {
      stringValue = toString;
      intValue = value;
    }

    @Override
    public String toString() {
      return stringValue;
    }
  }

  private String searchText = "";
  private SortType sortType = SortType.POST_DATE_DESC;
  private boolean expired = false;
  private boolean boosted = false;
  /**
   * Empty until a reply with posts arrives; later requests send the id taken from that reply so
   * the pages stay within one search.
   */
  private String searchId = "";
  /**
   * Zero-based index of the next page to request; only the array reply path advances it.
   */
  private int page = 0;
  private int recordPerPage = 30;

  public PrivateSearchOperation(Context context) {
    super(context);
  }

  public void setSearchText(String search) {
    searchText = search;
  }

  public void setSortType(SortType type) {
    sortType = type;
  }

  public void setRecordPerPage(int i) {
    recordPerPage = i;
  }

  public void setExpired(boolean e) {
    expired = e;
  }

  public void setBoosted(boolean b) {
    boosted = b;
  }

  /**
   * Returns the index of the page build will request next, for example 1 once the first page has
   * been delivered.
   */
  public int getPageIndex() {
    return page;
  }

  @Override
  public void build() {
    setOperation("G61");
    setParam("Des", searchText);
    setParam("SortType", sortType.intValue);
    // Active is always sent as 1; no setter changes it.
    setParam("Active", 1);
    setParam("Boosted", boosted?1:0);
    setParam("Expired", expired?1:0);
    setParam("SearchId", searchId);
    setParam("PageIndex", page);
    setParam("MaxRecord", recordPerPage);
    // A valid access sends the user's own id, and otherwise the literal Guest is sent.
    setParam(
        "UserId",
        AppController.getInstance().getAccess().isValid() ? AppController.getInstance()
            .getAccess().getUserId() : "Guest");

    Util.log(getName(), getParams().toString());

    JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        ArrayList<Post> results = Post.valueOf(response);
        // An empty page leaves searchId as it was, so the next request reuses the previous id.
        if (results.size() > 0) {
          searchId = results.get(0).getSearchId();
        }
        doOnExecuteComplete(results);
        // Incremented after the callback, so a listener that calls getPageIndex during completion
        // still sees the index of the page it just received.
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
