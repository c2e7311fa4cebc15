/*
 * Holds the reply of generate_code, which Gson fills from the keys response, message and qrcode;
 * keys that are absent stay null.
 */
package com.belretia.zpluskeygen.api;

public class QRPost {
    private String response;
    private String message;
    private String qrcode;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getQrcode() {
        return qrcode;
    }
}
