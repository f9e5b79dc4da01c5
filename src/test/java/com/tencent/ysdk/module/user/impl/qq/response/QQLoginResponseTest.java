/*
 * Checks how QQLoginResponse reads a login answer, by comparing toString after one or more
 * handleResponse calls on the same object. Because the object is reused, fields a later answer
 * does not set keep their earlier values. That is how the second test shows which fields each flag
 * reads.
 */
package com.tencent.ysdk.module.user.impl.qq.response;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.libware.json.ResponseJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQLoginResponseTest {

    private static final String FULL = "{ret:0,flag:0,msg:ok,first:1,regChannel:c1,pfKey:k1,pf:p1,nick_name:n1}";

    @Test
    public void answerIsParsed() throws Exception {
        QQLoginResponse r = new QQLoginResponse();
        r.handleResponse(new ResponseJson(FULL));
        // toString lists pf before pfKey, unlike the order in the answer.
        assertEquals("ret=0&flag=0&msg=ok&first=1&regChannel=c1&pf=p1&pfKey=k1&nick_name=n1", r.toString());
    }

    @Test
    public void code1200ParsesUpToAMissingKeyOtherErrorsParseNothing() throws Exception {
        QQLoginResponse r = new QQLoginResponse();
        r.handleResponse(new ResponseJson(FULL));
        // pfKey missing: the fields read after it keep the values they had.
        r.handleResponse(new ResponseJson("{ret:1,flag:1200,first:0,regChannel:c2,pf:p2,nick_name:n2}"));
        // ret, flag, first and regChannel come from the new answer; pf, pfKey and nick_name keep
        // the first answer's values even though pf and nick_name were sent.
        assertEquals("ret=1&flag=1200&msg=ok&first=0&regChannel=c2&pf=p1&pfKey=k1&nick_name=n1", r.toString());
        r.handleResponse(new ResponseJson("{ret:1,flag:1300,first:1,regChannel:c3,pfKey:k3,pf:p3,nick_name:n3}"));
        // With flag 1300 only ret and flag change; every other field keeps the values left by the
        // 1200 answer.
        assertEquals("ret=1&flag=1300&msg=ok&first=0&regChannel=c2&pf=p1&pfKey=k1&nick_name=n1", r.toString());
    }
}
