/*
 * Holds the signed-in user's profile, balances, today's sign flag and withdrawal list as parsed
 * from the server's JSON. Gson fills the fields by their names, so each one, total_mount included,
 * must match the server's key.
 */
package com.android.eyeshield.liet.data;

import java.util.List;

/**
 * The signed-in user as the server sends it (Gson bean); amounts are in yuan, hasSign is 1 when
 * the user has signed today.
 */
public class SignUserInfo {
    private String userId;
    private String nickname;
    private String headImg;
    private float balance;
    private float total_mount;
    private int hasSign;
    /**
     * Null when the answer carries no records; toString prints 0 in that case.
     */
    private List<GetCashRecord> cashRecords;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public float getBalance() {
        return balance;
    }

    public float getTotal_mount() {
        return total_mount;
    }

    public int getHasSign() {
        return hasSign;
    }

    public List<GetCashRecord> getCashRecords() {
        return cashRecords;
    }

    @Override
    public String toString() {
        // Prints the record count instead of the records, e.g. cashRecords=3 for three
        // withdrawals.
        return "SignUserInfo{userId=" + userId + ", nickname=" + nickname + ", headImg=" + headImg
                + ", balance=" + balance + ", total_mount=" + total_mount + ", hasSign=" + hasSign
                + ", cashRecords=" + (cashRecords == null ? 0 : cashRecords.size()) + "}";
    }
}
