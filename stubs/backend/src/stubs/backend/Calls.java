/*
 * The calls of the back-end stand-in (see Backend). Each checks the request against State and
 * computes its reply from it; refusals throw Fail.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Calls {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final SecureRandom RANDOM = new SecureRandom();

    static class Fail extends RuntimeException {
        final String status;

        Fail(String message) {
            this(message, "0");
        }

        Fail(String message, String status) {
            super(message);
            this.status = status;
        }
    }

    private final State s;
    private final Gson gson;
    private Map<String, String> f;

    Calls(State s, Gson gson) {
        this.s = s;
        this.gson = gson;
    }

    /** The reply to call name under area (/api/, /app/ or /emm/); null for an unknown call. */
    JsonObject call(String area, String name, Map<String, String> form, Map<String, Backend.Upload> up) {
        f = form;
        State.Retailer r;
        State.Customer c;
        if (area.equals("/app/")) {
            switch (name) {
                case "update_retailer_signature":
                case "update_customer_signature":
                    return ok("File uploaded", row("file_name", store(up.get("signature_pic"), true)));
                case "update_retailer_qr":
                    return ok("File uploaded", row("file_name", store(up.get("retailer_qr"), true)));
                case "send_advertisement":
                    r = auth(false, true);
                    if (str("title").isEmpty()) throw new Fail("Title is required");
                    State.Advert a = new State.Advert();
                    a.account_id = r.account_id;
                    a.title = str("title");
                    a.message = str("message");
                    a.image = store(up.get("advertise_image"), false);
                    for (State.Customer x : mine(r, x -> true)) a.customer_ids.add(x.id);
                    s.adverts.add(a);
                    return ok("Advertisement sent to " + a.customer_ids.size() + " customers");
                default:
                    return null;
            }
        }
        if (area.equals("/emm/")) {
            if (!name.equals("generate_code")) return null;
            if (!str("api_key").equals(s.api_key)) throw new Fail("Invalid API key");
            c = s.customers.stream().filter(x -> x.id.equals(str("customer_id"))).findFirst().orElseThrow(() -> new Fail("Customer not found"));
            JsonObject o = ok("QR code generated");
            o.addProperty("qrcode", enrolment(s, row("customer_id", c.id, "imei", c.imei_slot, "imei2", c.imei_slot2)).replace("/", "\\/"));
            return o;
        }
        switch (name) {
            case "loginRetailer":
                r = s.retailers.stream().filter(x -> x.username.equals(str("username"))).findFirst().orElse(null);
                if (r == null || !r.password.equals(str("password"))) throw new Fail("Invalid user name or password");
                return ok("Login successful", row("account_id", r.account_id, "phone", r.phone));
            case "retailerDeviceValidate":
                r = account();
                if (str("auth_token").isEmpty()) throw new Fail("Auth token is required");
                r.auth_token = str("auth_token");
                r.device = str("manufacturer") + " " + str("model") + " (" + str("os_version") + ")";
                return ok("Device validated");
            case "get_otp_by_sms":
                r = account();
                r.otp = String.format("%06d", RANDOM.nextInt(1000000));
                return ok("OTP sent to " + r.phone, row("otp", r.otp));
            case "setRetailerDeviceMpin":
                r = auth(true, false);
                if (!str("mpin").matches("\\d{4}")) throw new Fail("MPIN must be 4 digits");
                r.mpin = str("mpin");
                return ok("MPIN set", row("fullname", r.fullname));
            case "getRetailerAccountBalance":
                r = auth(true, true);
                int[] n = new int[6];
                for (State.Customer x : mine(r, x -> true)) {
                    if (x.status.matches("[0-3]")) n[Integer.parseInt(x.status)]++;
                    n["1".equals(x.lock_status) ? 4 : 5]++;
                }
                return ok("Balance", row("wallet_point", "" + r.wallet_point, "inactive", "" + n[0], "install", "" + n[1],
                        "deactive", "" + n[2], "uninstall", "" + n[3], "punonlock", "" + n[4], "punonregister", "" + n[5]));
            case "advertisement_show":
                auth(false, true);
                return ok("Banner", gson.toJsonTree(s.banner));
            case "financer_list":
                return ok("Financer list", gson.toJsonTree(s.financers).getAsJsonArray());
            case "getCustomerListPage":
                r = auth(true, true);
                String fin = str("financer_name");
                return page(mine(r, x -> fin.isEmpty() || fin.equalsIgnoreCase(x.financer_name)), false);
            case "getCustomerListSearchPage":
                r = auth(true, true);
                String key = str("key").toLowerCase();
                return page(mine(r, x -> has(x.fullname, key) || has(x.mobile, key) || has(x.email, key)
                        || has(x.imei_slot, key) || has(x.imei_slot2, key)), false);
            case "getCustomerListByCustomerStatusPage":
                r = auth(true, true);
                return page(mine(r, x -> x.status.equals(str("status"))), false);
            case "getCustomerListByDeviceStatusPage":
                r = auth(true, true);
                return page(mine(r, x -> x.lock_status.equals(str("lock_status"))), false);
            case "getCustomerEmiDueListPage":
                r = auth(true, true);
                return page(mine(r, x -> due(x) != null && !LocalDate.parse(due(x).emi_date, DAY).isAfter(LocalDate.now())), true);
            case "customerRegistrationByKegen":
            case "customerRegistrationByKegenUpdate":
                r = auth(true, true);
                boolean update = name.endsWith("Update");
                c = update ? customer(r) : new State.Customer();
                String i1 = str("imei1"), i2 = str("imei2");
                if (str("fullname").isEmpty() || str("mobile").isEmpty() || i1.isEmpty()) throw new Fail("Name, mobile and IMEI 1 are required");
                if (i1.equals(i2)) throw new Fail("IMEI 1 and IMEI 2 must differ");
                for (State.Customer x : s.customers) {
                    if (x != c && (i1.equals(x.imei_slot) || i1.equals(x.imei_slot2) || !i2.isEmpty() && (i2.equals(x.imei_slot) || i2.equals(x.imei_slot2)))) {
                        throw new Fail("IMEI already registered");
                    }
                }
                if (!update) {
                    if (r.wallet_point <= 0) throw new Fail("Insufficient wallet points");
                    r.wallet_point--;
                    int max = 0;
                    for (State.Customer x : s.customers) max = Math.max(max, Integer.parseInt(x.id));
                    c.id = String.valueOf(max + 1);
                    c.account_id = r.account_id;
                    c.created_date = LocalDate.now().format(DAY);
                    c.registration_no = "REG" + c.id;
                    s.customers.add(c);
                }
                c.fullname = str("fullname");
                c.email = str("email");
                c.mobile = str("mobile");
                c.imei_slot = i1;
                c.imei_slot2 = i2;
                return ok(update ? "Customer updated" : "Customer registered", row("customer_id", c.id));
            case "updateCustomerEmiDetails":
                c = customer(auth(true, true));
                try {
                    BigDecimal price = new BigDecimal(str("product_price")), down = new BigDecimal(str("down_payment")), rate = new BigDecimal(str("interest_rate"));
                    int months = Integer.parseInt(str("month"));
                    LocalDate.parse(str("emi_date"), DAY);
                    if (price.signum() <= 0 || down.signum() < 0 || down.compareTo(price) > 0 || months < 1 || rate.signum() < 0) throw new Fail("Invalid EMI details");
                    c.product_price = fmt(price);
                    c.down_payment = fmt(down);
                    c.interest_rate = fmt(rate);
                    c.month = String.valueOf(months);
                } catch (RuntimeException e) {
                    throw e instanceof Fail ? (Fail) e : new Fail("Invalid EMI details");
                }
                c.emi_date = str("emi_date");
                c.financer_name = str("financer_name");
                buildPlan(c);
                return ok("EMI details saved");
            case "get_emi_details":
                c = customer(auth(false, true));
                if (c.emi_date == null) throw new Fail("No EMI plan for this customer");
                JsonObject e = row("product_price", c.product_price, "financer_name", c.financer_name, "down_payment", c.down_payment,
                        "balance_amt", c.balance_amt, "interest_rate", c.interest_rate, "emi_amount", c.emi_amount,
                        "total_emi_amt", c.total_emi_amt, "month", c.month, "emi_date", c.emi_date);
                e.add("data", gson.toJsonTree(c.emis));
                return ok("EMI details", e);
            case "update_emi_paid":
                c = customer(auth(true, true));
                State.Emi emi = c.emis.stream().filter(x -> x.id.equals(str("emi_id"))).findFirst().orElseThrow(() -> new Fail("Instalment not found"));
                if (str("remark").isEmpty()) throw new Fail("Remark is required");
                if (emi.status.equals("1")) throw new Fail("Instalment already paid");
                emi.status = "1";
                emi.pay_date = LocalDate.now().format(DAY);
                emi.pay_mode = "Cash";
                emi.remark = str("remark");
                return ok("Instalment marked paid");
            case "getTopUpHistory":
                r = auth(true, true);
                JsonArray rows = new JsonArray();
                for (Map<String, String> t : s.topups) {
                    if (r.account_id.equals(t.get("account_id"))) {
                        JsonObject o = gson.toJsonTree(t).getAsJsonObject();
                        o.remove("account_id");
                        rows.add(o);
                    }
                }
                return ok("Top-up history", rows);
            case "multipleLockUnlock":
                r = auth(true, true);
                String lock = str("lock_status");
                if (!lock.matches("[01]")) throw new Fail("Invalid lock status");
                List<State.Customer> list = new ArrayList<>();
                for (String id : str("customer_ids").split(",")) {
                    if (!id.trim().isEmpty()) {
                        f.put("customer_id", id.trim());
                        list.add(customer(r));
                    }
                }
                if (list.isEmpty()) throw new Fail("No customers selected");
                for (State.Customer x : list) x.lock_status = lock;
                return ok(list.size() + (lock.equals("1") ? " devices locked" : " devices unlocked"));
            case "getRetailerProfile":
                r = auth(true, true);
                return ok("Profile", row("retailer_qr", r.retailer_qr, "signature_pic", r.signature_pic, "fullname", r.fullname,
                        "phone", r.phone, "email", r.email, "parent_name", r.parent_name, "company_name", r.company_name,
                        "address", r.address, "state_name", r.state_name, "city_name", r.city_name));
            case "update_retailer_signature":
                auth(false, true).signature_pic = uploaded("signature_pic_name");
                return ok("Signature updated");
            case "update_customer_signature":
                c = customer(auth(false, true));
                c.signature_pic = uploaded("signature_pic_name");
                return ok("Signature updated");
            case "update_retailer_qr":
                auth(false, true).retailer_qr = uploaded("retailer_qr_name");
                return ok("QR code updated");
            default:
                return null;
        }
    }

    /** Flat plan: balance = price - down, total = balance x (1 + rate/100), one instalment a month from emi_date. */
    static void buildPlan(State.Customer c) {
        BigDecimal balance = new BigDecimal(c.product_price).subtract(new BigDecimal(c.down_payment));
        BigDecimal total = balance.multiply(BigDecimal.ONE.add(new BigDecimal(c.interest_rate).movePointLeft(2)));
        int months = Integer.parseInt(c.month);
        c.balance_amt = fmt(balance);
        c.total_emi_amt = fmt(total);
        c.emi_amount = fmt(total.divide(BigDecimal.valueOf(months), 2, RoundingMode.HALF_UP));
        LocalDate first = LocalDate.parse(c.emi_date, DAY);
        c.emis = new ArrayList<>();
        for (int i = 0; i < months; i++) {
            State.Emi e = new State.Emi();
            e.id = String.valueOf(i + 1);
            e.emi_date = first.plusMonths(i).format(DAY);
            e.emi_amount = c.emi_amount;
            c.emis.add(e);
        }
    }

    private static String fmt(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private String str(String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    private State.Retailer account() {
        return s.retailers.stream().filter(x -> x.account_id.equals(str("account_id"))).findFirst().orElseThrow(() -> new Fail("Invalid account"));
    }

    /** The account, checked against its current AuthToken and/or MPIN. */
    private State.Retailer auth(boolean token, boolean mpin) {
        State.Retailer r = account();
        if (token && (r.auth_token.isEmpty() || !r.auth_token.equals(str("auth_token")))) throw new Fail("Session expired, please login again", "200");
        if (mpin && (r.mpin.isEmpty() || !r.mpin.equals(str("mpin")))) throw new Fail("Invalid MPIN");
        return r;
    }

    private State.Customer customer(State.Retailer r) {
        return mine(r, x -> x.id.equals(str("customer_id"))).stream().findFirst().orElseThrow(() -> new Fail("Customer not found"));
    }

    /** The retailer's customers matching p, newest first. */
    private List<State.Customer> mine(State.Retailer r, Predicate<State.Customer> p) {
        List<State.Customer> l = new ArrayList<>();
        for (State.Customer x : s.customers) if (r.account_id.equals(x.account_id) && p.test(x)) l.add(x);
        Collections.reverse(l);
        return l;
    }

    private static boolean has(String v, String key) {
        return v != null && v.toLowerCase().contains(key);
    }

    /** The first unpaid instalment, or null. */
    private static State.Emi due(State.Customer c) {
        return c.emis.stream().filter(x -> !x.status.equals("1")).findFirst().orElse(null);
    }

    /** One page (page_no from 1) of list; page_no of the reply is the next page or "" after the last. */
    private JsonObject page(List<State.Customer> list, boolean due) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(str("page_no")));
        } catch (NumberFormatException e) {
            p = 1;
        }
        JsonArray data = new JsonArray();
        for (int i = (p - 1) * s.page_size; i < Math.min(p * s.page_size, list.size()); i++) {
            State.Customer c = list.get(i);
            JsonObject o = gson.toJsonTree(c).getAsJsonObject();
            for (String k : new String[]{"account_id", "paid", "emis", "lock_status"}) o.remove(k);
            JsonArray dev = new JsonArray();
            dev.add(row("lock_status", c.lock_status));
            o.add("data", dev);
            if (due) {
                o.addProperty("emi_date", due(c).emi_date);
                o.addProperty("emi_amount", due(c).emi_amount);
            }
            data.add(o);
        }
        JsonObject r = ok(data.size() == 0 ? "No customers found" : list.size() + " customers", data);
        r.addProperty("page_no", p * s.page_size < list.size() ? String.valueOf(p + 1) : "");
        return r;
    }

    /** The enrolment content that generate_code sends (before escaping "/"); bundle, the customer's extras, is left out when null. */
    static String enrolment(State s, JsonObject bundle) {
        JsonObject q = new JsonObject();
        s.enrolment.forEach(q::addProperty);
        if (bundle != null) q.add("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", bundle);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(q);
    }

    /** Stores an uploaded file under its own name (or a generated one) and returns the name; "" for none. */
    private String store(Backend.Upload u, boolean required) {
        if (u == null || u.bytes.length == 0) {
            if (required) throw new Fail("No file uploaded");
            return "";
        }
        String n = u.filename.substring(u.filename.lastIndexOf('/') + 1);
        if (n.isEmpty()) n = "file_" + (s.files.size() + 1);
        s.files.put(n, u.bytes);
        return n;
    }

    private String uploaded(String key) {
        if (!s.files.containsKey(str(key))) throw new Fail("File not uploaded");
        return str(key);
    }

    private static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject ok(String message, JsonElement... rows) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "success");
        o.addProperty("message", message);
        o.addProperty("status", "1");
        JsonArray data = new JsonArray();
        for (JsonElement e : rows) {
            if (e.isJsonArray()) data.addAll(e.getAsJsonArray());
            else data.add(e);
        }
        o.add("data", data);
        return o;
    }
}
