/*
 * Holds the fullname from the MPIN reply, which TestHost.signIn saves under Fullname.
 */
package com.belretia.zpluskeygen.api.mpin;

public class MpinResult {
    private String fullname;

    public String getFullname() {
        return fullname;
    }
}
