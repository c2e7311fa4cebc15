/*
 * Declares one form-encoded POST to generate_code that sends three fields URL-encoded in the body,
 * with the reply mapped onto QRPost by Gson.
 */
package com.belretia.zpluskeygen.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The QR service at Base_URL_3.
 */
public interface PostService3 {

    @FormUrlEncoded
    @POST("generate_code")
    Call<QRPost> generate_code(@Field("req") String req, @Field("customer_id") String customer_id, @Field("api_key") String api_key);
}
