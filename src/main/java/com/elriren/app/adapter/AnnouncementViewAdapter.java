/*
 * Lists announcements with description, receive date, image and a remove button. Each bound row
 * makes this adapter the announcement's action listener, so onDeleted later drops that entry by id
 * and shows a toast. The remove button records the announcement's id in selectedItemId before
 * running the item's own remove listener, which lets remove() without arguments delete the last
 * entry whose remove button was tapped.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.listener.AnnouncementActionListener;
import com.elriren.app.object.Announcement;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class AnnouncementViewAdapter extends ArrayAdapter<Announcement> 
	implements AnnouncementActionListener {
	
	private LayoutInflater inflater;
	
	private Context context;
	private ImageLoader	imageLoader;
	
	private ArrayList<Announcement> data;
	
	/**
	 * 0 means no announcement selected; remove() then does nothing and returns false.
	 */
	private int selectedItemId = 0;
	
	public AnnouncementViewAdapter (Context context, ArrayList<Announcement> result) {
		super (context, R.layout.item_announcement, result);
		
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = AppController.getInstance ().getImageLoader ();
		
		this.context = context;
		data = result;
	}
	
	/**
	 * Appends to the same list that getCount and getItem read, then refreshes the rows.
	 */
	public void addData (ArrayList<Announcement> result) {
		data.addAll (result);
		notifyDataSetChanged ();
	}
	
	/**
	 * Caches a row's child views in the view's tag so recycled rows skip findViewById.
	 */
	private class Holder {
		public TextView 		description;
		public TextView 		recvDate;
		public NetworkImageView	image;
		public ImageButton		remove;
		
		public Holder (View view) {
			description = (TextView) view.findViewById (R.id.item_description);
			recvDate = (TextView) view.findViewById (R.id.item_recv_date);
			image = (NetworkImageView) view.findViewById (R.id.item_image);
			remove = (ImageButton) view.findViewById (R.id.item_action_remove);
		}
	}
	
	@Override
	public int getCount () {
		return data.size ();
	}
	
	@Override
	public Announcement getItem (int position) {
		return data.get (position);
	}
	
	@Override
	public long getItemId (int position) {
		return position;
	}
	
	public int getSelectedItemId () {
		return selectedItemId;
	}
	
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		Holder holder;
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate (R.layout.item_announcement, parent, false);
			holder = new Holder (view);
			view.setTag (holder);
		} else {
			holder = (Holder) view.getTag ();
		}
		
		final Announcement item = getItem (position);
		// Registered on each bind, so onDeleted reaches this adapter for any item that has been
		// shown.
		item.setActionListener (this);
		
		holder.description.setText (item.getDescription ());
		holder.recvDate.setText (context.getResources ().getString (R.string.caption_announcement_receive_date, item.getReceiveDate ()));
		
		holder.image.setErrorImageResId (R.drawable.ic_action_announcement);
		holder.image.setDefaultImageResId (R.drawable.ic_action_announcement);
		holder.image.setImageUrl (item.getImageURL (), imageLoader);
		
		// System announcements cannot be removed, so their button is hidden.
		holder.remove.setVisibility (item.getType () == Announcement.Type.SYSTEM ? View.GONE : View.VISIBLE);
		holder.remove.setOnClickListener (new View.OnClickListener () {
	        @Override
	        public void onClick (View v) {
	        	selectedItemId = item.getId ();
	        	item.getRemoveClickListener ().onClick (v);
	        }
		});
		
		view.setOnClickListener (item.getOnItemClickListener ());
		
		return view;
	}
	
	public boolean remove () {
		int id = getSelectedItemId ();
		return id != 0 ? remove (id) : false;
	}
	
	/**
	 * Linear search for the first entry with this id; e.g. ids [5, 8, 9] and id 8 stop at i = 1,
	 * leaving [5, 9]. No match leaves the list untouched and returns false.
	 */
	public boolean remove (int id) {
		boolean	result = false;
		int i;
		
		for (i = 0; i < data.size (); i++) {
			if (data.get (i).getId () == id) {
				result = true;
				break;
			}
		}
		
		if (result) {
			data.remove (i);
			notifyDataSetChanged ();
		}
		
		return result;
	}
	
	@Override
	public void onDeleted (Announcement source) {
		if (remove (source.getId ())) {
			Util.showToast (
					context.getResources ().getString (
							R.string.hint_remove_announcement_done));
		}
	}
}
