package com.galvemex.android.network.uploadservice;

/**
 * Names the broadcast that carries the status of an upload (see AbstractUploadServiceReceiver for
 * its extras).
 */
public class UploadService {

	private static final String ACTION_BROADCAST = "com.galvemex.android.network.uploadservice.broadcast.status";

	public static String getActionBroadcast() {
		return ACTION_BROADCAST;
	}
}
