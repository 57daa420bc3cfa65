/*
 * Foreground service that keeps the process in the foreground with a notification while it runs.
 * On API 26 and above it creates the notification channel before building the notification,
 * because notifications on those versions need a channel; on older versions it builds a plain
 * notification with no channel.
 */
package com.brivetor.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.compat.NotificationHelper;
import app.compat.PermissionHelper;

// 听剧模式的前台服务：息屏后保持进程在前台，声音继续播放
public final class PlayListenService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) PermissionHelper.getNotificationManager(this))
                    .createNotificationChannel(NotificationHelper.createListenChannel());
            notification = NotificationHelper.newListenNotificationBuilder(this)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle("\u542c\u5267\u6a21\u5f0f")
                    .setContentText("\u606f\u5c4f\u540e\u58f0\u97f3\u7ee7\u7eed\u64ad\u653e").build();
        } else {
            notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle("\u542c\u5267\u6a21\u5f0f").build();
        }
        // Id 1 is the notification id this service shows in the foreground.
        startForeground(1, notification);
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
