/*
 * Holds an HTTP status code with its response body text, both set once at construction and only
 * read afterward.
 */
package com.ralviria.earnmoney.callAPI;

public class ResponseModel {
    private int responseCode;
    private String response;

    public ResponseModel(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
