package com.belretia.zpluskeygen.api;

import android.os.Handler;
import android.os.Looper;

import com.belretia.zpluskeygen.BuildConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for BuildConfig.Base_URL. The base URL is the system property "Base_URL" when set
 * (read at each call), else BuildConfig's value; a changed URL builds a new Retrofit.
 */
public class RetrofitClient {

    private static String baseUrl;
    private static PostService postService;

    public static synchronized PostService getPostService() {
        String url = System.getProperty("Base_URL", BuildConfig.Base_URL);
        if (postService == null || !url.equals(baseUrl)) {
            postService = build(url).create(PostService.class);
            baseUrl = url;
        }
        return postService;
    }

    /**
     * Returns url with its scheme, host and port taken from the Base_URL setting when that
     * setting differs from BuildConfig.Base_URL, else url unchanged.
     */
    public static String rebase(String url) {
        String base = System.getProperty("Base_URL", BuildConfig.Base_URL);
        if (base.equals(BuildConfig.Base_URL)) {
            return url;
        }
        HttpUrl b = HttpUrl.parse(base);
        return HttpUrl.parse(url).newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build().toString();
    }

    /**
     * Gson replies, the Authorization header on every request, callbacks on the main thread.
     */
    static Retrofit build(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", BuildConfig.Authorization).build()))
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
