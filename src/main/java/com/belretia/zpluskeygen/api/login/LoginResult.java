/*
 * Holds account_id and phone, which TestHost.signIn stores as AccountID and RETAILER_NUMBER.
 */
package com.belretia.zpluskeygen.api.login;

public class LoginResult {
    private String account_id;
    private String phone;

    public String getAccount_id() {
        return account_id;
    }

    public String getPhone() {
        return phone;
    }
}
