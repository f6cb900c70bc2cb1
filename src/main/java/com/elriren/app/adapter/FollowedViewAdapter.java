/*
 * Lists followed accounts as avatar tiles and keeps one of them selected, announcing each new
 * selection in a local broadcast that carries the chosen Followed object, with an action string
 * chosen by isRecommended. getView builds or reuses a tile, binds its avatar, records the tile in
 * views by position and sets its click listener. select, remove and the default selection all work
 * by calling that listener through callOnClick on a recorded tile. The selection state,
 * lastSelected and isFirstClick, lives in the adapter and is shared by every tile's listener.
 */
package com.elriren.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Followed;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class FollowedViewAdapter extends ArrayAdapter<Followed> {

	// Custom class definitions ======================================================================
	private class Holder {
	    public NetworkImageView image;
	    
	    public Holder(RelativeLayout view) {
	        image = (NetworkImageView)view.findViewById(R.id.item_image);

	        RelativeLayout.LayoutParams layoutParams = 
	        		new RelativeLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.followed_item_width), 
	        										(int)context.getResources().getDimension(R.dimen.followed_item_height));
	        view.setLayoutParams(layoutParams);
	    }
	}
	
	// Members definitions ===========================================================================
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private Context context;
	private ArrayList<Followed> data;
	/**
	 * Tile whose click ran last; its circle is reset when a different tile is clicked.
	 */
	private View lastSelected = null;
	/**
	 * Tiles by position, used by select, remove and the default selection to click a row from
	 * code.
	 */
	private ArrayList<View> views = null;

	/**
	 * Set by either addData method and never cleared here, so after any addition getView no longer
	 * makes the default selection.
	 */
	private boolean isDataChange = false;
	private boolean isRecommended = false;
	private boolean isSelectDefault = false;
	private boolean isFirstClick = false;
	
	// Constructors definitions ======================================================================
	public FollowedViewAdapter(Context context, ArrayList<Followed> data, boolean isRecommended, boolean isSelectDefault) {
		super(context, R.layout.item_followed, data);

		inflater = LayoutInflater.from(context);
		imageLoader = AppController.getInstance().getImageLoader();

		this.context = context;
		this.data = data;
		this.views = new ArrayList<View>();
		
		this.isRecommended = isRecommended;
		this.isSelectDefault = isSelectDefault;
	}

	// Overrides definitions =========================================================================
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Followed getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		Holder holder;
		
		// Storing the holder as the tag lets a recycled tile skip the view lookup and the size
		// setup.
		if (convertView == null) {
			layout = (RelativeLayout) inflater.inflate(R.layout.item_followed, null);
            holder = new Holder(layout);
            
            layout.setTag(holder);
		}
		else {
			layout = (RelativeLayout) convertView;
			holder = (Holder) layout.getTag();
		}

		final Followed item = getItem(position);

	    holder.image.setAdjustViewBounds(true);
	    holder.image.setErrorImageResId(R.drawable.img_profile_placeholder);
	    holder.image.setDefaultImageResId(R.drawable.img_profile_placeholder);
	    holder.image.setImageUrl(item.getAvatarURL(), imageLoader);

	    layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String action = FollowedViewAdapter.this.isRecommended
						? "com.elriren.app.intent.action.SELECT_RECOMMENDED"
						: "com.elriren.app.intent.action.SELECT_FOLLOW";

				ImageView select = (ImageView) v.findViewById(R.id.item_select);
				select.setImageResource(R.drawable.circle_selected);
				// The first click with nothing selected broadcasts, at most once; clicking the row
				// that is already selected redraws its circle but sends nothing.
				if (lastSelected != null) {
					if (lastSelected != v) {
						ImageView last = (ImageView) lastSelected.findViewById(R.id.item_select);
						last.setImageResource(R.drawable.circle);
						
						Intent intent = new Intent(action).putExtra("FOLLOWED_OBJECT", item);
						LocalBroadcastManager.getInstance(AppController.getInstance())
											 .sendBroadcast(intent);
					}
				}
				else {
					if (!isFirstClick) {
						isFirstClick = true;
						
						Intent intent = new Intent(action).putExtra("FOLLOWED_OBJECT", item);
						LocalBroadcastManager.getInstance(AppController.getInstance())
											 .sendBroadcast(intent);
					}
				}
				// Recorded even when nothing was sent, so clicking the same tile again sends
				// nothing.
				lastSelected = v;
			}
		});
	    
	    // Only appends: a position equal to the list size adds at the end, and a position already
	    // recorded keeps its first tile; getItemId returns the position itself.
	    if (views.size() <= (int) getItemId(position))
	    	views.add((int) getItemId(position), layout);
	    
	    // When the last row is built before any data has been added, the first row is clicked so
	    // the first item starts selected, unless the caller selects one itself (isSelectDefault
	    // false) with select().
	    if (position == (data.size() - 1) && !isDataChange && isSelectDefault)
	    	views.get((int) getItemId(0)).callOnClick();

		return layout;
	}

	// Public methods definitions ====================================================================
	public void addData(ArrayList<Followed> data) {
		this.data.addAll(data);
		isDataChange = true;
	}

	public void addData(Followed data) {
		this.data.add(data);
		isDataChange = true;
	}
	
	/**
	 * Returns the first item whose trimmed id equals followId, or null; the argument is not
	 * trimmed, so spaces around it prevent a match.
	 */
	public Followed find(String followId) {
		for (int i = 0; i < data.size(); ++i) {
			if (data.get(i).getFollowId().trim().equals(followId)) {
				return data.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Puts the given object in place of the first item with a matching id and returns it, or
	 * returns null and changes nothing; as in find, only the stored id is trimmed.
	 */
	public Followed update(Followed followed) {
		int index = -1;
		boolean isUpdated = false;
		
		for (int i = 0; i < data.size(); ++i) {
			if (data.get(i).getFollowId().trim().equals(followed.getFollowId())) {
				index = i;
				isUpdated = true;
				break;
			}
		}
		
		if (isUpdated) {
			data.set(index, followed);
			return data.get(index);
		}
		else
			return null;
	}
	
	/**
	 * Trims both ids and clicks the matching tile as a user would, updating the circles and
	 * possibly broadcasting; returns the position, or -1 without a click.
	 */
	@SuppressLint("NewApi")
	public int select(String followId) {
		int index = -1;
		View selectView = null;
		
		for (int i = 0; i < data.size(); ++i) {
			if (data.get(i).getFollowId().trim().equals(followId.trim())) {
				selectView = views.get(i);
				index = i;
				
				break;
			}
		}
		
		if (selectView != null) {
			selectView.callOnClick();
		}
		return index;
	}
	
	/**
	 * Drops the matching item and its tile, then clicks a neighbour: removing position 3 clicks
	 * position 2, removing position 0 clicks the new first tile, and nothing is clicked once no
	 * tile is left. Returns the removed position, or -1.
	 */
	@SuppressLint("NewApi")
	public int remove(String followId) {
		int index = -1;
		boolean isRemoved = false;
		
		for (int i = 0; i < data.size(); ++i) {
			if (data.get(i).getFollowId().trim().equals(followId.trim())) {
				index = i;
				isRemoved = true;
				
				break;
			}
		}
		
		if (isRemoved) {
			data.remove(index);
			views.remove(index);
			
			if (views.size() > 0) {
				if (index != 0)
					views.get((int) getItemId(index - 1)).callOnClick();
				else
					views.get((int) getItemId(0)).callOnClick();
			}
		}
		return index;
	}
}
