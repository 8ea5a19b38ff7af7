/*
 * Plain data holder for one member transaction, read from Firebase and shown by
 * TransactionAdapter. Firebase fills it through the no-argument constructor and the setters, so
 * the property names come from the getter and setter names.
 */
package com.seltavia.m9official;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Keys in the database with no matching property are skipped during mapping instead of failing it.
 */
@IgnoreExtraProperties
public class Transaction {
    private String uid;
    private String date;
    private String time;
    private String beerType;
    /**
     * TransactionAdapter recognises "Purchase", "Withdrawal" and "Expired" here.
     */
    private String type;
    /**
     * Boxed, so a record without this key maps to null; the adapter calls toString on it without a
     * check.
     */
    private Integer beerAmount;

    public Transaction() {

    }

    public Transaction(String uid, String date, String time, String beerType, String type, Integer beerAmount) {
        this.uid = uid;
        this.date = date;
        this.time = time;
        this.beerType = beerType;
        this.type = type;
        this.beerAmount = beerAmount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBeerType() {
        return beerType;
    }

    public void setBeerType(String beerType) {
        this.beerType = beerType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getBeerAmount() {
        return beerAmount;
    }

    public void setBeerAmount(Integer beerAmount) {
        this.beerAmount = beerAmount;
    }
}
