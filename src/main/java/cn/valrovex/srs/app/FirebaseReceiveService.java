/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications and saves refreshed push
 * tokens. onMessageReceived reads a title and body, builds a notification and posts it under one
 * fixed id. onNewToken stores the token in PrefsHelper under the key jpushRegistrationId.
 */
package cn.valrovex.srs.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welsalor.my.tsutayabooks.android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.PrefsHelper;

public class FirebaseReceiveService extends FirebaseMessagingService {

    // Called when a push message arrives; shows it as a notification
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // This icon is decoded for every message, but only the API 26+ branch uses it; the older
        // branch sets no large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Title and body come from the message's notification part; a data-only message has no
        // such part, so they come from its data instead.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String body = notification != null ? notification.getBody() : message.getData().get("body");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 如果SDK在26及以上版本
            // Channel id "123" must match the id given to the builder below, or the notification
            // is not shown on API 26+. Creating a channel whose id already exists does not add a
            // second channel, so repeating this for each message is fine.
            NotificationChannel channel = new NotificationChannel("123", "James Bond", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "123");
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.jpush_notification_icon);
            builder.setLargeIcon(largeIcon);
            builder.setAutoCancel(true);
            Notification n = builder.build();
            // Because the id is always 1, each new message replaces the previous notification
            // instead of stacking beside it.
            nm.notify(1, n);
        } else {
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 26 there are no channels, so the channel id passed here has no effect.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "123");
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.jpush_notification_icon);
            builder.setAutoCancel(true);
            Notification n = builder.build();
            nm.notify(1, n);
        }
    }

    // Called when the push token is refreshed; stores the new token
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PrefsHelper.getInstance(this).put("jpushRegistrationId", token);
    }
}
