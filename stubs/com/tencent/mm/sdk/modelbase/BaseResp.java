// Stand-in for the WeChat SDK's BaseResp: the answer WeChat gives to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
