/*
 * Holds the status word and message that plain server replies share.
 */
package com.belretia.zpluskeygen.api;

public class CommonPost {
    private String response;
    private String message;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
