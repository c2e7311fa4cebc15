/*
 * Holds the profile reply: response, message and a data list of ProfileResult, and each field is
 * null when its JSON key is missing.
 */
package com.belretia.zpluskeygen.api.profile;

import java.util.ArrayList;

public class ProfilePost {
    private String response;
    private String message;
    private ArrayList<ProfileResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ProfileResult> getData() {
        return data;
    }
}
