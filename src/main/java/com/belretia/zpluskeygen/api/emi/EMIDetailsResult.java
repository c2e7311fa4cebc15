/*
 * Holds one row of an EMI schedule: id, emi_date, emi_amount, status, pay_date, pay_mode and
 * remark, all as unparsed strings. EMIResult nests a list of these rows under its own data key.
 */
package com.belretia.zpluskeygen.api.emi;

public class EMIDetailsResult {
    private String id;
    private String emi_date;
    private String emi_amount;
    private String status;
    private String pay_date;
    private String pay_mode;
    private String remark;

    public String getId() {
        return id;
    }

    public String getEmi_date() {
        return emi_date;
    }

    public String getEmi_amount() {
        return emi_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getPay_date() {
        return pay_date;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public String getRemark() {
        return remark;
    }
}
