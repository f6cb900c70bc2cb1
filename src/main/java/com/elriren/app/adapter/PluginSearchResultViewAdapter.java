/*
 * Binds a list of Plugin objects to item_plugin rows, each showing an icon, a title, an HTML
 * description and install or open buttons whose state follows the plugin's status and installed
 * flag. The adapter keeps the caller's own list, so addData appends to that list and getCount and
 * getItem read it directly. A row click stores the plugin in lastClickItem before calling the
 * plugin's own listener, so the caller can read it through getLastClickedItem and clear it with
 * notifyLastClickedItem. update looks up a plugin by trimmed package name and can flip its
 * installed flag.
 */
package com.elriren.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.object.Plugin;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class PluginSearchResultViewAdapter extends ArrayAdapter<Plugin> {
	
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private ArrayList<Plugin> data = null;
	/**
	 * Set only by a row click in getView; it stays null until the first click and after
	 * notifyLastClickedItem.
	 */
	private Plugin lastClickItem = null;
	
	public PluginSearchResultViewAdapter(Context activity, ArrayList<Plugin> data) {
		super(activity, R.layout.item_plugin, data);
		
		this.inflater =  (LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = AppController.getInstance().getImageLoader();
		this.data = data;
	}
	
	public ArrayList<Plugin> getData() {
		return this.data;
	}
	
	/**
	 * Appends to the list the adapter shares with the caller, then redraws the rows.
	 */
	public void addData(ArrayList<Plugin> data) {
		this.data.addAll(data);
		
		notifyDataSetChanged();
	}
	
	public Plugin getLastClickedItem() {
		return this.lastClickItem;
	}
	
	/**
	 * Only clears the remembered click, so getLastClickedItem returns null until the next row
	 * click.
	 */
	public void notifyLastClickedItem() {
		this.lastClickItem = null;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Plugin getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class Holder {
		public NetworkImageView image;
		public ImageView commingSoon;
		public TextView title;
		public TextView description;
		public View blur;
		public Button install;
		public Button open;
		/**
		 * Read once, when the holder is made and before any setText call, so it keeps the layout's
		 * own label. A recycled row whose plugin has an empty action can then get that label back.
		 */
		public CharSequence openLabel;
		public Holder(View view) {
			this.image = (NetworkImageView)view.findViewById(R.id.plugin_item_image);
			this.commingSoon = (ImageView)view.findViewById(R.id.plugin_item_coming_soon);
			this.title = (TextView)view.findViewById(R.id.plugin_item_title);
			this.description = (TextView)view.findViewById(R.id.plugin_item_description);
			this.install = (Button)view.findViewById(R.id.plugin_action_install);
			this.open = (Button)view.findViewById(R.id.plugin_action_open);
			this.openLabel = this.open.getText();
			this.blur = view.findViewById(R.id.plugin_item_blur);
		}
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder = null;
		
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.item_plugin, parent, false);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder)view.getTag();
		}
		
		// An exception while binding is printed and the row is returned as far as it was bound.
		try {
			final Plugin item = getItem(position);
			holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
			holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
			holder.image.setImageUrl(item.getIconURL(), this.imageLoader);
			holder.title.setText(item.getTitle());
			holder.description.setText(Html.fromHtml(item.getDescription()));
			// The coming-soon badge and the blur overlay are both shown for UNCOMING and hidden
			// for every other status.
			holder.commingSoon.setVisibility(item.getStatus() == Status.UNCOMING ? View.VISIBLE : View.GONE);
			holder.blur.setVisibility(item.getStatus() == Status.UNCOMING ? View.VISIBLE : View.GONE);
			// Both buttons are enabled for ACTIVE plugins, or for any status when the debug
			// integer resource is above zero.
			holder.install.setEnabled(item.getStatus() == Status.ACTIVE || (AppController.getInstance().getResources().getInteger(R.integer.debug) > 0));
			holder.open.setEnabled(item.getStatus() == Status.ACTIVE || (AppController.getInstance().getResources().getInteger(R.integer.debug) > 0));
			
			holder.install.setOnClickListener(item.getOnInstallClickListener());
			// Install and open are never visible together, because one is shown when IsInstalled
			// is false and the other when it is true.
			holder.install.setVisibility(!item.IsInstalled() ? View.VISIBLE : View.GONE);
			// An empty action restores the open button's label from the layout.
			if (!item.getAction().equals("")) {
				holder.open.setText(item.getAction());
			} else {
				holder.open.setText(holder.openLabel);
			}
			holder.open.setVisibility(item.IsInstalled() ? View.VISIBLE : View.GONE);
			holder.open.setOnClickListener(item.getOnActionClickListener());
			
			// A new listener is attached on each bind so it captures this row's plugin.
			// lastClickItem is set before the plugin's listener runs, so that listener can already
			// read it.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lastClickItem = item;
					item.getOnItemCiickListener().onClick(v);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Searches for the first plugin whose trimmed package name equals the trimmed argument, so "
	 * a.b " matches "a.b". It returns true whenever a match exists, even when isUpdate is true and
	 * nothing changes.
	 */
	public boolean update(String packageName, boolean isUpdate) {
		boolean success = false;
		boolean excist = false;
		int i = 0;
		for(; i < this.data.size(); i++) {
			if (this.data.get(i).getPackageName().trim().equals(packageName.trim())) {
				excist = true;
				break;
			}
		}
		if (excist) {
			if (!isUpdate) {
				// The installed flag is flipped, and the rows are redrawn only when setInstalled
				// returns true.
				if (this.data.get(i).setInstalled(!this.data.get(i).IsInstalled())) {
					notifyDataSetChanged();
				}
			}
			success = true;
		}
		return success;
	}
}
