package com.galvemex.android.widget.slider.SliderTypes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galvemex.android.util.LruBitmapCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * One slide of a SliderLayout: a picture with the extras its owner keeps in its bundle. The
 * picture is read from the assets for a file:///android_asset/ address and fetched with Volley,
 * through a queue of this library's own, for any other.
 */
public abstract class BaseSliderView {

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	public enum ScaleType {
		/** Stretched to fill the slide */
		Fit(ImageView.ScaleType.FIT_XY),
		/** Fills the slide, cutting off what runs over */
		CenterCrop(ImageView.ScaleType.CENTER_CROP),
		/** Whole, in the middle of the slide */
		FitCenterCrop(ImageView.ScaleType.FIT_CENTER);

		private final ImageView.ScaleType imageScaleType;

		ScaleType(ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
		}
	}

	private static final String ASSET_PREFIX = "file:///android_asset/";

	private static RequestQueue queue = null;
	private static ImageLoader imageLoader = null;
	private static Context loaderContext = null;

	protected Context context;
	private Bundle bundle = new Bundle();
	private String url = null;
	private ScaleType scaleType = ScaleType.Fit;
	private OnSliderClickListener onSliderClickListener = null;
	private ImageView imageView = null;
	private View view = null;

	protected BaseSliderView(Context context) {
		this.context = context;
	}

	public BaseSliderView image(String url) {
		this.url = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		if (imageView != null) {
			imageView.setScaleType(scaleType.imageScaleType);
		}
		return this;
	}

	/** null leaves the slide without a click action. */
	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		this.onSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return bundle;
	}

	/** The slide's view, made the first time it is asked for; its picture starts loading then. */
	public View getView() {
		if (view == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(scaleType.imageScaleType);
			view = createView(imageView);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSliderClickListener != null) {
						onSliderClickListener.onSliderClick(BaseSliderView.this);
					}
				}
			});
			load();
		}
		return view;
	}

	/** Lays the slide out around its picture. */
	protected abstract View createView(ImageView image);

	private void load() {
		if (url == null || url.equals("")) {
			return;
		}
		if (url.startsWith(ASSET_PREFIX)) {
			try {
				InputStream in = context.getAssets().open(url.substring(ASSET_PREFIX.length()));
				imageView.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			getImageLoader(context).get(url, ImageLoader.getImageListener(imageView, 0, 0));
		}
	}

	/** One loader for every slide of the application; a new application gets a new one. */
	private static synchronized ImageLoader getImageLoader(Context context) {
		Context application = context.getApplicationContext();
		if (imageLoader == null || loaderContext != application) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(application);
			imageLoader = new ImageLoader(queue, new LruBitmapCache());
			loaderContext = application;
		}
		return imageLoader;
	}
}
