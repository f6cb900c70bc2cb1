/*
 * Shows the signed-in profile's QR token image, loaded through the shared Volley ImageLoader with
 * a placeholder if loading fails. All touches on the window's decor view go to a GestureDetector,
 * and a confirmed single tap closes the screen.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.util.AppController;

public class ShowQRCodeActivity extends BaseActivity {

  private ImageLoader imageLoader;
  private NetworkImageView qrCode;
  private GestureDetector detector;
  private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_code);

    imageLoader = AppController.getInstance().getImageLoader();
    qrCode = (NetworkImageView) findViewById(R.id.qr_code_image);
    // Shown in place of the QR code when the image request fails.
    qrCode.setErrorImageResId(R.drawable.img_pic_no_available);
    qrCode.setImageUrl(AppController.getInstance().getProfile().getQRTokenUrl(), imageLoader);

    simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // close this activity when user touch once on phone
        finish();
        // The return value does not matter here because finish() has already been called.
        return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // A confirmed single tap fires only when no second tap follows, so a double tap leaves the
        // screen open.
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        // nothing to do here
      }
    };

    detector = new GestureDetector(simpleOnGestureListener);
    detector.setOnDoubleTapListener(simpleOnGestureListener);
    detector.setIsLongpressEnabled(true);

    getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Every touch on the window's root view goes through the detector, so a tap anywhere on
        // screen counts.
        return detector.onTouchEvent(event);
      }
    });
  }
}
