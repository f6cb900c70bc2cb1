/*
 * Shows a list of Bookmark rows for a watch list search, binding each row's image, title, price
 * block and either tags or a contact line, and lets rows be removed. The constructor and addData
 * keep a list of references parallel to data, index for index; a row click hands this list to the
 * clicked item, and remove(String) trims it at the same index as data. A row click also records
 * selectedReference, so the no-argument remove() deletes the last clicked row. The adapter
 * registers itself as each item's BookmarkActionListener, so onDeleted removes the source bookmark
 * and shows a toast.
 */
package com.elriren.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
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
import com.elriren.app.listener.BookmarkActionListener;
import com.elriren.app.object.Bookmark;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class WatchListSearchResultViewAdapter extends ArrayAdapter<Bookmark> implements BookmarkActionListener {

    /**
     * Used in onDeleted to read the confirmation string from resources.
     */
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Backing list of rows; the same list object is handed to the ArrayAdapter superclass, and
     * getCount and getItem read it directly.
     */
    private ArrayList<Bookmark> data;
    /**
     * Reference of each bookmark in data, at the same index; a clicked item receives this list
     * through setReferenceList.
     */
    private ArrayList<String> referenceList = null;
    /**
     * Reference of the last clicked row; the empty string means no row has been clicked yet, and
     * remove() then does nothing.
     */
    private String selectedReference = "";

    public WatchListSearchResultViewAdapter(Context context, ArrayList<Bookmark> data) {
        super(context, R.layout.item_bookmark, data);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = AppController.getInstance().getImageLoader();
        this.data = data;

        // Filled in data order so that referenceList.get(i) is the reference of data.get(i).
        this.referenceList = new ArrayList<String>();
        for(int i = 0; i < data.size(); i++) {
            this.referenceList.add(this.data.get(i).getReference());
        }
    }

    /**
     * Appends rows to the end of data and refreshes the list; the parameter shadows the field, so
     * the loop below reads only the new rows.
     */
    public void addData(ArrayList<Bookmark> data) {
        this.data.addAll(data);
        notifyDataSetChanged();

        // referenceList is appended to here; remove() drops the matching entry, so it stays in
        // step with data.
        for(int i = 0; i < data.size(); i++) {
            this.referenceList.add(data.get(i).getReference());
        }
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when a row above is removed.
        return position;
    }

    public String getSelectedReference() {
        return this.selectedReference;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        // A row view is inflated only when there is none to recycle; its Holder is stored as the
        // view's tag, so a recycled view skips the findViewById lookups.
        if(convertView == null) {
            view = this.inflater.inflate(R.layout.item_bookmark, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        try {
            final Bookmark item = getItem(position);
            // Registers this adapter as the bookmark's action listener, so onDeleted below can be
            // reached through the item.
            item.setActionListener(this);
            holder.image.setErrorImageResId(R.drawable.img_pic_no_available);
            holder.image.setDefaultImageResId(R.drawable.img_pic_loading);
            holder.image.setImageUrl(item.getThumbnailURL(), this.imageLoader);
            holder.tag.setImageResource(item.getLable());
            // Recycled views keep the visibility of the row they last showed, so the optional
            // parts are hidden here first and shown again only by the branches below.
            holder.tag1.setVisibility(View.GONE);
            holder.tag2.setVisibility(View.GONE);
            holder.contact.setVisibility(View.GONE);
            holder.callNow.setVisibility(View.GONE);
            holder.savePricePanel.setVisibility(View.INVISIBLE);
            holder.savePrice.setVisibility(View.INVISIBLE);
            // A blank title, after trimming, falls back to the description.
            holder.title.setText(item.getTitle().trim().equals("")?item.getDescription():item.getTitle());
            holder.expired.setVisibility(item.isExpired()?View.VISIBLE:View.GONE);
            holder.blur.setVisibility(item.isExpired()?View.VISIBLE:View.GONE);
            // Four cases by which prices are non-empty: with both, the offer, the struck-through
            // usual price and the saving are shown; with only one, the other is INVISIBLE so the
            // layout keeps its space; with neither, the price block is hidden and ad tags or a
            // contact are shown instead.
            if(!item.getUsualPrice().equals("") && !item.getOfferPrice().equals("")) {
                holder.offerPrice.setText(item.getOfferPrice());
                holder.offerPrice.setVisibility(View.VISIBLE);
                holder.usualPrice.setPaintFlags(holder.usualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.usualPrice.setText(item.getUsualPrice());
                holder.usualPrice.setVisibility(View.VISIBLE);
                holder.savePrice.setText(item.getSavePrice());
                holder.savePrice.setVisibility(View.VISIBLE);
                holder.savePricePanel.setVisibility(View.VISIBLE);
            }
            else if(!item.getUsualPrice().equals("") && item.getOfferPrice().equals("")) {
                holder.usualPrice.setText(item.getUsualPrice());
                holder.usualPrice.setVisibility(View.VISIBLE);
                holder.offerPrice.setVisibility(View.INVISIBLE);
            }
            else if(item.getUsualPrice().equals("") && !item.getOfferPrice().equals("")) {
                holder.usualPrice.setVisibility(View.INVISIBLE);
                holder.offerPrice.setText(item.getOfferPrice());
                holder.offerPrice.setVisibility(View.VISIBLE);
            }
            else {
                holder.usualPrice.setVisibility(View.GONE);
                holder.offerPrice.setVisibility(View.GONE);
                holder.savePrice.setVisibility(View.GONE);
                holder.savePricePanel.setVisibility(View.GONE);
                // Online ads show the two tags only when both are non-blank; otherwise the title
                // may wrap to three lines in their place.
                if(item.isOnlineAd()) {
                    if(item.getTag1().trim().equals("") || item.getTag2().trim().equals("")) {
                        holder.title.setSingleLine(false);
                        holder.title.setMaxLines(3);
                    }
                    else {
                        holder.tag1.setText(item.getTag1());
                        holder.tag1.setVisibility(item.getTag1().trim().equals("")?View.GONE:View.VISIBLE);
                        holder.tag2.setText(item.getTag2());
                        holder.tag2.setVisibility(item.getTag2().trim().equals("")?View.GONE:View.VISIBLE);
                    }
                }
                else {
                    // Other items show the contact text and the call button together, both hidden
                    // when the contact is blank.
                    holder.contact.setText(item.getContact());
                    holder.contact.setVisibility(item.getContact().trim().equals("")?View.GONE:View.VISIBLE);
                    holder.callNow.setOnClickListener(item.getOnCallClickListener());
                    holder.callNow.setVisibility(item.getContact().trim().equals("")?View.GONE:View.VISIBLE);
                }
            }
            // The remove button gets the item's own click listener on every bind, since a recycled
            // button still holds the previous item's listener.
            holder.remove.setEnabled(true);
            holder.remove.setOnClickListener(item.getOnRemoveClickListener());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the clicked reference before the item's listener runs, so a later
                    // remove() targets this row, and hands the item the current reference list.
                    selectedReference = item.getReference();
                    item.setReferenceList(referenceList);
                    item.getOnItemClickListener().onClick(v);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Removes the last clicked row; returns false when no row has been clicked or its reference is
     * no longer in data.
     */
    public boolean remove() {
        boolean result = false;
        String reference = getSelectedReference();

        if(!reference.equals("")) {
            result = remove(reference);
        }

        return result;
    }

    /**
     * Finds the first row whose reference equals the argument once both are trimmed, and removes
     * it from data and referenceList at the same index so they stay aligned. Example: with
     * references "A" and "B", remove(" B ") stops at i = 1, drops index 1 from both lists and
     * returns true. With duplicate references only the first is removed.
     */
    public boolean remove(String reference) {
        int i;
        boolean found = false;
        boolean result = false;

        for(i = 0; i < this.data.size(); i++) {
            if(this.data.get(i).getReference().trim().equals(reference.trim())) {
                found = true;
                // Breaking keeps i at the matching index for the removals below.
                break;
            }
        }

        if(found) {
            this.data.remove(i);
            this.referenceList.remove(i);
            notifyDataSetChanged();
            result = true;
        }

        return result;
    }

    @Override
    public void onDeleted(Bookmark source) {
        // The toast is shown only when the bookmark was found and removed.
        if(remove(source.getReference())) {
            Util.showToast(this.context.getResources().getString(R.string.hint_remove_bookmark_done));
        }
    }

    /**
     * Caches the child views of one row, looked up once when the row is inflated.
     */
    private class Holder {
        public NetworkImageView image;
        public ImageView expired;
        public ImageView tag;
        public TextView title;
        public TextView offerPrice;
        public TextView usualPrice;
        public TextView savePrice;
        public View savePricePanel;
        public TextView tag1;
        public TextView tag2;
        public TextView contact;
        public TextView callNow;
        public ImageButton remove;
        public View blur;

        public Holder(View view) {
            this.image = (NetworkImageView) view.findViewById(R.id.bookmark_item_image);
            this.expired = (ImageView) view.findViewById(R.id.bookmark_item_expired);
            this.tag = (ImageView) view.findViewById(R.id.bookmark_item_tag);
            this.title = (TextView) view.findViewById(R.id.bookmark_item_title);
            this.offerPrice = (TextView) view.findViewById(R.id.bookmark_item_offer_price);
            this.usualPrice = (TextView) view.findViewById(R.id.bookmark_item_usual_price);
            this.savePrice = (TextView) view.findViewById(R.id.bookmark_item_save_price);
            this.savePricePanel = view.findViewById(R.id.bookmark_item_save);
            this.tag1 = (TextView) view.findViewById(R.id.bookmark_item_tag1);
            this.tag2 = (TextView) view.findViewById(R.id.bookmark_item_tag2);
            this.contact = (TextView) view.findViewById(R.id.bookmark_item_contact);
            this.callNow = (TextView) view.findViewById(R.id.bookmark_item_call_now);
            this.remove = (ImageButton) view.findViewById(R.id.bookmark_item_action_remove);
            this.blur = view.findViewById(R.id.bookmark_item_blur);
        }
    }
}
