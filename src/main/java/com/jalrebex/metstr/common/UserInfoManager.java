/*
 * Reads and writes the current user as an object stored under the key "user" through Tool, and
 * derives the login state from it. isLoginSuccess is false when nothing is stored. initLoginState
 * clears the login flag on a stored user and saves it back.
 */
package com.jalrebex.metstr.common;

import android.content.Context;

import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.util.Tool;

public class UserInfoManager {

	public static boolean isLoginSuccess(Context context) {
		UserInfo user = (UserInfo) Tool.readObject(context, "user");
		return user != null ? user.isLogin() : false;
	}
	
	public static void initLoginState(Context context){
		UserInfo user = (UserInfo) Tool.readObject(context, "user");
		if (user != null) {
			user.setLogin(false);
			Tool.saveObject(context, user, "user");
		}
	}

	/**
	 * 获取用户信息，没有时返回新的空用户
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo user = (UserInfo) Tool.readObject(context, "user");
		if (user == null) {
			user = new UserInfo();
		}
		return user;
	}

	/**
	 * 保存用户登录信息
	 */
	public static void saveUserInfo(Context context,
			UserInfo userInfo) {
		if (userInfo != null) {
			// A null userInfo is ignored, so any previously stored user stays in place.
			Tool.saveObject(context, userInfo, "user");
		}
	}

}
