/*
 * Shows Promotion objects in rows inflated from item_promotion, reusing rows through a Holder kept
 * in the view tag, and keeps the list in step when a promotion is redeemed or deleted. Each bind
 * registers the adapter as the item's PromotionActionListener, so the item can call back into
 * onRedeemed and onDeleted. Tapping redeem stores the item's reference in selectedItemReference
 * before passing the click to the item's own redeem listener, and remove() later acts on that
 * stored reference. redeem and remove(String) find an entry by trimmed reference in the shared
 * backing list, change or drop it, then notify the list view to redraw.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.activity.PromotionFragment;
import com.elriren.app.listener.PromotionActionListener;
import com.elriren.app.object.Promotion;
import com.elriren.app.object.PromotionType;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PromotionViewAdapter extends ArrayAdapter<Promotion> implements PromotionActionListener
{
	/**
	 * Empty until a redeem button is tapped; remove() treats the empty string as no selection.
	 */
	private String selectedItemReference			= "";
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Kept for string resources in getView and in the listener callbacks.
	 */
	private Context context;
	/**
	 * The same list object given to the superclass, so redeem and remove change what getCount and
	 * getItem see.
	 */
	private ArrayList<com.elriren.app.object.Promotion> data;

	public PromotionViewAdapter(Context context, ArrayList<com.elriren.app.object.Promotion> data)
	{
		super(context, R.layout.item_promotion, data);

		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		imageLoader = AppController.getInstance().getImageLoader();

		this.context = context;
		this.data = data;
	}

	/**
	 * Appends in order, then asks the list view to redraw.
	 */
	public void addData (ArrayList<Promotion> data)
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
	public Promotion getItem(int position)
	{
		return data.get(position);
	}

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

		if (convertView == null)
		{				
			view = inflater.inflate(R.layout.item_promotion, parent, false);
			holder = new Holder(view);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (Holder)view.getTag();
		}

		final Promotion item = getItem(position);

		// Set on every bind, so whichever item was last drawn reports its redeem and delete events
		// back to this adapter.
		item.setActionListener(this);

		// Only these four types set a background; for any other type the row keeps the background
		// from the layout or from its previous bind.
		if(item.getType() == PromotionType.VOUCHER) holder.container.setBackgroundResource(R.drawable.img_voucher);
		else if(item.getType() == PromotionType.SPECIAL) holder.container.setBackgroundResource(R.drawable.img_special);
		else if(item.getType() == PromotionType.FREE_GIFT) holder.container.setBackgroundResource(R.drawable.img_free_gift);
		else if(item.getType() == PromotionType.SURPRISE) holder.container.setBackgroundResource(R.drawable.img_surprise);

		// The expiry date fills the argument of the caption_expired_date format string.
		holder.expiredDate.setText(context.getResources().getString(R.string.caption_expired_date, item.getExpiredDate()));
		holder.company.setText(item.getCompany());
		holder.title.setText(item.getTitle());

		holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
		holder.image.setImageUrl(item.getImageURL(), imageLoader);

		// The avatar request of the item this row showed before is cancelled, so a late reply
		// cannot land in the reused row.
		if (holder.avatarRequest != null)
		{
			holder.avatarRequest.cancelRequest();
		}
		holder.avatarRequest = imageLoader.get(	item.getAvatarURL(), 
				ImageLoader.getImageListener(	holder.avatar, 
						R.drawable.img_profile_placeholder, 
						R.drawable.img_profile_placeholder));

		// Expired and not redeemed shows the expired label, blur, and no redeem button; redeemed,
		// expired or not, shows the redeemed label and blur with no expired label; neither hides
		// both labels and the blur and shows the redeem button.
		holder.expired.setVisibility(item.isExpired() ? (item.getStatus() == Status.REDEEM ? View.GONE : View.VISIBLE) : View.GONE);
		holder.redeemed.setVisibility(item.getStatus() == Status.REDEEM ? View.VISIBLE : View.GONE);
		holder.blur.setVisibility(item.isExpired() || item.getStatus() == Status.REDEEM ? View.VISIBLE : View.GONE);

		holder.actionRemove.setOnClickListener(item.getOnRemoveClickListener());
		holder.actionInfo.setOnClickListener(item.getOnDescriptionClickListener());
		holder.actionRedeem.setVisibility(item.isExpired() || item.getStatus() == Status.REDEEM ? View.GONE : View.VISIBLE);

		holder.location.setText(item.getAddress());	
		holder.location.setOnClickListener(item.getOnMapClickListener());
		holder.location.setVisibility(item.getAddress().isEmpty() ? View.GONE : View.VISIBLE);

		holder.actionLocation.setOnClickListener(item.getOnMapClickListener());
		holder.actionLocation.setVisibility(item.getAddress().isEmpty() ? View.GONE : View.VISIBLE);

		holder.call.setText(item.getContact());
		holder.call.setOnClickListener(item.getOnCallClickListener());
		// The call text and button appear only when the contact is non-empty and the location text
		// was hidden just above, so this must run after the location visibility is set; at most
		// one of address and phone shows.
		holder.call.setVisibility(item.getContact().isEmpty() || (holder.location.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);

		holder.actionCall.setOnClickListener(item.getOnCallClickListener());
		holder.actionCall.setVisibility(item.getContact().isEmpty() || (holder.location.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);

		// The reference is stored before delegating, so remove() can find the entry the user acted
		// on.
		holder.actionRedeem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedItemReference = item.getReference();
				item.getOnRedeemClickListener().onClick(v);
			}
		});

		return view;
	}

	/**
	 * Linear scan matching trimmed references, so " A12 " matches "A12"; only the first match is
	 * redeemed. Returns false with no redraw when nothing matches, and a null reference throws on
	 * trim.
	 */
	public boolean redeem(String reference)
	{
		boolean isFound = false;
		int index = 0;

		for(int i = 0; i < data.size(); i++)
		{
			if(data.get(i).getReference().trim().equals(reference.trim()))
			{
				index = i;
				isFound = true;
				break;
			}
		}

		if(isFound)
		{
			data.get(index).redeem();
			notifyDataSetChanged();

			return true;
		}

		return false;
	}

	/**
	 * Uses the reference saved by the last redeem tap; with none saved it returns false without
	 * searching.
	 */
	public boolean remove()
	{
		String reference = getSelectedItemReference();
		if(!reference.equals("")) return remove(reference);
		else return false;
	}

	/**
	 * Same first-match, trimmed comparison as redeem; the entry is dropped from the shared backing
	 * list, so the row disappears on redraw.
	 */
	public boolean remove(String reference)
	{
		boolean isFound = false;
		int index = 0;

		for(int i = 0; i < data.size(); i++)
		{
			if(data.get(i).getReference().trim().equals(reference.trim()))
			{
				index = i;
				isFound = true;
				break;
			}
		}

		if(isFound)
		{
			data.remove(index);
			notifyDataSetChanged();

			return true;
		}

		return false;
	}

	/**
	 * Changes no data itself; the redraw reflects the state the Promotion already holds, followed
	 * by a toast.
	 */
	@Override
	public void onRedeemed(Promotion source)
	{
		notifyDataSetChanged();
		Util.showToast(context.getResources().getString(R.string.hint_redeem_promotion_done));
	}

	/**
	 * The toast and the empty-state check run only when the reference was found and removed; when
	 * that leaves no rows, PromotionFragment is told through a static call to show its empty view.
	 */
	@Override
	public void onDeleted(Promotion source)
	{
		if(remove(source.getReference()))
		{
			if(isEmpty()) PromotionFragment.showSearchEmpty();
			Util.showToast(context.getResources().getString(R.string.hint_remove_promotion_done));
		}
	}

	/**
	 * avatarRequest holds the pending avatar load so the next bind of this row can cancel it.
	 */
	private class Holder
	{
		TextView expiredDate;
		TextView company;
		TextView title;
		TextView location;
		ImageButton actionLocation;
		TextView call;
		ImageButton actionCall;
		View container;
		NetworkImageView image;
		ImageView avatar;
		ImageLoader.ImageContainer avatarRequest;
		TextView expired;
		TextView redeemed;
		Button actionRedeem;
		ImageButton actionRemove;
		ImageButton actionInfo;
		View blur;

		public Holder(View view)
		{
			expiredDate = (TextView) view.findViewById(R.id.item_expired_date);
			company = (TextView) view.findViewById(R.id.item_company);
			title = (TextView) view.findViewById(R.id.item_title);
			location = (TextView) view.findViewById(R.id.item_location_text);
			actionLocation = (ImageButton) view.findViewById(R.id.item_action_location);
			call = (TextView) view.findViewById(R.id.item_call_text);
			actionCall = (ImageButton) view.findViewById(R.id.item_action_call);
			container = view.findViewById(R.id.item_image_info);
			image = (NetworkImageView) view.findViewById(R.id.item_image);		
			avatar = (ImageView) view.findViewById(R.id.item_avatar);
			expired = (TextView) view.findViewById(R.id.item_text_expired);
			redeemed = (TextView) view.findViewById(R.id.item_text_redeemed);
			actionRedeem = (Button) view.findViewById(R.id.item_action_buy);
			actionRemove = (ImageButton) view.findViewById(R.id.item_action_remove);
			actionInfo = (ImageButton) view.findViewById(R.id.item_action_info);
			blur = view.findViewById(R.id.item_blur);
		}
	}
}
