package com.dordadex.http.update.bean;

/**
 * Account and password of a guest account, or of a newly registered one.
 */
public class YKRegiestResult {
    private String account;
    private String password;

    public YKRegiestResult(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
