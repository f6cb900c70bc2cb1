/*
 * Parses a server result object into a return code, a plain-text message and a reference string,
 * either singly or from an array.
 */
package com.elriren.app.object;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperationResponse {
	public static final int RESPONSE_OK = 1;
	public static final int RESPONSE_GENERAL_ERROR = 2;
	public static final int RESPONSE_LOGIN_REQUIRE = 3;
	public static final int RESPONSE_TOP_UP_INVALID = 4;
	public static final int RESPONSE_INVALID_SUBSCRIBE = 5;
	
	private String message = "";
	private String refrence = "";
	private int code = 0;
	
	/**
	 * Package-private, so code outside this package gets instances only through valueOf.
	 */
	OperationResponse() {}
	
	public String getMessage() { return message; }
	public String getRefrence() { return refrence; }
	public int getCode() { return code; }
	
	/**
	 * Returns null without a ReturnCode key. If that key is present but null, code stays 0, which
	 * matches none of the RESPONSE_ constants. The message key is lower case, unlike the others.
	 */
	public static OperationResponse valueOf(JSONObject jsonO)
	{
		OperationResponse rsp = null;
		try
		{
			if (jsonO.has("ReturnCode"))
			{
				rsp = new OperationResponse();
				if (jsonO.isNull("ReturnCode") == false)
				{
					rsp.code = jsonO.getInt("ReturnCode");
				}
				if (jsonO.has("message") && jsonO.isNull("message") == false)
				{
					// Html.fromHtml drops tags and decodes entities, e.g. "<b>Done</b> &amp;
					// saved" becomes "Done & saved".
					rsp.message = Html.fromHtml(jsonO.getString("message")).toString();
				}
				if (jsonO.has("Reference") && jsonO.isNull("Reference") == false)
				{
					rsp.refrence = jsonO.getString("Reference");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rsp;
	}
	
	public static ArrayList<OperationResponse> valueOf(JSONArray jsonArr)
	{
		ArrayList<OperationResponse> list = new ArrayList<OperationResponse>();
		for (int i = 0; i < jsonArr.length(); ++i)
		{
			try
			{
				JSONObject jsonO = jsonArr.getJSONObject(i);
				OperationResponse item = OperationResponse.valueOf(jsonO);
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
