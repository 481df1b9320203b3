/*
 * Turns incoming FCM messages into a system notification that opens LaunchActivity when tapped.
 * onMessageReceived looks for a "title" entry in the data payload and for a notification payload
 * body, and calls sendNotification for each one it finds. sendNotification builds a one-shot
 * PendingIntent and posts under the fixed NOTIFICATION_ID, so a newer notification replaces one
 * still shown. On Android O and later it first makes sure the "Message" channel exists through
 * createNotificationChannel. Any exception while handling a message is logged and dropped.
 */
package sg.com.m1.m1eload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.utils.Logger;

public class ZTEFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = ZTEFirebaseMessagingService.class.getSimpleName();
    /**
     * One ID shared by every notification posted here, which is why each post replaces the
     * previous one.
     */
    public static int NOTIFICATION_ID = 666666;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG + " onCreate. ");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A failure anywhere below is only logged, so that message produces no notification.
        try {
            Logger.log(TAG + " From: " + remoteMessage.getFrom());

            //get data, this data are sent from FCM
            if (remoteMessage.getData().size() > 0) {
                Logger.log(TAG + " Message data payload: " + remoteMessage.getData());

                // the "title" entry of the data payload is shown as the notification text
                StringBuilder body = new StringBuilder("");
                // The loop stops at the first "title" key and ignores every other key. For
                // example, data {"title":"Top-up done","id":"7"} gives the text "Top-up done". An
                // empty title value leaves body empty, so no notification is posted from the data
                // payload.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    String key = entry.getKey();
                    if ("title".equals(key)) {
                        body.append(entry.getValue());
                        Logger.log(TAG + " Notification message: " + body.toString());
                        break;
                    }
                }
                if (body.length() > 0) {
                    sendNotification(body.toString());
                }
            }

            // Checked independently of the data block, so a message with both a data title and a
            // notification body posts twice, and the second post replaces the first.
            if (remoteMessage.getNotification() != null) {
                Logger.log(TAG + " Message Notification Body: " + remoteMessage.getNotification().getBody());
                sendNotification(remoteMessage.getNotification().getBody());
            }

        } catch (Exception e) {
            Logger.log(TAG + " FCM onMessageReceived Exception: " + e.toString());
        }
    }


    private void sendNotification(String messageBody) {
        // With CLEAR_TOP, if LaunchActivity is already in the task, the activities above it are
        // closed rather than a new copy being stacked. The intent also carries isFromPush set to
        // 1.
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("isFromPush", 1);
        intent.putExtras(bundle);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Only the pre-O branch applies this sound; on O and later the sound comes from the
        // channel's settings.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From O on, a notification must name a channel. The builder's "Message" ID has to match
        // the channel created on the next line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log(TAG + " sendNotification0: ");
            Notification.Builder notificationBuilder = new Notification.Builder(this, "Message");

            // The channel must exist before notify, or O and later will not show the notification.
            // Because it is only created when missing, changing the settings in
            // createNotificationChannel does not affect a channel that already exists on the
            // device.
            createNotificationChannel(this, "Message", "Message", true, true);

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name) + " Notification")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
        } else {
            Logger.log(TAG + " sendNotification1: ");
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name) + " Notification")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
        }

        Logger.log(TAG + " sendNotification end. ");
    }


    /**
     * Returns true only when it actually created the channel, and false below O or when a channel
     * with that ID already exists. sendNotification ignores the result.
     */
    private static boolean createNotificationChannel(Service service, String id, String name, boolean enableLights, boolean enableVibration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel chan = new NotificationChannel(id,
                    name, NotificationManager.IMPORTANCE_HIGH);
            chan.enableLights(enableLights);
            chan.enableVibration(enableVibration);
            chan.setLightColor(Color.GREEN);
            chan.setShowBadge(false);
            // IMPORTANCE_HIGH lets these notifications make sound and appear as pop-ups, while
            // VISIBILITY_SECRET hides them on the lock screen.
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(chan);
            return true;
        }
        return false;
    }
}
