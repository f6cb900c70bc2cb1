/*
 * Holds one merchant card entry parsed from JSON and supplies three click handlers for it. valueOf
 * fills each field from an optional key and leaves the defaults when a key is absent or null; the
 * array form collects one Merchant per element. Each handler opens PromoCardDetailActivity unless
 * it is already the current screen, selects a tab on it, and broadcasts the merchant's keyword
 * locally under an action specific to that tab.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elriren.app.activity.PromoCardDetailActivity;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Merchant extends Browsable {
	
	public String  logoURL ="";
	public String  cardURL="";
	public String  status="";
	/**
	 * True only when the JSON Status is exactly 1. Stays false when Status is absent.
	 */
	public boolean active;
	public String  keyword="";
	public String  cardNumber="";
	public String  expriedDate="";
	public String  searchId="";
	private View.OnClickListener onPrivilegeClickListener = null;
	private View.OnClickListener onPromotionClickListener = null;
	private View.OnClickListener onShareClickListener = null;
	
	/**
	 * The handlers are built per instance and read keyword when clicked, so they send the value
	 * valueOf set after construction.
	 */
	public Merchant()
	{
		onPrivilegeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Skips starting the detail screen when the user is already on it, so a second
				// copy is not stacked.
				if (AppController.getInstance().getCurrentActivity().getClass() != PromoCardDetailActivity.class)
				{
					Intent next = new Intent(AppController.getInstance().getMainActivity(), PromoCardDetailActivity.class);
					AppController.getInstance().getMainActivity().startActivity(next);
				}
				// Tab 1 goes with SEARCH_PRIVILEGE. The other two handlers repeat this flow with
				// tab 2 and SEARCH_PROMOTION, and with tab 3 and SEARCH_SHARE.
				PromoCardDetailActivity.showTab(1);
				Intent intent = new Intent("com.elriren.app.intent.action.SEARCH_PRIVILEGE");
				intent.putExtra("MERCHANT_SEARCH", keyword);
				// Sent through LocalBroadcastManager, so only receivers registered inside this app
				// process get it.
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			}
		};
		onPromotionClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (AppController.getInstance().getCurrentActivity().getClass() != PromoCardDetailActivity.class)
				{
					Intent next = new Intent(AppController.getInstance().getMainActivity(), PromoCardDetailActivity.class);
					AppController.getInstance().getMainActivity().startActivity(next);
				}
				PromoCardDetailActivity.showTab(2);
				Intent intent = new Intent("com.elriren.app.intent.action.SEARCH_PROMOTION");
				intent.putExtra("MERCHANT_SEARCH", keyword);
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			}
		};
		onShareClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (AppController.getInstance().getCurrentActivity().getClass() != PromoCardDetailActivity.class)
				{
					Intent next = new Intent(AppController.getInstance().getMainActivity(), PromoCardDetailActivity.class);
					AppController.getInstance().getMainActivity().startActivity(next);
				}
				PromoCardDetailActivity.showTab(3);
				Intent intent = new Intent("com.elriren.app.intent.action.SEARCH_SHARE");
				intent.putExtra("MERCHANT_SEARCH", keyword);
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			}
		};
	}
	
	public View.OnClickListener getOnPrivilegeClickListener() { return onPrivilegeClickListener; }
	public View.OnClickListener getOnPromotionClickListener() { return onPromotionClickListener; }
	public View.OnClickListener getOnShareClickListener() { return onShareClickListener; }
	public String getSearchId() { return searchId; }
	@Override
	public String getDescription() { return description; }
	public String getLogoUrl() { return logoURL; }
	public String getCardURL() { return cardURL; }
	public String getStatus() { return status; }
	public boolean isActive() { return active; }
	public String getKeyword() { return keyword; }
	public String getCardNumber() { return cardNumber; }
	public String getExpriedDate() { return expriedDate; }
	
	/**
	 * Every key is optional and case-sensitive. A failure partway through is printed, and the
	 * partly filled merchant is still returned because it is created before any key is read.
	 */
	@SuppressLint("DefaultLocale")
	static public Merchant valueOf(JSONObject jsonO)
	{
		Merchant merchant = null;
		try
		{
			merchant = new Merchant();
			String url = "";
			// An empty Logo or Url value leaves the field at "" without calling Net.normalizaURL.
			if (jsonO.has("Logo") && jsonO.isNull("Logo") == false)
			{
				url = jsonO.getString("Logo");
				if (url.isEmpty() == false)
				{
					merchant.logoURL = Net.normalizaURL(url);
				}
			}
			if (jsonO.has("Url") && jsonO.isNull("Url") == false)
			{
				url = jsonO.getString("Url");
				if (url.isEmpty() == false)
				{
					merchant.cardURL = Net.normalizaURL(url);
				}
			}
			if (jsonO.has("Description") && jsonO.isNull("Description") == false)
			{
				// Trimmed, then each newline becomes <br> so the text can be shown as HTML, e.g.
				// "Open 9-5\nDaily " becomes "Open 9-5<br>Daily".
				merchant.description = jsonO.getString("Description").trim().replace("\n", "<br>").toString();
			}
			if (jsonO.has("StatusDesc") && jsonO.isNull("StatusDesc") == false)
			{
				merchant.status = jsonO.getString("StatusDesc").trim().replace("\n", "<br>").toString();
			}
			if (jsonO.has("Status") && jsonO.isNull("Status") == false)
			{
				// Any other number, such as 0 or 2, gives false. A non-numeric Status throws here
				// and ends parsing, so the later keys stay unread.
				merchant.active = (jsonO.getInt("Status") != 1) ? false : true;
			}
	        if (jsonO.has("SearchWord") && jsonO.isNull("SearchWord") == false)
	        {
	        	merchant.keyword = jsonO.getString("SearchWord");
	        }
	        if (jsonO.has("CardNo") && jsonO.isNull("CardNo") == false)
	        {
	        	merchant.cardNumber = jsonO.getString("CardNo");
	        }
	        if (jsonO.has("ExpiredDt") && jsonO.isNull("ExpiredDt") == false)
	        {
	        	merchant.expriedDate = jsonO.getString("ExpiredDt");
	        }
	        if (jsonO.has("SearchId") && jsonO.isNull("SearchId") == false)
	        {
	        	merchant.searchId = jsonO.getString("SearchId");
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return merchant;
	}
	
	/**
	 * An element that is not a JSON object throws inside the loop and is skipped. The list can
	 * therefore be shorter than the array, and it keeps the order of the remaining elements.
	 */
	static public ArrayList<Merchant> valueOf(JSONArray jsonArr)
	{
		ArrayList<Merchant> list = new ArrayList<Merchant>();
		for (int i = 0; i < jsonArr.length(); ++i)
		{
			try
			{
				JSONObject jsonO = jsonArr.getJSONObject(i);
				Merchant item = Merchant.valueOf(jsonO);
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
