/*
 * Shows merchant cards as list rows, each with the card image, card number, optional expiry date
 * and status, an HTML description and buttons for privileges, promotions and sharing. getView
 * reuses rows through a Holder and marks an inactive card by disabling its text views and showing
 * a blur overlay. Button clicks are handed to listeners held by each Merchant. addData appends to
 * the shared list and notifies the view at once.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Merchant;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class MerchantViewAdapter extends ArrayAdapter<Merchant> {
	
	// Members definitions ===========================================================================
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private ArrayList<Merchant> data;
	
	/**
	 * Starts as an empty string and, in the code here, is only read through
	 * getSelectedItemReference.
	 */
	private String selectedItemReference = "";
	
	// Custom class definitions ======================================================================
	private class Holder {
		TextView description, cardNumber, expiredDate, status;
		NetworkImageView image;
		Button privilege, promotion, share;
		View blur;
		
		public Holder(View v) {
			description = (TextView) v.findViewById(R.id.item_description);
			cardNumber = (TextView) v.findViewById(R.id.item_card_number);
			expiredDate = (TextView) v.findViewById(R.id.item_expired_date);
			status = (TextView) v.findViewById(R.id.item_status);
			
			image = (NetworkImageView) v.findViewById(R.id.item_image);
			
			privilege = (Button) v.findViewById(R.id.action_view_privilege);
			promotion = (Button) v.findViewById(R.id.action_view_promotion);
			share = (Button) v.findViewById(R.id.action_view_share);
			
			blur = v.findViewById(R.id.item_blur);
		}
	}

	// Constructors definitions ======================================================================
	public MerchantViewAdapter(Context context, ArrayList<Merchant> data) {
		super(context, R.layout.item_merchant, data);

		// Same result as LayoutInflater.from(context).
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = AppController.getInstance().getImageLoader();

		this.data = data;
	}

	/**
	 * Appends to the list the adapter was built on and calls notifyDataSetChanged so the list
	 * redraws with the new rows.
	 */
	public void addData(ArrayList<Merchant> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	// Overrides definitions =========================================================================
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Merchant getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getSelectedItemReference() {
		return selectedItemReference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		
		if (convertView == null) {
			// Inflating against parent without attaching lets the row take its layout parameters
			// from the list.
			view = inflater.inflate(R.layout.item_merchant, parent, false);
			
			holder = new Holder(view);
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		final Merchant item = getItem(position);
		
	    holder.cardNumber.setText(AppController.getInstance().getString(R.string.caption_promo_card_merchant_card_number, item.getCardNumber()));
	    holder.cardNumber.setEnabled(item.isActive());
	    
	    // An empty expiry hides the line; otherwise only the first ten characters of the stored
	    // value are shown, so a non-empty value must be at least ten characters long or substring
	    // throws.
	    String expiredDate = item.getExpriedDate().isEmpty() ? 
	    		""
	    		: AppController.getInstance().getString(R.string.caption_promo_card_merchant_expiry_date, item.getExpriedDate().substring(0, 10));
	    holder.expiredDate.setText(expiredDate);
	    holder.expiredDate.setVisibility(expiredDate.isEmpty() ? View.GONE : View.VISIBLE);
	    holder.expiredDate.setEnabled(item.isActive());
	    
	    holder.status.setVisibility(item.getStatus().isEmpty() ? View.GONE : View.VISIBLE);
	    holder.status.setText(item.getStatus());
	    
	    holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
	    holder.image.setImageUrl(item.getCardURL(), imageLoader);
	    
	    // Inactive cards get the blur overlay, and the card number, expiry and description text
	    // views are disabled along with it.
	    holder.blur.setVisibility(item.isActive() ? View.GONE : View.VISIBLE);
	    
        // The description is parsed as HTML, with a TextViewImageGetter for embedded images, and
        // LinkMovementMethod makes its links clickable; it is hidden when the raw text is empty.
        holder.description.setText(Html.fromHtml(item.getDescription(), new TextViewImageGetter(holder.description), null));
        holder.description.setVisibility(item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
        holder.description.setEnabled(item.isActive());
	    
	    holder.privilege.setOnClickListener(item.getOnPrivilegeClickListener());
	    holder.promotion.setOnClickListener(item.getOnPromotionClickListener());
	    holder.share.setOnClickListener(item.getOnShareClickListener());
	    
		return view;
	}
}
