/*
 * Submits a new post built from a Post object and an array of boost selections. The caller must
 * set both before build(), which copies the post's fields into request parameters and adds
 * numbered image URLs and numbered rank and package pairs. It then logs the parameters and queues
 * a JSON request whose response or error goes to doOnExecuteComplete or doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.BoostSelection;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class WritePostOperation extends Operation {

    private Post param;
    private BoostSelection[] boostSelections;

    public WritePostOperation(Context context) {
        super(context);
    }

    public void setParam(Post param) {
        this.param = param;
    }

    public void setBoostSelections(BoostSelection[] boostSelections) {
        this.boostSelections = boostSelections;
    }

    @Override
    public void build() {
        setOperation("P02");

        setParam("Title", param.getTitle());
        setParam("UserId", param.getUserId());
        setParam("Description", param.getDescription());
        setParam("UPrice", param.getUsualPrice());
        setParam("OPrice", param.getOfferPrice());
        setParam("Cat", param.getCategory());
        setParam("Prog", param.getProgramme());
        setParam("LongTT", param.getLng());
        setParam("LaTT", param.getLat());
        setParam("Cond", param.getCondition().valueOf());
        setParam("Festival", param.getFestival());
        // The promotion type is read only when the programme is 14; every other programme sends 0.
        setParam("Surprise", param.getProgramme() == 14 ? param.getPromotionType().valueOf() : 0);
        // Both dates are sent as the same fixed constant rather than taken from the post.
        setParam("PostDt", "2099-12-31 23:59:59");
        setParam("PostExpDt", "2099-12-31 23:59:59");
        setParam("Address", param.getAddress());
        setParam("DetReq", 1);  // always have detail
        setParam("Recom", 1);
        setParam("IsExternal", 0);
        setParam("IsZoom", 0);

        // Image keys are 1-based: a list of three URLs yields Url1, Url2 and Url3.
        for (int i = 1; i <= param.getImageURL().size(); i++) {
            setParam("Url" + i, param.getImageURL().get(i - 1));
        }

        for (int i = 0; i < boostSelections.length; i++) {
            // A zero rank type skips that slot but keeps its number, so selections with rank types
            // 0 and 2 send only RankType2 and Package2.
            if(boostSelections[i].getRankType() == 0) {
                continue;
            }

            setParam("RankType" + (i + 1), boostSelections[i].getRankType());
            // Programmes 14 and 31 always send package 0, whatever was selected.
            setParam("Package" + (i + 1), param.getProgramme() == 14 || param.getProgramme() == 31 ? 0 : boostSelections[i].getPackageId());
        }

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, null, null);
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
