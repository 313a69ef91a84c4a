/*
 * Turns each incoming Firebase Cloud Messaging message into a status-bar notification that opens
 * SplashActivity. onMessageReceived copies the data payload's videoID, artist, title and type into
 * instance fields, then calls sendNotification, which puts those fields into the launch intent as
 * extras. The visible title and text come from the message's notification part when there is one.
 * New registration tokens are only logged.
 */
package kr.co.teldero.kpopidol.BTS.Firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.teldero.kpopidol.BTS.R;
import kr.co.teldero.kpopidol.BTS.SplashActivity;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseService";

    private String mVideoID;
    private String mArtist;
    private String mTitle;
    /**
     * Fields persist across messages; a message without "type" gets 0, as the first one does.
     */
    private int mType;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.d(TAG, "+++ From: " + remoteMessage.getFrom() + " +++");
        Log.d(TAG, "+++ From Message data payload: " + remoteMessage.getData());
        Map<String, String> getData = remoteMessage.getData();
        Map<String, String> sendData = null;

        if (getData != null) {
            mVideoID = getData.get("videoID");
            mArtist = getData.get("artist");
            mTitle = getData.get("title");
            // A "type" value that is not a number makes parseInt throw NumberFormatException, and
            // then no notification is posted for that message.
            if (getData.get("type") != null)
                mType = Integer.parseInt(getData.get("type"));
            else mType = 0;
            Log.d(TAG, "+++ From data : " + mVideoID + ", " + mArtist + ", " + mTitle + ", " + mType + " +++");
        }
        sendData = getData;
        // getNotification() is null for data-only messages; their title and artist are shown.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        sendNotification(sendData, notification != null ? notification.getTitle() : mTitle,
                notification != null ? notification.getBody() : mArtist);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.e(TAG, "+++ NEW_TOKEN : " + refreshedToken + " +++");
    }

    /**
     * The map parameter is never read. The extras come from the fields that onMessageReceived has
     * just set, so this method is only correct when called after those assignments.
     */
    private void sendNotification(Map<String, String> remoteMessage, String title, String body) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("artist", mArtist);
        intent.putExtra("title", mTitle);
        intent.putExtra("type", mType);
        // If SplashActivity is already in the task, the activities above it are closed rather than
        // another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and FLAG_ONE_SHOT mean the intent can be used once; every message shares
        // this slot, so FLAG_UPDATE_CURRENT puts this message's extras into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_noti_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new notification replaces the one still on screen, so only the
        // latest message is shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
