/*
 * Shows one picture from a URL list, chosen by index, in a zoomable PhotoView loaded through
 * Volley's ImageLoader. While loading it shows a placeholder, and if loading fails it shows a
 * fallback image. The side arrows ask the navigator to move to the previous or next index, and a
 * double tap finishes the host activity. The list and index are stored as arguments by the
 * two-argument constructor and read back in onCreate, so the same values reach onCreateView after
 * recreation.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.elriren.app.R;
import com.elriren.app.util.AppController;
import com.galvemex.android.widget.photoview.PhotoView;

import java.util.ArrayList;

public class PictureViewFragment extends BaseFragment implements GestureDetector.OnDoubleTapListener, View.OnClickListener {

   //************************************************

   public static interface PictureViewFragmentNavigator {

      /**
       * currentIndex is this fragment's own position in the list.
       */
      public void onLeft(PictureViewFragment source, int currentIndex);

      public void onRight(PictureViewFragment source, int currentIndex);

   }

   //************************************************

   private ImageLoader imageLoader;

   private PhotoView photoView;

   private ImageView leftMore, rightMore;

   //************************************************

   private Activity activity = null;

   private ArrayList<String> data = null;

   private int position = 0;

   /**
    * Set by setNavigator and then overwritten in onAttach with the host activity.
    */
   private PictureViewFragmentNavigator navigator = null;

   //************************************************

   public PictureViewFragment() {
   }

   /**
    * The stored keys match the intent extras that PictureViewActivity reads.
    */
   public PictureViewFragment(ArrayList<String> data, int position) {

      //pre-process.
      this.data = data;
      this.position = position;
      Bundle arguments = new Bundle();
      arguments.putStringArrayList("BROWSE_PICTURE_URL_LIST", data);
      arguments.putInt("BROWSE_PICTURE_POSITION", position);
      setArguments(arguments);

   }

   @Override
   public void onAttach(Activity activity) {

      //start processing.
      super.onAttach(activity);

      //global attributes.
      this.activity = activity;
      // The host activity must implement the navigator interface, or this cast throws
      // ClassCastException.
      this.navigator = (PictureViewFragmentNavigator) activity;

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      //create and start new instance.
      super.onCreate(savedInstanceState);
      // Retention keeps data and position across a rotation. The arguments give them back when the
      // system makes the fragment anew, and onAttach gives each host activity the navigator.
      setRetainInstance(true);
      data = getArguments().getStringArrayList("BROWSE_PICTURE_URL_LIST");
      position = getArguments().getInt("BROWSE_PICTURE_POSITION");

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      //override.
      View view = inflater.inflate(R.layout.fragment_picture_view, container, false);

      imageLoader = AppController.getInstance().getImageLoader();

      //left/right navigation view.
      leftMore = (ImageView) view.findViewById(R.id.item_left_more);
      // For 5 URLs, position 0 hides the left arrow, position 4 hides the right arrow, and
      // positions 1 to 3 show both.
      leftMore.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
      leftMore.setOnClickListener(this);

      rightMore = (ImageView) view.findViewById(R.id.item_right_more);
      rightMore.setVisibility(position != data.size()-1 ? View.VISIBLE : View.GONE);
      rightMore.setOnClickListener(this);

      //picture main view.
      photoView = (PhotoView) view.findViewById(R.id.item_photo_view);
      // Double taps reach onDoubleTap below and close the viewer.
      photoView.setOnDoubleTapListener(this);

      //display cache-thumbnail or network picture.
      imageLoader.get(data.get(position), ImageLoader.getImageListener(photoView, R.drawable.img_pic_loading_background, R.drawable.img_pic_no_available));

      //done.
      return view;
   }

   //************************************************

   public void setNavigator(PictureViewFragmentNavigator navigator) {
      this.navigator = navigator;
   }

   public PictureViewFragmentNavigator getNavigator() {
      return this.navigator;
   }

   //************************************************
   //event listener -
   //************************************************

   @Override
   public boolean onSingleTapConfirmed(MotionEvent e) {

      // Returning false marks single taps as not handled here.
      return false;
   }

   /**
    * Finishes the host activity, which closes the whole picture viewer, not just this page.
    */
   @Override
   public boolean onDoubleTap(MotionEvent e) {

      //finish processing.
      activity.finish();

      //dispatcher.
      return false;
   }

   @Override
   public boolean onDoubleTapEvent(MotionEvent e) {

      // Returning false leaves the double-tap event unconsumed.
      return false;
   }

   @Override
   public void onClick(View source) {

      // Arrows are told apart by object identity with the stored views; each click passes this
      // fragment's own index.
      if(source == leftMore) {
	 if(navigator != null) {
	    navigator.onLeft(this, position);
	 }
      }
      else if(source == rightMore) {
	 if(navigator != null) {
	    navigator.onRight(this, position);
	 }
      }

   }

}
