/*
 * Holds the top-up reply: response, message and a data list of TopUpResult, each field null when
 * its key is absent.
 */
package com.belretia.zpluskeygen.api.topup;

import java.util.ArrayList;

public class TopUpPost {
    private String response;
    private String message;
    private ArrayList<TopUpResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<TopUpResult> getData() {
        return data;
    }
}
