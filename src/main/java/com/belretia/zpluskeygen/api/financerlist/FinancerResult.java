/*
 * Holds one financer as an id and a financer_name, both as strings.
 */
package com.belretia.zpluskeygen.api.financerlist;

public class FinancerResult {
    private String id;
    private String financer_name;

    public String getId() {
        return id;
    }

    public String getFinancer_name() {
        return financer_name;
    }
}
