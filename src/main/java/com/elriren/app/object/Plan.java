/*
 * Holds one price plan parsed from JSON, with two click handlers that start payment flows. valueOf
 * builds a Plan only when PriceId is present and fills the other fields from optional keys; the
 * array form keeps each element that yields a plan. The subscribe handler opens a web screen that
 * posts the user id and price id to the plan's action URL. The top-up handler opens the top-up
 * screen with the price id. Both start from the current activity and wait for a result.
 */
package com.elriren.app.object;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.activity.TopupActivity;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan extends Browsable {
	private boolean isPayable = false;
	private String termsDesc = "";
	private Language lang = Language.UNKNOWN;
	private PlanType type = PlanType.UNKNOWN;
	private Status status = Status.UNKNOWN;
	private String imageURL = "";
	private String lable1 = "";
	private String lable2 = "";
	private String currency = "";
	private int priceId = 0;
	private String actionURL = "";
	private String actionParam = "";
	private View.OnClickListener onSubscribeClickListener = null;
	private View.OnClickListener onTopupClickListener = null;
	
	public Plan()
	{
		// The fields are read at click time, so the handler uses what valueOf set after
		// construction.
		onSubscribeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
				// The current activity, not the application context, starts the screen so that its
				// onActivityResult receives the outcome.
				Activity activity = AppController.getInstance().getCurrentActivity();
		    	i.putExtra("COMMON_BROWSE_WEB_TITLE", description);
				i.putExtra("COMMON_BROWSE_WEB_URL", actionURL);
				i.putExtra("COMMON_BROWSE_WEB_POST_ACTION", true);
				// Built as Source=APP&UserId=<id>&<actionParam>=<priceId>. For example, user id
				// u1, ActionParam PlanId and PriceId 42 give Source=APP&UserId=u1&PlanId=42.
				i.putExtra("COMMON_BROWSE_WEB_POST_PARAM", "Source=APP&UserId=" + AppController.getInstance().getAccess().getUserId() + "&" + actionParam + "=" + priceId);
		    	// Request codes ACTION_PAID_SUBSCRIBE and ACTION_PAID_TOPUP tell the subscribe and top-up results apart in
		    	// onActivityResult.
		    	activity.startActivityForResult(i, Const.ACTION_PAID_SUBSCRIBE);
			}
		};
		onTopupClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AppController.getInstance().getApplicationContext(), TopupActivity.class);
				Activity activity = AppController.getInstance().getCurrentActivity();
		    	i.putExtra("TOPUP_PRICE_ID", priceId);
		    	activity.startActivityForResult(i, Const.ACTION_PAID_TOPUP);
			}
		};
	}
	
	public boolean isPayable() { return isPayable; }
	public String getTermsDescription() { return termsDesc; }
	public Language getLanguage() { return lang; }
	public PlanType getType() { return type; }
	public Status getStatus() { return status; }
	public String getImageURL() { return imageURL; }
	public String getLable1() { return lable1; }
	public String getLable2() { return lable2; }
	public String getCurrency() { return currency; }
	public int getPriceId() { return priceId; }
	public String getActionURL() { return actionURL; }
	public String getActionParam() { return actionParam; }
	public View.OnClickListener getOnSubscribeClickListener() { return onSubscribeClickListener; }
	public View.OnClickListener getOnTopupClickListener() { return onTopupClickListener; }
	
	/**
	 * Returns null when the object has no PriceId key. With PriceId present but null, priceId
	 * stays 0. A failure after the Plan is made, such as a non-numeric PlanType, is printed and
	 * the partly filled plan is returned.
	 */
	static public Plan valueOf(JSONObject jsonO)
	{
		Plan item = null;
		try
		{
			if (jsonO.has("PriceId"))
			{
				item = new Plan();
				if (jsonO.isNull("PriceId") == false)
				{
					item.priceId = jsonO.getInt("PriceId");
				}
			}
	        if (jsonO.has("Description") && jsonO.isNull("Description") == false)
	        {
	        	item.description = jsonO.getString("Description");
	        }
	        if (jsonO.has("IsPayable") && jsonO.isNull("IsPayable") == false)
	        {
	        	// An IsPayable of 0 sets isPayable to true; any other number sets it to false.
	        	item.isPayable = (jsonO.getInt("IsPayable") == 0);
	        }
	        if (jsonO.has("TermsDesc") && jsonO.isNull("TermsDesc") == false)
	        {
	        	item.termsDesc = jsonO.getString("TermsDesc");
	        }
	        if (jsonO.has("LangType") && jsonO.isNull("LangType") == false)
	        {
	        	item.lang = Language.valueOf(jsonO.getString("LangType").trim());
	        }
	        if (jsonO.has("PlanType") && jsonO.isNull("PlanType") == false)
	        {
	        	// An unmatched number becomes PlanType.UNKNOWN through fromInt; Status is mapped
	        	// the same way through Status.fromInt.
	        	item.type = PlanType.fromInt(jsonO.getInt("PlanType"));
	        }
	        if (jsonO.has("Status") && jsonO.isNull("Status") == false)
	        {
	        	item.status = Status.fromInt(jsonO.getInt("Status"));
	        }
	        // A blank or whitespace-only ImgUrl, and likewise PostUrl, leaves the field at ""
	        // without calling Net.normalizaURL.
	        if (jsonO.has("ImgUrl") && jsonO.isNull("ImgUrl") == false && jsonO.getString("ImgUrl").trim().equals("") == false)
	        {
	        	item.imageURL = Net.normalizaURL(jsonO.getString("ImgUrl").trim());
	        }
	        if (jsonO.has("LabelDesc") && jsonO.isNull("LabelDesc") == false)
	        {
	        	item.lable1 = jsonO.getString("LabelDesc");
	        }
	        if (jsonO.has("Label2Desc") && jsonO.isNull("Label2Desc") == false)
	        {
	        	item.lable2 = jsonO.getString("Label2Desc");
	        }
	        if (jsonO.has("Currency") && jsonO.isNull("Currency") == false)
	        {
	        	item.currency = jsonO.getString("Currency");
	        }
	        if (jsonO.has("PostUrl") && jsonO.isNull("PostUrl") == false && jsonO.getString("PostUrl").trim().equals("") == false)
	        {
	        	item.actionURL = Net.normalizaURL(jsonO.getString("PostUrl").trim());
	        }
	        if (jsonO.has("ActionParam") && jsonO.isNull("ActionParam") == false)
	        {
	        	// Trimmed because it becomes a form field name in the subscribe post string.
	        	item.actionParam = jsonO.getString("ActionParam").trim();
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Skips elements that are not objects or that yield null, so the list keeps only plans that
	 * had a PriceId, in array order.
	 */
	static public ArrayList<Plan> valueOf(JSONArray jsonArr)
	{
		ArrayList<Plan> list = new ArrayList<Plan>();
		for (int i = 0; i < jsonArr.length(); ++i)
		{
			try
			{
				JSONObject jsonO = jsonArr.getJSONObject(i);
				Plan item = Plan.valueOf(jsonO);
				if (item != null)
				{
					list.add(item);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
}
