/*
 * Holds the EMI reply: response, message and a data list of EMIResult, and each of those entries
 * carries its own nested data list.
 */
package com.belretia.zpluskeygen.api.emi;

import java.util.ArrayList;

public class EMIPost {
    private String response;
    private String message;
    private ArrayList<EMIResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<EMIResult> getData() {
        return data;
    }
}
