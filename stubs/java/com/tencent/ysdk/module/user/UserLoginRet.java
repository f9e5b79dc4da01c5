// Stand-in for YSDK's UserLoginRet: a sign-in record (flag 0 = signed in).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private String accessToken = "";
    private String payToken = "";
    private String regChannel = "";
    private int userType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "ret : " + ret + "\n" + "flag : " + flag + "\n" + "msg : " + msg + "\n"
                + "platform : " + platform + "\n" + "open_id : " + open_id + "\n"
                + "pf : " + pf + "\n" + "pf_key : " + pf_key + "\n"
                + "pay_token : " + payToken + "\n" + "reg_channel : " + regChannel + "\n"
                + "user_type : " + userType + "\n";
    }
}
