/*
 * Lists the profile types a user can sign up as, each row showing an image and a sign-up button.
 * Button taps pass that row's UserProfileTypeSelection to a single listener set through
 * setActionListener, and taps do nothing while no listener is set. Child views are cached in a
 * Holder kept in each row's tag, and getView rebinds the image and click handler every time.
 */
package com.elriren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elriren.app.R;
import com.elriren.app.listener.UserProfileTypeSelectionActionListener;
import com.elriren.app.object.UserProfileTypeSelection;

import java.util.ArrayList;

public class UserProfileTypeViewAdapter extends ArrayAdapter<UserProfileTypeSelection> {
	
	private ArrayList<UserProfileTypeSelection> data;
	private LayoutInflater inflater;
	private UserProfileTypeSelectionActionListener actionListener = null;

	public UserProfileTypeViewAdapter(Context c, ArrayList<UserProfileTypeSelection> data) {
		// The same list goes both to the superclass and to data, so ArrayAdapter's storage and
		// this adapter's lookups share one list.
		super(c, R.layout.item_user_profile_type, data);
		this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.data = data;
	}

    @Override
	public int getCount() {
	    return data.size();
	}

	@Override
	public UserProfileTypeSelection getItem(int position) {
	    return data.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		Holder holder;
		View libContainer = null;
		if (convertView == null) {
			libContainer = inflater.inflate(R.layout.item_user_profile_type, parent, false);
		    holder = new Holder(libContainer);
		    libContainer.setTag(holder);
		}else{
	            holder = (Holder) convertView.getTag();
	            libContainer = convertView;
		}
		    
	    //Setup the element click listeners
		final UserProfileTypeSelection item = getItem(position);
		holder.image.setImageResource(item.getImageResId());
			
		// The handler is replaced on every bind so that it captures this position's item, not the
		// one a recycled row last showed.
		holder.signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read when the tap happens, so one set after the rows are drawn
				// still receives the taps.
				if(actionListener != null){
					actionListener.onSelected(item);
				}
			}
		});
			
		return libContainer;	
	
    }
	
	private class Holder {
		ImageView image;
		Button signup;
		
		public Holder(View view){
			image = (ImageView)view.findViewById(R.id.item_image);
			signup = (Button)view.findViewById(R.id.item_action_sign_up);
		}
		
	}
	
	public void setActionListener(UserProfileTypeSelectionActionListener listener){
		this.actionListener = listener;
	}
	
	public UserProfileTypeSelectionActionListener getActionListener(){
		return actionListener;
	}

}
