// Stand-in for the WeChat Open SDK (the WeChat app is not rebuilt here).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
