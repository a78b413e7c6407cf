/*
 * Turns incoming GCM message intents into a big-picture system notification. onHandleIntent runs
 * on the IntentService worker thread, passes non-empty extras to handleMessage, and then releases
 * the wake lock held by GcmBroadcastReceiver. handleMessage reads the "message", "image_url" and
 * "play_link" extras, downloads the image, and posts a notification whose tap opens the play_link
 * URI with ACTION_VIEW.
 */
package com.ralviria.earnmoney.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralviria.earnmoney.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {
    public static final String TAG = "GCMIntentService";

    public static int NOTIFICATION_ID = 1;
    public static int REQUESTCODE = 111222;
    private NotificationManager notificationManager;
    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    /**
     * The name is given to IntentService for its worker thread; queued intents are handled there
     * one at a time, off the main thread.
     */
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        // Intents with no extras are skipped, but the wake lock release below still runs for them.
        if (!extras.isEmpty()) {

            handleMessage(getApplicationContext(), extras);
            Log.i(TAG, "Received: " + extras.toString());

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Nothing is posted unless both "message" and "image_url" are present; any Throwable thrown
     * while building or posting is caught and printed, so control returns to onHandleIntent for
     * the wake lock release.
     */
    private void handleMessage(Context mContext, Bundle data) {

        PendingIntent mPendingIntent = null;
        Notification notification;
        NotificationCompat.Builder mBuilder = null;
        NotificationCompat.BigPictureStyle notiStyle;
        Bitmap remote_picture = null;
        int icon = R.mipmap.appicon;
        Log.i(TAG, "handleMessage: GCMDiversity DEVICE_ID");
        String message = data.getString("message");
        if (message != null) {
            String url = data.getString("image_url");
            try {
                if (url != null) {

                    Log.v("TAG_IMAGE", "" + data.getString("message"));
                    Log.v("TAG_IMAGE", "" + data.getString("image_url"));
                    Log.v("TAG_IMAGE", "" + data.getString("play_link"));

                    notiStyle = new NotificationCompat.BigPictureStyle();
                    notiStyle.setSummaryText(data.getString("message"));

                    try{
                        // A blocking download is acceptable because this runs on the worker
                        // thread; on IOException remote_picture stays null and the notification is
                        // still posted without a picture.
                        InputStream picture = (InputStream) new URL(data.getString("image_url")).getContent();
                        remote_picture = BitmapFactory.decodeStream(picture);
                        picture.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }

                    notiStyle.bigPicture(remote_picture);
                    notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

                    String url_link = data.getString("play_link");
                    Intent gotoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    gotoIntent.setData(Uri.parse(url_link));
                    // The request code is a random int in 0..99, e.g. Math.random() of 0.4567
                    // gives 45.67, cast to 45; FLAG_UPDATE_CURRENT updates a matching existing
                    // PendingIntent instead of creating another.
                    mPendingIntent = PendingIntent.getActivity(mContext,
                            (int) (Math.random() * 100), gotoIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder = new NotificationCompat.Builder(mContext);
                    // setStyle is called twice; the later BigPictureStyle replaces the
                    // BigTextStyle, so the expanded view shows the image with the message as its
                    // summary.
                    notification = mBuilder
                            .setSmallIcon(icon)
                            .setTicker(getString(R.string.app_name))
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                            .setContentIntent(mPendingIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(data.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.mipmap.appicon))
                            .setStyle(notiStyle).build();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        mBuilder.setSmallIcon(R.mipmap.appicon);
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.appicon);
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The fixed id 0 makes each new message replace the previous one, and
                    // InstallReceiver posts with the same id 0, so the two kinds of notification
                    // replace each other.
                    notificationManager.notify(0, notification);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

}
