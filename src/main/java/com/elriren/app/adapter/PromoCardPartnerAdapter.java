/*
 * Binds Merchant items to rows built in code. A new row is made only when no recycled view is
 * offered, and its views are kept in a Holder tag. Each bind loads the logo through the app's
 * Volley ImageLoader and renders the HTML description, with TextViewImageGetter filling in its
 * images.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Merchant;
import com.elriren.app.object.TextViewImageGetter;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

/**
 * Partner merchants under the promo card: each row shows the merchant's logo and its (HTML)
 * description, greyed out while the card is not active. The row is built in code.
 */
public class PromoCardPartnerAdapter extends ArrayAdapter<Merchant> {

	/**
	 * Taken once from AppController, so every row goes through the same loader and its cache.
	 */
	private ImageLoader imageLoader;

	private class Holder {
		NetworkImageView logo;
		TextView description;
	}

	public PromoCardPartnerAdapter(Context context, ArrayList<Merchant> data) {
		// Resource id 0 is never inflated, because getView builds every row itself.
		super(context, 0, data);

		imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			Context context = getContext();
			// Sizes are given in dp and converted to pixels: at density 2.0 the padding is 16 px
			// and the logo 96 by 96 px.
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (8 * density);
			int logoSize = (int) (48 * density);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);

			holder = new Holder();
			holder.logo = new NetworkImageView(context);
			holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(holder.logo, new LinearLayout.LayoutParams(logoSize, logoSize));

			holder.description = new TextView(context);
			holder.description.setPadding(padding, 0, 0, 0);
			// Width 0 with weight 1 gives the description all the width left beside the logo.
			row.addView(holder.description, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}

		Merchant item = getItem(position);

		// A logo that fails to load shows the no-picture drawable instead.
		holder.logo.setErrorImageResId(R.drawable.img_pic_no_available);
		holder.logo.setImageUrl(item.getLogoUrl(), imageLoader);

		holder.description.setText(Html.fromHtml(item.getDescription(), new TextViewImageGetter(holder.description), null));
		// Enabled state follows each merchant's own isActive, so an inactive merchant's
		// description is drawn in the disabled text colour.
		holder.description.setEnabled(item.isActive());

		return convertView;
	}
}
