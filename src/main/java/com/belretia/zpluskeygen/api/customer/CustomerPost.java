/*
 * Holds one page of the customer reply: response, message, a page_no string and the CustomerResult
 * rows. Each field is null when its JSON key is missing.
 */
package com.belretia.zpluskeygen.api.customer;

import java.util.ArrayList;

public class CustomerPost {
    private String response;
    private String message;
    private String page_no;
    private ArrayList<CustomerResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getPage_no() {
        return page_no;
    }

    public ArrayList<CustomerResult> getData() {
        return data;
    }
}
