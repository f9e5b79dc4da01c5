package com.cybefen.clustersdk.bean;

/**
 * YSDK game-currency balance and the rate of game currency per yuan.
 */
public class BalanceBean {
    private int balance;
    private int rate;

    public int getBalance() {
        return balance;
    }

    public int getRate() {
        return rate;
    }
}
