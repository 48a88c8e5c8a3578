/*
 * Settings screen with three actions: back closes it, the password row opens ModifyPwdActivity,
 * and exit wipes every stored login value through LoginShare.clear before closing. After the exit,
 * every LoginShare getter returns "" until the next successful login writes the values again.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.LoginShare;

/**
 * 设置
 */
public class Setting extends Activity implements View.OnClickListener {

	@ViewInject(R.id.setting_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.setting_ll_password_modify)
	private LinearLayout ll_password_modify;
	@ViewInject(R.id.setting_bt_exit)
	private Button bt_exit;
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ViewUtils.inject(this);
		// LoginShare is created here and used only by the exit action.
		share = new LoginShare(this);
	}

	@OnClick(value = { R.id.setting_imgv_return,
			R.id.setting_ll_password_modify, R.id.setting_bt_exit })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_imgv_return:
				finish();
				break;
			case R.id.setting_ll_password_modify:
				// 修改密码
				Intent i_modify = new Intent(this, ModifyPwdActivity.class);
				// The settings screen stays open underneath the password screen, so returning
				// lands back here.
				startActivity(i_modify);
				break;
			case R.id.setting_bt_exit:
				// 退出登录 清除用户信息
				share.clear();
				finish();
				break;
			default:
				break;
		}
	}
}
