/*
 * Lists a post's reviews beneath one summary row for the post itself: position 0 is a header built
 * from the Post, and positions 1 to n show the n reviews. Two view types keep the header and
 * review layouts in separate recycling pools, so a reused view always carries a Holder of its own
 * type. Deleting takes two steps. First, the remove button stores the review's id in
 * selectedItemId and then calls that review's own remove listener. Later, onDeleted, which the
 * adapter registers on every review it binds, drops the stored id from the list and shows a toast.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.listener.ReviewActionListener;
import com.elriren.app.object.Post;
import com.elriren.app.object.Review;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class ReviewAdapter extends ArrayAdapter<Review> implements ReviewActionListener{
	
	private ArrayList<Review> data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Post postItem;
	private Context context;
	
	private static final int TYPE_REVIEW = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Two view types, the values 0 and 1, which is what getViewTypeCount must report.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;
	
	/**
	 * The value 0 means no review has been picked for removal, which is why remove() with no
	 * arguments treats 0 as "nothing to do".
	 */
	private int selectedItemId = 0;
	
	public ReviewAdapter(Context c, ArrayList<Review> result, Post postItem) {
		super(c, R.layout.item_review);
	    this.inflater = LayoutInflater.from(c);
		imageLoader = AppController.getInstance().getImageLoader();
	    this.data = result;
	    this.postItem = postItem;
	    this.context = c;
	}
	
	/**
	 * Only the tail beyond what is already held is appended. For example, holding 3 reviews and
	 * receiving 5 appends result[3] and result[4]. Equal sizes add nothing and skip the refresh.
	 */
	public void addData(ArrayList<Review> result){
		ArrayList<Review> gap = null;
		if(data.size()>result.size()){
			gap = result;
		}else if (data.size()<result.size()){
			//Assume the new items were appended at the end
			gap = new ArrayList<Review>();
			for(int i=data.size(); i<result.size(); i++){
				gap.add(result.get(i));
			}
		}
		if(gap != null){
			this.data.addAll(gap);
			this.notifyDataSetChanged();
		}
		return;
	}

    @Override
	public int getCount() {
	    // The extra slot is the post header at position 0.
	    return data.size() + 1;
	}

	@Override
	public Review getItem(int position) {
	    // Shifts by one to skip the header, so getItem must only be called for review rows;
	    // position 1 maps to data[0].
	    return data.get(position-1);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_ITEM : TYPE_REVIEW; 
	}
	
	@Override
	public int getViewTypeCount() {
         return TYPE_MAX_COUNT;
    }
	
	public int getSelectedItemId(){
		return selectedItemId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		View libContainer = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch(type){
				case TYPE_REVIEW:
					// Both layouts must have a RelativeLayout root, or this cast fails.
					libContainer = (RelativeLayout)inflater.inflate(R.layout.item_review, parent, false);
					break;
				case TYPE_ITEM:
					libContainer = (RelativeLayout)inflater.inflate(R.layout.item_review_item_info, parent, false);
					break;
			}
		    holder = new Holder(libContainer, type);
		    libContainer.setTag(holder);
		}else{
	            holder = (Holder) convertView.getTag();
	            libContainer = convertView;
		}
		    
		    //Setup the element click listeners
		if(type == TYPE_ITEM){
			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
			holder.image.setImageUrl(postItem.getImageURL().isEmpty() ? null : postItem.getImageURL().get(0), imageLoader);
			
			holder.content.setText(postItem.getInfo());
			// Same 1 to 5 name lookup as the review rows, for example 4.0 becomes
			// caption_rating_4. Out-of-range ratings clear the text.
			if(postItem.getRating() > 0 && postItem.getRating() <= 5){
				int ratingID = context.getResources().getIdentifier("caption_rating_"+(int)postItem.getRating(), "string", context.getApplicationContext().getPackageName());
				holder.rating.setText(context.getString(R.string.caption_review_rating_item, context.getString(ratingID)));
			}else
				holder.rating.setText("");
			
			holder.ratingBar.setRating((float)postItem.getRating());	
			
		}else{
			final Review item = getItem(position);
			// Registers this adapter as the review's action listener, so its delete result comes
			// back through onDeleted.
			item.setActionListener(this);
			holder.image.setDefaultImageResId(R.drawable.img_profile_placeholder_small);
			holder.image.setErrorImageResId(R.drawable.img_profile_placeholder_small);
			holder.image.setImageUrl(item.getAvatarURL(), imageLoader);
			
			// Shown as nick and age joined by a comma with no space.
			holder.source.setText(item.getNick()+","+item.getAge());
			holder.content.setText(item.getContent());
			if(item.getRating() > 0 && item.getRating() <= 5){
				int ratingID = context.getResources().getIdentifier("caption_rating_"+(int)item.getRating(), "string", context.getApplicationContext().getPackageName());
				holder.rating.setText(context.getString(R.string.caption_review_rating_item, context.getString(ratingID)));
			}else
				holder.rating.setText("");
			holder.ratingBar.setRating((float)item.getRating());	
			
			// The remove button is visible only on reviews where isPoster is true.
			holder.remove.setVisibility(item.isPoster() ? View.VISIBLE : View.GONE);
			holder.remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is stored before the review's listener runs, because onDeleted later
					// removes by selectedItemId, not by the Review it receives.
					selectedItemId = item.getId();
					item.getOnRemoveClickListener().onClick(v);
				}
			});
		}
			
		// Passing null clears any row listener. On Android this also marks the row clickable, so
		// it handles taps itself.
		libContainer.setOnClickListener(null);
		
		return libContainer;	
	
    }
	
	/**
	 * Removes the review last picked through its remove button. It returns false when nothing has
	 * been picked.
	 */
	public boolean remove(){
		int removeId = getSelectedItemId();
		if(removeId != 0)
			return remove(removeId);
		else
			return false;
	}
	
	/**
	 * A linear search removes the first review whose id matches and refreshes the list. It returns
	 * false, with no change, when no review matches.
	 */
	public boolean remove(int id){
		int pos = -1;
		boolean exist = false;
		for(int i=0; i<data.size(); i++){
			if(data.get(i).getId() == id){
				pos = i;
				exist = true;
				break;
			}
		}
		if(exist){
			data.remove(pos);
			this.notifyDataSetChanged();
			return true;
		}
		return false;
	}
	
	/**
	 * The header type fills only image, content, rating and ratingBar, so source and remove stay
	 * null for that row.
	 */
	private class Holder {
		NetworkImageView image;
		TextView source;
		TextView content;
		TextView rating;
		RatingBar ratingBar;
		ImageButton remove;
		
		public Holder(View view, int type){
			switch(type){
				case TYPE_REVIEW:
					image = (NetworkImageView)view.findViewById(R.id.review_avatar);
					source = (TextView)view.findViewById(R.id.review_source);
					content = (TextView)view.findViewById(R.id.review_content);
					rating = (TextView)view.findViewById(R.id.review_rating);
					ratingBar = (RatingBar)view.findViewById(R.id.review_rating_bar);
					
					remove = (ImageButton)view.findViewById(R.id.review_action_remove);
					break;
				case TYPE_ITEM:
					image = (NetworkImageView)view.findViewById(R.id.review_item_image);
					content = (TextView)view.findViewById(R.id.review_item_info);
					rating = (TextView)view.findViewById(R.id.review_item_rating);
					ratingBar = (RatingBar)view.findViewById(R.id.review_item_rating_bar);
				break;
			}
		}
		
	}

	@Override
	public void onDeleted(Review source) {
		if(remove(selectedItemId))
			Util.showToast(context.getResources().getString(R.string.hint_remove_review_done));
	}
}
