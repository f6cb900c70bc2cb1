/*
 * Displays one image whose drawable resource id comes from the "COMMON_BROWSE_IMAGE" extra; a
 * missing extra or an id of 0 leaves the image view as the layout defines it.
 */
package com.elriren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.elriren.app.R;

public class CommonBrowsePictureActivity extends BaseFragmentActivity {
	private ImageView image = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_common_browse_picture);
		
		// Data
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("COMMON_BROWSE_IMAGE")){
			int resId = bundle.getInt("COMMON_BROWSE_IMAGE", 0);
			
			if(resId != 0){ 
				image = (ImageView) findViewById(R.id.common_browse_image);
				image.setImageResource(resId);
			}
		}
	}
}
