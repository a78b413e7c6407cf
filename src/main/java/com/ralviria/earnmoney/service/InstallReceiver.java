/*
 * Reacts to app-install broadcasts: when the newly installed package equals Utility.package_data,
 * it reports the install for Utility.deviceId through CallWebServices.installApp and posts a
 * notification that opens RegistrationActivity. Both values are static fields that must be set
 * before the broadcast arrives for a report to happen. A successful report is followed by a
 * "REFRESH" broadcast. getReceiver hands out one lazily created shared instance.
 */
package com.ralviria.earnmoney.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.activities.RegistrationActivity;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InstallReceiver extends BroadcastReceiver {
    public static InstallReceiver mReceiver = null;
    @SuppressLint("SimpleDateFormat")
    String formattedDate;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static InstallReceiver getReceiver() {
        if (mReceiver == null) {
            mReceiver = new InstallReceiver();
        }
        return mReceiver;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only ACTION_PACKAGE_ADDED is handled; any other action received here does nothing.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            String packageName = getPackageName(intent);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            // HH is the 24-hour clock, so an install at 2:05:09 PM is stored as "14:05:09".
            formattedDate = df.format(c.getTime());
            // A null Utility.package_data never matches, so no report or notification happens
            // until it is set.
            if (packageName.equals(Utility.package_data)){
                // Only onSuccess acts, sending the app-wide "REFRESH" broadcast; failure and
                // cancellation are ignored.
                CallWebServices.installApp(Utility.deviceId, packageName, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int responseCode, String strResponse) {
                        context.sendBroadcast(new Intent("REFRESH"));
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure(int responseCode, String strResponse) {

                    }
                });
                // Any exception while building or posting the notification is printed and
                // swallowed so onReceive returns normally.
                try{
                    // The two branches differ only in the small icon: R.drawable.money from
                    // Lollipop on, the app's own launcher icon before it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Notification mNotification = new Notification.Builder(context)
                                .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                                .setContentText(getAppName(context,getPackageName(intent))+"\n installed.\n Tap to Redeem")
                                .setSmallIcon(R.drawable.money)
                                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, RegistrationActivity.class), 0))
                                .setAutoCancel(true)
                                .build();
                        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,mNotification);
                    } else {
                        Notification mNotification = new Notification.Builder(context)
                                .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                                .setContentText(getAppName(context, getPackageName(intent))+"\n installed.\n Tap to Redeem")
                                .setSmallIcon(context.getApplicationInfo().icon)
                                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, RegistrationActivity.class), 0))
                                .setAutoCancel(true)
                                .build();
                        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,mNotification);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Install broadcasts carry a URI such as "package:com.example.app", whose scheme-specific part
     * is "com.example.app"; returns null when the intent has no data.
     */
    String  getPackageName(Intent intent){
        Uri data = intent.getData();
        return (data != null) ? data.getSchemeSpecificPart() : null;
    }

    /**
     * Returns false when there is no active network; otherwise true while it is connected or still
     * connecting.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the installed app's visible label, or "App" when the package manager cannot find the
     * package.
     */
    private String getAppName(Context context,String packageName){
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException ignored) {}
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "App");
    }
}
