/*
 * Reads the QQ login reply. handleResponse first fills the shared fields through BaseResponse.
 * When ret is 0, or errorCode is 1200, it copies first, regChannel, pfKey, pf and nick_name into
 * the public fields; any other error only logs the JSON. toString appends those fields as
 * "&key=value" pairs after the base string.
 */
package com.tencent.ysdk.module.user.impl.qq.response;

import com.tencent.ysdk.framework.net.BaseResponse;
import com.tencent.ysdk.libware.json.ResponseJson;
import com.tencent.ysdk.libware.log.Logger;

import org.json.JSONException;

/**
 * 返回回包
 */
public class QQLoginResponse extends BaseResponse
{
    public int firstLogin;
    public String regChannel = "";
    public String pf = "";
    public String pfKey = "";
    public String nickName = "";

    /**
     * Keys are read in order, and a JSONException on any of them ends parsing. For example, if
     * "pfKey" is missing, firstLogin and regChannel are set but pf and nickName keep their ""
     * defaults.
     */
    private void parseResponse(ResponseJson reJson)
    {
        try
        {
            this.firstLogin = reJson.getInt("first");
            this.regChannel = reJson.getString("regChannel");
            this.pfKey = reJson.getString("pfKey");
            this.pf = reJson.getString("pf");
            this.nickName = reJson.getString("nick_name");
        }
        catch (JSONException e)
        {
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

        if (1200 == this.errorCode)// 未实名
        {
            parseResponse(reJson);
            Logger.warn("YSDK_USER_QQ", "User_NotRegisterRealName");
        }
        else
        // 其他错误
        {
            Logger.warn("YSDK_USER_QQ", reJson.toString());
        }
    }

    @Override
    public String toString()
    {
        String first = "&first=" + firstLogin;
        String regChannel = "&regChannel=" + this.regChannel;
        String pf = "&pf=" + this.pf;
        String pfKey = "&pfKey=" + this.pfKey;
        String nick_name = "&nick_name=" + this.nickName;
        return super.toString() + first + regChannel + pf + pfKey + nick_name;
    }
}
