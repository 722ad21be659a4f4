// Stand-in for the WeChat Open SDK (the WeChat app is not rebuilt here).
package com.tencent.mm.sdk.openapi;

public class ConstantsAPI {

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
