/*
 * In-memory state of the back-end stand-in (see Backend), read from seed.json.
 */
package stubs.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
    public String authorization, api_key;
    public int page_size;
    public List<Retailer> retailers = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<Map<String, String>> financers = new ArrayList<>();
    /** Top-up rows; "account_id" names the retailer, the rest is sent as is. */
    public List<Map<String, String>> topups = new ArrayList<>();
    /** banner_image, card_image_0..3 as sent by advertisement_show. */
    public Map<String, String> banner = new HashMap<>();
    /** Support page name -> HTML body. */
    public Map<String, String> pages = new HashMap<>();
    /** Firebase Realtime Database top-level nodes. */
    public Map<String, JsonElement> firebase = new HashMap<>();
    /** Fixed part of the enrolment (provisioning) content that generate_code sends. */
    public Map<String, String> enrolment = new HashMap<>();
    public List<Advert> adverts = new ArrayList<>();
    /** Server pictures that the back-end makes as plain placeholders: file name -> RGB colour in hex. */
    public Map<String, String> images = new HashMap<>();
    /** Uploaded files, the placeholder pictures and qr_emm.png (the enrolment QR without a customer), by name. */
    public Map<String, byte[]> files = new HashMap<>();

    public static class Retailer {
        public String account_id, username, password, phone, fullname, email, parent_name, company_name,
                address, state_name, city_name, otp, device;
        public String auth_token = "", mpin = "", signature_pic = "", retailer_qr = "";
        public int wallet_point;
    }

    public static class Customer {
        public String id, account_id, fullname, mobile, email, imei_slot, imei_slot2, status = "0", lock_status = "0",
                created_date, registration_no, city, financer_name, customer_profile, signature_pic,
                product_price, down_payment, balance_amt, month, interest_rate, total_emi_amt, emi_amount, emi_date;
        /** Seed only: how many instalments are already paid. */
        public int paid;
        public List<Emi> emis = new ArrayList<>();
    }

    public static class Emi {
        public String id, emi_date, emi_amount, status = "0", pay_date = "", pay_mode = "", remark = "";
    }

    public static class Advert {
        public String account_id, title, message, image;
        public List<String> customer_ids = new ArrayList<>();
    }
}
