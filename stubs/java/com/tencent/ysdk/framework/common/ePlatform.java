// Stand-in for YSDK's ePlatform: the sign-in platforms with their numeric codes.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1),
    WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
