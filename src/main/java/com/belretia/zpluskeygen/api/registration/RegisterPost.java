/*
 * Holds the registration reply: response, message and a data list of RegisterResult, each field
 * null when its key is absent.
 */
package com.belretia.zpluskeygen.api.registration;

import java.util.ArrayList;

public class RegisterPost {
    private String response;
    private String message;
    private ArrayList<RegisterResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RegisterResult> getData() {
        return data;
    }
}
