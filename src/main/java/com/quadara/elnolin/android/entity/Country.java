/*
 * Holds one country's name, dialing code, phone-number pattern and minimum number length, filled
 * in through setters. HomeFragment lists countries by toString and checks mobile numbers against
 * countryPhoneMatch and minLength.
 */
package com.quadara.elnolin.android.entity;

/**
 * A country of countrycode/code.ini: its telephone code, the pattern a local mobile number
 * matches, and the shortest such number.
 */
public class Country {
    private String countryName;
    private String countryCode;
    private String countryPhoneMatch;
    private int minLength;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryPhoneMatch() {
        return countryPhoneMatch;
    }

    public void setCountryPhoneMatch(String countryPhoneMatch) {
        this.countryPhoneMatch = countryPhoneMatch;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    @Override
    public String toString() {
        // Label used in the country picker: a name "Vietnam" with code "84" gives "Vietnam +84",
        // so the code is stored without the plus sign.
        return countryName + " +" + countryCode;
    }
}
