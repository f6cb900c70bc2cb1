/*
 * Renders DropDownListItem entries for spinners in two forms: the closed spinner shows the caption
 * in a "selected" layout, and the open list shows either a caption-only row or, in dialog mode,
 * caption, description and icon. With withHint set, the final list entry is left out of the count.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.object.DropDownListItem;

import java.util.ArrayList;

public class DropDownAdapter extends ArrayAdapter<DropDownListItem> {
	
	private LayoutInflater inflater;
	
	private ArrayList<DropDownListItem> data;
	
	private boolean withHint = false;
	private boolean isDialog = false;
	
	public DropDownAdapter (Context context, ArrayList<DropDownListItem> data, boolean withHint, boolean isDialog) {
		super (context, isDialog ? R.layout.item_drop_down_list_item_dialog : R.layout.item_drop_down_list_item_single, data);
		
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.withHint = withHint;
		this.isDialog = isDialog; 
	}
	
	@Override
	public int getCount () {
		int result = super.getCount ();
		// With a hint, the last entry is not counted, so it is never offered; e.g. 4 items give a
		// count of 3 and positions 0 to 2.
		if (withHint && result > 0) {
			result--;
		}
		
		return result;
	}
	
	@Override
	public DropDownListItem getItem (int position) {
		return data.get (position);
	}
	
	@Override
	public long getItemId (int position) {
		return position;
	}
	
	/**
	 * isSelectedItem picks the closed-spinner layout, which ignores isDialog; a supplied
	 * convertView is reused as it is.
	 */
	public View getCustomView (final int position, View convertView, ViewGroup parent, boolean isSelectedItem) {

		if (convertView == null) {
			if (isSelectedItem) {
				convertView = inflater.inflate (R.layout.item_drop_down_list_item_selected, parent, false);
			} else if (isDialog) {
				convertView = inflater.inflate (R.layout.item_drop_down_list_item_dialog, parent, false);
			} else {
				convertView = inflater.inflate (R.layout.item_drop_down_list_item_single, parent, false);
			}
		}
		
		DropDownListItem item = getItem (position);
		
		TextView text1 = (TextView) convertView.findViewById (R.id.text_drop_down_caption_1);
		text1.setText (item.getCaption ());
		// Only dialog drop-down rows have the second caption and the image, so only they are
		// filled.
		if (!isSelectedItem && isDialog) {
			TextView text2 = (TextView) convertView.findViewById (R.id.text_drop_down_caption_2);
			ImageView image = (ImageView) convertView.findViewById (R.id.image_drop_down);
			text2.setText (item.getDescription ());
			image.setImageResource (item.getIcon ());
		}
		
		return convertView;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		return getCustomView (position, convertView, parent, true);
	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {
		return getCustomView (position, convertView, parent, false);
	}
	
	/**
	 * Sets the error on the caption of the given view, which has to be a row this adapter
	 * inflated.
	 */
	public void setError (View view, CharSequence error) {
		TextView text1 = (TextView) view.findViewById (R.id.text_drop_down_caption_1);
		text1.setError (error);
	}
	
}
