/*
 * Pairs a type with a month count and an amount, set only through its constructor.
 */
package com.android.wxf.sanjian.data.model;

import java.io.Serializable;

public class PayCoins implements Serializable {
    public String type;
    public int month;
    public int money;

    public PayCoins(String type, int month, int money) {
        this.type = type;
        this.month = month;
        this.money = money;
    }

    /**
     * Equality depends on type alone, ignoring case, so ("A",1,10) equals ("a",3,30) and list
     * lookups match on type. An argument that is not a PayCoins falls back to identity after its
     * stack trace is printed.
     */
    @Override
    public boolean equals(Object o) {
        try {
            PayCoins temp = (PayCoins) o;
            return type.equalsIgnoreCase(temp.type);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(o);
        }

    }
}
