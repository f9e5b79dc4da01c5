/*
 * Plain mutable holder for an fs_number string and an int rate; its private fields are reached
 * only through the getters and setters.
 */
package com.dordadex.http.update.bean;

public class PayOrderBean {
    private String fs_number;
    private int rate;

    public String getFs_number() {
        return fs_number;
    }

    public void setFs_number(String fs_number) {
        this.fs_number = fs_number;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
