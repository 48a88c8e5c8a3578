/*
 * Password rule: null fails, and only strings of six or more characters pass, for example "12345"
 * fails and "123456" passes.
 */
package com.ixvirex.overseas.util;

/**
 * 输入校验
 */
public class Check {

	// 密码至少 6 位
	public static boolean PasswordCheck(String pwd) {
		return pwd != null && pwd.length() >= 6;
	}
}
