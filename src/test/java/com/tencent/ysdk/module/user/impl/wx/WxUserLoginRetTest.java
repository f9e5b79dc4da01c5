/*
 * Checks that WxFirstLoginResponse parses a WeChat first-login answer and that
 * WxUserLoginRet.fillFromResponse turns it into a login result with absolute expiry times in
 * seconds. Expiries are compared with the clock read in the test, so assertAbout allows two
 * seconds of drift between the fill and the check.
 */
package com.tencent.ysdk.module.user.impl.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.libware.json.ResponseJson;
import com.tencent.ysdk.module.user.impl.wx.response.WxFirstLoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxUserLoginRetTest {

    /**
     * A new response per answer, so no value carries over from an earlier parse.
     */
    private static WxFirstLoginResponse answer(String json) throws Exception {
        WxFirstLoginResponse r = new WxFirstLoginResponse();
        r.handleResponse(new ResponseJson(json));
        return r;
    }

    private static void assertAbout(long expected, long actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 2);
    }

    @Test
    public void firstLoginAnswerFillsTheLoginRet() throws Exception {
        WxFirstLoginResponse r = answer("{ret:0,flag:0,atk:A,atk_expire:3600,first:1,openid:O,rtk:R,"
                + "regChannel:c,pfKey:K,pf:P,nick_name:N,checkTokenFlag:1}");
        assertEquals(1, r.checkTokenFlag);
        WxUserLoginRet ret = new WxUserLoginRet();
        ret.fillFromResponse(r);
        long now = System.currentTimeMillis() / 1000;
        assertEquals("0 A O P K N R", ret.flag + " " + ret.accessToken + " " + ret.open_id + " " + ret.pf
                + " " + ret.pf_key + " " + ret.nickName + " " + ret.refreshToken);
        assertTrue(ret.toString().contains("reg_channel : c\nuser_type : 1\n"));
        // Access expiry is now plus atk_expire: 3600 gives now+3600.
        assertAbout(now + 3600, ret.accessTokenExpire);
        // Refresh expiry is always thirty days, 30*24*3600 = 2592000 seconds, since the answer
        // carries no refresh lifetime.
        assertAbout(now + 30 * 24 * 3600, ret.refreshTokenExpire);
    }

    @Test
    public void code1200StopsAtAMissingKeyAndZeroExpiryMeansTwoHours() throws Exception {
        // rtk missing: openid is read, the rest keeps its defaults.
        WxFirstLoginResponse r = answer("{ret:1,flag:1200,atk:A,atk_expire:0,first:1,openid:O,pf:P,nick_name:N}");
        // pf and nickName stay "" although they were sent, and checkTokenFlag keeps its default of
        // -1.
        assertEquals("A O  ", r.accessToken + " " + r.openId + " " + r.pf + " " + r.nickName);
        assertEquals(-1, r.checkTokenFlag);
        WxUserLoginRet ret = new WxUserLoginRet();
        ret.fillFromResponse(r);
        // An atk_expire of 0 is replaced by 7200 seconds, giving now+7200.
        assertAbout(System.currentTimeMillis() / 1000 + 7200, ret.accessTokenExpire);
        // With flag 1300 nothing is read, not even atk.
        assertEquals("", answer("{ret:1,flag:1300,atk:A,atk_expire:1,first:1,openid:O}").accessToken);
    }
}
