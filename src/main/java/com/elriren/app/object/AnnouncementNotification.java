/*
 * Turns a server announcement into a system notification and then reports that it was shown.
 * valueOf parses the JSON. execute fetches the image through the app's Volley image queue, and
 * whether the fetch succeeds or fails, doNotify posts the notification and runs an
 * UpdateAnnouncementStatusOperation with status NOTIFY for this id. Tapping the notification sends
 * a broadcast to ViewAnnouncementReceiver carrying the id.
 */
package com.elriren.app.object;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elriren.app.R;
import com.elriren.app.logic.UpdateAnnouncementStatusOperation;
import com.elriren.app.service.ViewAnnouncementReceiver;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementNotification {
	private AnnouncementType type = AnnouncementType.UNKNOWN;
	private int id = 0;
	private Status status = Status.UNKNOWN;
	private String link = "";
	private String imageURL = "";
	private String description = "";
	private Bitmap largeIcon = null;

	private UpdateAnnouncementStatusOperation updateAnnouncementStatusOperation = null;

	public AnnouncementNotification() {
		// Created with no activity and with status NOTIFY fixed once. Only the id is set later, in
		// doNotify, because it is unknown until parsing.
		updateAnnouncementStatusOperation = new UpdateAnnouncementStatusOperation(null);
		updateAnnouncementStatusOperation.setStatus(Status.NOTIFY);
	}

	public int getId() {
		return id;
	}

	public AnnouncementType getType() {
		return type;
	}

	public Status getStatus() {
		return status;
	}

	public String getLink() {
		return link;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Without an "Id" key null is returned. Unlike Announcement.valueOf, a blank ImgUrl is still
	 * passed to Net.normalizaURL, and there are no expiry, search or date fields.
	 */
	public static AnnouncementNotification valueOf(JSONObject jsonObject) {
		AnnouncementNotification item = null;
		try {
			if (jsonObject.has("Id")) {
				item = new AnnouncementNotification();
				if (!jsonObject.isNull("Id"))
					item.id = Integer.valueOf(jsonObject.getInt("Id"));
			}

			if (jsonObject.has("ImgUrl") && !jsonObject.isNull("ImgUrl"))
				item.imageURL = Net.normalizaURL(jsonObject.getString("ImgUrl").trim());

			if (jsonObject.has("Types") && !jsonObject.isNull("Types"))
				item.type = AnnouncementType.fromInt(jsonObject.getInt("Types"));

			if (jsonObject.has("Status") && !jsonObject.isNull("Status"))
				item.status = Status.fromInt(jsonObject.getInt("Status"));

			if (jsonObject.has("Description") && !jsonObject.isNull("Description"))
				item.description = Html.fromHtml(jsonObject.getString("Description").trim()).toString();

			if (jsonObject.has("Link") && !jsonObject.isNull("Link"))
				item.link = Html.fromHtml(jsonObject.getString("Link").trim()).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public void execute() {
		// A maximum width and height of zero ask Volley to keep the image at full size, and
		// ARGB_8888 keeps full colour depth.
		ImageRequest imageRequest = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				largeIcon = response;
				doNotify();
			}
		}, 0, 0, Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On any load error the bundled announcement icon is used, so a notification is
				// posted either way.
				largeIcon = BitmapFactory.decodeResource(AppController.getInstance().getApplicationContext().getResources(), R.drawable.ic_action_announcement);
				doNotify();
			}
		});

		AppController.getInstance().addToImageQueue(imageRequest);
	}

	private void doNotify() {
		Context context = AppController.getInstance().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, ViewAnnouncementReceiver.class);
		intent.putExtra("NOTIFY_REFERENCE", id);

		// The announcement id is the request code, so each notification keeps its own intent.
		// FLAG_ONE_SHOT lets the intent fire only once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(largeIcon)
				.setTicker(context.getResources().getString(R.string.caption_notification_ticker_announcement)).setWhen(System.currentTimeMillis())
				.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(description).setContentIntent(contentIntent)
				.setAutoCancel(true);

		// Announcement 15 posts as notification 2015, and posting the same announcement again
		// replaces its earlier notification.
		notificationManager.notify(id + 2000 /* applied base */, Util.buildNotification(builder));
		
		// The status report follows each posting, so each execute reports once.
		this.updateAnnouncementStatusOperation.setId(this.id);
		this.updateAnnouncementStatusOperation.execute();
	}

	/**
	 * Elements that fail to parse or give null are skipped, and the order is kept.
	 */
	public static ArrayList<AnnouncementNotification> valueOf(JSONArray jsonArray) {
		ArrayList<AnnouncementNotification> items = new ArrayList<AnnouncementNotification>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AnnouncementNotification item = AnnouncementNotification.valueOf(jsonObject);
				if (item != null) {
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;

	}
}
