package com.cybefen.clustersdk.bean;

/**
 * Paid amount of an order in yuan; 0 while the order is unpaid.
 */
public class ReportPurchaseBean {
    private float money;

    public float getMoney() {
        return money;
    }
}
