package com.belretia.zpluskeygen.api;

import com.belretia.zpluskeygen.BuildConfig;

/**
 * Client for BuildConfig.Base_URL_3, overridden by the system property "Base_URL_3" (read at each call).
 */
public class RetrofitClient3 {

    private static String baseUrl;
    private static PostService3 postService;

    public static synchronized PostService3 getPostService() {
        String url = System.getProperty("Base_URL_3", BuildConfig.Base_URL_3);
        if (postService == null || !url.equals(baseUrl)) {
            postService = RetrofitClient.build(url).create(PostService3.class);
            baseUrl = url;
        }
        return postService;
    }
}
