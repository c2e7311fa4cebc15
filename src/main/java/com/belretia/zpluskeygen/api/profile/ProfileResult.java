/*
 * Holds the retailer profile fields as Gson fills them from the reply: the QR and signature
 * entries, name, contacts, parent and company names, and address with state and city.
 */
package com.belretia.zpluskeygen.api.profile;

public class ProfileResult {
    /**
     * The names retailer_qr and signature_pic match the file part names of update_retailer_qr and
     * update_retailer_signature in PostService2.
     */
    private String retailer_qr;
    private String signature_pic;
    private String fullname;
    private String phone;
    private String email;
    private String parent_name;
    private String company_name;
    private String address;
    private String state_name;
    private String city_name;

    public String getRetailer_qr() {
        return retailer_qr;
    }

    public String getSignature_pic() {
        return signature_pic;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getParent_name() {
        return parent_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getAddress() {
        return address;
    }

    public String getState_name() {
        return state_name;
    }

    public String getCity_name() {
        return city_name;
    }
}
