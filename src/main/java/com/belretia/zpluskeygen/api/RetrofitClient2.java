package com.belretia.zpluskeygen.api;

import com.belretia.zpluskeygen.BuildConfig;

/**
 * Client for BuildConfig.Base_URL_2, overridden by the system property "Base_URL_2" (read at each call).
 */
public class RetrofitClient2 {

    private static String baseUrl;
    private static PostService2 postService;

    public static synchronized PostService2 getPostService() {
        String url = System.getProperty("Base_URL_2", BuildConfig.Base_URL_2);
        if (postService == null || !url.equals(baseUrl)) {
            postService = RetrofitClient.build(url).create(PostService2.class);
            baseUrl = url;
        }
        return postService;
    }
}
