/*
 * Submits a post in the background and reports its progress through notifications. execute
 * validates a request and starts the service with it; onHandleIntent builds a Post from the
 * request's data, shows a progress notification and starts one image upload per image path, with
 * this service as the delegate of each. Each finished upload adds its URL to the post and advances
 * the progress bar, and once the finished count equals the number of uploaders the post is written
 * together with its boost selections. The write result ends in a completed notification that opens
 * the post through ViewPostReceiver, or an error notification that leads to RetryPostReceiver, and
 * both stop the service.
 */
package com.elriren.app.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.elriren.app.R;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.WritePostOperation;
import com.elriren.app.object.BoostSelection;
import com.elriren.app.object.ImgurUploader;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.object.SubmitPostRequest;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class SubmitPostService extends IntentService implements AsyncResponse, OperationListener {

	/**
	 * Also serves as the worker thread name passed to the IntentService constructor.
	 */
	private static final String TAG = SubmitPostService.class.getName();

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notification;

	/**
	 * Static, so it is shared by every instance of the service; it is replaced on each handled
	 * intent and read by the notification helpers for the image count.
	 */
	private static SubmitPostRequest currentTask = null;
	
    private WritePostOperation writePostOperation = null;
	private ImgurUploader[] imgurUploaders = null;	
	private Post newPost = null;
	private BoostSelection[] boostSelections = null;
	
	/**
	 * Number of uploads of the current submission that have finished; proceed resets it to zero.
	 */
	private int successUploadCount = 0;	
	/**
	 * Id of the ongoing progress notification, so the completion and error paths can cancel that
	 * same notification.
	 */
	private int progressNotification = 0;

	public SubmitPostService() {
		super(TAG);
	}

	/**
	 * Rejects a null task and lets validate throw before anything starts; the task then travels as
	 * a parcelable extra under "SUBMIT_POST_TASK", the key onHandleIntent reads.
	 */
	public static void execute (SubmitPostRequest task) throws IllegalArgumentException, MalformedURLException{
		
		if (task == null){
			throw new IllegalArgumentException("Can't pass an empty task!");
		}
		
		task.validate();
		
		Intent intent = new Intent(AppController.getInstance(), SubmitPostService.class);
		intent.putExtra("SUBMIT_POST_TASK", task);
		AppController.getInstance().startService(intent);
		
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new NotificationCompat.Builder(this);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			currentTask = intent.getParcelableExtra("SUBMIT_POST_TASK");

			// A missing extra ends handling without showing any notification.
			if (currentTask == null)
				return;

			// A new random id for each submission; if the sum passes the int range it wraps, which
			// still gives a usable id.
			progressNotification = new Random().nextInt() + 3000;
			newPost = new Post(currentTask.getData());

			// A failure while creating the notification or starting uploads becomes an error
			// notification instead of escaping the worker thread.
			try {
				createNotification();
				proceed();	
			} catch (Exception e) {
				broadcastError(e.getMessage());		
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds every uploader first and then starts them in order, checking the session before each
	 * start; results come back asynchronously through onFinish and onError.
	 */
	private void proceed() {

		try {
			
			// Reset here because one service object can handle several intents in turn.
			successUploadCount = 0;
			boostSelections = currentTask.getBoostSelections();

			// The array is sized to the image list and doubles as the set of uploads that belong
			// to this submission.
			imgurUploaders = new ImgurUploader[currentTask.getImagesToUpload().size()];

			for (int i = 0; i < imgurUploaders.length; i++) {
				imgurUploaders[i] = new ImgurUploader(false);
				imgurUploaders[i].setImagePath(currentTask.getImagesToUpload().get(i));
				imgurUploaders[i].setDelegate(this);
			}

			for (int i = 0; i < currentTask.getImagesToUpload().size(); i++) {
				// An invalid session reports an error and leaves the loop, so no further upload starts.
				if (AppController.getInstance().getAccess().isValid() == false){
					stopSelf();
					broadcastError(getString(R.string.caption_notification_submit_post_error));
					return;
				}
				imgurUploaders[i].execute();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			broadcastError(e.getMessage());
		}
	}

	/**
	 * Reuses the progress notification id with a determinate bar whose maximum is the image count;
	 * with 3 images and step 2 the bar shows 2 of 3.
	 */
	private void broadcastProgress(int step) {

		notification.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.caption_notification_submit_post_in_progress))
				.setSmallIcon(R.drawable.ic_launcher)
				.setProgress(currentTask.getImagesToUpload().size(), step, false)
				.setAutoCancel(false)
				.setOngoing(true);
		notificationManager.notify(progressNotification, notification.build());
	}
	
	/**
	 * Replaces the progress notification with a tappable completion notification, tells local
	 * listeners the post is done, then stops the service.
	 */
	private void broadcastCompleted(String reference, int code, String message) {

    	notificationManager.cancel(progressNotification);
    	
    	Intent actionIntent = new Intent(AppController.getInstance(), ViewPostReceiver.class);
    	actionIntent.putExtra("NOTIFY_REFERENCE", reference);
    	// A random request code gives each completion its own PendingIntent, because the system
    	// treats PendingIntents whose intents differ only in extras as the same one.
    	PendingIntent action = PendingIntent.getBroadcast(AppController.getInstance(), new Random().nextInt(), actionIntent, PendingIntent.FLAG_ONE_SHOT);

		notification.setContentTitle(getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentText(getString(R.string.caption_notification_submit_post_completed))
				.setSmallIcon(R.drawable.ic_launcher)
				.setProgress(0, 0, false)
				.setContentIntent(action)
				.setAutoCancel(true)
				.setOngoing(false);
		notificationManager.notify(new Random().nextInt() + 4000, Util.buildNotification(notification));
		
        Intent intent = new Intent("com.elriren.app.intent.action.POST_DONE");
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

        stopSelf();
	}

	/**
	 * Uses the new notification id as the request code, so each error notification keeps its own
	 * retry PendingIntent.
	 */
	private void broadcastError(String message) {

    	int errorNotification = new Random().nextInt() + 4000;
    	notificationManager.cancel(progressNotification);
    	
    	Intent actionIntent = new Intent(AppController.getInstance(), RetryPostReceiver.class);
    	PendingIntent action = PendingIntent.getBroadcast(AppController.getInstance(), errorNotification, actionIntent, PendingIntent.FLAG_ONE_SHOT);

    	notification.setContentTitle(getString(R.string.app_name))
    				.setContentText(getString(R.string.caption_notification_submit_post_error))
    				.setSmallIcon(R.drawable.ic_launcher)
    				.setProgress(0, 0, false)
    				.setContentIntent(action)
    				.setAutoCancel(true)
    				.setOngoing(false);
        notificationManager.notify(errorNotification, Util.buildNotification(notification));
        stopSelf();
	}	
	
	private void createNotification(){
		
		// Starts with an indeterminate bar until the first upload finishes; the content intent
		// wraps a blank Intent.
		notification.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.caption_notification_submit_post_in_progress))
					.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
					.setSmallIcon(R.drawable.ic_launcher)
					.setProgress(currentTask.getImagesToUpload().size(), 0, true)
					.setAutoCancel(true)
					.setOngoing(true);
		
		notificationManager.notify(progressNotification, notification.build());
	}

	@Override
	public void onFinish(AsyncTask<?, ?, ?> source, String output) {
		
		// An upload of an earlier submission that ends while this one runs is not counted.
		if (!Arrays.asList(imgurUploaders).contains(source))
			return;

		successUploadCount += 1;
		
		for (int i = 0; i < imgurUploaders.length; i ++){

			// Finds the source's slot by comparing the trimmed path stored in each uploader with
			// the source's path, then inserts the returned URL at that slot's index.
			if (imgurUploaders[i].getImagePath().trim().equals(((ImgurUploader) source).getImagePath())){
				newPost.getImageURL().add(i, output);
				break;
			}				
		}

		broadcastProgress(successUploadCount);

		// Once every uploader has finished, the post write starts; its outcome arrives in
		// onExecuteComplete with an OperationResponse or in onError with an Operation sender.
		if (imgurUploaders.length == successUploadCount){

			writePostOperation = new WritePostOperation(null);
			writePostOperation.setOperationListener (this);
			writePostOperation.setParam(newPost);
			writePostOperation.setBoostSelections(boostSelections);
			writePostOperation.execute();
		}
	}

	@Override
	public void onFinish(AsyncTask<?, ?, ?> source, Uri uri, Bitmap output) {	
		
	}

	@Override
	public void onError(AsyncTask<?, ?, ?> source, int errorCode, String errorMsg) {
		// A single failed upload reports an error for the whole submission; one of an earlier
		// submission reports nothing.
		if (Arrays.asList(imgurUploaders).contains(source))
			broadcastError (errorMsg);
	}

	@Override
	public boolean onBeforeExecute (Operation sender) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation sender, ArrayList<? extends Object> result) {
		
	}

	@Override
	public void onExecuteComplete(Operation sender, Object result) {

	}	

	@Override
	public void onExecuteComplete(Operation sender, OperationResponse result) {

		// Only RESPONSE_OK counts as success; any other code shows the response message as an
		// error.
		if (result.getCode() == OperationResponse.RESPONSE_OK){
			Util.showToast(getString(R.string.caption_notification_submit_post_completed));

			LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.WRITE_POST"));            
			broadcastCompleted(result.getRefrence(), result.getCode(), result.getMessage());
		}
		else {
			broadcastError(result.getMessage());
		}		
	}
	
	/**
	 * A failed post write ends the submission with an error notification.
	 */
	@Override
	public void onError(Operation sender, String errorMsg) {
		broadcastError(errorMsg);
	}		
}
