/*
 * Shows Post search results as a grid or as lines, choosing the layout from viewType and reusing
 * rows through a Holder that records which type it was inflated for. referenceList holds every
 * post's reference in list order; it is filled in the constructor and addData and handed to the
 * tapped post before that post's click listener runs. getView resets the optional views, picks one
 * of four price layouts depending on which of the usual and offer prices is non-empty, and then
 * shows contact, tags, distance, owner and action buttons. Any exception while binding is printed,
 * and the row is returned in whatever state it reached.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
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
import com.elriren.app.object.Post;
import com.elriren.app.object.ViewType;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PublicSearchResultViewAdapter extends ArrayAdapter<Post>
{
	/**
	 * Line limit for the title when an online ad has fewer than two tags.
	 */
	private	static final int		MAX_TITLE_LINE_COUNT		= 5;

	/**
	 * Kept parallel to data: the reference at index i belongs to the post at index i.
	 */
	private ArrayList<String>		referenceList				= null;
	private ViewType				viewType					= ViewType.GRID;
	private LayoutInflater			inflater;
	private ImageLoader				imageLoader;
	private ArrayList<Post>			data;

	public PublicSearchResultViewAdapter(Context context, ArrayList<Post> data, ViewType viewType)
	{
		// The layout passed to the superclass follows the starting view type; getView chooses its
		// own layout on every call.
		super(context, viewType == ViewType.GRID ? R.layout.item_public_browse_grid : R.layout.item_public_browse_line, data);

		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		imageLoader = AppController.getInstance().getImageLoader();

		this.data = data;
		this.viewType = viewType;

		referenceList = new ArrayList<String>();

		for (int i = 0; i < data.size(); i++)
			referenceList.add(data.get(i).getReference());
	}

	/**
	 * References of the new posts are appended in the same order as the posts, keeping
	 * referenceList parallel to data.
	 */
	public void addData(ArrayList<Post> data)
	{
		this.data.addAll(data);
		notifyDataSetChanged();

		for (int i = 0; i < data.size(); i++)
			referenceList.add(data.get(i).getReference());
	}

	/**
	 * After the redraw, getView finds rows built for the old type through Holder.viewType and
	 * inflates replacements.
	 */
	public void setViewType(ViewType viewType)
	{
		this.viewType = viewType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Post getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Inflates the layout and stamps its Holder with the current viewType, which getView compares
	 * when it reuses the row.
	 */
	private View getView(int layout, ViewGroup parent)
	{
		View view = inflater.inflate(layout, parent, false);
		Holder holder = new Holder(view);
		
		holder.viewType = viewType;
		view.setTag(holder);
		
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		Holder holder;

		if (convertView == null)
		{				
			if(viewType == ViewType.GRID)
				view = getView(R.layout.item_public_browse_grid, parent);
			else
				view = getView(R.layout.item_public_browse_line, parent);
		}
		else
		{
			view = convertView;
			holder = (Holder)view.getTag();
			
			// A recycled row of the other type is discarded, and a fresh row of the current type
			// is inflated.
			if(holder.viewType != viewType)
			{
				if(viewType == ViewType.GRID)
					view = getView(R.layout.item_public_browse_grid, parent);
				else
					view = getView(R.layout.item_public_browse_line, parent);
			}
		}
		
		// Read again because view may have just been replaced by a newly inflated row.
		holder = (Holder)view.getTag();

		try
		{
			final Post item = getItem(position);

			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);

			// An empty thumbnail URL shows the no-picture drawable directly instead of making a
			// request.
			if(item.getThumbnailURL().isEmpty()) holder.image.setImageResource(R.drawable.img_pic_no_available);			
			else holder.image.setImageUrl(item.getThumbnailURL(), imageLoader);

			holder.mark.setImageResource(item.getMarkLable());
			holder.tag.setImageResource(item.getLable());

			// Optional views are hidden on every bind so a recycled row shows none of the previous
			// post's contact, tags or savings; the branches below turn on only what applies.
			holder.tag1.setVisibility(View.GONE);
			holder.tag2.setVisibility(View.GONE);
			holder.contact.setVisibility(View.GONE);
			holder.callNow.setVisibility(View.GONE);
			holder.savePricePanel.setVisibility(View.INVISIBLE);

			// When the title is blank after trimming, the description is rendered from HTML in its
			// place.
			holder.title.setText(item.getTitle().trim().equals("") ? Html.fromHtml(item.getDescription()) : item.getTitle());

			// Usual "10.00" with offer "8.00" shows both prices, strikes through the usual price
			// and shows the savings panel. Usual only hides the offer as INVISIBLE, offer only
			// hides the usual price as INVISIBLE, which keeps the space. Neither removes both
			// prices and uses contact or tags instead.
			if(!(item.getUsualPrice().equals("")) && !(item.getOfferPrice().equals("")))
			{
				holder.offerPrice.setText(item.getOfferPrice());
				holder.offerPrice.setVisibility(View.VISIBLE);

				// The strike-through flag is ORed into the existing paint flags, so other flags
				// are kept.
				holder.usualPrice.setPaintFlags(holder.usualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.usualPrice.setText(item.getUsualPrice());
				holder.usualPrice.setVisibility(View.VISIBLE);

				holder.savePrice.setText(item.getSavePrice());
				holder.savePrice.setVisibility(View.VISIBLE);

				holder.savePricePanel.setVisibility(View.VISIBLE);
			}
			else if(!(item.getUsualPrice().equals("")) && item.getOfferPrice().equals(""))
			{
				holder.usualPrice.setText(item.getUsualPrice());
				holder.usualPrice.setVisibility(View.VISIBLE);
				holder.offerPrice.setVisibility(View.INVISIBLE);
			}
			else if(item.getUsualPrice().equals("") && !(item.getOfferPrice().equals("")))
			{
				holder.usualPrice.setVisibility(View.INVISIBLE);
				holder.offerPrice.setText(item.getOfferPrice());
				holder.offerPrice.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.usualPrice.setVisibility(View.GONE);
				holder.offerPrice.setVisibility(View.GONE);
				holder.savePricePanel.setVisibility(View.GONE);

				// For an ad that is not online, the contact text and call button appear only when
				// the contact is non-blank after trimming.
				if(!item.isOnlineAd())
				{
					holder.contact.setText(item.getContact());
					holder.contact.setVisibility(item.getContact().trim().equals("") ? View.GONE : View.VISIBLE);

					holder.callNow.setOnClickListener(item.getOnCallClickListener());
					holder.callNow.setVisibility(item.getContact().trim().equals("") ? View.GONE : View.VISIBLE);
				}
				else
				{
					// An online ad with two non-blank tags shows both; otherwise the freed space
					// lets the title wrap over up to MAX_TITLE_LINE_COUNT lines.
					if(!item.getTag1().trim().equals("") && !item.getTag2().trim().equals(""))
					{
						holder.tag1.setText(item.getTag1());
						holder.tag1.setVisibility(item.getTag1().trim().equals("") ? View.GONE : View.VISIBLE);

						holder.tag2.setText(item.getTag2());
						holder.tag2.setVisibility(item.getTag2().trim().equals("") ? View.GONE : View.VISIBLE);
					}
					else
					{
						holder.title.setSingleLine(false);
						holder.title.setMaxLines(MAX_TITLE_LINE_COUNT);
					}
				}
			}

			holder.distance.setText(Double.toString(item.getDistance()) + " KM");
			holder.distance.setVisibility(View.VISIBLE);
			// Location info and the map button show only for ads that are not online and have a
			// map listener; such ads without one show the pm button instead, and online ads show
			// only view deal.
			holder.locationInfo.setVisibility(item.isOnlineAd() || (item.getOnMapClickListener() == null) ? View.GONE : View.VISIBLE);

			holder.ownerNick.setText(item.getOwnerNick());
			holder.ownerNick.setVisibility(View.VISIBLE);

			holder.age.setText(item.getAge());
			holder.age.setVisibility(View.VISIBLE);

			holder.avatar.setDefaultImageResId(R.drawable.img_profile_placeholder_small);
			holder.avatar.setErrorImageResId(R.drawable.img_profile_placeholder_small);

			// An empty avatar URL shows the small placeholder directly instead of making a
			// request.
			if(item.getAvatarURL().isEmpty()) holder.avatar.setImageResource(R.drawable.img_profile_placeholder_small);
			else holder.avatar.setImageUrl(item.getAvatarURL(), imageLoader);

			holder.map.setVisibility(item.isOnlineAd() || (item.getOnMapClickListener() == null) ? View.GONE : View.VISIBLE);
			holder.pm.setVisibility(item.isOnlineAd() || !(item.getOnMapClickListener() == null) ? View.GONE : View.VISIBLE);
			holder.viewDeal.setVisibility(item.isOnlineAd() ? View.VISIBLE : View.GONE);

			holder.share.setOnClickListener(item.getOnShareClickListener());
			holder.map.setOnClickListener(item.getOnMapClickListener());
			holder.viewDeal.setOnClickListener(item.getOnLinkClickListener());
			holder.pm.setOnClickListener(item.getOnPmClickListener());

			// The tapped post receives the whole ordered reference list before its own listener
			// runs, so that listener can see every result, not just this one.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					item.setReferenceList(referenceList);
					item.getOnPublicItemClickListener().onClick(v);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	private class Holder
	{
		/**
		 * The view type this row's layout was inflated for, compared in getView before the row is
		 * reused.
		 */
		ViewType viewType;
		NetworkImageView image;
		ImageView tag;
		ImageView mark;
		TextView title;
		TextView offerPrice;
		TextView usualPrice;
		TextView savePrice;
		View savePricePanel;
		TextView tag1;
		TextView tag2;
		TextView contact;
		TextView callNow;
		TextView distance;
		TextView ownerNick;
		NetworkImageView avatar;
		TextView age;
		ImageButton share;
		ImageButton map;
		ImageButton viewDeal;
		ImageButton pm;
		View locationInfo;

		public Holder(View view)
		{
			image = (NetworkImageView) view.findViewById(R.id.item_image);
			tag = (ImageView) view.findViewById(R.id.item_tag);
			mark = (ImageView) view.findViewById(R.id.item_mark);
			title = (TextView) view.findViewById(R.id.item_title);
			offerPrice = (TextView) view.findViewById(R.id.item_offer_price);
			usualPrice = (TextView) view.findViewById(R.id.item_usual_price);
			savePrice = (TextView) view.findViewById(R.id.item_save_price);
			savePricePanel = view.findViewById(R.id.item_save);
			tag1 = (TextView) view.findViewById(R.id.item_tag1);
			tag2 = (TextView) view.findViewById(R.id.item_tag2);
			contact = (TextView) view.findViewById(R.id.item_contact);
			callNow = (TextView) view.findViewById(R.id.item_call_now);
			distance = (TextView) view.findViewById(R.id.item_distance);
			ownerNick = (TextView) view.findViewById(R.id.item_owner_nick);
			avatar = (NetworkImageView) view.findViewById(R.id.item_avatar);
			age = (TextView) view.findViewById(R.id.item_age);
			share = (ImageButton) view.findViewById(R.id.item_action_share);
			map = (ImageButton) view.findViewById(R.id.item_action_map);
			viewDeal = (ImageButton) view.findViewById(R.id.item_action_view_deal);
			pm = (ImageButton) view.findViewById(R.id.item_action_pm);
			locationInfo = view.findViewById(R.id.item_location_info);
		}
	}
}
