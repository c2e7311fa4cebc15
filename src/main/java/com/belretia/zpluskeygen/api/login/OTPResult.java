/*
 * Holds the otp string from the reply, exactly as the server sends it.
 */
package com.belretia.zpluskeygen.api.login;

public class OTPResult {
    private String otp;

    public String getOtp() {
        return otp;
    }
}
