/*
 * Handles each incoming Firebase Cloud Messaging message and turns it into one notification that
 * opens DashBoard. The notification body becomes the text, held in the static messageBody field,
 * which each call resets. A "version" entry in the data payload is parsed and stored as
 * "playstore_version_code" in the same "Tempo_Pref" file that Myapplication opens. On Android 8.0
 * and newer the notification channel is created before posting.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * The text of the message being handled: its notification body, or "" for a data-only
     * message.
     */
    private static  String messageBody="";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // received data message
        if(remoteMessage !=null)
        {
            // messageBody is static, so it is cleared first; without this, a message with no
            // notification body would show the previous message's text.
            messageBody = "";
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null)
                messageBody = remoteMessage.getNotification().getBody();

            // Store the Google Play version code sent with the message
            if (remoteMessage.getData().size() > 0)
            {
                if (remoteMessage.getData().get("version") != null) {
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("Tempo_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // A "version" value that is not a plain integer makes parseInt throw
                    // NumberFormatException, which leaves onMessageReceived before any
                    // notification is built.
                    editor.putInt("playstore_version_code", Integer.parseInt(remoteMessage.getData().get("version")));
                    editor.commit();
                }
            }



            Intent intent = new Intent(this, DashBoard.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes any
            // activities above an existing DashBoard instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Random random = new Random();
            // The request code is 0 to 99; with FLAG_UPDATE_CURRENT, a code already in use with an
            // equal intent reuses that PendingIntent.
            int requestCode = random.nextInt(100);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The same channel id string is used for the builder and for the channel created
            // below; the notification only lands in that channel if the two match.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo))
                    .setSmallIcon(R.drawable.app_logo);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26 (O); on older versions
            // NotificationCompat ignores the builder's channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_id),
                        "Tempo",
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                mChannel.setDescription("Tempo");
                mChannel.setShowBadge(true);
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.parseColor("#f79d07"));
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                assert notificationManager != null;
                notificationManager.createNotificationChannel(mChannel);
            }
            assert notificationManager != null;
            // The fixed id 0 makes each new message replace the previous notification rather than
            // add another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
