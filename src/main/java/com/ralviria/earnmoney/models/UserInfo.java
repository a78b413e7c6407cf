/*
 * Holds process-wide mutable static state: the user's email and credit as strings, plus lists of
 * states, providers, amounts and recharge history entries.
 */
package com.ralviria.earnmoney.models;

import java.util.ArrayList;

public class UserInfo {

    public static String emailId="mail.com";
    public static String credit = "0.00";
    public static ArrayList<String> states =  new ArrayList<>();
    public static ArrayList<String> provider =  new ArrayList<>();
    public static ArrayList<String> amounts =  new ArrayList<>();
    public static ArrayList<RechargeHistory> rechargeHistories =  new ArrayList<>();
}
