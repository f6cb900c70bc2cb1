package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.listener.PrivateMessageActionListener;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

/**
 * Lists private chats and shows each one's read state from the current user's side; it works on
 * the caller's list itself.
 */
public class BrowsePrivateChatViewAdapter extends ArrayAdapter<PrivateMessage> implements PrivateMessageActionListener {
	
	private LayoutInflater		inflater;
	
	private ImageLoader			imageLoader;
	
	private Context				context;
	private ArrayList<PrivateMessage> data;
	
	/**
	 * 0 means no message selected, so remove() without an argument does nothing while it is 0.
	 */
	private int selectedMsgId = 0;
	
	public BrowsePrivateChatViewAdapter (Context context, ArrayList<PrivateMessage> result) {
		super (context, R.layout.item_private_chat_browse, result);
		
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = AppController.getInstance ().getImageLoader ();
		
		this.context = context;
		data = result;
	}
	
	public void addData (ArrayList<PrivateMessage> result) {
		data.addAll (result);
		notifyDataSetChanged ();
	}
	
	private class Holder {
		public TextView 		content;
		public TextView 		age;
		public TextView			userNick;
		public NetworkImageView	itemImage;
		public NetworkImageView	userAvatar;
		public ImageButton		remove;
		public ImageView		status;
		public ImageView		expired;
		public View				blur;
	}
	
	@Override
	public int getCount () {
		return data.size ();
	}
	
	@Override
	public PrivateMessage getItem (int position) {
		return data.get (position);
	}
	
	@Override
	public long getItemId (int position) {
		return position;
	}
	
	public int getSelectedMsgId () {
		return selectedMsgId;
	}
	
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate (R.layout.item_private_chat_browse, parent, false);
			holder = new Holder ();
			holder.content = (TextView) view.findViewById (R.id.pm_content);
			holder.age = (TextView) view.findViewById (R.id.pm_age);
			holder.userNick = (TextView) view.findViewById (R.id.pm_user_nick);
			holder.itemImage = (NetworkImageView) view.findViewById (R.id.pm_image_item);
			holder.userAvatar = (NetworkImageView) view.findViewById (R.id.pm_user_avatar);
			holder.remove = (ImageButton) view.findViewById (R.id.pm_action_remove);
			holder.status = (ImageView) view.findViewById (R.id.pm_status);
			holder.expired = (ImageView) view.findViewById (R.id.pm_expired);
			holder.blur = view.findViewById (R.id.pm_blur);
			
			view.setTag (holder);
		} else {
			holder = (Holder) view.getTag ();
		}
		
		final PrivateMessage item = getItem (position);
		item.setActionListener (this);
		
		holder.content.setText (item.getContent ());
		holder.age.setText (item.getAge ());
		holder.userNick.setText (item.getSenderNick ());
		holder.itemImage.setErrorImageResId (R.drawable.img_pic_no_available);
		holder.itemImage.setDefaultImageResId (R.drawable.img_pic_loading);
		holder.itemImage.setImageUrl (item.getItemImageURL (), imageLoader);
		holder.userAvatar.setDefaultImageResId (R.drawable.img_profile_placeholder_small);
		holder.userAvatar.setErrorImageResId (R.drawable.img_profile_placeholder_small);
		holder.userAvatar.setImageUrl (item.getSenderAvatarURL (),
				imageLoader);
		
		holder.expired.setVisibility (item.isExpired () ? View.VISIBLE : View.GONE);
		holder.blur.setVisibility (item.isExpired () ? View.VISIBLE : View.GONE);
		
		// Start the message status setting
		if (item.getPostOwnerId ().equals (AppController.getInstance ().getProfile ().getUserId ())) {
			// I am the post owner
			
			if (item.getSenderId ().equals (AppController.getInstance ().getProfile ().getUserId ())) {
				// And I am the sender of the message
				if (item.isInitUnread ()) {
					// And the receiver hasn't read the message
					holder.status.setImageResource (R.drawable.img_pm_receiver_unread);
				} else {
					// Or the receiver has read the message
					holder.status.setImageResource (R.drawable.img_pm_receiver_read);
				}
			} else {
				// And I am the receiver of the message
				if (item.isProviderUnread ()) {
					// And I haven't read the message
					holder.status.setImageResource (R.drawable.img_pm_read);
				} else {
					// Or I have read the message
					holder.status.setImageResource (R.drawable.img_pm_unread);
				}
			}
		} else {
			// I am the item provider
			
			if (item.getSenderId ().equals (AppController.getInstance ().getProfile ().getUserId ())) {
				// And I am the sender of the message
				if (item.isProviderUnread ()) {
					// And the receiver (the post owner) hasn't read the message
					holder.status.setImageResource (R.drawable.img_pm_receiver_unread);
				} else {
					// Or the receiver (the post owner) has read the message
					holder.status.setImageResource (R.drawable.img_pm_receiver_read);
				}
			} else {
				// And I am the receiver of the message
				if (item.isInitUnread ()) {
					// And I haven't read the message
					holder.status.setImageResource (R.drawable.img_pm_read);
				} else {
					// Or I have read the message
					holder.status.setImageResource (R.drawable.img_pm_unread);
				}
			}
		}
		
		// The remove button stays active even on expired messages.
		holder.remove.setOnClickListener (item.getOnRemoveClickListener ());
		// Expired messages open nothing on tap. A recycled view has the click listener of the
		// row it last showed cleared here.
		if (item.isExpired ()) {
			view.setOnClickListener (null);
		} else {
			view.setOnClickListener (new View.OnClickListener () {
		        @Override
		        public void onClick (View v) {
		        	selectedMsgId = item.getId ();
		        	item.getOnItemClickListener ().onClick (v);
		        }
			});
		}
		
		return view;
	}
	
	public boolean remove () {
		int id = getSelectedMsgId ();
		return id != 0 ? remove (id) : false;
	}
	
	public boolean remove (int id) {
		boolean	result = false;
		int i;
		
		// Only the first message with the id is removed.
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
	public void onDeleted (PrivateMessage source) {
		if (remove (source.getId ())) {
			Util.showToast (context.getResources ().getString (R.string.hint_remove_pm_done));
		}
	}
}
