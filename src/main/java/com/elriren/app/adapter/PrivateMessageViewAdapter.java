/*
 * Fills a chat list for one post: row 0 shows the post's image, description and prices, and each
 * later row shows one PrivateMessage from data at position minus one. getItemViewType picks one of
 * four layouts per row: header, the user's own message, bargain message, or another sender's
 * message. getViewTypeCount lets the list recycle rows only within one type, and Holder relies on
 * that because it looks up only the views its layout has. The superclass gets no list, so getCount
 * and getItem are overridden to read data. addData merges a newer batch into the shared list and
 * redraws.
 */
package com.elriren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Post;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.object.PrivateMessageType;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PrivateMessageViewAdapter extends ArrayAdapter<PrivateMessage> {

	private static final int TYPE_PROVIDER = 0;
	private static final int TYPE_INITIAL = 1;
	private static final int TYPE_ITEM = 2;
	private static final int TYPE_BARGIAN = 3;
	/**
	 * One above the highest type value, because getViewTypeCount must cover every type from 0
	 * upward.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_BARGIAN + 1;
	
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private ArrayList<PrivateMessage> data = null;
	/**
	 * Feeds the header row only. Its image, description and prices are read again on every bind.
	 */
	private Post postItem = null;
	private Context context = null;
	
	public PrivateMessageViewAdapter(Context activity, ArrayList<PrivateMessage> data, Post post) {
		super(activity, R.layout.item_private_chat);
		
		this.inflater =  LayoutInflater.from(activity);
		this.imageLoader = AppController.getInstance().getImageLoader();
		this.data = data;
		this.postItem = post;
		this.context = activity;
	}
	
	/**
	 * When the current list is longer than the batch, each batch message whose history id is not
	 * already present is appended. When the batch is longer, only its entries from index
	 * this.data.size() on are appended, with no id check: with 3 current and 5 incoming, entries 3
	 * and 4 are added. Equal sizes add nothing. The method is synchronized on the adapter.
	 */
	public synchronized void addData(ArrayList<PrivateMessage> data) {
		ArrayList<PrivateMessage> newData = null;
		boolean isFound = false;
		if (this.data.size() > data.size()) {
			for (int j = 0; j < data.size(); j++) {
				for (int i = this.data.size() - 1; i >= 0; i--) {
					// Reset for each stored message, so the flag stays true only when the loop
					// breaks on a match.
					isFound = false;
					if (this.data.get(i).getHistoryId() == data.get(j).getHistoryId()) {
						isFound = true;
						break;
					}
				}
				if (!isFound) {
					if (newData == null) {
						newData = new ArrayList<PrivateMessage>();
					}
					newData.add(data.get(j));
				}
			}
		} else if (this.data.size() < data.size()) {
			newData = new ArrayList<PrivateMessage>();
			for (int i = this.data.size(); i < data.size(); i++) {
				newData.add(data.get(i));
			}
		}
		// newData stays null when nothing new was found, which avoids a needless redraw.
		if (newData != null) {
			this.data.addAll(newData);
			notifyDataSetChanged();
		}
	}

	// Row 0 shows the post itself; messages start at row 1.
	@Override
	public int getCount() {
		return data.size() + 1;
	}

	@Override
	public PrivateMessage getItem(int position) {
		// The header takes position 0, so only positions from 1 up map to messages. Position 0
		// would ask the list for index -1.
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The default of TYPE_ITEM is kept only for the header row, because the empty branch
		// covers position 0.
		int type = TYPE_ITEM;
		
		if (position == 0) {
		} else {
			// The owner check comes first, so the user's own messages use the owner layout even
			// when they are bargain messages.
			if (getItem(position).isOwner()) {
				type = TYPE_PROVIDER;
			} else {
				if (getItem(position).getType() == PrivateMessageType.BARGIAN) {
					type = TYPE_BARGIAN;
				} else {
					type = TYPE_INITIAL;
				}
			}
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	private class Holder {
		TextView source;
		TextView content;
		TextView usualPrice;
		TextView offerPrice;
		NetworkImageView image;
		
		public Holder(View view, int viewType) {
			// Each type fills only its own fields: owner rows have no image, and header rows have
			// no source.
			switch (viewType) {
			case TYPE_PROVIDER:
				source = (TextView)view.findViewById(R.id.private_message_source);
				content = (TextView)view.findViewById(R.id.private_message_content);
				break;
			case TYPE_BARGIAN:
			case TYPE_INITIAL:
				image = (NetworkImageView)view.findViewById(R.id.private_message_avatar);
				source = (TextView)view.findViewById(R.id.private_message_source);
				content = (TextView)view.findViewById(R.id.private_message_content);
				break;
			case TYPE_ITEM:
				image = (NetworkImageView)view.findViewById(R.id.private_message_item_image);
				content = (TextView)view.findViewById(R.id.private_message_item_desc);
				usualPrice = (TextView)view.findViewById(R.id.private_message_item_usual_price);
				offerPrice = (TextView)view.findViewById(R.id.private_message_item_offer_price);
				break;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		final int viewType = getItemViewType(position);
		
		if (convertView == null) {
			// Each type has its own layout, and the cast expects every layout to have a
			// RelativeLayout root.
			switch (viewType) {
			case TYPE_PROVIDER:
				view = (RelativeLayout)inflater.inflate(R.layout.item_private_chat_owner, parent, false);
				break;
			case TYPE_INITIAL:
				view = (RelativeLayout)inflater.inflate(R.layout.item_private_chat, parent, false);
				break;
			case TYPE_ITEM:
				view = (RelativeLayout)inflater.inflate(R.layout.item_private_chat_item_info, parent, false);
				break;
			case TYPE_BARGIAN:
				view = (RelativeLayout)inflater.inflate(R.layout.item_private_chat_bargian, parent, false);
				break;
			}
			holder = new Holder(view, viewType);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder)convertView.getTag();
		}
		
		if (viewType == TYPE_ITEM) {
			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
			// Only the first image URL of the post is shown; a post with none shows the default image.
			holder.image.setImageUrl(postItem.getImageURL().isEmpty() ? null : postItem.getImageURL().get(0), this.imageLoader);
			holder.content.setText(Html.fromHtml(postItem.getDescription()));
			// The strike-through flag is ORed onto the existing flags, so setting it again on a
			// reused header changes nothing.
			holder.usualPrice.setPaintFlags(holder.usualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.usualPrice.setText(postItem.getUsualPrice());
			holder.offerPrice.setText(postItem.getOfferPrice());
			// A price that is blank after trimming hides its view.
			holder.usualPrice.setVisibility(!postItem.getUsualPrice().trim().equals("") ? View.VISIBLE : View.GONE);
			holder.offerPrice.setVisibility(!postItem.getOfferPrice().trim().equals("") ? View.VISIBLE : View.GONE);
		} else {
			final PrivateMessage item = getItem(position);
			switch (viewType) {
			case TYPE_INITIAL:
				holder.image.setDefaultImageResId(R.drawable.img_profile_placeholder_small);
				holder.image.setErrorImageResId(R.drawable.img_profile_placeholder_small);
				holder.image.setImageUrl(item.getSenderAvatarURL(), this.imageLoader);
				// The header line joins nick and age with a comma, for example "Ann,2h".
				holder.source.setText(item.getSenderNick() + "," + item.getAge());
				holder.content.setText(item.getContent());
				break;
			case TYPE_PROVIDER:
				// The user's own messages show only the age, with no avatar or nick.
				holder.source.setText(item.getAge());
				holder.content.setText(item.getContent());
				break;
			case TYPE_BARGIAN:
				holder.image.setDefaultImageResId(R.drawable.img_profile_placeholder_small);
				holder.image.setErrorImageResId(R.drawable.img_profile_placeholder_small);
				holder.image.setImageUrl(item.getSenderAvatarURL(), this.imageLoader);
				holder.source.setText(item.getSenderNick() + "," + item.getAge());
				// The message text is placed into a format string resource. The cast means the
				// adapter must be built with an Activity.
				holder.content.setText(((Activity)context).getResources().getString(R.string.content_bargian_header, item.getContent()));
				break;
			}
		}
		
		// Only the header row opens the post, and message rows have no click handler.
		if (viewType == TYPE_ITEM) {
			view.setOnClickListener(postItem.getOnPublicItemClickListener());
		} else {
			view.setOnClickListener(null);
		}

		return view;
	}
}
