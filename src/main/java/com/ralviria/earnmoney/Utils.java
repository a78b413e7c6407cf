/*
 * Process-wide static store for a device id key and three parallel string lists of icons, names
 * and URLs, plus a second set of the same lists with the _back suffix.
 */
package com.ralviria.earnmoney;

import java.util.ArrayList;

public class Utils {
    public static String DEVICE_ID = "DEVICE_ID";

    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    public static ArrayList<String> listUrl = new ArrayList<>();

    public static ArrayList<String> listIcon_back = new ArrayList<>();
    public static ArrayList<String> listName_back = new ArrayList<>();
    public static ArrayList<String> listUrl_back = new ArrayList<>();
}
