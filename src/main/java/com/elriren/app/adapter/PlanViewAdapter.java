/*
 * Shows purchasable plans as list rows with an image, a subscribe or buy button, a top-up button
 * and a paid badge. getView reuses rows through a Holder and enables both buttons only for payable
 * plans. It labels them from the plan's own labels or from default strings chosen by plan type,
 * and hides rows whose status is not active. Button clicks are handed to listeners held by each
 * Plan.
 */
package com.elriren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Plan;
import com.elriren.app.object.PlanType;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PlanViewAdapter extends ArrayAdapter<Plan> {

	// Custom class definitions ======================================================================
	private class Holder {
	    public NetworkImageView image;
	    public Button subscribe, topup;
	    public ImageView paid;
	    
	    public Holder(View view) {
	        image = (NetworkImageView)view.findViewById(R.id.item_image);
	        
	        subscribe = (Button)view.findViewById(R.id.item_action_subscribe);
	        topup = (Button) view.findViewById(R.id.item_action_topup);
	        
	        paid = (ImageView) view.findViewById(R.id.item_image_paid);
	    }
	}
	
	// Members definitions ===========================================================================
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * Must be an Activity, since getView casts it to one to read string resources.
	 */
	private Context context;
	private ArrayList<Plan> data;
	
	// Constructors definitions ======================================================================
	public PlanViewAdapter(Context context, ArrayList<Plan> data) {
		super(context, R.layout.item_plan, data);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = AppController.getInstance().getImageLoader();

		this.context = context;
		this.data = data;
	}
	
	// Overrides definitions =========================================================================
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Plan getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_plan, parent, false);
			
            holder = new Holder(view);
            view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		final Plan item = getItem(position);
		
        holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
        holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
        holder.image.setImageUrl(item.getImageURL(), imageLoader);
        
        // A plan that is not payable shows the paid badge and has both buttons disabled; a payable
        // one hides the badge and enables them.
        holder.paid.setVisibility(item.isPayable() ? View.GONE : View.VISIBLE);
        
        holder.subscribe.setEnabled(item.isPayable());
        holder.topup.setEnabled(item.isPayable());
        
        // A blank first label after trimming falls back by type: PREPAID and SUBSCRIBE get their
        // own buy texts and any other type the default one; a non-blank label is used as given.
        if (item.getLable1().trim().equals("")) {
        	if (item.getType() == PlanType.PREPAID)
        		holder.subscribe.setText(((Activity)context).getResources().getString(R.string.action_buy_prepaid));
        	else if (item.getType() == PlanType.SUBSCRIBE)
        		holder.subscribe.setText(((Activity)context).getResources().getString(R.string.action_buy_subscribe));
        	else
        		holder.subscribe.setText(((Activity)context).getResources().getString(R.string.action_buy_default));
        }
        else
        	holder.subscribe.setText(item.getLable1());
        
        // The top-up button uses the second label the same way, with one default text for all
        // types.
        if (item.getLable2().trim().equals(""))
        	holder.topup.setText(((Activity)context).getResources().getString(R.string.action_topup_default));
        else
        	holder.topup.setText(item.getLable2());
        
        holder.subscribe.setOnClickListener(item.getOnSubscribeClickListener());
        holder.topup.setOnClickListener(item.getOnTopupClickListener());
        
        // Inactive plans are still counted by getCount and still get a row; only the row's
        // visibility is set to GONE. Visibility is set on every call, so a recycled row that was
        // hidden is shown again for an active plan.
        view.setVisibility(item.getStatus() == Status.ACTIVE ? View.VISIBLE : View.GONE);
		return view;
	}
}
