package com.ralviria.earnmoney;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralviria.earnmoney.callAPI.CallAPI;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import earnapi.EarnApiServer;

/** Does the host's part for the start command and the tests: server, device id, main looper. */
public class Host {
    public static final String DEVICE_ID = "device-7f3a";

    /** Starts the stand-in server, points the app at it and gives the device its ANDROID_ID. */
    public static EarnApiServer start() throws Exception {
        EarnApiServer server = new EarnApiServer();
        CallAPI.strURL = server.apiUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    /** The intent Android's launcher sends to start the app. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper, with the app's requests on their own threads, until done holds. */
    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
