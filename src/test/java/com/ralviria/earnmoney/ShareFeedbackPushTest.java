/*
 * Robolectric tests of the invite share buttons, the feedback form and push messages, run against
 * the server field inherited from Host. Shares and menu actions are checked through the intents
 * the activity starts, read back with getNextStartedActivity. Feedback is checked against the form
 * fields the server records. A push is sent as the broadcast the GCM receiver listens for, and the
 * notification it produces is read from the shadow NotificationManager.
 */
package com.ralviria.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralviria.earnmoney.activities.FeedbackActivity;
import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.gcm_notification.GCMNotificationIntentService;
import com.ralviria.earnmoney.utilities.Utility;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackPushTest extends Host {
    /**
     * Opens MainActivity on the earn tab and idles, so the tab's views are in place before a test
     * clicks them.
     */
    private static MainActivity openEarnTab() {
        MainActivity main = Host.launchMain();
        main.findViewById(R.id.tab_earn).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    @Test
    public void shareSendsTheInviteToTheChooserOrTheNamedApp() {
        MainActivity main = openEarnTab();
        main.findViewById(R.id.iv_invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please Download this App and give 5 star. " + Utility.packageforShare, invite.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The WhatsApp share can start only because of the ResolveInfo
        // registered below for a text/plain send to that package.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain"), whatsapp);
        main.findViewById(R.id.whatsapp_share).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please Download this App and give 5 star."));
    }

    @Test
    public void feedbackSendsTheFormAndClearsIt() {
        MainActivity main = Host.launchMain();
        shadowOf(main).clickMenuItem(R.id.feedback);
        // The menu item starts FeedbackActivity, and building it from that same intent runs it as
        // the app launched it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText name = feedback.findViewById(R.id.et_name);
        name.setText("Asha");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("asha@example.com");
        ((EditText) feedback.findViewById(R.id.et_msg)).setText("Credits came late");
        ((Spinner) feedback.findViewById(R.id.sp_msg)).setSelection(4);
        feedback.findViewById(R.id.submit).performClick();

        // Clearing the form marks the end of the request, so the server's record is read only
        // after that.
        Host.loopUntil(() -> name.getText().length() == 0);
        Map<String, String> sent = new HashMap<>();
        sent.put("name", "Asha");
        sent.put("email", "asha@example.com");
        // Position 4 of the sp_msg spinner, selected above, is expected to arrive as Missing
        // Credit.
        sent.put("suggestion", "Missing Credit");
        sent.put("description", "Credits came late");
        // The whole map has to match, so the request carries exactly these four fields.
        assertEquals(sent, server.feedback.get(0));
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_email)).getText().toString());
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_msg)).getText().toString());
    }

    @Test
    public void pushMessageIsPostedAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The GCM receive action, with the app's package as category, is what reaches the app's
        // push receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "New offers are waiting")
                .putExtra("image_url", server.iconUrl())
                .putExtra("play_link", "https://play.google.com/store/apps/details?id=com.example.dailynotes"));
        shadowOf(app.getMainLooper()).idle();
        // Robolectric records the service start instead of running it. So the service is built
        // from that recorded intent, and handleIntent runs its work synchronously.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Earn Money", shadowOf(notification).getContentTitle());
        assertEquals("New offers are waiting", shadowOf(notification).getContentText());
        // The big picture comes from image_url, here the server's icon.png, so its presence shows
        // that the download worked.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dailynotes", tap.getDataString());
    }

    @Test
    public void missingAppEmptyEmailAndNoNetworkAreReported() {
        MainActivity main = openEarnTab();
        // No ResolveInfo is registered for Facebook, so with checkActivities on its share cannot
        // start and the app shows the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.fb_share).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText email = feedback.findViewById(R.id.et_email);
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Please enter valid Email", email.getError().toString());

        email.setText("asha@example.com");
        // A null active network makes the app report that no connection is available.
        shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Internet not available", Host.dialogText());
        // Advances the clock a second, so any delayed send would have happened by now. The empty
        // server record shows that no request was made.
        shadowOf(feedback.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.feedback.isEmpty());
    }
}
