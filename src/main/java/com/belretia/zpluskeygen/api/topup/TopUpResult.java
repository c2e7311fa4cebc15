/*
 * Holds one transfer record: its date, transaction number, source, target and point amount. All of
 * these are strings exactly as received, so the points must be parsed before any sum.
 */
package com.belretia.zpluskeygen.api.topup;

public class TopUpResult {
    private String transaction_date;
    private String transaction_number;
    private String transfer_from;
    private String transfer_to;
    private String transfer_points;

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public String getTransfer_from() {
        return transfer_from;
    }

    public String getTransfer_to() {
        return transfer_to;
    }

    public String getTransfer_points() {
        return transfer_points;
    }
}
