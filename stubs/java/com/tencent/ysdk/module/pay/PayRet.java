// Stand-in for YSDK's PayRet: the result of a recharge (ret 0 = payState holds the outcome).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public static final int PAYSTATE_PAYUNKOWN = -1;
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;
    public static final int PAYSTATE_PAYERROR = 2;

    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int payState = PAYSTATE_PAYUNKOWN;
    public int realSaveNum;
    public int payChannel;
    public int provideState = -1;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + flag + "&msg=" + msg + "&payState=" + payState
                + "&realSaveNum=" + realSaveNum + "&payChannel=" + payChannel
                + "&provideState=" + provideState + "&extendInfo=" + extendInfo;
    }
}
