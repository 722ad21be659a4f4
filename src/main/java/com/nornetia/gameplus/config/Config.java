package com.nornetia.gameplus.config;

public class Config {

	/** 服务器地址，由系统属性 gameplus.server 设置 */
	public static String DOMAIN = System.getProperty("gameplus.server", "http://127.0.0.1:18931");

	/** 握手得到的 3DES 密钥 */
	public static String RANDOM_KEY;

	/** 握手得到的令牌 */
	public static String TOKEN;

	/** 游戏ID */
	public static String APP_ID;

	/** 用 ticket 登录的类型 */
	public static String ThirdLoginType = "gapp";
}
