/*
 * Holds a WeChat login result: tokens and absolute expiry times on top of the UserLoginRet fields.
 * The constructor marks the platform as WX with zero expiries. fillFromResponse maps a
 * WxFirstLoginResponse into this object and works out both expiries from the current time.
 * toString dumps every field for logging.
 */
package com.tencent.ysdk.module.user.impl.wx;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.response.WxFirstLoginResponse;

/**
 * 微信登录返回信息
 *
 */
public class WxUserLoginRet extends UserLoginRet
{
    public long accessTokenExpire;
    public long refreshTokenExpire;// 刷新token过期时间标志
    public String nickName = "";
    public String wxCode = "";
    public String accessToken = "";
    public String refreshToken = "";

    public WxUserLoginRet()
    {
        super();
        this.accessTokenExpire = 0L;
        this.refreshTokenExpire = 0L;
        this.platform = ePlatform.WX.val();
    }

    /**
     * Copies the response without checking response.ret and always sets flag to 0. Both expiry
     * fields are absolute times in epoch seconds.
     */
    protected void fillFromResponse(WxFirstLoginResponse response)
    {
        this.ret = response.ret;
        this.flag = 0;
        this.msg = "wx first login succ, get login info!";
        this.platform = ePlatform.WX.val();
        this.accessToken = response.accessToken;
        // 服务器下发的时间为秒数
        // 即便服务器没有下发过期时间，也默认设置成2小时
        long curSec = System.currentTimeMillis() / 1000;
        // Worked example: at curSec 1,000,000, an expiredSeconds of 0 gives 1,007,200, and an
        // expiredSeconds of 3600 gives 1,003,600. A negative value also falls back to 7200.
        long defaultExpireGap = 7200;
        this.accessTokenExpire = curSec + (response.expiredSeconds > 0 ? response.expiredSeconds : defaultExpireGap);

        this.open_id = response.openId;
        this.pf = response.pf;
        this.pf_key = response.pfKey;
        this.nickName = response.nickName;

        this.refreshToken = response.refreshToken;
        // The refresh expiry ignores the response and is always 2,592,000 seconds from now.
        this.refreshTokenExpire = curSec + (60 * 60 * 24 * 30); // 30天后过期
        this.setRegChannel(response.regChannel);
        // The response's firstLogin value is passed unchanged to setUserType.
        this.setUserType(response.firstLogin);
    }

    @Override
    public String toString()
    {
        //@formatter:off
        String wxCode = "wx_code : " + this.wxCode + "\n";
        String accessToken = "access_token : " + this.accessToken + "\n";
        String accessTokenExpire = "access_token_expire : " + this.accessTokenExpire + "\n";
        String nickName = "nick_name :" + this.nickName + "\n";
        String refreshToken = "refresh_token :" + this.refreshToken + "\n";
        String refreshTokenExpire = "refresh_token_expire" + this.refreshTokenExpire + "\n";
        String s = "WXUserLoginRet : \n" + super.toString() + wxCode + accessToken + accessTokenExpire + nickName
                + refreshToken + refreshTokenExpire;
        //@formatter:on
        return s;
    }
}
