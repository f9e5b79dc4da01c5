/*
 * Carries one code string, readable through getCode only.
 */
package com.dordadex.http.update.bean;

public class GiftPackageCode {
    private String code;

    public String getCode() {
        return code;
    }
}
