/*
 * Turns sponsor JSON into Sponsor objects, one at a time or from an array, and gives each one a
 * slider click listener. The parsed followId is later passed by that listener, together with the
 * app-wide recommended event menu, when it opens the event menu screen.
 */
package com.elriren.app.object;

import android.content.Intent;
import android.text.Html;

import com.elriren.app.activity.EventMenuView2Activity;
import com.elriren.app.util.AppController;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sponsor extends Browsable {

	private String imageURL = "";
	private String followId = "";

	public String getImageURL() {
		return imageURL;
	}

	public String getFollowId() {
		return followId;
	}

	public static Sponsor valueOf(JSONObject jsonObject) {

		Sponsor item = null;

		try {
			item = new Sponsor();
			// The URL is kept only if it is non-blank after trimming, but it is stored untrimmed;
			// otherwise imageURL stays the empty string.
			if (jsonObject.has("ImgUrl") && !jsonObject.isNull("ImgUrl") && !jsonObject.getString("ImgUrl").trim().equals("")) {
				item.imageURL = jsonObject.getString("ImgUrl");
			}
			if (jsonObject.has("FollowId") && !jsonObject.isNull("FollowId")) {
				item.followId = jsonObject.getString("FollowId");
			}
			if (jsonObject.has("Description") && !jsonObject.isNull("Description")) {
				// Newlines become <br> before Html.fromHtml parses the text, so line breaks
				// survive in the plain-text result.
				item.description = Html.fromHtml(jsonObject.getString("Description").trim().replace("\n", "<br>")).toString();
			}
		} catch (Exception e) {
			// The item is created before any field is read, so a failure returns it partly filled
			// rather than null.
			e.printStackTrace();
		}

		return item;
	}

	public static ArrayList<Sponsor> valueOf(JSONArray jsonArray) {

		ArrayList<Sponsor> items = new ArrayList<Sponsor>();

		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Sponsor item = valueOf(jsonObject);
				if (item != null) {
					items.add(item);
				}

			} catch (Exception e) {
				// An element that is not an object is skipped, and the loop goes on with the next
				// one.
				e.printStackTrace();
			}

		}

		return items;

	}

	private BaseSliderView.OnSliderClickListener onItemClickListener = new BaseSliderView.OnSliderClickListener() {
		@Override
		public void onSliderClick(BaseSliderView slider) {

			EventMenu eventMenu = AppController.getInstance().getRecommendedEventMenu();
			// With no recommended menu, a tap does nothing.
			if (eventMenu != null) {
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), EventMenuView2Activity.class);
				intent.putExtra("MENU_OPERATION_PARAM", eventMenu);
				intent.putExtra("FOLLOWED_ID", followId);
				AppController.getInstance().getCurrentActivity().startActivity(intent);
			}

		}
	};

	public BaseSliderView.OnSliderClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

}
