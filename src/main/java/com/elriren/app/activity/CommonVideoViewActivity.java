package com.elriren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elriren.app.util.Util;

import java.net.MalformedURLException;

/**
 * Plays the video URL passed in the intent. A YouTube link is a web page, not a stream, so it is
 * handed to the device's viewer and this screen closes.
 */
public class CommonVideoViewActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Data
		String url = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("BROWSE_VIDEO_URL");
		}
		if (url == null || url.trim().equals("")) {
			finish();
			return;
		}

		String youtubeId = null;
		try {
			youtubeId = Util.extractYoutubeId(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (youtubeId != null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			finish();
			return;
		}

		// A direct video file or stream plays here, centred on black, with the standard controls.
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
