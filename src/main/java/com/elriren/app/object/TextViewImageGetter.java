package com.elriren.app.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elriren.app.util.AppController;

/**
 * Loads the images of an HTML text into its TextView. Each image starts as an empty placeholder
 * that is filled through the app's image loader; when the picture arrives later, the text is set
 * again so the TextView lays it out at its size.
 */
public class TextViewImageGetter implements Html.ImageGetter {

	private TextView textView;

	public TextViewImageGetter(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final ImagePlaceholder placeholder = new ImagePlaceholder();

		if (source == null || source.trim().equals(""))
			return placeholder;

		AppController.getInstance().getImageLoader().get(source, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// The first, immediate call has no bitmap unless the image was already cached.
				if (bitmap == null)
					return;

				placeholder.setImage(new BitmapDrawable(textView.getResources(), bitmap),
						textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight());
				// A cached image is in place before Html.fromHtml returns; a later one needs the
				// text laid out again.
				if (!isImmediate)
					textView.setText(textView.getText());
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The placeholder stays empty.
			}
		});

		return placeholder;
	}

	/**
	 * Draws the loaded image, or nothing (zero size) until it is there. An image wider than the
	 * TextView is scaled down to its width.
	 */
	private static class ImagePlaceholder extends Drawable {
		private Drawable image = null;

		void setImage(Drawable image, int maxWidth) {
			int width = image.getIntrinsicWidth();
			int height = image.getIntrinsicHeight();

			if (maxWidth > 0 && width > maxWidth) {
				height = height * maxWidth / width;
				width = maxWidth;
			}
			image.setBounds(0, 0, width, height);
			setBounds(0, 0, width, height);
			this.image = image;
		}

		@Override
		public void draw(Canvas canvas) {
			if (image != null)
				image.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
