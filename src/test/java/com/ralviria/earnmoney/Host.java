package com.ralviria.earnmoney;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.activities.RegistrationActivity;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.models.RechargeHistory;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import earnapi.EarnApiServer;

/**
 * Does the host's part for the start command and the tests: server, device id, main looper. A
 * test class that extends it gets the stand-in server started before each test and stopped after.
 */
public class Host {
    public static final String DEVICE_ID = "device-7f3a";
    private static boolean androidContentHandlers;

    protected EarnApiServer server;

    @Before
    public void startServer() throws Exception {
        server = start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the stand-in server, points the app at it and gives the device its ANDROID_ID. The
     * app's static state outlives a test, so it starts afresh here.
     */
    public static EarnApiServer start() throws Exception {
        if (!androidContentHandlers) {
            URLConnection.setContentHandlerFactory(new AndroidContentHandlers());
            androidContentHandlers = true;
        }
        EarnApiServer server = new EarnApiServer();
        CallAPI.strURL = server.apiUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        UserInfo.credit = "0.00";
        UserInfo.states.clear();
        UserInfo.provider.clear();
        UserInfo.rechargeHistories = new ArrayList<RechargeHistory>();
        Utility.deviceId = null;
        Utility.package_data = null;
        return server;
    }

    /** The intent Android's launcher sends to start the app. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the app from the launcher, logs in, and waits until the first tab has loaded. */
    public static MainActivity launchMain() {
        return startMain().get();
    }

    /** As launchMain, but gives the main screen's controller, which can rotate it. */
    public static ActivityController<MainActivity> startMain() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, launcherIntent()).setup().get();
        loopUntil(() -> shadowOf(registration).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(registration).getNextStartedActivity()).setup();
        loopUntil(() -> !UserInfo.provider.isEmpty());
        return main;
    }

    /** Runs the main looper, with the app's requests on their own threads, until done holds. */
    public static void loopUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends one of CallWebServices' requests, as the app would, and waits for its answer. */
    public static void send(Consumer<CallAPI.ResultCallBack> request) {
        AtomicBoolean answered = new AtomicBoolean();
        request.accept(new CallAPI.ResultCallBack() {
            public void onSuccess(int responseCode, String strResponse) {
                answered.set(true);
            }

            public void onFailure(int responseCode, String strResponse) {
                answered.set(true);
            }

            public void onCancelled() {
            }
        });
        loopUntil(answered::get);
    }

    /** The text of the error dialog on screen, or null. */
    public static String dialogText() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getAlerType() == SweetAlertDialog.ERROR_TYPE ? dialog.getContentText() : null;
    }
}
