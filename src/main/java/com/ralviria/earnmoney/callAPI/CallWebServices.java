/*
 * Wraps specific API endpoints on top of CallAPI: each method builds a form map, usually keyed by
 * device_token, and starts an async POST or GET. Most methods pass the caller's ResultCallBack
 * straight through. getAppList and getRechargeHistory instead supply their own callback, which
 * parses the JSON reply into model lists and reports through the AppList or RechargeHistoryList
 * interfaces. isOnline offers a connectivity check that callers can run before a request.
 */
package com.ralviria.earnmoney.callAPI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralviria.earnmoney.models.OfferApp;
import com.ralviria.earnmoney.models.RechargeHistory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallWebServices {
    private static final String TAG ="CallWebServices" ;
    public static String token="";
    public static int account_id=1,time=1;

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null; a
     * network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Posts the device identifier to the login endpoint; the raw response goes to the given
     * callback.
     */
    public static void doLogin(String strId,CallAPI.ResultCallBack resultCallBack){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("device_token",strId);
        CallAPI.callPostAsync("","login",data,resultCallBack);
    }
    public static void getAppList(String strId,final AppList appList){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("device_token",strId);
        CallAPI.ResultCallBack resultCallBack=new CallAPI.ResultCallBack() {
            @Override
            public void onSuccess(int responseCode, String strResponse) {
                Log.i(TAG, "onSuccess: "+strResponse);
                // Expects an object with an application_list array; a missing array or malformed
                // JSON throws JSONException and is reported as onFailed.
                try {
                    JSONObject jsObject = new JSONObject(strResponse);
                    ArrayList<OfferApp> apps=new ArrayList<OfferApp>();
                    JSONArray jsArray=jsObject.getJSONArray("application_list");
                    for(int i=0;i<jsArray.length();i++){
                        JSONObject jsItem=jsArray.getJSONObject(i);
                        OfferApp offerApp=new OfferApp();
                        // optString fills absent fields with an empty string instead of throwing,
                        // so one incomplete entry does not fail the whole list.
                        offerApp.setAppName(jsItem.optString("app_name"));
                        offerApp.setImgUrl(jsItem.optString("app_icon"));
                        offerApp.setAppAmount(jsItem.optString("total_credits"));
                        offerApp.setAppDesc(jsItem.optString("info"));
                        offerApp.setInstall_credits(jsItem.optString("install_credits"));
                        offerApp.setDays_credits(jsItem.optString("days_credits"));
                        offerApp.setApp_link(jsItem.optString("app_link"));
                        offerApp.setPackage_name(jsItem.optString("package_name"));
                        apps.add(offerApp);
                    }
                    // Called even when the array is empty, giving the listener an empty list.
                    appList.getAppList(apps);
                } catch (JSONException e) {
                    e.printStackTrace();
                    appList.onFailed();
                }
            }

            @Override
            public void onFailure(int responseCode, String strResponse) {
                // Any non-200 status or failed request ends here as onFailed, and the status is
                // discarded.
                appList.onFailed();
            }

            @Override
            public void onCancelled() {

            }
        };
        CallAPI.callPostAsync("","applicationList",data,resultCallBack);
    }
    /**
     * Listener for getAppList, called from onPostExecute and so on the main thread.
     */
    public interface AppList{
        void getAppList(ArrayList<OfferApp> apps);
        void onFailed();
    }
    /**
     * Listener for getRechargeHistory: getRecharge delivers a list, getMessage runs when the
     * server reports status false, and onFailed covers parse or HTTP failure.
     */
    public interface RechargeHistoryList{
        void getRecharge(ArrayList<RechargeHistory> rcApps);
        void onFailed();
        void getMessage(String message);
    }
    public static void getRechargeHistory(String strId,final RechargeHistoryList rcHistory){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("device_token",strId);
        CallAPI.ResultCallBack resultCallBack=new CallAPI.ResultCallBack() {
            @Override
            public void onSuccess(int responseCode, String strResponse) {
                Log.i(TAG, "onSuccess: "+strResponse);
                try {
                    JSONObject jsObject = new JSONObject(strResponse);
                    ArrayList<RechargeHistory> recharges=new ArrayList<RechargeHistory>();
                    // optBoolean treats a missing status as false, so such a reply takes the
                    // message branch; if message is also missing, getString throws and onFailed is
                    // called instead.
                    if(jsObject.optBoolean("status")) {
                        JSONArray jsArray = jsObject.getJSONArray("response");
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject jsItem = jsArray.getJSONObject(i);
                            RechargeHistory rHistory = new RechargeHistory();
                            rHistory.setMobile(jsItem.optString("mobile_no"));
                            rHistory.setMoney(jsItem.optString("money"));
                            rHistory.setProvider(jsItem.optString("provider"));
                            // updated_at is stored as the entry's date text without parsing.
                            rHistory.setDate(jsItem.optString("updated_at"));
                            recharges.add(rHistory);
                        }
                        rcHistory.getRecharge(recharges);
                    }else{
                        rcHistory.getMessage(jsObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rcHistory.onFailed();
                }
            }

            @Override
            public void onFailure(int responseCode, String strResponse) {
                rcHistory.onFailed();
            }

            @Override
            public void onCancelled() {

            }
        };
        CallAPI.callPostAsync("","rechargeHistory",data,resultCallBack);
    }

    /**
     * Fetches states by GET and hands the unparsed response to the caller.
     */
    public static void getStates(CallAPI.ResultCallBack resultCallBack){
        CallAPI.callGetAsync("","states",resultCallBack);
    }
    /**
     * Maps the arguments to the server's field names: amount is sent as withdrawCredit and
     * operator as provider, posted to requestWithdraw.
     */
    public static void rechargeRequest(String strId,String num,String operator,String city,String amount,CallAPI.ResultCallBack resultCallBack){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("device_token",strId);
        data.put("withdrawCredit",amount);
        data.put("mobile_no",num);
        data.put("city",city);
        data.put("provider",operator);
        CallAPI.callPostAsync("","requestWithdraw",data,resultCallBack);
    }

    /**
     * Posts the feedback fields without a device_token.
     */
    public static void sendFeedback(String name,String email,String suggestion,String description,CallAPI.ResultCallBack resultCallBack){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("name",name);
        data.put("email",email);
        data.put("suggestion",suggestion);
        data.put("description",description);
        CallAPI.callPostAsync("","feedback",data,resultCallBack);
    }
    /**
     * Posts the device identifier and package name to the downloadApp endpoint.
     */
    public static void installApp(String strId,String packageName,CallAPI.ResultCallBack resultCallBack){
        HashMap<String,String> data=new HashMap<String, String>();
        data.put("device_token",strId);
        data.put("package_name",packageName);
        CallAPI.callPostAsync("","downloadApp",data,resultCallBack);
    }
    /**
     * Fetches providers by GET; parsing is left to the callback.
     */
    public static void getProviders(CallAPI.ResultCallBack resultCallBack){
        CallAPI.callGetAsync("","providers",resultCallBack);
    }
}
