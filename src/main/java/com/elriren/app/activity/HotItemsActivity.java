/*
 * Shows a horizontally scrolling gallery of top-ranked items in a window kept hidden until results
 * arrive. The launching intent picks the search: with a MENU_OPERATION_PARAM menu a common search
 * runs with that menu's parameter, adding the app's latitude and longitude when the menu id is 9;
 * otherwise a public search runs with CAT and PROG, each defaulting to 0. A non-empty result
 * builds the gallery and reveals the window; a single tap, back, a general-error response or an
 * error finishes with a result. Left and right arrows track the scroll position.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elriren.app.R;
import com.elriren.app.adapter.GalleryViewAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.CommonSearchOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.PublicSearchOperation;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.galvemex.android.widget.AutoHorizontalScrollView;

import java.util.ArrayList;

public class HotItemsActivity extends BaseActivity
		implements OperationListener, AutoHorizontalScrollView.OnScrollListener {

	private RelativeLayout content;

	private ImageView moreLeft;

	private ImageView moreRight;

	private GestureDetector detector;

	private AutoHorizontalScrollView topRankingScrollView;

	private GalleryViewAdapter topRankingAdapter;

	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

	private PublicSearchOperation publicSearchOperation = null;

	private CommonSearchOperation commonSearchOperation = null;

	private EventMenu eventMenu = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window stays hidden until onExecuteComplete gets a non-empty list; a null or empty
		// list leaves it hidden.
		setVisible(false);
		setContentView(R.layout.activity_top_ranking);
		content = (RelativeLayout) findViewById(R.id.layout_top_ranking_content);
		content.setVisibility(View.GONE);
		topRankingScrollView = (AutoHorizontalScrollView) findViewById(R.id.view_top_ranking);
		topRankingScrollView.setOnScrollListener(this);
		moreLeft = (ImageView) findViewById(R.id.left_more);
		moreLeft.setVisibility(View.GONE);
		moreRight = (ImageView) findViewById(R.id.right_more);
		moreRight.setVisibility(View.GONE);
		// The launching intent must carry extras; each key is read only if present, else the
		// default stays.
		Bundle extra = this.getIntent().getExtras();
		int category = 0, programme = 0;
		if (extra.containsKey("CAT")) {
			category = extra.getInt("CAT", category);
		}
		if (extra.containsKey("PROG")) {
			programme = extra.getInt("PROG", programme);
		}
		if (extra.containsKey("MENU_OPERATION_PARAM")) {
			eventMenu = (EventMenu) extra.getSerializable("MENU_OPERATION_PARAM");
		}
		// Double taps are consumed so they never count as single taps; a confirmed single tap
		// closes the screen.
		simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				onBackPressed();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}
		};
		detector = new GestureDetector(simpleOnGestureListener);
		detector.setOnDoubleTapListener(simpleOnGestureListener);
		detector.setIsLongpressEnabled(true);
		// Every touch on the window's root goes to the gesture detector.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		// A menu in the extras takes precedence over CAT and PROG.
		if (eventMenu != null) {
			commonSearchOperation = new CommonSearchOperation(this);
			commonSearchOperation.setOperationListener(this);
			commonSearchOperation.setOperationParam(eventMenu.getOperationParam());
			commonSearchOperation.setBoost(true);
			if (eventMenu.getId() == 9) {
				commonSearchOperation.setLat(AppController.getInstance().getLat());
				commonSearchOperation.setLng(AppController.getInstance().getLng());
			}
			commonSearchOperation.execute();
		} else {
			publicSearchOperation = new PublicSearchOperation(this);
			publicSearchOperation.setCategory(category);
			publicSearchOperation.setProgramme(programme);
			publicSearchOperation.setOperationListener(this);
			publicSearchOperation.setBoost(true);
			publicSearchOperation.execute();
		}
	}

	@Override
	public void onDestroy() {
		// Only one of the two operations is ever created, so each is released only if it exists.
		if (publicSearchOperation != null) {
			publicSearchOperation.release();
		}
		if (commonSearchOperation != null) {
			commonSearchOperation.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		if (result != null && result.size() != 0) {
			// getCallingActivity is non-null only when this screen was started for a result; a
			// PublicSearchActivity caller gets its retry panel hidden through a static call.
			if (getCallingActivity().getClassName().equals(PublicSearchActivity.class.getName())) {
				PublicSearchActivity.hideRetry();
			}
			topRankingAdapter = new GalleryViewAdapter(this, (ArrayList) result);
			topRankingScrollView.setAdapter(topRankingAdapter);
			content.setVisibility(View.VISIBLE);
			setVisible(true);
			// The right arrow shows only with more than two items: 2 hides it, 3 shows it.
			moreRight.setVisibility(topRankingAdapter.getCount() <= 2 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onExecuteComplete(Operation operation, Object responseObject) {
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse responseObject) {
		// Only a general error closes the screen; other codes are ignored.
		if (responseObject.getCode() == OperationResponse.RESPONSE_GENERAL_ERROR) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onError(Operation operation, String errorMessage) {
		// Result code 1 differs from RESULT_CANCELED (0) and RESULT_OK (-1), so the caller can
		// tell an error from a cancel.
		setResult(1);
		finish();
	}

	@Override
	public void onScrolled(AutoHorizontalScrollView parent, View view, int index) {
		// Not necessary.
	}

	@Override
	public void onScrollChanged(AutoHorizontalScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Left arrow shows once scrolled at least one item width; right arrow hides within one
		// item width of the end, e.g. content 1500, view 720, item 300 hides it at scroll 480 or
		// more.
		moreLeft.setVisibility(
				(topRankingScrollView.getScrollX() >= (int) getResources().getDimension(R.dimen.gallery_item_width)) ? View.VISIBLE : View.GONE);
		moreRight.setVisibility((topRankingScrollView.getScrollX() >= topRankingScrollView.getChildAt(0).getMeasuredWidth()
				- topRankingScrollView.getMeasuredWidth() - (int) getResources().getDimension(R.dimen.gallery_item_width)) ? View.GONE : View.VISIBLE);
	}
}
