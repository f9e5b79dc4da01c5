// Stand-in for YSDK's UserRelationRet: the result of a user-relation query.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
    public int flag = -1;
    public String msg = "";

    @Override
    public String toString() {
        return "flag=" + flag + "&msg=" + msg;
    }
}
