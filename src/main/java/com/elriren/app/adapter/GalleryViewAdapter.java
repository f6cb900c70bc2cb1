/*
 * Shows posts as fixed-width tiles, two across the screen, each with a thumbnail, two badges and
 * whichever of prices, ad tags or contact details the post has. getView reuses tiles through a
 * Holder, registers the adapter as each post's action listener, resets the tile's text views and
 * then turns on only the fields the post's data calls for. Clicks on the tile and its buttons are
 * handed to listeners held by the post; a tile click first gives the post the list of all post
 * references captured at construction. Of the action callbacks, only adding to the watch list does
 * anything.
 */
package com.elriren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.listener.PostActionListener;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class GalleryViewAdapter extends ArrayAdapter<Post> implements PostActionListener {

	// Custom class definitions ======================================================================
	private class Holder {
	    public NetworkImageView image;
	    
	    public TextView contact, title, tag1, tag2, usualPrice, offerPrice;
		public TextView saveText, savePrice, callNow;
	    
	    public ImageView mark, tag;
	    public ImageButton addWatchList;
	    
	    public View savePricePanel;
	    public ViewGroup main;
	    
	    public Holder(RelativeLayout view) {
	    	main = (ViewGroup) view.findViewById(R.id.gallery_item);
	    	
	        image = (NetworkImageView)view.findViewById(R.id.item_image);

	        mark = (ImageView)view.findViewById(R.id.item_mark);
	        tag = (ImageView)view.findViewById(R.id.item_tag);
	        
	        title = (TextView) view.findViewById(R.id.item_title);
	        offerPrice = (TextView) view.findViewById(R.id.item_offer_price);
	        usualPrice = (TextView) view.findViewById(R.id.item_usual_price);
	        saveText = (TextView) view.findViewById(R.id.item_save_text);
	        savePrice = (TextView) view.findViewById(R.id.item_save_price);
	        savePricePanel = view.findViewById(R.id.item_save);
	        
	        tag1 = (TextView) view.findViewById(R.id.item_tag1);
	        tag2 = (TextView) view.findViewById(R.id.item_tag2);
	        contact = (TextView) view.findViewById(R.id.item_contact);
	        
	        callNow = (TextView) view.findViewById(R.id.item_call_now);
	        addWatchList = (ImageButton) view.findViewById(R.id.item_action_watch_list);

	        RelativeLayout.LayoutParams layoutParams = 
	        		new RelativeLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.gallery_item_width), 
	        										(int)context.getResources().getDimension(R.dimen.gallery_item_height));
	        
	        // Item width is determined by screen width
	        layoutParams.width = screenWidth / itemCount;
	        
	        // For example a 1080-pixel screen with itemCount 2 gives 540-pixel tiles; the height
	        // stays the gallery_item_height dimension.
	        view.setLayoutParams(layoutParams);
	    }
	}
	
	// Members definitions ===========================================================================
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private Context context;
	private ArrayList<Post> data;
	/**
	 * References of the posts in data, in order, captured once by the constructor and handed to
	 * whichever post is clicked.
	 */
	private ArrayList<String> referenceList = null;
	
	/**
	 * Number of tiles that share the screen width; the constructor sets it to 2.
	 */
	private int itemCount = 0;
	private int screenWidth = 0;
	
	// Constructors definitions ======================================================================
	public GalleryViewAdapter(Context context, ArrayList<Post> data) {
		super(context, R.layout.item_gallery, data);

		inflater = LayoutInflater.from(context);
		imageLoader = AppController.getInstance().getImageLoader();
		
		this.context = context;
		this.data = data;
		
		this.itemCount = 2;
		this.referenceList = new ArrayList<String>();
		
		// The cast means the context passed in must be an Activity, or construction fails with a
		// ClassCastException.
		screenWidth = Util.getScreenWidth((Activity)context);
		
		for (int i = 0; i < data.size(); ++i) {
			referenceList.add(data.get(i).getReference());
		}
	}

	// Overrides definitions =========================================================================
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Post getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		Holder holder;
		
		if (convertView == null) {
			layout = (RelativeLayout) inflater.inflate(R.layout.item_gallery, null);
            holder = new Holder(layout);
            
            layout.setTag(holder);
		}
		else {
			layout = (RelativeLayout) convertView;
			holder = (Holder) layout.getTag();
		}

		final Post item = getItem(position);
		
		// Makes this adapter receive the post's action callbacks, such as onAddWatchList below.
		item.setActionListener(this);

	    holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
	    holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
	    // The thumbnail URL is only requested when the post has a non-empty full image URL;
	    // otherwise setImageUrl is not called for this tile.
	    if (!item.getImageURL().isEmpty())
	    	holder.image.setImageUrl(item.getThumbnailURL(), imageLoader);
	    
	    holder.mark.setImageResource(item.getMarkLable());
	    holder.tag.setImageResource(item.getLable());
	    
	    // The branches below only switch on the views their case needs, so this reset, and hiding
	    // the saving panel just after it, must come before them.
	    Util.setViewsVisibility(holder.main, TextView.class, View.GONE);
	    
	    holder.savePricePanel.setVisibility(View.GONE);
	    
	    // The title is hidden when blank after trimming, whereas the price tests below compare the
	    // untrimmed text with the empty string.
	    holder.title.setVisibility(item.getTitle().trim().equals("") ? View.GONE : View.VISIBLE);
        holder.title.setText(item.getTitle());

        // Four cases by which prices are non-empty: both show the offer, the usual price struck
        // through and the saving; one alone shows just that price; neither falls through to ad
        // tags or contact details.
        if (!item.getUsualPrice().equals("") && !item.getOfferPrice().equals("")) {
	        holder.offerPrice.setText(item.getOfferPrice());
	        holder.offerPrice.setVisibility(View.VISIBLE);
	        
	        // The strike flag is OR-ed into the existing flags, so other paint flags on the view
	        // are kept.
	        holder.usualPrice.setPaintFlags(holder.usualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        holder.usualPrice.setText(item.getUsualPrice());
	        holder.usualPrice.setVisibility(View.VISIBLE);
	        
	        holder.savePrice.setText(item.getSavePrice());
	        holder.savePrice.setVisibility(View.VISIBLE);
	        
	        holder.saveText.setVisibility(View.VISIBLE);
	        holder.savePricePanel.setVisibility(View.VISIBLE);
        }
        else if (!item.getUsualPrice().equals("") && item.getOfferPrice().equals("")) {
	        holder.usualPrice.setText(item.getUsualPrice());
	        holder.usualPrice.setVisibility(View.VISIBLE);
        }
        else if (item.getUsualPrice().equals("") && !item.getOfferPrice().equals("")) {
	        holder.offerPrice.setText(item.getOfferPrice());
	        holder.offerPrice.setVisibility(View.VISIBLE);
        }
        else {
        	// Online ads show up to two tags and other posts show the contact with a call button;
        	// each is hidden when its text is blank after trimming, and the call button follows
        	// the contact text.
        	if (item.isOnlineAd()) {
        		holder.tag1.setText(item.getTag1());
        		holder.tag1.setVisibility(item.getTag1().trim().equals("") ? View.GONE : View.VISIBLE);
        		
        		holder.tag2.setText(item.getTag2());
        		holder.tag2.setVisibility(item.getTag2().trim().equals("") ? View.GONE : View.VISIBLE);
        	}
        	else {
        		holder.contact.setText(item.getContact());
        		holder.contact.setVisibility(item.getContact().trim().equals("") ? View.GONE : View.VISIBLE);
        		
        		holder.callNow.setOnClickListener(item.getOnCallClickListener());
        		holder.callNow.setVisibility(item.getContact().trim().equals("") ? View.GONE : View.VISIBLE);
        	}
        }
	    
        holder.addWatchList.setOnClickListener(item.getOnAddWatchListClickListener());
	    layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reference list is attached at click time, just before the post's own click
				// listener runs with the clicked tile.
				item.setReferenceList(referenceList);
				item.getOnPublicItemClickListener().onClick(v);
			}
		});
		
		return layout;
	}

	// PostActionListener implementation =============================================================
	@Override
	public void onDeleted(Post source) {

	}

	/**
	 * Like onDeleted above and onMarked below, this callback does nothing in the gallery.
	 */
	@Override
	public void onActivated(Post source) {

	}

	@Override
	public void onMarked(Post source) {

	}

	/**
	 * Sends a local ADD_WATCH_LIST broadcast with no extras, so receivers learn that the watch
	 * list changed but not which post was added, then shows the watch-list-added hint.
	 */
	@Override
	public void onAddWatchList(Post source) {
		Intent intent = new Intent("com.elriren.app.intent.action.ADD_WATCH_LIST");
		LocalBroadcastManager.getInstance(AppController.getInstance())
							 .sendBroadcast(intent);
		
		Util.showToast(context.getResources().getString(R.string.hint_watch_list_added));
	}
}
