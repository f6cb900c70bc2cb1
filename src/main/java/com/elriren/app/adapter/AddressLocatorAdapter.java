/*
 * Shows DropDownListItem captions, one per row in item_address_locator, for a list supplied by the
 * caller. The list is kept in a field and not handed to ArrayAdapter, so getCount and getItem are
 * overridden to read it, and changes to it appear after notifyDataSetChanged.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.object.DropDownListItem;

import java.util.ArrayList;

public class AddressLocatorAdapter extends ArrayAdapter<DropDownListItem> implements Filterable {
	
	private LayoutInflater inflater;
	
	private ArrayList<DropDownListItem> data;
	
	public AddressLocatorAdapter (Context context, ArrayList<DropDownListItem> data) {
		super (context, R.layout.item_address_locator);
		
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}
	
	@Override
	public int getCount () {
		return data.size ();
	}
	
	@Override
	public DropDownListItem getItem (int position) {
		return data.get (position);
	}
	
	/**
	 * Reuses a recycled row when given one and only sets its caption text.
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate (
					R.layout.item_address_locator, 
					parent, 
					false);
		}
		
		DropDownListItem item = getItem (position);
		
		TextView caption = (TextView) convertView.findViewById (R.id.text_caption);
		caption.setText (item.getCaption ());
		
		return convertView;
	}
}
