package com.belretia.zpluskeygen.Model;

/**
 * One banner of the dashboard slider: a full image URL, or a card image name that SliderAdapter
 * joins to BuildConfig.CARD.
 */
public class SliderData {

    private String imgUrl;

    public SliderData(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
