/*
 * Holds the balance reply: response, message and status strings plus a list of BalanceResult rows.
 * Gson sets each field from the JSON key of the same name and leaves it null when that key is
 * missing.
 */
package com.belretia.zpluskeygen.api.balance;

import java.util.ArrayList;

public class BalancePost {
    private String response;
    private String message;
    private String status;
    private ArrayList<BalanceResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<BalanceResult> getData() {
        return data;
    }
}
