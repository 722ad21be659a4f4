/*
 * Maps SDK result codes to Chinese user messages. Unlisted codes fall back to a generic text
 * containing the number, so 5 gives 未知错误(5).
 */
package com.quararex.ghome.sdk.common;

public class Constants {

    public static String getErrorMsg(int code) {
        switch (code) {
        case -100:
            return "用户取消";
        case -10869601:
            return "网络超时，请稍候再试。";
        case -10869602:
            return "服务器返回错误";
        case -10869603:
            return "当乐SDK错误";
        case -10869604:
            return "订单未发货";
        case -10869607:
            return "请先登录";
        case -10869608:
            return "登录失败";
        case -10869609:
            return "取消支付";
        case -10869610:
            return "初始化失败";
        case -10869611:
            return "请先初始化";
        default:
            return "未知错误(" + code + ")";
        }
    }
}
