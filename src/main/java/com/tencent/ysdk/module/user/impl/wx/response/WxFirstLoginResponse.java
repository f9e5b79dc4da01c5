/*
 * Reads the WeChat first-login reply. handleResponse fills the shared fields, then on ret 0 or
 * errorCode 1200 calls parseResponse. That reads the access token and its lifetime, refresh token,
 * open id, first-login flag, channel, pf, pfKey, nickname and an optional checkTokenFlag. Other
 * errors are only logged. WxUserLoginRet.fillFromResponse takes these fields and turns
 * expiredSeconds into an absolute expiry.
 */
package com.tencent.ysdk.module.user.impl.wx.response;

import com.tencent.ysdk.framework.net.BaseResponse;
import com.tencent.ysdk.libware.json.ResponseJson;
import com.tencent.ysdk.libware.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WxFirstLoginResponse extends BaseResponse
{
    public String accessToken = "";
    /**
     * A lifetime in seconds relative to now. It stays 0 if parsing fails first, and
     * fillFromResponse then falls back to 7200.
     */
    public int expiredSeconds;
    public String refreshToken = "";
    public String openId = "";
    public int firstLogin;
    public String regChannel = "";
    public String pfKey = "";
    public String pf = "";
    /**
     * -1 means the server sent no checkTokenFlag.
     */
    public int checkTokenFlag = -1;
    // 微信昵称
    public String nickName = "";

    private void parseResponse(JSONObject json)
    {
        Logger.debug("YSDK_USER_WX", "parseWXFirstLoginResponse");
        try
        {
            // Keys are read in order, and a missing key throws and skips the rest. For example, if
            // "rtk" is absent, accessToken, expiredSeconds, firstLogin and openId are set, while
            // refreshToken, regChannel, pfKey, pf, nickName and checkTokenFlag keep their
            // defaults.
            this.accessToken = json.getString("atk");
            this.expiredSeconds = json.getInt("atk_expire");

            this.firstLogin = json.getInt("first");
            this.openId = json.getString("openid");
            this.refreshToken = json.getString("rtk");
            this.regChannel = json.getString("regChannel");
            this.pfKey = json.getString("pfKey");
            this.pf = json.getString("pf");
            this.nickName = json.getString("nick_name");


            // has() guards the one optional key, so a reply without it doesn't throw. The explicit
            // -1 resets any value left from an earlier parse.
            if (json.has("checkTokenFlag"))
            {
                this.checkTokenFlag = json.getInt("checkTokenFlag");
            }
            else
            {
                this.checkTokenFlag = -1;
            }
            Logger.debug("YSDK_USER_WX", "checkTokenFlag : " + this.checkTokenFlag);
        }
        catch (JSONException e)
        {
            Logger.error("YSDK_USER_WX", "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(ResponseJson reJson)
    {
        super.parseCommonFields(reJson);
        // 正常回包，或者未实名拉起实名
        if (this.ret == 0)
        {
            parseResponse(reJson);
            return;
        }

        // On 1200 the fields are filled exactly as on success and a warning is logged. Any other
        // nonzero ret leaves every field at its default.
        if (1200 == this.errorCode)// 未实名
        {
            parseResponse(reJson);
            Logger.warn("YSDK_USER_WX", "User_NotRegisterRealName");
        }
        else
        // 其他错误
        {
            Logger.warn("YSDK_USER_WX", reJson.toString());
        }
    }

    @Override
    public String toString()
    {
        //@formatter:off
        String atk = "&accessToken=" + this.accessToken;
        String atk_expire = "&expired=" + this.expiredSeconds;
        String rtk = "&refreshToken=" + this.refreshToken;
        String openid = "&openid=" + this.openId;
        String first = "&first=" + this.firstLogin;
        String regChannel = "&regChannel=" + this.regChannel;
        String pfKey = "&pfKey=" + this.pfKey;
        String pf = "&pf=" + this.pf;
        String nickName = "&nickname=" + this.nickName;


        String checkTokenFlag = "&checkTokenFlag=" + this.checkTokenFlag;

        String s = super.toString() + "WXFirstLoginResponse json: " + atk + atk_expire + rtk + openid + first
                + regChannel + pfKey + pf + nickName + checkTokenFlag;
        //@formatter:on
        return s;
    }
}
