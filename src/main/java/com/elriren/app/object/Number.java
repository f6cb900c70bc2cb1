/*
 * Reads integers from a JSON object into Number holders, either one key at a time or many keys
 * into a list.
 */
package com.elriren.app.object;

import java.util.ArrayList;

import org.json.JSONObject;

public class Number {
	private int value;
	
	public int getValue() { return value; }
	
	/**
	 * Returns null when the key is absent, and a Number holding 0 when its value is JSON null or
	 * unreadable as an int.
	 */
	public static Number valueOf(JSONObject jsonO, String key)
	{
		Number num = null;
		try
		{
			if (jsonO.has(key))
			{
				num = new Number();
				if (jsonO.isNull(key) == false)
				{
					num.value = jsonO.getInt(key);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Absent and null keys are skipped, e.g. {"a":3,"c":null} with keys a, b, c gives one Number
	 * holding 3.
	 */
	public static ArrayList<Number> valueOf(JSONObject jsonO, String ...keys)
	{
		ArrayList<Number> list = new ArrayList<Number>();
		for (int i = 0; i < keys.length; ++i)
		{
			try
			{
				if (jsonO.has(keys[i]) && jsonO.isNull(keys[i]) == false)
				{
					Number n = Number.valueOf(jsonO, keys[i]);
					if (n != null)
					{
						list.add(n);
					}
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
