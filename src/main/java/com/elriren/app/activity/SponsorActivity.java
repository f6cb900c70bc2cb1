/*
 * Fetches the sponsor list as soon as it is created and shows each sponsor as a captioned slide.
 * The content stays hidden until a non-empty list arrives. A confirmed single tap anywhere goes
 * through onBackPressed, which finishes with RESULT_CANCELED, while an operation error finishes
 * with a result code one higher so the caller can tell the two apart. When PublicSearchActivity
 * started this screen, a successful list also calls its static hideRetry().
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetSponsorListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Sponsor;
import com.galvemex.android.widget.slider.Animations.DescriptionAnimation;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.TextSliderView;

import java.util.ArrayList;

public class SponsorActivity extends BaseActivity implements OperationListener {

  private GetSponsorListOperation sponsorListOperation = null;

  private RelativeLayout content;
  private SliderLayout sponsorView;
  private GestureDetector detector;
  private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sponsor);

    content = (RelativeLayout) findViewById(R.id.layout_sponsor_content);
    content.setVisibility(View.GONE);

    sponsorView = (SliderLayout) findViewById(R.id.slider_sponsors);

    simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // close this activity when user touch once on phone
        onBackPressed();
        // The return value does not matter here because onBackPressed() has already finished the
        // activity.
        return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // A confirmed single tap fires only when no second tap follows, so a double tap does not
        // close the screen.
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
        return detector.onTouchEvent(event);
      }
    });

    sponsorListOperation = new GetSponsorListOperation(this);
    sponsorListOperation.setOperationListener(this);
    sponsorListOperation.execute();
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onDestroy() {
    if (sponsorListOperation != null) {
      sponsorListOperation.release();
    }
    // Once the field is null, no later callback matches it, so every listener method returns early
    // after destruction.
    sponsorListOperation = null;
    super.onDestroy();
  }

  @Override
  public boolean onBeforeExecute(Operation operation) {
    return true;
  }

  @Override
  public void onExecuteComplete(Operation operation, ArrayList<? extends Object> object) {
    // Results from any other operation are ignored.
    if (operation != sponsorListOperation) {
      return;
    }
    // A null or empty list leaves the content hidden and the activity open.
    if (object != null && object.size() != 0) {
      // hide retry layout for search public activity
      if (getCallingActivity().getClassName().equals(PublicSearchActivity.class.getName())) {
        PublicSearchActivity.hideRetry();
      }

      // Old slides are removed first so a second result replaces the slides instead of adding to
      // them.
      sponsorView.removeAllSliders();

      for (int next = 0; next < object.size(); next++) {
        final Sponsor sponsor = (Sponsor) object.get(next);

        final TextSliderView textSliderView = new TextSliderView(this);
        textSliderView.description(sponsor.getDescription())
          .image(sponsor.getImageURL())
          .setScaleType(BaseSliderView.ScaleType.Fit)
          .setOnSliderClickListener(sponsor.getOnItemClickListener());

        sponsorView.addSlider(textSliderView);
      }

      sponsorView.setPresetTransformer(SliderLayout.Transformer.Accordion);
      sponsorView.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
      sponsorView.setCustomAnimation(new DescriptionAnimation());
      // Each slide stays for 4000 ms before the accordion transition.
      sponsorView.setDuration(4000L);

      content.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onExecuteComplete(Operation operation, Object object) {

  }

  @Override
  public void onExecuteComplete(Operation operation, OperationResponse response) {

  }

  @Override
  public void onError(Operation operation, String message) {
    if (operation != sponsorListOperation) {
      return;
    }
    // RESULT_CANCELED is 0, so an error returns 1, which differs from the 0 that a tap or back
    // press returns.
    setResult(Activity.RESULT_CANCELED + 1);
    finish();
  }
}
