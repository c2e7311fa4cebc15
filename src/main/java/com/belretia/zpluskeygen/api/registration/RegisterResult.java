/*
 * Holds the customer_id string that the registration reply returns.
 */
package com.belretia.zpluskeygen.api.registration;

public class RegisterResult {
    private String customer_id;

    public String getCustomer_id() {
        return customer_id;
    }
}
