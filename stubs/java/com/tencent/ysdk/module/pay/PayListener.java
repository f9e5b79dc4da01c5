// Stand-in for YSDK's PayListener: receives the result of YSDKApi.recharge.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
