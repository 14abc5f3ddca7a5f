/*
 * Static holder whose appid stays null until some code assigns it.
 */
package com.welsavel.lchs;

public class Constants {

    // 微信支付的 appid，由 CallWXPay 设置
    public static String appid;
}
