// Stand-in for the image editor SDK's content service (com.aviary.android.feather.common.CdsService),
// which cannot be had. It has no content to deliver: it stops itself as soon as it is started.
package com.aviary.android.feather.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CdsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
