package com.android.eyeshield.liet.data;

/**
 * One withdrawal of the user (Gson bean): when, and the amount in yuan.
 */
public class GetCashRecord {
    /**
     * Gson fills these by field name, as the server's strings.
     */
    private String time;
    private String text;

    public String getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
