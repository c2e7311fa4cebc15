/*
 * Declares the Retrofit calls the app makes to its server, each a form-encoded POST returning a
 * Call whose body is parsed into the given reply type. Callers build a Call from string fields and
 * enqueue or execute it. CommonPost covers replies that carry only a status and a message. Every
 * call sends req and ts, and most also send account_id and mpin. Arguments are positional, so
 * callers must follow each method's parameter order even though the server sees field names.
 */
package com.belretia.zpluskeygen.api;

import com.belretia.zpluskeygen.api.advertise.BannerPost;
import com.belretia.zpluskeygen.api.balance.BalancePost;
import com.belretia.zpluskeygen.api.customer.CustomerPost;
import com.belretia.zpluskeygen.api.emi.EMIPost;
import com.belretia.zpluskeygen.api.financerlist.FinancerPost;
import com.belretia.zpluskeygen.api.login.LoginPost;
import com.belretia.zpluskeygen.api.login.OTPPost;
import com.belretia.zpluskeygen.api.mpin.MpinPost;
import com.belretia.zpluskeygen.api.profile.ProfilePost;
import com.belretia.zpluskeygen.api.registration.RegisterPost;
import com.belretia.zpluskeygen.api.topup.TopUpPost;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POSTs to Base_URL; the path of each call is its method name.
 */
public interface PostService {

    /**
     * The one call that takes username and password instead of account_id, auth_token and mpin.
     */
    @FormUrlEncoded
    @POST("loginRetailer")
    Call<LoginPost> loginRetailer(@Field("req") String req, @Field("username") String username, @Field("password") String password, @Field("ts") String ts);

    /**
     * Reports the device's FCM token, OS version, model, brand and manufacturer for the account;
     * only a status and message come back.
     */
    @FormUrlEncoded
    @POST("retailerDeviceValidate")
    Call<CommonPost> retailerDeviceValidate(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("fcm_token") String fcm_token, @Field("os_version") String os_version, @Field("model") String model, @Field("brand") String brand, @Field("manufacturer") String manufacturer, @Field("ts") String ts);

    /**
     * Sends only the account_id besides req and ts, with neither auth_token nor mpin.
     */
    @FormUrlEncoded
    @POST("get_otp_by_sms")
    Call<OTPPost> get_otp_by_sms(@Field("req") String req, @Field("account_id") String account_id, @Field("ts") String ts);

    /**
     * Sends the chosen mpin with account_id and auth_token; MpinPost is a reply type used by this
     * call alone.
     */
    @FormUrlEncoded
    @POST("setRetailerDeviceMpin")
    Call<MpinPost> setRetailerDeviceMpin(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("ts") String ts);

    @FormUrlEncoded
    @POST("getRetailerAccountBalance")
    Call<BalancePost> getRetailerAccountBalance(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * Sends account_id and mpin but no auth_token.
     */
    @FormUrlEncoded
    @POST("advertisement_show")
    Call<BannerPost> advertisement_show(@Field("req") String req, @Field("account_id") String account_id, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * Takes financer_name alongside page_no; page numbers are sent as strings, e.g. "1".
     */
    @FormUrlEncoded
    @POST("getCustomerListPage")
    Call<CustomerPost> getCustomerListPage(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("page_no") String page_no, @Field("financer_name") String financer_name, @Field("ts") String ts);

    /**
     * key comes before page_no here, unlike the other paged customer calls, where page_no follows
     * mpin directly.
     */
    @FormUrlEncoded
    @POST("getCustomerListSearchPage")
    Call<CustomerPost> getCustomerListSearchPage(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("key") String key, @Field("page_no") String page_no, @Field("ts") String ts);

    /**
     * status comes after page_no; the reply is the same CustomerPost as the other customer lists.
     */
    @FormUrlEncoded
    @POST("getCustomerListByCustomerStatusPage")
    Call<CustomerPost> getCustomerListByCustomerStatusPage(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("page_no") String page_no, @Field("status") String status, @Field("ts") String ts);

    /**
     * lock_status comes after page_no, in the same slot as status in the call above.
     */
    @FormUrlEncoded
    @POST("getCustomerListByDeviceStatusPage")
    Call<CustomerPost> getCustomerListByDeviceStatusPage(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("page_no") String page_no, @Field("lock_status") String lock_status, @Field("ts") String ts);

    /**
     * Needs only the session fields and page_no; all five paged customer calls return
     * CustomerPost.
     */
    @FormUrlEncoded
    @POST("getCustomerEmiDueListPage")
    Call<CustomerPost> getCustomerEmiDueListPage(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("page_no") String page_no, @Field("ts") String ts);

    /**
     * Only req and ts are sent, with no account fields.
     */
    @FormUrlEncoded
    @POST("financer_list")
    Call<FinancerPost> financer_list(@Field("req") String req, @Field("ts") String ts);

    /**
     * The fields go in the order req, account fields, mpin, then fullname, email, mobile, imei1,
     * imei2, then ts.
     */
    @FormUrlEncoded
    @POST("customerRegistrationByKegen")
    Call<RegisterPost> customerRegistrationByKegen(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("fullname") String fullname, @Field("email") String email, @Field("mobile") String mobile, @Field("imei1") String imei1, @Field("imei2") String imei2, @Field("ts") String ts);

    /**
     * Adds customer_id after mpin; the remaining fields match the create call in the same order.
     */
    @FormUrlEncoded
    @POST("customerRegistrationByKegenUpdate")
    Call<RegisterPost> customerRegistrationByKegenUpdate(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("customer_id") String customer_id, @Field("fullname") String fullname, @Field("email") String email, @Field("mobile") String mobile, @Field("imei1") String imei1, @Field("imei2") String imei2, @Field("ts") String ts);

    /**
     * customer_id comes before mpin here, and no auth_token is sent.
     */
    @FormUrlEncoded
    @POST("get_emi_details")
    Call<EMIPost> get_emi_details(@Field("req") String req, @Field("account_id") String account_id, @Field("customer_id") String customer_id, @Field("mpin") String mpin, @Field("ts") String ts);

    @FormUrlEncoded
    @POST("getRetailerProfile")
    Call<ProfilePost> getRetailerProfile(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * signature_pic_name is the first parameter, ahead of req, and no auth_token is sent.
     */
    @FormUrlEncoded
    @POST("update_retailer_signature")
    Call<CommonPost> update_retailer_signature(@Field("signature_pic_name") String signature_pic_name, @Field("req") String req, @Field("account_id") String account_id, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * Like the retailer signature call, with customer_id added between account_id and mpin.
     */
    @FormUrlEncoded
    @POST("update_customer_signature")
    Call<CommonPost> update_customer_signature(@Field("signature_pic_name") String signature_pic_name, @Field("req") String req, @Field("account_id") String account_id, @Field("customer_id") String customer_id, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * All plan values go as strings, e.g. month "12"; any number formatting is left to the caller.
     */
    @FormUrlEncoded
    @POST("updateCustomerEmiDetails")
    Call<CommonPost> updateCustomerEmiDetails(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("customer_id") String customer_id, @Field("product_price") String product_price, @Field("down_payment") String down_payment, @Field("month") String month, @Field("interest_rate") String interest_rate, @Field("emi_date") String emi_date, @Field("financer_name") String financer_name, @Field("ts") String ts);

    /**
     * EmiDetailsAdapter calls this with req empty, the session values, the customer and instalment
     * ids, the remark and a ts from CommonUtil.getToken().
     */
    @FormUrlEncoded
    @POST("update_emi_paid")
    Call<CommonPost> update_emi_paid(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("customer_id") String customer_id, @Field("emi_id") String emi_id, @Field("remark") String remark, @Field("ts") String ts);

    /**
     * Sends only the session fields; TopUpPost carries the rows that TopUpHistoryAdapter displays.
     */
    @FormUrlEncoded
    @POST("getTopUpHistory")
    Call<TopUpPost> getTopUpHistory(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("ts") String ts);

    /**
     * customer_ids is a single string for many customers, and one lock_status applies to all of
     * them.
     */
    @FormUrlEncoded
    @POST("multipleLockUnlock")
    Call<CommonPost> multipleLockUnlock(@Field("req") String req, @Field("account_id") String account_id, @Field("auth_token") String auth_token, @Field("mpin") String mpin, @Field("customer_ids") String customer_ids, @Field("lock_status") String lock_status, @Field("ts") String ts);

    /**
     * Like the signature calls, the file name comes first, ahead of req, and no auth_token is
     * sent.
     */
    @FormUrlEncoded
    @POST("update_retailer_qr")
    Call<CommonPost> update_retailer_qr(@Field("retailer_qr_name") String retailer_qr_name, @Field("req") String req, @Field("account_id") String account_id, @Field("mpin") String mpin, @Field("ts") String ts);
}
