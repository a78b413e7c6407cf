/*
 * Static helpers shared across the app: SweetAlert error and progress dialogs, typefaces loaded
 * from bundled font assets, and static fields such as package_data and deviceId that
 * InstallReceiver reads. The progress dialog lives in the static pDialog, so showProgressDialog
 * and dismissDialog work as a pair on the most recently shown one.
 */
package com.ralviria.earnmoney.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralviria.earnmoney.R;

public class Utility {
    public static String package_data;
    public static String deviceId;
    public static String package_app_name;
    public static int amount;
    private static SweetAlertDialog pDialog;

    public static String packageforShare = "https://play.google.com/store/apps/details?id=com.ralviria.earnmoney&hl=en";


    public static void showErrorDialog(Context context, String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(msg)
                .show();
    }

    public static Typeface getHelvetica(Context context) {
        return Typeface.createFromAsset(context.getAssets(),
                "font/HelveticaNeue.ttf");
    }

    public static Typeface getRoboto(Context context){
        return Typeface.createFromAsset(context.getAssets(),
                "font/ROBOTO_REGULAR.TTF");
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites pDialog; the back button cannot
     * close it, so a dismissDialog call must follow.
     */
    public static void showProgressDialog(Context context, String msg) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(msg);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Does nothing when no progress dialog has been created or the last one is already closed.
     */
    public static void dismissDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }
}
