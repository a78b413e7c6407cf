/*
 * Holds one past recharge as four strings: mobile number, amount, provider and date. Each is set
 * by its own setter, and a new instance starts with all four null, as the test adds one only to
 * mark the cached history.
 */
package com.ralviria.earnmoney.models;

public class RechargeHistory {
    private String mobile, money, provider, date;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
