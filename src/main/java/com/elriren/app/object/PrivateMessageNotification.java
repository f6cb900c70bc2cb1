/*
 * Parses private-message notification records from JSON and turns each one into either a system
 * notification or an in-app broadcast. valueOf builds an instance key by key, keeping the
 * constructor defaults for keys that are missing or null, and execute is the single entry point
 * afterwards. execute checks whether the chat for this item reference is already on screen. If it
 * is, the app broadcasts locally; if not, it loads the item image through the app's Volley image
 * queue, and doNotify posts the notification once an icon is ready. Both paths end in updateFlag,
 * which reports the message id and provider flag through the operation object that each instance
 * owns.
 */
package com.elriren.app.object;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elriren.app.R;
import com.elriren.app.activity.PrivateChatActivity;
import com.elriren.app.logic.UpdatePrivateMessageNotifyFlagOperation;
import com.elriren.app.service.ViewPrivateMessageReceiver;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateMessageNotification {
	/**
	 * Stays 0 when MsgId is present but null. The same value is the pending-intent request code
	 * and the NOTIFY_REFERENCE extra.
	 */
	private int id = 0;
	private PrivateMessageType type;
	private String initId;
	private String senderDate;
	private boolean isProviderNotify;
	private boolean isInitNotify;
	private String senderAvatarURL;
	private String content;
	private String senderNick;
	private String itemRefrence;
	private String itemImageURL;
	/**
	 * Assigned only by the two image callbacks in execute, just before doNotify reads it.
	 */
	private Bitmap largeIcon;
	private UpdatePrivateMessageNotifyFlagOperation updatePrivateMessageNotifyFlagOperation;

	public PrivateMessageNotification() {
		type = PrivateMessageType.UNKNOWN;
		isProviderNotify = false;
		isInitNotify = false;
		senderAvatarURL = "";
		itemImageURL = "";
		content = "";
		senderNick = "";
		itemRefrence = "";
		initId = "";
		senderDate = "";
		largeIcon = null;
		// Each instance owns its own operation; updateFlag fills in the message id and provider
		// flag right before running it.
		updatePrivateMessageNotifyFlagOperation = new UpdatePrivateMessageNotifyFlagOperation(null); 
	}
	
	public int getId() {
		return id;
	}

	public PrivateMessageType getType() {
		return type;
	}

	public String getInitId() {
		return initId;
	}

	public String getSenderDate() {
		return senderDate;
	}
	
	public boolean isProviderNotify() {
		return isProviderNotify;
	}	

	public boolean isInitNotify() {
		return isInitNotify;
	}	

	public String getContent() {
		return content;
	}

	public String getSenderAvatarURL() {
		return senderAvatarURL;
	}

	public String getItemRefrence() {
		return itemRefrence;
	}

	public String getItemImageURL() {
		return itemImageURL;
	}

	public String getSenderNick() {
		return senderNick;
	}
	
	/**
	 * Without a MsgId key the result is null, because the item is created only there and any later
	 * key access on the null reference is caught. A JSON error midway, such as a non-numeric
	 * MsgType, is printed, and the partly filled item is returned with defaults for the remaining
	 * fields.
	 */
	public static PrivateMessageNotification valueOf(JSONObject jsonObject) {
		PrivateMessageNotification item = null;

		try {
			if (jsonObject.has("MsgId")) {
				item = new PrivateMessageNotification();
				
				if (!jsonObject.isNull("MsgId")) {
					item.id = jsonObject.getInt("MsgId");
				}
			}

			if (jsonObject.has("MsgType")) {
				if (!jsonObject.isNull("MsgType")) {
					item.type = PrivateMessageType.fromInt(jsonObject.getInt("MsgType"));
				}
			}	
			
			if (jsonObject.has("InitId")) {
				if (!jsonObject.isNull("InitId")) {
					item.initId = jsonObject.getString("InitId");
				}
			}

			if (jsonObject.has("SenderDt")) {
				if (!jsonObject.isNull("SenderDt")) {
					item.senderDate = jsonObject.getString("SenderDt");
				}
			}
			
			if (jsonObject.has("IsProviderNotify")) {
				if (!jsonObject.isNull("IsProviderNotify")) {
					// Only the integer 1 counts as true, so 0 or 2 give false. A non-integer value
					// throws into the catch below.
					item.isProviderNotify = jsonObject.getInt("IsProviderNotify") == 1;
				}
			}

			if (jsonObject.has("IsInitNotify")) {
				if (!jsonObject.isNull("IsInitNotify")) {
					item.isInitNotify = (jsonObject.getInt("IsInitNotify") == 1);
				}
			}

			
			if (jsonObject.has("SenderAvatar")) {
				// A blank or whitespace-only avatar is ignored, so the field keeps its empty
				// default; otherwise the trimmed value goes through Net.normalizaURL.
				if (!jsonObject.isNull("SenderAvatar") && !jsonObject.getString("SenderAvatar").trim().equals(""))
					item.senderAvatarURL = Net.normalizaURL(jsonObject
							.getString("SenderAvatar").trim());
			}

			if (jsonObject.has("PostAvatar")) {
				if (!jsonObject.isNull("PostAvatar")
						&& !jsonObject.getString("PostAvatar").trim().equals(""))
					item.itemImageURL = Net.normalizaURL(jsonObject
							.getString("PostAvatar").trim());
			}
			
			if (jsonObject.has("Reference")) {
				if (!jsonObject.isNull("Reference")) {
					item.itemRefrence = jsonObject.getString("Reference");
				}
			}			
			
			if (jsonObject.has("Content")) {
				if (!jsonObject.isNull("Content")) {
					// fromHtml strips tags and decodes entities, so "a &amp; b" becomes "a & b" in
					// the notification text.
					item.content = Html.fromHtml(jsonObject.getString("Content")).toString();
				}
			}

			if (jsonObject.has("SenderName")) {
				if (!jsonObject.isNull("SenderName")) {
					item.senderNick = Html.fromHtml(jsonObject.getString("SenderName")).toString();
				}
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}
	
	/**
	 * Must run after valueOf has filled itemRefrence and itemImageURL. The chat counts as open
	 * only when the current activity's class is exactly PrivateChatActivity, not a subclass, and
	 * its reference equals this item's reference string.
	 */
	public void execute() {
		final Context context = AppController.getInstance()
				.getApplicationContext();
		Activity activity = AppController.getInstance().getCurrentActivity();
		
		boolean isNotify = true;
		if(activity != null) {
			if(activity.getClass().equals(PrivateChatActivity.class)) {
				PrivateChatActivity privateChatActivity = (PrivateChatActivity)activity;
				if(privateChatActivity.getReference().equals(this.itemRefrence)) {
					isNotify = false;
				}
			}
		}
		
		if(isNotify) {
			// A max width and height of 0 leave the bitmap unscaled. Success and failure both lead
			// to doNotify, the failure case with the bundled announcement icon, so a missing or
			// broken image still produces a notification.
			ImageRequest imageRequest = new ImageRequest(this.itemImageURL,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							largeIcon = response;
							doNotify();
						}
					}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							largeIcon = BitmapFactory.decodeResource(context
									.getResources(), R.drawable.ic_action_announcement);
							doNotify();
						}
					});
	
			AppController.getInstance().addToImageQueue(imageRequest);
		} else {
			// The open chat screen receives the message id under NOTIFY_REFERENCE instead of a
			// system notification, and the flag is still updated afterwards.
			Intent intent = new Intent("com.elriren.app.intent.action.PRIVATE_CHAT").putExtra("NOTIFY_REFERENCE", id);
			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			updateFlag();
		}
	}
	
	/**
	 * Copies id and provider flag into the shared operation immediately before executing it, so
	 * the request always reflects this instance's current values.
	 */
	private void updateFlag() {
		this.updatePrivateMessageNotifyFlagOperation.setMsgId(this.id);
		this.updatePrivateMessageNotifyFlagOperation.setIsProvider(this.isProviderNotify);
		this.updatePrivateMessageNotifyFlagOperation.execute();
	}
	
	/**
	 * The ticker shows the sender nick, and the content text combines nick and message through a
	 * format string. Auto-cancel dismisses the notification on tap, and the tap is delivered to
	 * ViewPrivateMessageReceiver as a broadcast carrying the message id.
	 */
	private void doNotify() {
		final Context context = AppController.getInstance()
				.getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, ViewPrivateMessageReceiver.class);		
		intent.putExtra("NOTIFY_REFERENCE", this.id);
		
		// The message id is the request code, so each conversation's notification keeps its own
		// intent; FLAG_ONE_SHOT lets it fire only once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, this.id,
				intent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(largeIcon)
				.setTicker(context.getResources().getString(R.string.caption_notification_ticker_pm, senderNick))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(
						context.getResources().getString(R.string.app_name))
				.setContentText(
						context.getResources()
								.getString(R.string.caption_notification_content_pm, senderNick, this.content)).setContentIntent(contentIntent)
				.setAutoCancel(true);

		// The notification id comes from the reference minus its first two characters plus 2000,
		// so "AB15" gives 2015; one reference keeps replacing one notification. A shorter or
		// non-numeric reference uses the reference's hash code instead.
		notificationManager.notify(notificationIdFor(itemRefrence), Util.buildNotification(builder));
		updateFlag();
	}

	/**
	 * substring(2) on a one-character reference and Integer.valueOf on non-digits both throw
	 * RuntimeException subclasses, so one catch covers both. A reference of exactly two characters
	 * such as "AB" leaves an empty string and also falls back to the hash code.
	 */
	private static int notificationIdFor(String reference) {
		try {
			return Integer.valueOf(reference.substring(2)) + 2000;
		} catch (RuntimeException e) {
			return reference.hashCode();
		}
	}

	/**
	 * Entries that are not JSON objects, or that yield null because they lack MsgId, are skipped.
	 * The surviving items keep the array's order, and an empty array gives an empty list.
	 */
	public static ArrayList<PrivateMessageNotification> valueOf(JSONArray jsonArray) {
		ArrayList<PrivateMessageNotification> items = new ArrayList<PrivateMessageNotification>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PrivateMessageNotification item = valueOf(jsonObject);
				if (item != null)
					items.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;
	}
	
}
