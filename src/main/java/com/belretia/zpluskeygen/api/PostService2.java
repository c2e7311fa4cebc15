/*
 * Declares the multipart Retrofit calls that upload one image part together with text parts, and
 * each returns a Call whose reply is parsed into CommonPost. RetrofitClient2 creates the
 * implementation against its base URL.
 */
package com.belretia.zpluskeygen.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Multipart uploads to Base_URL_2; the path of each call is its method name. ts travels as a
 * plain query value.
 */
public interface PostService2 {

    /**
     * The file part takes its form name from the MultipartBody.Part the caller builds, while req
     * goes as one text part named req.
     */
    @Multipart
    @POST("update_retailer_signature")
    Call<CommonPost> update_retailer_signature(@Part MultipartBody.Part signature_pic, @Part("req") RequestBody req, @Query("ts") String ts);

    @Multipart
    @POST("update_customer_signature")
    Call<CommonPost> update_customer_signature(@Part MultipartBody.Part signature_pic, @Part("req") RequestBody req, @Query("ts") String ts);

    @Multipart
    @POST("update_retailer_qr")
    Call<CommonPost> update_retailer_qr(@Part MultipartBody.Part retailer_qr, @Part("req") RequestBody req, @Query("ts") String ts);

    /**
     * Unlike the three calls above, each field here is its own text part, so the caller wraps
     * account_id, mpin, title and message separately.
     */
    @Multipart
    @POST("send_advertisement")
    Call<CommonPost> send_advertisement(@Part MultipartBody.Part advertise_image, @Part("account_id") RequestBody account_id, @Part("mpin") RequestBody mpin,
                                        @Part("title") RequestBody title, @Part("message") RequestBody message, @Query("ts") String ts);
}
