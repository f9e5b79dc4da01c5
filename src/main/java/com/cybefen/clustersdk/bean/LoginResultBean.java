package com.cybefen.clustersdk.bean;

/**
 * The user returned by a login, registration or sign-in exchange. Gson fills it by field name, so
 * the fields are the JSON keys.
 */
public class LoginResultBean {
    private String slug;
    private String token;
    private String account;
    private String tel;
    private String nick_name;
    private boolean is_authenticated;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getTel() {
        return tel;
    }

    public String getNick_name() {
        return nick_name;
    }

    public boolean isIs_authenticated() {
        return is_authenticated;
    }
}
