/*
 * Builds the list of choosable profile types, each paired with a drawable to show, leaving out
 * UNKNOWN.
 */
package com.elriren.app.object;

import com.elriren.app.R;

import java.util.ArrayList;

public class UserProfileTypeSelection extends Browsable{
	private UserType type = UserType.UNKNOWN;
	private int imageResId = 0;
	
	public UserType getType(){
		return this.type;
	}
	public int getImageResId(){
		return this.imageResId;
	}
	
	public static ArrayList<UserProfileTypeSelection> build(){
		ArrayList<UserProfileTypeSelection> profileType = new ArrayList<UserProfileTypeSelection>();
		// Walks the constants from last to first, so with BASIC, BUSINESS, UNKNOWN the list comes
		// out as BUSINESS, then BASIC.
		for(int i = UserType.values().length - 1; i >= 0; i--){
			try{
				if(!UserType.values()[i].equals(UserType.UNKNOWN)){
					UserProfileTypeSelection item = new UserProfileTypeSelection();
					item.type = UserType.values()[i];
					if(UserType.values()[i].equals(UserType.BASIC)){
						item.imageResId = R.drawable.img_profile_type_normal;
					}else if(UserType.values()[i].equals(UserType.BUSINESS)){
						item.imageResId = R.drawable.img_profile_type_business;
					}
					profileType.add(item);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return profileType;
	}
}
