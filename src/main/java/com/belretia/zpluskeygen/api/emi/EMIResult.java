/*
 * Holds one EMI plan as the server sends it: price, financer, down payment, balance, interest
 * rate, per-instalment and total amounts, month and emi_date, all as strings that a caller must
 * parse before doing arithmetic.
 */
package com.belretia.zpluskeygen.api.emi;

import java.util.ArrayList;

public class EMIResult {
    private String product_price;
    private String financer_name;
    private String down_payment;
    private String balance_amt;
    private String interest_rate;
    private String emi_amount;
    private String total_emi_amt;
    private String month;
    private String emi_date;
    /**
     * This field has the same key name as EMIPost.data but holds the schedule rows; Gson fills it
     * from the nested array and leaves it null when the key is absent.
     */
    private ArrayList<EMIDetailsResult> data;

    public String getProduct_price() {
        return product_price;
    }

    public String getFinancer_name() {
        return financer_name;
    }

    public String getDown_payment() {
        return down_payment;
    }

    public String getBalance_amt() {
        return balance_amt;
    }

    public String getInterest_rate() {
        return interest_rate;
    }

    public String getEmi_amount() {
        return emi_amount;
    }

    public String getTotal_emi_amt() {
        return total_emi_amt;
    }

    public String getMonth() {
        return month;
    }

    public String getEmi_date() {
        return emi_date;
    }

    public ArrayList<EMIDetailsResult> getData() {
        return data;
    }
}
