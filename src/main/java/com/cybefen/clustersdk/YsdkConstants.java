/*
 * Holds the backend endpoints for YSDK login, balance and delivery, plus a WX URL pattern and a
 * named key string.
 */
package com.cybefen.clustersdk;

public class YsdkConstants {

	static String REX = "weixin://[\\w\\/\\?\\%\\&\\=]+";
	static final String LOGIN_URL = "https://api.example/v1/login/yyb";

	static final String BALANCE_URL = "https://api.example/v1/balance/yyb";

	final static String KEY_GDT_REGISTER = "gdt_register";


	final static String PAY_URL = "https://api.example/v1/pay/yyb";
}
