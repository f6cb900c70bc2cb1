/*
 * Full-screen pager of pictures whose URL list and start index arrive as intent extras. Each page
 * is a PictureViewFragment that gets the whole list and its own index, and it calls onLeft or
 * onRight here to move the pager one page.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elriren.app.R;
import com.elriren.app.object.PictureViewPager;

import java.util.ArrayList;

public class PictureViewActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, PictureViewFragment.PictureViewFragmentNavigator {
    
    //************************************************
    
    private Activity activity = null;
    
    private ViewPager viewPager = null;
    
    private PictureViewPagerAdapter pictureViewPagerAdapter = null;
    
    private ArrayList<String> data = null;
    
    //************************************************ 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

	//preface.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_picture_view);
	
	//components (1/2).
	activity = this;
        // The window is hidden while the pager is set up and shown again after the start page is
        // chosen.
        setVisible(false);
        
	//adapter (2/2).
	pictureViewPagerAdapter = new PictureViewPagerAdapter(getSupportFragmentManager());
        
        //view.
        viewPager = (PictureViewPager) findViewById(R.id.picture_view_pager);
        setContentView(viewPager);
	
	//parameters.
	int position = 0;
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    // Same keys that PictureViewFragment uses for its arguments; the position defaults to 0
	    // when absent.
	    position = bundle.getInt("BROWSE_PICTURE_POSITION", 0);
	    data = bundle.getStringArrayList("BROWSE_PICTURE_URL_LIST");
	}
	
	//association.
	viewPager.setAdapter(pictureViewPagerAdapter);
	viewPager.setOnPageChangeListener(this);
	// Called after setAdapter so that the page count is already known when the start index is
	// applied.
	viewPager.setCurrentItem(position);
        
        setVisible(true);
	
    }
    
    //************************************************

    public class PictureViewPagerAdapter extends FragmentPagerAdapter {

	public PictureViewPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public int getCount() {
	    // One page per URL in the list.
	    return data.size();
	}

	@Override
	public Fragment getItem(int position) {
	    // FragmentPagerAdapter calls this only for a position with no existing fragment; onAttach
	    // in the fragment sets the navigator to the host again.
	    PictureViewFragment pictureViewFragment = new PictureViewFragment(data, position);
	    pictureViewFragment.setNavigator((PictureViewFragment.PictureViewFragmentNavigator)activity);
	    return pictureViewFragment;
	}
	
    }

    //************************************************
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int arg0) {
        
    }

    @Override
    public void onLeft(PictureViewFragment source,
            int currentIndex) {
	// Moves one page back; for example, index 3 goes to 2. The fragment hides its left arrow at
	// index 0.
	viewPager.setCurrentItem(currentIndex-1);
    }

    @Override
    public void onRight(PictureViewFragment source,
            int currentIndex) {
	// Moves one page forward; the fragment hides its right arrow on the last index.
	viewPager.setCurrentItem(currentIndex+1);
    }

}
