/*
 * Serializable detail record for one financing id: a description, a phone number, an applied count
 * and an applied flag.
 */
package com.gallalix.model;

import java.io.Serializable;

public class DesInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String financingId;
    private String des;
    private String phoneNum;
    /**
     * Text, not a number. Callers parse it if they need arithmetic.
     */
    private String appliedCount;
    /**
     * Kept as an int, while appliedCount is a String, so the two are set and read independently.
     */
    private int isApplied;

    public int getIsApplied() {
        return isApplied;
    }

    public void setIsApplied(int isApplied) {
        this.isApplied = isApplied;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getFinancingId() {
        return financingId;
    }

    public void setFinancingId(String financingId) {
        this.financingId = financingId;
    }

    public String getAppliedCount() {
        return appliedCount;
    }

    public void setAppliedCount(String appliedCount) {
        this.appliedCount = appliedCount;
    }

}
