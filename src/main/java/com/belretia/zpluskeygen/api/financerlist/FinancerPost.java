/*
 * Holds the financer list reply: response, message and FinancerResult rows, and each field is null
 * when its JSON key is missing.
 */
package com.belretia.zpluskeygen.api.financerlist;

import java.util.ArrayList;

public class FinancerPost {
    private String response;
    private String message;
    private ArrayList<FinancerResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FinancerResult> getData() {
        return data;
    }
}
