/*
 * Landing screen with login, signup, browse, terms, help and language links above an auto-cycling
 * billboard slider. buildBuildboardView() fills the slider in three stages: each dotted file in
 * the "buildboard" asset folder, then each dotted file in that folder's subfolder for the current
 * language, then, when GetBuildboardItemOperation completes, each ACTIVE remote item. slideCount
 * counts every slide added, so the page indicator is hidden when there is exactly one slide.
 * Auto-cycling stops after a response or error callback when there are at most one slide. Touching
 * the slider pauses cycling until the next non-down touch event, and a static instance exposes the
 * live activity.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetBuildboardItemOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.BuildboardItem;
import com.elriren.app.object.Language;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.galvemex.android.widget.slider.Animations.DescriptionAnimation;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderLayout;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.DefaultSliderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class SplashActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, OperationListener {

  private Button login;
  private Button signup;
  private Button browse;
  private TextView tAndCCaption;
  private TextView changeLangEn;
  private TextView changeLangCn;
  private TextView changeLangBm;
  private TextView help;

  private GetBuildboardItemOperation getBuildboardItemOperation = null;

  private SliderLayout buildboard;
  private PagerIndicator buildboardInd;

  private int slideCount = 0;

  private static SplashActivity instance = null;
  /**
   * Returns null before onCreate and after this activity is destroyed.
   */
  public static SplashActivity getInstance() { return instance; }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    setContentView(R.layout.activity_splash);

    buildboard = (SliderLayout) findViewById(R.id.slider_buildboard);
    buildboard.setOnTouchListener(this);

    buildboardInd = (PagerIndicator) findViewById(R.id.slider_indicator);

    login = (Button) findViewById(R.id.action_splash_login);
    login.setOnClickListener(this);

    signup = (Button) findViewById(R.id.action_splash_signup);
    signup.setOnClickListener(this);
    
    browse = (Button) findViewById(R.id.action_splash_browse);
    browse.setOnClickListener(this);

    final ViewStub tAndCStub = (ViewStub) findViewById(R.id.splash_t_and_c);
    final View tAndCContent = tAndCStub.inflate();
    final TextView tAndCDesc = (TextView) tAndCContent.findViewById(R.id.text_t_and_c_desc1);
    tAndCDesc.setTextColor(getResources().getColor(R.color.t_and_c));

    tAndCCaption = (TextView) tAndCContent.findViewById(R.id.text_t_and_c_desc2);
    tAndCCaption.setOnClickListener(this);

    changeLangEn = (TextView) findViewById(R.id.text_language_en);
    changeLangEn.setTag(Language.EN);
    changeLangEn.setOnClickListener(this);

    changeLangCn = (TextView) findViewById(R.id.text_language_cn);
    changeLangCn.setTag(Language.CN);
    changeLangCn.setOnClickListener(this);

    changeLangBm = (TextView) findViewById(R.id.text_language_bm);
    changeLangBm.setOnClickListener(this);
    changeLangBm.setTag(Language.BM);

    help = (TextView) findViewById(R.id.text_help);
    help.setOnClickListener(this);

    buildBuildboardView();
  }

  @Override
  protected void onDestroy() {
    // The field is cleared only if it still points here, so destroying an older instance does not
    // clear a newer one.
    if (instance == this) instance = null;
    super.onDestroy();
  }

  private void buildBuildboardView() {
    final AssetManager assets = getAssets();

    try {
      // The count and slides are reset so a rebuild does not add duplicates on top of earlier
      // slides.
      slideCount = 0;
      buildboard.removeAllSliders();

      String[] fileNames = assets.list("buildboard");

      if (fileNames != null) {
        LinkedList<String> files = new LinkedList<String>(Arrays.asList(fileNames));
        for (int next = 0; next < files.size(); next++) {
          // Only names containing a dot are treated as image files. Names without a dot, such as a
          // language subfolder, are skipped here.
          if (files.get(next).contains(".")) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image("file:///android_asset/buildboard/" + files.get(next))
              .setScaleType(BaseSliderView.ScaleType.CenterCrop)
              .setOnSliderClickListener(null);

            buildboard.addSlider(textSliderView);
            slideCount++;
          }
        }
      }

      // load values based on selected language
      fileNames = assets.list("buildboard/" +
        AppController.getInstance().getPreference().getLanguage().toLocale());

      if (fileNames != null) {
        LinkedList<String> files = new LinkedList<>(Arrays.asList(fileNames));
        for (int next = 0; next < files.size(); next++) {
          if (files.get(next).contains(".")) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            // The URL includes the locale subfolder because these names come from listing that
            // subfolder.
            textSliderView.image("file:///android_asset/buildboard/" +
              AppController.getInstance().getPreference().getLanguage().toLocale() +
              "/" + files.get(next))
              .setScaleType(BaseSliderView.ScaleType.CenterCrop)
              .setOnSliderClickListener(null);

            buildboard.addSlider(textSliderView);
            slideCount++;
          }
        }
      }

      // Cycling starts with only the asset slides; remote slides are appended later by
      // onExecuteComplete.
      buildboard.startAutoCycle();
      buildboard.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
      buildboard.setCustomAnimation(new DescriptionAnimation());
      buildboard.setCustomIndicator(buildboardInd);
      // With exactly one slide the indicator is hidden but keeps its space; with 0 or 2 or more
      // slides it stays visible.
      buildboardInd.setVisibility(slideCount == 1 ? View.INVISIBLE : View.VISIBLE);

      // The remote fetch is inside the try, so an IOException while listing assets means the
      // remote slides are never requested.
      getBuildboardItemOperation = new GetBuildboardItemOperation(this);
      getBuildboardItemOperation.setOperationListener(this);
      getBuildboardItemOperation.execute();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == login) {
      final Intent intent = new Intent(AppController.getInstance().getApplicationContext(),
        LoginSingupActivity.class);
      // LOGIN_TAB picks the starting tab: 0 for login here, 1 for signup below.
      intent.putExtra("LOGIN_TAB", 0);
      startActivity(intent);
    } else if (v == signup) {
      final Intent intent = new Intent(AppController.getInstance().getApplicationContext(),
        LoginSingupActivity.class);
      intent.putExtra("LOGIN_TAB", 1);
      startActivity(intent);
    } else if (v == browse) {
      startActivity(new Intent(AppController.getInstance().getApplicationContext(), MainActivity.class));
      // Only the browse path finishes the splash screen, so back from MainActivity does not return
      // here; login and signup keep it on the stack.
      finish();
    } else if (v == tAndCCaption) {
      final Intent intent = new Intent(AppController.getInstance().getApplicationContext(),
        CommonBrowseWebActivity.class);
      intent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_rules));
      // The URL resource is a format string filled with the current language's string form, so the
      // page matches the chosen language.
      intent.putExtra("COMMON_BROWSE_WEB_URL",
        getString(R.string.url_rules, AppController.getInstance().getPreference().getLanguage().toString()));
      startActivity(intent);
    } else if (v == help) {
      final Intent intent = new Intent(AppController.getInstance().getApplicationContext(),
        CommonBrowseWebActivity.class);
      intent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_help));
      intent.putExtra("COMMON_BROWSE_WEB_URL",
        getString(R.string.url_help, AppController.getInstance().getPreference().getLanguage().toString()));
      startActivity(intent);
    } else if (v == changeLangEn || v == changeLangCn || v == changeLangBm) {
      // The Language value comes from the tag set on each label in onCreate.
      AppController.getInstance().applyLanguage((Language) v.getTag());
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean isConsumed = false;

    // ACTION_DOWN pauses cycling, and every other action (move, up, cancel) restarts it, so
    // cycling resumes as soon as the finger moves.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      buildboard.stopAutoCycle();
    } else {
      buildboard.startAutoCycle();
    }

    // Returning false leaves the slider free to handle swipes itself.
    return isConsumed;
  }

  @Override
  public boolean onBeforeExecute(Operation operation) {
    return true;
  }

  private void stopBuildboardAutoCycle() {
    // Stops cycling for 0 or 1 slides, where there is nothing to rotate.
    if (slideCount <= 1) {
      buildboard.stopAutoCycle();
    }
  }

  @Override
  public void onExecuteComplete(Operation operation, ArrayList<? extends Object> object) {
    // Other operations and null lists are ignored.
    if (operation == getBuildboardItemOperation && object != null) {
      @SuppressWarnings("unchecked")
      final ArrayList<BuildboardItem> items = (ArrayList<BuildboardItem>) object;

      for (int i = 0; i < items.size(); i++) {
        // Each item has its own try, so one failing item is logged and skipped while the rest are
        // still added.
        try {
          if (items.get(i).getStatus() == Status.ACTIVE) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image(items.get(i).getImageURL())
              .setScaleType(BaseSliderView.ScaleType.CenterCrop)
              .setOnSliderClickListener(null);

            buildboard.addSlider(textSliderView);
            slideCount++;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The indicator is recomputed after remote slides are added; for example, 1 asset slide plus
      // 2 remote slides gives 3, so it becomes visible.
      buildboardInd.setVisibility(slideCount == 1 ? View.INVISIBLE : View.VISIBLE);
    }
  }

  @Override
  public void onExecuteComplete(Operation operation, Object result) {

  }

  @Override
  public void onExecuteComplete(Operation operation, OperationResponse response) {
    // Called for every response, whatever its code or operation, so cycling stops whenever
    // slideCount is at most 1 at that moment.
    stopBuildboardAutoCycle();
  }

  @Override
  public void onError(Operation operation, String message) {
    stopBuildboardAutoCycle();
  }
}
