/*
 * Lists the user's own posts as a grid or as lines, and setViewType can switch between them at
 * runtime. Each bind registers the adapter as the post's PostActionListener, so the delete,
 * activate and mark callbacks update the list and show a toast. A row click stores the post's
 * reference in selectedItemReference, and the no-argument remove, activated, updateBoosted and
 * marked then act on that post. Each of these looks the post up by trimmed reference. data and
 * referenceList are kept index-aligned through every add and remove.
 */
package com.elriren.app.adapter;

import android.app.Activity;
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
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.listener.PostActionListener;
import com.elriren.app.object.Post;
import com.elriren.app.object.PostBoostedItem;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PrivateSearchResultViewAdapter extends ArrayAdapter<Post> implements PostActionListener {
	
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private Context context = null;
	private ArrayList<Post> data = null;
	private ArrayList<String> referenceList = null;
	/**
	 * Empty until a row is clicked, and while it is empty the no-argument overloads return false
	 * without searching.
	 */
	private String selectedItemReference = "";
	private ViewType viewType = ViewType.GRID;
	
	public PrivateSearchResultViewAdapter(Context activity, ArrayList<Post> data, ViewType viewType) {
		super(activity, ((viewType == ViewType.GRID) ?
								R.layout.item_private_browse_grid :
								R.layout.item_private_browse_line), data);
		
		this.inflater =  (LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = AppController.getInstance().getImageLoader();
		this.context = activity;
		this.data = data;
		this.viewType = viewType;
		// referenceList mirrors the order of data and is passed to a clicked item so it can step
		// through all results. addData keeps it in step, and remove() drops the matching entry.
		this.referenceList = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			this.referenceList.add(data.get(i).getReference());
		}
	}
	
	/**
	 * The new posts go to data and their references to referenceList in the same order, so index i
	 * names the same post in both lists.
	 */
	public void addData(ArrayList<Post> data) {
		this.data.addAll(data);
		
		notifyDataSetChanged();
		
		for (int i = 0; i < data.size(); i++) {
			this.referenceList.add(data.get(i).getReference());
		}
	}
	
	/**
	 * Rows already built keep their old layout, and getView replaces any whose holder records the
	 * other view type.
	 */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
		notifyDataSetChanged();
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
		return position;
	}
	
	public String getSelectedItemReference() {
		return selectedItemReference;
	}
	
	private class Holder {
		TextView title;
		TextView age;
		TextView like;
		TextView boostOn;
		TextView boostOff;
		NetworkImageView image;
		ImageView expired;
		ImageView tag;
		ImageView tagMark;
		ImageButton activate;
		ImageButton remove;
		ImageButton mark;
		/**
		 * The view type the row was inflated with, which getView compares with the adapter's
		 * current one.
		 */
		ViewType viewType;
		
		public Holder(View view) {
			title = (TextView)view.findViewById(R.id.item_title);
			age = (TextView)view.findViewById(R.id.item_age);
			like = (TextView)view.findViewById(R.id.item_like);
			image = (NetworkImageView)view.findViewById(R.id.item_image);
			tag = (ImageView)view.findViewById(R.id.item_tag);
			activate = (ImageButton)view.findViewById(R.id.item_action_activate);
			// Activate, mark and expired start hidden, and getView sets each of them again for
			// every post.
			activate.setVisibility(View.GONE);
			mark = (ImageButton)view.findViewById(R.id.item_action_mark);
			mark.setVisibility(View.GONE);
			remove = (ImageButton)view.findViewById(R.id.item_action_delete);
			expired = (ImageView)view.findViewById(R.id.item_image_expired);
			expired.setVisibility(View.GONE);
			boostOn = (TextView)view.findViewById(R.id.item_boost_on);
			boostOff = (TextView)view.findViewById(R.id.item_boost_off);
			tagMark = (ImageView)view.findViewById(R.id.item_mark);
		}
	}
	
	/**
	 * Inflates the given layout and tags it with a holder marked with the current view type.
	 */
	private View getView(int layout, ViewGroup parent) {
		View view = inflater.inflate(layout, parent, false);
		Holder holder = new Holder(view);
		holder.viewType = this.viewType;
		view.setTag(holder);
		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;

		if (convertView == null) {
			if (this.viewType == ViewType.GRID) {
				view = getView(R.layout.item_private_browse_grid, parent);
			} else {
				view = getView(R.layout.item_private_browse_line, parent);
			}
		} else {
			view = convertView;
			holder = (Holder)view.getTag();
			// A recycled row from the other layout is dropped and a fresh one is inflated in its
			// place.
			if(holder.viewType != this.viewType){
				if (this.viewType == ViewType.GRID) {
					view = getView(R.layout.item_private_browse_grid, parent);
				} else {
					view = getView(R.layout.item_private_browse_line, parent);
				}
			}
		}
		
		// The tag is read again because the row may have just been replaced.
		holder = (Holder)view.getTag();
		
		try {
			final Post item = getItem(position);
			// Registering on every bind makes this adapter receive the post's action callbacks.
			item.setActionListener(this);
			holder.title.setText(item.getTitle());
			holder.age.setText(item.getAge());
			// Programme 14 uses a different caption, and both captions are filled with the total
			// view count.
			holder.like.setText(item.getProgramme() == 14 ?
									((Activity)context).getString(R.string.caption_post_get_surprise,
																		item.getTotalView()) :
									((Activity)context).getString(R.string.caption_post_view,
																		item.getTotalView()));
			// With no boosters, programmes 14 and 31 make both labels INVISIBLE, which keeps their
			// space. Any other programme hides boostOn with GONE and shows boostOff. With one or
			// more boosters, boostOn shows and boostOff is GONE.
			holder.boostOn.setVisibility(item.getBoosterCount() == 0 ?
											item.getProgramme() == 14 ||
											item.getProgramme() == 31 ? 
												View.INVISIBLE : View.GONE :
													View.VISIBLE);
			holder.boostOff.setVisibility(item.getBoosterCount() == 0 ?
										  item.getProgramme() != 14 &&
										  item.getProgramme() != 31 ? 
											View.VISIBLE : View.INVISIBLE :
												View.GONE);
											
			// The no-booster text is set even though boostOn is then hidden, so a reused row never
			// keeps a stale count.
			holder.boostOn.setText(item.getBoosterCount() != 0 ?
											((Activity)context).getString(R.string.caption_post_booster_on,
																			 item.getBoosterCount()) :
											((Activity)context).getString(R.string.caption_post_booster_off));
			
			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
			holder.image.setImageUrl(item.getThumbnailURL(), this.imageLoader);
			
			// An expired post shows the expired overlay and the activate button and hides the mark
			// button; a live post does the reverse.
			holder.expired.setVisibility(item.isExpired() ? View.VISIBLE : View.GONE);
			holder.activate.setVisibility(item.isExpired() ? View.VISIBLE : View.GONE);
			holder.mark.setVisibility(item.isExpired() ? View.GONE : View.VISIBLE);
			
			holder.tag.setImageResource(item.getLable());
			holder.tagMark.setImageResource(item.getMarkLable());
			holder.mark.setOnClickListener(item.getOnMarkClickListener());
			holder.activate.setOnClickListener(item.getOnActivateClickListener());
			holder.remove.setOnClickListener(item.getOnRemoveClickListener());
			
			// The click stores the reference and hands the adapter's own referenceList to the post
			// before the post's listener runs.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedItemReference = item.getReference();
					item.setReferenceList(referenceList);
					item.getOnPrivateItemClickListener().onClick(v);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	public boolean remove() {
		String reference = getSelectedItemReference();
		return !reference.equals("") ? remove(reference) : false;
	}
	
	/**
	 * Removes the first post whose trimmed reference matches, and removes the same index from
	 * referenceList so both lists stay aligned.
	 */
	public boolean remove(String reference) {
		boolean success = false;
		boolean exists = false;
		int i = 0;
		for(; i < this.data.size(); i++) {
			if (this.data.get(i).getReference().trim().equals(reference.trim())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			this.data.remove(i);
			this.referenceList.remove(i);
			notifyDataSetChanged();
			success = true;
		}
		return success;
	}
	
	public boolean activated() {
		String reference = getSelectedItemReference();
		return !reference.equals("") ? activated(reference) : false;
	}
	
	/**
	 * Only clears the expired flag of the matching post, so its row drops the overlay and shows
	 * mark again.
	 */
	public boolean activated(String reference) {
		boolean success = false;
		boolean exists = false;
		int i = 0;
		for(; i < this.data.size(); i++) {
			if (this.data.get(i).getReference().trim().equals(reference.trim())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			this.data.get(i).setExpired(false);
			notifyDataSetChanged();
			success = true;
		}
		return success;
	}
	
	public boolean updateBoosted(ArrayList<PostBoostedItem> boosteds) {
		String reference = getSelectedItemReference();
		return !reference.equals("") ? updateBoosted(reference, boosteds) : false;
	}
	
	/**
	 * Booster types 1 to 4 set the home, top, urgent and related valid flags; other types are
	 * ignored. Flags are only ever set to true, and the method returns true for a found post even
	 * when boosteds is empty.
	 */
	public boolean updateBoosted(String reference, ArrayList<PostBoostedItem> boosteds) {
		boolean success = false;
		boolean exists = false;
		int i = 0;
		for(; i < this.data.size(); i++) {
			if (this.data.get(i).getReference().trim().equals(reference.trim())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			for (int j = 0; j < boosteds.size(); j++) {
				if (boosteds.get(j).getType() == 1) {
					this.data.get(i).setHomeBoosterValid(true);
				} else if (boosteds.get(j).getType() == 2) {
					this.data.get(i).setTopBoosterValid(true);
				} else if (boosteds.get(j).getType() == 3) {
					this.data.get(i).setUrgentBoosterValid(true);
				} else if (boosteds.get(j).getType() == 4) {
					this.data.get(i).setRelatedBoosterValid(true);
				}
			}
			notifyDataSetChanged();
			success = true;
		}
		return success;
	}
	
	public boolean marked(boolean isAvailable) {
		String reference = getSelectedItemReference();
		return !reference.equals("") ? marked(reference, isAvailable) : false;
	}
	
	/**
	 * Stores the availability flag on the matching post and redraws the rows.
	 */
	public boolean marked(String reference, boolean isAvailable) {
		boolean success = false;
		boolean exists = false;
		int i = 0;
		for(; i < this.data.size(); i++) {
			if (this.data.get(i).getReference().trim().equals(reference.trim())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			this.data.get(i).setAvailable(isAvailable);
			notifyDataSetChanged();
			success = true;
		}
		return success;
	}

	@Override
	public void onDeleted(Post source) {
		// When the last post is removed, the activity is told to show its empty state, so the
		// context must be a PrivateSearchActivity.
		if (remove(source.getReference())) {
			if(isEmpty()) {
				((PrivateSearchActivity)context).showSearchEmpty();
			}
			Util.showToast(context.getResources().getString(R.string.hint_remove_post_done));
		}
	}

	@Override
	public void onActivated(Post source) {
		if (activated(source.getReference())) {
			Util.showToast(context.getResources().getString(R.string.hint_activate_post_done));
		}
	}

	@Override
	public void onMarked(Post source) {
		// An id of 0 means no toast: the post was not found, or it is unavailable with a programme
		// other than 14, 26, 27 or 28. For example, an unavailable programme 26 post shows the
		// sale hint.
		int id = 0;
		if (marked(source.getReference(), source.isAvailable())) {
			if (!source.isAvailable()) {
				if (source.getProgramme() == 14) {
					id = R.string.hint_mark_promotion_post_done;
				} else if (source.getProgramme() == 27) {
					id = R.string.hint_mark_rent_post_done;
				} else if (source.getProgramme() == 26) {
					id = R.string.hint_mark_sale_post_done;
				} else if (source.getProgramme() == 28) {
					id = R.string.hint_mark_wanted_post_done;
				}
			} else {
				id = R.string.hint_mark_available_post_done;
			}
		}
		
		if (id != 0) {
			Util.showToast(context.getResources().getString(id));
		}
	}

	@Override
	public void onAddWatchList(Post source) {
		
	}
}
