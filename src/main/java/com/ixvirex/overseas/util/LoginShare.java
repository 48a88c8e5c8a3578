/*
 * Wrapper over the "login" SharedPreferences file: each getter reads one key with "" as the
 * default, and each setter writes one key with commit, so the value is on disk when the setter
 * returns. An instance holds only the preferences handle, so any number of them can be created and
 * all see the same values.
 */
package com.ixvirex.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息：id、令牌、密码、头像、昵称；未设置时为 ""
 */
public class LoginShare {

	private SharedPreferences sp;

	public LoginShare(Context context) {
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public String getId() {
		return sp.getString("id", "");
	}

	public void setId(String id) {
		sp.edit().putString("id", id).commit();
	}

	public String getToken() {
		return sp.getString("token", "");
	}

	public void setToken(String token) {
		sp.edit().putString("token", token).commit();
	}

	public String getPasswd() {
		return sp.getString("passwd", "");
	}

	public void setPasswd(String passwd) {
		sp.edit().putString("passwd", passwd).commit();
	}

	public String getHeadPic() {
		return sp.getString("head_pic", "");
	}

	public void setHeadPic(String headPic) {
		sp.edit().putString("head_pic", headPic).commit();
	}

	public String getNickname() {
		return sp.getString("nickname", "");
	}

	public void setNickname(String nickname) {
		sp.edit().putString("nickname", nickname).commit();
	}

	// 退出登录：全部清空
	public void clear() {
		// Removes every key in the file at once, not just the five listed, so all getters return
		// "" afterwards.
		sp.edit().clear().commit();
	}
}
