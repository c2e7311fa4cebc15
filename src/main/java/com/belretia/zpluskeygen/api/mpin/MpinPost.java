/*
 * Holds the MPIN reply; TestHost.signIn treats a response equal to "success" as acceptance and
 * otherwise reports message.
 */
package com.belretia.zpluskeygen.api.mpin;

import java.util.ArrayList;

public class MpinPost {
    private String response;
    private String message;
    private ArrayList<MpinResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MpinResult> getData() {
        return data;
    }
}
