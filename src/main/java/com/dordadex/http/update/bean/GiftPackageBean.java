package com.dordadex.http.update.bean;

/**
 * One gift of the gift list; its id asks the server for a code.
 */
public class GiftPackageBean {
    private int id;
    private String name;
    private String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
