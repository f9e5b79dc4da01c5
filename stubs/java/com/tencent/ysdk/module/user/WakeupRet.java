// Stand-in for YSDK's WakeupRet: the result of the game being woken by QQ / WeChat.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag = -1;
    public String msg = "";

    @Override
    public String toString() {
        return "flag=" + flag + "&msg=" + msg;
    }
}
