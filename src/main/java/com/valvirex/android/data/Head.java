/*
 * Read-only holder of the archive header: the contacts version, a separate rule version and the
 * enterprise id.
 */
package com.valvirex.android.data;

/**
 * The head of the contacts archive: its version and the enterprise it belongs to.
 */
public class Head {

    private int version;

    private int ruleVersion;

    private String enterpriseId;

    public int getVersion() {
        return version;
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }
}
