/*
 * Member record for Firebase. It holds identity fields, current per-beer balances, lifetime
 * per-beer totals, a lifetime grand total and loyalty points. Firebase builds instances through
 * the empty constructor and the setters, and the property names follow the getter and setter
 * names, such as getOne664 mapping to one664.
 */
package com.seltavia.m9official;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Extra database keys are ignored during mapping, so adding server-side fields does not break
 * reading this class.
 */
@IgnoreExtraProperties
public class User {

    private String uid;
    private String name;
    private String contact;
    private String birthday;
    private String position;
    /**
     * The counters are boxed Integers, so a key missing from the database stays null rather than
     * becoming zero.
     */
    private Integer connor;
    private Integer carlsbergCold;
    private Integer one664;
    /**
     * The class only stores this value; nothing here recomputes it from the three lifetime
     * per-beer counts.
     */
    private Integer lifetimeTotal;
    private Integer lifetimeConnor;
    private Integer lifetimeCarlsbergCold;
    private Integer lifetime1664;
    private Integer loyaltyPoints;

    /**
     * Needed for Firebase deserialization, which creates the object first and fills the fields
     * through the setters.
     */
    public User() {}

    /**
     * Takes all thirteen values in declaration order. Neighbouring parameters share a type, such
     * as eight Integers in a row, so a swapped argument still compiles.
     */
    public User(String uid, String name, String contact, String birthday, String position,
                Integer connor, Integer carlsbergCold, Integer one664, Integer lifetimeTotal,
                Integer lifetimeConnor, Integer lifetimeCarlsbergCold, Integer lifetime1664,
                Integer loyaltyPoints) {

        this.uid = uid;
        this.name = name;
        this.contact = contact;
        this.birthday = birthday;
        this.position = position;
        this.connor = connor;
        this.carlsbergCold = carlsbergCold;
        this.one664 = one664;
        this.lifetimeTotal = lifetimeTotal;
        this.lifetimeConnor = lifetimeConnor;
        this.lifetimeCarlsbergCold = lifetimeCarlsbergCold;
        this.lifetime1664 = lifetime1664;
        this.loyaltyPoints = loyaltyPoints;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Integer getConnor() {
        return connor;
    }

    public void setConnor(Integer connor) {
        this.connor = connor;
    }

    public Integer getCarlsbergCold() {
        return carlsbergCold;
    }

    public void setCarlsbergCold(Integer carlsbergCold) {
        this.carlsbergCold = carlsbergCold;
    }

    public Integer getOne664() {
        return one664;
    }

    public void setOne664(Integer one664) {
        this.one664 = one664;
    }

    public Integer getLifetimeTotal() {
        return lifetimeTotal;
    }

    public void setLifetimeTotal(Integer lifetimeTotal) {
        this.lifetimeTotal = lifetimeTotal;
    }

    public Integer getLifetimeConnor() {
        return lifetimeConnor;
    }

    public void setLifetimeConnor(Integer lifetimeConnor) {
        this.lifetimeConnor = lifetimeConnor;
    }

    public Integer getLifetimeCarlsbergCold() {
        return lifetimeCarlsbergCold;
    }

    public void setLifetimeCarlsbergCold(Integer lifetimeCarlsbergCold) {
        this.lifetimeCarlsbergCold = lifetimeCarlsbergCold;
    }

    public Integer getLifetime1664() {
        return lifetime1664;
    }

    public void setLifetime1664(Integer lifetime1664) {
        this.lifetime1664 = lifetime1664;
    }

    public Integer getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(Integer loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }
}
