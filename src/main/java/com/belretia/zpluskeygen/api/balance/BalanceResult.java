/*
 * Holds wallet_point and six further values, all kept as the strings the JSON carries. A caller
 * that needs numbers must parse them and must handle null, which Gson leaves for an absent key.
 */
package com.belretia.zpluskeygen.api.balance;

public class BalanceResult {
    private String wallet_point;
    private String inactive;
    private String install;
    private String punonlock;
    private String punonregister;
    private String deactive;
    private String uninstall;

    public String getWallet_point() {
        return wallet_point;
    }

    public String getInactive() {
        return inactive;
    }

    public String getInstall() {
        return install;
    }

    public String getPunonlock() {
        return punonlock;
    }

    public String getPunonregister() {
        return punonregister;
    }

    public String getDeactive() {
        return deactive;
    }

    public String getUninstall() {
        return uninstall;
    }
}
