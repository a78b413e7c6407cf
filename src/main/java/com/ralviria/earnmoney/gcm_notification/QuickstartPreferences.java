/*
 * Defines string constants naming a registration-complete event, a token-sent flag and the device
 * token key.
 */
package com.ralviria.earnmoney.gcm_notification;

/**
 * Constants for gcm service.
 */

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String DEVICE_TOKEN = "device_token";
}
