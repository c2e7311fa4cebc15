/*
 * Holds the login reply: response, message and a data list whose first LoginResult TestHost.signIn
 * reads.
 */
package com.belretia.zpluskeygen.api.login;

import java.util.ArrayList;

public class LoginPost {
    private String response;
    private String message;
    private ArrayList<LoginResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<LoginResult> getData() {
        return data;
    }
}
