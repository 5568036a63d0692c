package com.quadara.elnolin.android.entity;

/**
 * One way to buy one pack of coins. type is the payment: 1 Google Play, 2 SMS, 3 MogCar card, 4
 * ATM, 6 OTC, 7 bank, 8 Codapay. Entries that sell the same pack share googleProductID; country is
 * the currency (IDR, VND, THB).
 */
public class ProductInfo {
    private int id;
    private int type;
    private int coinType;
    private String googleProductID;
    private String name;
    private String price;
    private String country;
    private int additiveCoin;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCoinType() {
        return coinType;
    }

    public String getGoogleProductID() {
        return googleProductID;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCountry() {
        return country;
    }

    public int getAdditiveCoin() {
        return additiveCoin;
    }
}
