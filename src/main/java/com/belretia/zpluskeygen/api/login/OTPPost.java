/*
 * Holds the OTP reply: response, message and a data list of OTPResult, and each field is null when
 * its key is absent.
 */
package com.belretia.zpluskeygen.api.login;

import java.util.ArrayList;

public class OTPPost {
    private String response;
    private String message;
    private ArrayList<OTPResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<OTPResult> getData() {
        return data;
    }
}
