/*
 * Keeps a first-in, first-out queue of SubmitPostRequest objects that outlives the process by
 * mirroring it as a JSON array under POST_SUBMIT_LIST in the OFFLINE_DATA_TEMP shared preferences.
 * The constructor loads any stored array. add appends and the no-argument remove takes from the
 * head, and each of them rewrites the whole stored array. get peeks at the head without saving,
 * and clear empties both memory and storage.
 */
package com.elriren.app.object;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class PostRequestQueue extends LinkedList<SubmitPostRequest> {

	private static final long serialVersionUID = 7036310698739906638L;
	
	private static final String TAG = PostRequestQueue.class.getSimpleName();	
	/**
	 * Holds the decoded array only while the constructor runs; it stays null when nothing was
	 * stored.
	 */
	private ArrayList<SubmitPostRequest> list;

	public PostRequestQueue() {
		String jsonArray = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0).getString("POST_SUBMIT_LIST", "");
		Gson gson = new GsonBuilder().create();
		// A missing key reads as the empty string, so nothing is parsed and the queue starts
		// empty.
		if (!jsonArray.isEmpty()) {
			Util.log(TAG, "Load " + jsonArray); 
			list = new ArrayList<SubmitPostRequest>(Arrays.asList(gson.fromJson(jsonArray, SubmitPostRequest[].class)));
		}		
		if (list != null) {
			this.addAll(list);
		}
	}
	
	private void save() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);	
		Gson gson = new GsonBuilder().create();
		// Serializes the queue itself, so the stored array always reflects the current order, head
		// first.
		String strData = gson.toJson(this);
		Util.log(TAG, "Saving " + strData);
		preference.edit().putString("POST_SUBMIT_LIST", strData).commit();		
	}		
	
	@Override
	public synchronized void clear() {
		super.clear();
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_TEMP, 0);	
		preference.edit().remove("POST_SUBMIT_LIST").commit();		
	}
	
	@Override
	public boolean add(SubmitPostRequest object) {
		boolean ret = super.add(object);
		save();
		return ret;
	}
	
	public SubmitPostRequest get() {
		// Returns null on an empty queue, where getFirst would throw.
		return isEmpty() ? null : super.getFirst();
	}
	
	@Override
	public SubmitPostRequest remove() {
		SubmitPostRequest object = null;
		// An empty queue returns null and skips the save, leaving storage untouched.
		if (!isEmpty()) {
			object = super.removeFirst();
			save();			
		}
		return object;
	}
}
