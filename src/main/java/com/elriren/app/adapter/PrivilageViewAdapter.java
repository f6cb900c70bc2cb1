/*
 * Binds a list of Privilege objects to rows inflated from item_privilage, reusing recycled rows
 * through a Holder stored as each row's tag. The adapter keeps the same list object the caller
 * passed in, so addData appends to the caller's list and then asks the list view to redraw. Each
 * bind fills the texts and hides the title, address, description and contact views when their
 * strings are empty. It loads the thumbnail through NetworkImageView and the avatar through a
 * direct ImageLoader request, and wires click listeners supplied by the item. Tapping the image
 * area opens PictureViewActivity at the first of the item's image URLs.
 */
package com.elriren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.object.Privilege;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PrivilageViewAdapter extends ArrayAdapter<Privilege>
{
	/**
	 * Starts as the empty string; getSelectedItemReference returns it unchanged.
	 */
	private String selectedItemReference			= "";
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * The same list object is handed to the superclass, so getCount, getItem and addData all work
	 * on one shared list.
	 */
	private ArrayList<com.elriren.app.object.Privilege> data;

	public PrivilageViewAdapter(Context context, ArrayList<com.elriren.app.object.Privilege> data)
	{
		super(context, R.layout.item_privilage, data);

		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// One ImageLoader from the application singleton serves both the thumbnail and the avatar
		// requests.
		imageLoader = AppController.getInstance().getImageLoader();
		this.data = data;
	}

	/**
	 * Appends in order, then notifyDataSetChanged makes the list view call getCount and getView
	 * again; passing null makes ArrayList.addAll throw NullPointerException.
	 */
	public void addData (ArrayList<Privilege> data)
	{
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Privilege getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable once items are added.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public String getSelectedItemReference()
	{
		return selectedItemReference ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		Holder holder;

		// Only a brand-new row inflates the layout and looks up its children; a recycled row takes
		// its cached Holder back from the tag.
		if (convertView == null)
		{				
			view = inflater.inflate(R.layout.item_privilage, parent, false);
			holder = new Holder(view);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (Holder)view.getTag();
		}

		final com.elriren.app.object.Privilege item = getItem(position);

		holder.company.setText(item.getCompany());
		holder.title.setText(item.getTitle());
		// An empty title hides the view so it takes no space; a null title would throw on isEmpty.
		holder.title.setVisibility(item.getTitle().isEmpty() ? View.GONE : View.VISIBLE);

		// The error image is set before the URL so a failed load shows the no-picture drawable;
		// NetworkImageView tracks its own URL, so a recycled row only needs the new one.
		holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
		holder.image.setImageUrl(item.getThumbnailURL(), imageLoader);

		// The avatar has no URL binding of its own, so the earlier item's pending request on a
		// reused row is cancelled first; the placeholder shows while loading and on error.
		if (holder.avatarRequest != null)
		{
			holder.avatarRequest.cancelRequest();
		}
		holder.avatarRequest = imageLoader.get(	item.getAvatarURL(), 
				ImageLoader.getImageListener(	holder.avatar, 
						R.drawable.img_profile_placeholder, 
						R.drawable.img_profile_placeholder));

		holder.location.setText(item.getAddress());	
		// The text and the button share one map listener, and both are hidden together when the
		// address is empty.
		holder.location.setOnClickListener(item.getOnMapClickListener());
		holder.location.setVisibility(item.getAddress().isEmpty() ? View.GONE : View.VISIBLE);

		holder.actionLocation.setOnClickListener(item.getOnMapClickListener());
		holder.actionLocation.setVisibility(item.getAddress().isEmpty() ? View.GONE : View.VISIBLE);

		// The description is parsed as HTML, with inline images fetched by TextViewImageGetter
		// into this TextView; LinkMovementMethod makes its links respond to taps.
		holder.description.setText(Html.fromHtml(item.getDescription(), new TextViewImageGetter(holder.description), null));
		holder.description.setVisibility(item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
		holder.description.setMovementMethod(LinkMovementMethod.getInstance());

		holder.call.setText(item.getContact());
		holder.call.setOnClickListener(item.getOnCallClickListener());
		holder.call.setVisibility(item.getContact().isEmpty() ? View.GONE : View.VISIBLE);

		holder.actionCall.setOnClickListener(item.getOnCallClickListener());
		holder.actionCall.setVisibility(item.getContact().isEmpty() ? View.GONE : View.VISIBLE);

		// A distance of 2.5 is shown as "2.5 KM".
		holder.distance.setText(Double.toString(item.getDistance()) + " KM");

		// The listener captures the final item of this bind, and each bind replaces the previous
		// listener, so a recycled row opens the pictures of its current item.
		holder.container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PictureViewActivity.class);
				Activity activity = AppController.getInstance().getCurrentActivity();

				// Position 0 opens the viewer at the first URL in the item's image list.
				intent.putExtra("BROWSE_PICTURE_POSITION", 0);
				intent.putStringArrayListExtra("BROWSE_PICTURE_URL_LIST", item.getImageURL());

				activity.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views; avatarRequest keeps the pending avatar load so the next bind of
	 * this row can cancel it.
	 */
	private class Holder
	{
		TextView					company;
		TextView					title;
		TextView					location;
		TextView					distance;
		ImageButton					actionLocation;
		TextView					call;
		ImageButton					actionCall;
		View						container;
		NetworkImageView			image;
		ImageView					avatar;
		ImageLoader.ImageContainer	avatarRequest;
		TextView					description;

		public Holder(View view)
		{
			company = (TextView) view.findViewById(R.id.item_company);
			title = (TextView) view.findViewById(R.id.item_title);
			location = (TextView) view.findViewById(R.id.item_location_text);
			distance = (TextView) view.findViewById(R.id.item_distance);
			actionLocation = (ImageButton) view.findViewById(R.id.item_action_location);
			call = (TextView) view.findViewById(R.id.item_call_text);
			actionCall = (ImageButton) view.findViewById(R.id.item_action_call);
			container = view.findViewById(R.id.item_image_info);
			image = (NetworkImageView) view.findViewById(R.id.item_image);		
			avatar = (ImageView) view.findViewById(R.id.item_avatar);
			description = (TextView) view.findViewById(R.id.item_description);
		}
	}
}
