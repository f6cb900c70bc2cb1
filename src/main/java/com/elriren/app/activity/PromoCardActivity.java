/*
 * Shows the user's promo card. The QR code image, nick and avatar come from the profile held by
 * AppController. The partner merchant list is fetched once in onCreate with
 * GetMerchantListOperation, without a progress dialog, and fills the list through the ArrayList
 * callback. A one-item floating action menu opens PromoCardDetailActivity; it is shown with
 * animation on resume and hidden on pause. Touches on the window's decor view go through a
 * GestureDetector, and a confirmed single tap closes the screen.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elriren.app.R;
import com.elriren.app.adapter.PromoCardPartnerAdapter;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetMerchantListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Merchant;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.widget.FloatingActionItem;
import com.galvemex.android.widget.FloatingActionMenu;
import com.galvemex.android.widget.VerticleTextView;

import java.util.ArrayList;

public class PromoCardActivity
extends BaseActivity
implements FloatingActionMenu.OnItemClickListener, OperationListener {
	private ImageLoader imageLoader;
	private GetMerchantListOperation getMerchantListOperation;
	private GestureDetector detector;
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;
	private NetworkImageView qrCode;
	private VerticleTextView name;
	private ImageView avatar;
	private ListView partnerList;
	private PromoCardPartnerAdapter adapter;
	private FloatingActionMenu floatingMenuBotton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_promo_card);
		
		imageLoader = AppController.getInstance().getImageLoader();
		qrCode = (NetworkImageView)findViewById(R.id.qr_code_image);
		// If the QR image fails to load, this placeholder picture is shown.
		qrCode.setErrorImageResId(R.drawable.img_pic_no_available);
		qrCode.setImageUrl(AppController.getInstance().getProfile().getQRPromoCard(),imageLoader);
		name = (VerticleTextView)findViewById(R.id.name);
		name.setText(getString(R.string.caption_promo_card_name, AppController.getInstance().getProfile().getNick()));
		avatar = (ImageView)findViewById(R.id.avatar);
		// The same placeholder is used while the avatar loads and when loading fails.
		imageLoader.get(AppController.getInstance().getProfile().getAvatarURL(), ImageLoader.getImageListener(avatar, R.drawable.img_profile_placeholder, R.drawable.img_profile_placeholder));
		partnerList = (ListView)findViewById(R.id.list_partner);
		
		// Item id ACTION_SHOW_PROMO_CARD_DETAIL is checked in onItemClick and reused as the request code when opening the
		// detail screen.
		floatingMenuBotton = new FloatingActionMenu.Builder(this)
			.addItem(new FloatingActionItem.Builder(Const.ACTION_SHOW_PROMO_CARD_DETAIL)
				.withResId(R.drawable.ic_action_read_more)
				.withDelay(100)
				.build())
			.withGravity(9)
			.withDirection(FloatingActionMenu.Direction.HORIZONTAL)
			.animationDuration(400)
			.animationInterpolator(new DecelerateInterpolator())
			.visible(false)
			.build();
		floatingMenuBotton.setOnItemClickListener(this);
		
		simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap is consumed and does nothing.
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
		};
		detector = new GestureDetector(simpleOnGestureListener);
		detector.setOnDoubleTapListener(simpleOnGestureListener);
		detector.setIsLongpressEnabled(true);
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Every touch on the decor view goes to the detector, and its result decides
				// whether the event is consumed.
				return detector.onTouchEvent(event);
			}
		});
		
		getMerchantListOperation = new GetMerchantListOperation(this);
		getMerchantListOperation.setOperationListener(this);
		// The request is fully set up before execute is called. The merchants arrive in the
		// ArrayList overload of onExecuteComplete.
		getMerchantListOperation.setProgressDialogVisible(false);
		getMerchantListOperation.setExtractAll();
		getMerchantListOperation.execute();
	}
	
	@Override
	public void onDestroy() {
		if (getMerchantListOperation != null) {
			// The operation is released when the activity is destroyed.
			getMerchantListOperation.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		floatingMenuBotton.show(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		floatingMenuBotton.hide(true);
	}
	
	@Override
	public void onItemClick(FloatingActionMenu menu, int id) {
		// Only the detail item is handled, and its id doubles as the request code.
		if (id == Const.ACTION_SHOW_PROMO_CARD_DETAIL) {
			Intent intent = new Intent(this, PromoCardDetailActivity.class);
			startActivityForResult(intent, Const.ACTION_SHOW_PROMO_CARD_DETAIL);
		}
	}
	
	/****************************************************************************
	 * Implementation of OperationListener Interface
	 *************************************************************************** */
	@Override
	public boolean onBeforeExecute(Operation operation) {
		
		return true;
	}
	
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
		
	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
		if (operation == getMerchantListOperation) {
			// With an empty result the list gets no adapter and stays blank. Errors are ignored
			// too, so a failed load also leaves the list empty.
			if(result.size() > 0) {
				adapter = new PromoCardPartnerAdapter(this, (ArrayList<Merchant>) result);
				partnerList.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onError(Operation operation, String message) {
		
	}
	/***************************************************************************
	 * END Implementation of OperationListener Interface
	 *************************************************************************** */
}
