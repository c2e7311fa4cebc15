/*
 * Holds the banner reply that Gson fills from response, message and a data array; getData returns
 * null, not an empty list, when there is no data key.
 */
package com.belretia.zpluskeygen.api.advertise;

import java.util.ArrayList;

public class BannerPost {
    private String response;
    private String message;
    private ArrayList<BannerResult> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<BannerResult> getData() {
        return data;
    }
}
