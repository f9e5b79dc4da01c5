/*
 * Mutable holder of the oaid, aaid and vaid strings, each with a getter and a setter. Any of them
 * is null until it is set.
 */
package com.dordadex.http.update.bean;

/**
 * Device identifiers from the MSA OAID service (Android 10 and later).
 */
public class AndroidQ {
    private String oaid;
    private String aaid;
    private String vaid;

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }
}
