/*
 * Holds one banner entry with a banner image path and four card image paths. AdvertiseDialog
 * appends getBanner_image to BuildConfig.BANNER and passes the result through
 * RetrofitClient.rebase to get the URL it loads.
 */
package com.belretia.zpluskeygen.api.advertise;

public class BannerResult {
    private String banner_image;
    private String card_image_0;
    private String card_image_1;
    private String card_image_2;
    private String card_image_3;

    public String getBanner_image() {
        return banner_image;
    }

    public String getCard_image_0() {
        return card_image_0;
    }

    public String getCard_image_1() {
        return card_image_1;
    }

    public String getCard_image_2() {
        return card_image_2;
    }

    public String getCard_image_3() {
        return card_image_3;
    }
}
