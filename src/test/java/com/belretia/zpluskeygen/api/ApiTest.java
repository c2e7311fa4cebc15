package com.belretia.zpluskeygen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.api.balance.BalancePost;
import com.belretia.zpluskeygen.api.customer.CustomerPost;
import com.belretia.zpluskeygen.api.login.LoginPost;
import com.belretia.zpluskeygen.api.registration.RegisterPost;
import com.belretia.zpluskeygen.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The back-end's rules as the app's own client meets them. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private PostService api;
    private String id, token;

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.signIn();
        api = RetrofitClient.getPostService();
        id = pref("AccountID");
        token = pref("AuthToken");
    }

    private static String pref(String key) {
        return SharedPrefs.getStringValue(key, RuntimeEnvironment.getApplication());
    }

    private RegisterPost register(String imei1, String imei2) throws IOException {
        return api.customerRegistrationByKegen("", id, token, TestHost.MPIN, "Test " + imei1, "t@mail.example", "9111111111", imei1, imei2, "1").execute().body();
    }

    @Test
    public void loginChecksPassword() throws IOException {
        LoginPost bad = api.loginRetailer("", TestHost.retailer().username, "wrong", "1").execute().body();
        assertEquals("failure", bad.getResponse());
        LoginPost good = api.loginRetailer("", TestHost.retailer().username, TestHost.retailer().password, "1").execute().body();
        assertEquals("success", good.getResponse());
        assertEquals(id, good.getData().get(0).getAccount_id());
    }

    @Test
    public void staleAuthTokenEndsSession() throws IOException {
        BalancePost now = api.getRetailerAccountBalance("", id, token, TestHost.MPIN, "1").execute().body();
        assertEquals("success", now.getResponse());
        assertEquals("25", now.getData().get(0).getWallet_point());
        assertEquals("2", now.getData().get(0).getInstall());
        assertEquals("1", now.getData().get(0).getPunonlock());
        // A sign-in on another device replaces the AuthToken.
        api.retailerDeviceValidate("", id, "other-device", "", "Android 15", "m", "b", "f", "2").execute();
        BalancePost stale = api.getRetailerAccountBalance("", id, token, TestHost.MPIN, "3").execute().body();
        assertEquals("failure", stale.getResponse());
        assertEquals("200", stale.getStatus());
        BalancePost wrongMpin = api.getRetailerAccountBalance("", id, "other-device", "0000", "4").execute().body();
        assertEquals("failure", wrongMpin.getResponse());
        assertNotEquals("200", wrongMpin.getStatus());
    }

    @Test
    public void registrationRefusesDuplicateImeiAndEmptyWallet() throws IOException {
        String seeded = TestHost.backend().state.customers.get(0).imei_slot2;
        assertEquals("failure", register(seeded, "").getResponse());
        assertEquals("failure", register("111111111111111", seeded).getResponse());
        assertEquals("success", register("111111111111111", "").getResponse());
        assertEquals(24, TestHost.retailer().wallet_point);
        assertEquals("failure", register("111111111111111", "").getResponse());
        TestHost.retailer().wallet_point = 0;
        assertEquals("failure", register("222222222222222", "").getResponse());
    }

    @Test
    public void listsPageUntilEmptyPageNo() throws IOException {
        for (int i = 0; i < 7; i++) {
            assertEquals("success", register("35000000000000" + i, "").getResponse());
        }
        CustomerPost first = api.getCustomerListPage("", id, token, TestHost.MPIN, "1", "", "1").execute().body();
        assertEquals(10, first.getData().size());
        assertEquals("2", first.getPage_no());
        CustomerPost last = api.getCustomerListPage("", id, token, TestHost.MPIN, first.getPage_no(), "", "2").execute().body();
        assertEquals(1, last.getData().size());
        assertEquals("", last.getPage_no());
        CustomerPost found = api.getCustomerListSearchPage("", id, token, TestHost.MPIN, "3500000000000", "1", "3").execute().body();
        assertEquals(7, found.getData().size());
        assertEquals("", found.getPage_no());
    }
}
