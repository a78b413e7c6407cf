/*
 * Carries one offered app between screens. It is Serializable so it can travel as an Intent extra,
 * as the tests pass it to AppDetailActivity under "offerApp".
 */
package com.ralviria.earnmoney.models;

import java.io.Serializable;

public class OfferApp implements Serializable {
    /**
     * All eight values are Strings, amounts included, for example install_credits "20" and
     * days_credits "5" in the tests. Each starts null until its setter runs.
     */
    private String appName, imgUrl, appAmount, appDesc, install_credits, days_credits, app_link, package_name;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAppAmount() {
        return appAmount;
    }

    public void setAppAmount(String appAmount) {
        this.appAmount = appAmount;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getInstall_credits() {
        return install_credits;
    }

    public void setInstall_credits(String install_credits) {
        this.install_credits = install_credits;
    }

    public String getDays_credits() {
        return days_credits;
    }

    public void setDays_credits(String days_credits) {
        this.days_credits = days_credits;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
