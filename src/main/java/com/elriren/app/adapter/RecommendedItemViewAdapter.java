/*
 * Renders Post objects as listing rows: prices with the usual price struck through, an HTML
 * description, rating text and bar, a photo, and action buttons whose click handlers come
 * ready-made from each Post. The adapter answers count and item lookups from its own list, which
 * the caller supplies and addData grows in place, rather than from ArrayAdapter's internal
 * storage. Each row's child views are looked up once into a Holder stored as the view's tag.
 * getView then rebinds every field on each call, so a recycled row does not carry over another
 * post's state. Tapping the photo or the more-images marker opens PictureViewActivity from the
 * activity AppController reports as current.
 */
package com.elriren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.object.Post;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class RecommendedItemViewAdapter extends ArrayAdapter<Post>{
	
	/**
	 * This is the very list object the caller passed in, not a copy, so posts appended by addData
	 * also appear in the caller's list.
	 */
	private ArrayList<Post> data;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;

	public RecommendedItemViewAdapter(Context c, ArrayList<Post> data) {
		// No list is handed to the superclass, so ArrayAdapter's own storage stays empty. getCount
		// and getItem are overridden to read data instead, which means ArrayAdapter's add, remove
		// or clear would not change the rows shown.
		super(c, R.layout.item_recommended);
	    this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The shared Volley image loader from the app singleton; every NetworkImageView row
		// fetches its photo through it.
		imageLoader = AppController.getInstance().getImageLoader();
	    this.data = data;
	    this.context = c;
	}
	
	/**
	 * Appends a page of posts and calls notifyDataSetChanged so the list re-reads getCount and
	 * redraws. Like any adapter change, this must run on the UI thread.
	 */
	public void addData(ArrayList<Post> result){
		this.data.addAll(result);
		this.notifyDataSetChanged();
		return;
	}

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
	    // The position doubles as the id, so ids are not stable if posts are inserted ahead of
	    // others.
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		Holder holder;
		// A fresh row is inflated only when the list has no view to recycle. Otherwise the Holder
		// saved in the tag is reused and no findViewById lookups are repeated.
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.item_recommended, parent, false);
		    holder = new Holder(convertView);
		    convertView.setTag(holder);
		}else
	            holder = (Holder) convertView.getTag();
		    
		//Setup the element click listeners
		try{
			// Any exception while binding is caught below and only printed. The row is still
			// returned, with whatever fields were set before the failure.
			final Post item = getItem(position);
			
		    // Or-ing the flag keeps any existing paint flags, and setting it again on a recycled
		    // row changes nothing.
		    holder.usualPrice.setPaintFlags(holder.usualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.usualPrice.setText(item.getUsualPrice());	
			holder.offerPrice.setText(item.getOfferPrice());
			holder.age.setText(item.getAge());
			// The view count is formatted into the caption_post_view string.
			holder.msgView.setText(context.getString(R.string.caption_post_view, item.getTotalView()));
			holder.description.setMovementMethod(LinkMovementMethod.getInstance());
			// LinkMovementMethod makes links inside the HTML tappable. TextViewImageGetter
			// supplies the drawables for any img tags the description contains.
			holder.description.setText(Html.fromHtml(item.getDescription(), new TextViewImageGetter(holder.description), null));
			
			// The location block shows only when the post provides a map listener. For online ads
			// it is hidden again further down, so that later call must stay after this one.
			holder.locationView.setVisibility(item.getOnMapClickListener() != null ? View.VISIBLE : View.GONE);
			holder.btnLocation.setOnClickListener(item.getOnMapClickListener());
			holder.location.setText(item.getAddress());
			holder.location.setMovementMethod(LinkMovementMethod.getInstance());
			holder.location.setOnClickListener(item.getOnMapClickListener());
			
			holder.btnCall.setOnClickListener(item.getOnCallClickListener());
			holder.call.setText(item.getContact());
			holder.call.setMovementMethod(LinkMovementMethod.getInstance());
			holder.call.setOnClickListener(item.getOnCallClickListener());
			
			holder.btnSms.setOnClickListener(item.getOnSMSClickListener());
			holder.sms.setText(item.getContact());
			holder.sms.setMovementMethod(LinkMovementMethod.getInstance());
			holder.sms.setOnClickListener(item.getOnSMSClickListener());
			
			holder.btnShare.setOnClickListener(item.getOnShareClickListener());
			holder.share.setMovementMethod(LinkMovementMethod.getInstance());
			holder.share.setOnClickListener(item.getOnShareClickListener());
			
			holder.marked.setImageResource(item.getMarkLable());
			holder.title.setText(item.getTitle());
			
			// The bargain button needs all four conditions: not an online ad, available, not owned
			// by the viewer, and a non-blank actual price.
			holder.bargian.setVisibility(!item.isOnlineAd() && item.isAvailable() && !item.isOwner() && !item.getActualPrice().trim().equals("") ? View.VISIBLE : View.GONE);
			holder.bargian.setOnClickListener(item.getOnBargianClickListener());
			
			// Private messaging is offered only on posts the viewer does not own.
			holder.pm.setVisibility(item.isOwner() == false ? View.VISIBLE : View.GONE);
			holder.pm.setOnClickListener(item.getOnPmClickListener());
			
			holder.review.setOnClickListener(item.getOnReviewClickListener());
			
			// View deal appears only for online ads that carry a non-blank link.
			holder.viewDeal.setVisibility(item.isOnlineAd() && !item.getLink().trim().equals("") ? View.VISIBLE : View.GONE);
		    holder.viewDeal.setOnClickListener(item.getOnLinkClickListener());
		    
		    // INVISIBLE rather than GONE keeps the marker's space in the layout when a post has
		    // one image or none.
		    holder.moreImage.setVisibility(item.getImageURL().size() > 1 ? View.VISIBLE : View.INVISIBLE);
			
			// Ratings from just above 0 up to 5 pick a string resource by name from the integer
			// part. For example, 3.7 becomes 3, which looks up caption_rating_3 and formats it
			// into caption_rating. Any other value, including 0, falls back to caption_rating_0.
			if(item.getRating() > 0 && item.getRating() <= 5){
				int ratingID = context.getResources().getIdentifier("caption_rating_"+(int)item.getRating(), "string", context.getApplicationContext().getPackageName());
				holder.ratingText.setText(context.getString(R.string.caption_rating, context.getString(ratingID)));
			}else
				holder.ratingText.setText(context.getString(R.string.caption_rating_0));
			// The bar receives the raw rating even when the text fell back to caption_rating_0.
			holder.ratingBar.setRating((float)item.getRating());	
			
			// The SMS, call and recommended views get a visibility in both branches, so a recycled
			// row never keeps the previous post's choice. For posts that are not online ads,
			// locationView keeps the map-listener decision made above.
			if(item.isOnlineAd()){
				// Online ads have no location, SMS or call actions
				holder.locationView.setVisibility(View.GONE);
				holder.smsView.setVisibility(View.GONE);
				holder.callView.setVisibility(View.GONE);
				// The recommended caption needs both tags to be non-blank, and both are formatted
				// into caption_post_recommended.
				if(!item.getTag1().trim().equals("") && !item.getTag2().trim().equals("")){
					holder.recommended.setVisibility(View.VISIBLE);
					holder.recommended.setText(context.getString(R.string.caption_post_recommended, item.getTag1(), item.getTag2()));
				}else{
					holder.recommended.setVisibility(View.GONE);
				}
			}	else{
				holder.smsView.setVisibility(View.VISIBLE);
				holder.callView.setVisibility(View.VISIBLE);
				holder.recommended.setVisibility(View.GONE);
			}
			
			// The error image shows if loading fails, and the loading image shows until the photo
			// arrives.
			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
			// Takes the first URL; a post with no images gets no URL and shows the default image.
			holder.image.setImageUrl(item.getImageURL().isEmpty() ? null : item.getImageURL().get(0), imageLoader);
			holder.image.setVisibility( View.VISIBLE);
			
			// New listeners are created on every bind so that they capture this position's item,
			// not the post a recycled row last showed.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buildImageOnClick(0, item);
				}
			});
			holder.moreImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the photo and the more-images marker open the viewer at index 0.
					buildImageOnClick(0, item);
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;	
	
    }
	
	/**
	 * Holds the row's child views found once at inflation, so rebinding a recycled row skips the
	 * view-tree searches.
	 */
	private class Holder {
		TextView ratingText;
		RatingBar ratingBar;
		TextView usualPrice;
		TextView offerPrice;
		TextView age;
		TextView msgView;
		NetworkImageView image;
		ImageView marked;
		
		TextView recommended;
		TextView title;
		TextView description;
		
		View locationView;
		ImageButton btnLocation;
		TextView location;
		View callView;
		ImageButton btnCall;
		TextView call;
		View smsView;
		ImageButton btnSms;
		TextView sms;
		ImageButton btnShare;
		TextView share;
		
		ImageButton bargian;
		ImageButton pm;
		ImageButton review;
		ImageButton viewDeal;
		ImageView moreImage;
		
		public Holder(View convertView){
			ratingText = (TextView)convertView.findViewById(R.id.recommended_rating_text);
			ratingBar = (RatingBar)convertView.findViewById(R.id.recommended_rating_bar);
			usualPrice = (TextView)convertView.findViewById(R.id.recommended_usual_price);
			offerPrice = (TextView)convertView.findViewById(R.id.recommended_offer_price);
			age = (TextView)convertView.findViewById(R.id.recommended_age);
			msgView = (TextView)convertView.findViewById(R.id.recommended_msg_view);
			image = (NetworkImageView)convertView.findViewById(R.id.recommended_image);
			marked = (ImageView)convertView.findViewById(R.id.recommended_image_mark);
			
			recommended = (TextView)convertView.findViewById(R.id.recommended_recommended);
			
			title = (TextView)convertView.findViewById(R.id.recommended_title);
			description = (TextView)convertView.findViewById(R.id.recommended_description);
			
			
			locationView = convertView.findViewById(R.id.recommended_location);
			btnLocation = (ImageButton)convertView.findViewById(R.id.recommended_action_location);
			location = (TextView)convertView.findViewById(R.id.recommended_location_text);
			callView = convertView.findViewById(R.id.recommended_call);
			btnCall = (ImageButton)convertView.findViewById(R.id.recommended_action_call);
			call =  (TextView)convertView.findViewById(R.id.recommended_call_text);
			smsView = convertView.findViewById(R.id.recommended_sms);
			btnSms = (ImageButton)convertView.findViewById(R.id.recommended_action_sms);
			sms = (TextView)convertView.findViewById(R.id.recommended_sms_text);
			btnShare = (ImageButton)convertView.findViewById(R.id.recommended_action_share);
			share = (TextView)convertView.findViewById(R.id.recommended_share_text);
			
			bargian = (ImageButton)convertView.findViewById(R.id.recommended_action_bargian);
			pm = (ImageButton)convertView.findViewById(R.id.recommended_action_pm);
			review = (ImageButton)convertView.findViewById(R.id.recommended_action_review);
			viewDeal = (ImageButton)convertView.findViewById(R.id.recommended_action_view_deal);
			moreImage = (ImageView)convertView.findViewById(R.id.recommended_more_image);
		}
		
	}
	
	/**
	 * Opens the picture viewer with the post's full URL list and a starting index, using the keys
	 * BROWSE_PICTURE_POSITION and BROWSE_PICTURE_URL_LIST that the viewer reads.
	 */
	private void buildImageOnClick(int position, Post item){
		Intent i = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
  		// The Intent is built from the application context but started from the activity
  		// AppController tracks as current, so one must be registered when the tap happens.
  		Activity context = AppController.getInstance().getCurrentActivity();
		i.putExtra("BROWSE_PICTURE_POSITION", position);
		i.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", item.getImageURL());
		context.startActivity(i);
	}

}
