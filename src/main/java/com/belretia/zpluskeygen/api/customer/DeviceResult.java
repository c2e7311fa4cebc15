/*
 * Holds a single lock_status string and is Serializable, so it can be written with Java
 * serialization.
 */
package com.belretia.zpluskeygen.api.customer;

import java.io.Serializable;

public class DeviceResult implements Serializable {
    private String lock_status;

    public String getLock_status() {
        return lock_status;
    }
}
