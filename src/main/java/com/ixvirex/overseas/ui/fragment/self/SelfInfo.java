/*
 * Profile edit screen: on creation it reads the stored avatar URL and nickname from LoginShare to
 * fill the views. The confirm button writes a non-empty trimmed nickname back to LoginShare and
 * closes the screen. The change is stored locally only, and no request is sent.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.LoginShare;

/**
 * 个人信息
 */
public class SelfInfo extends Activity implements View.OnClickListener {

	@ViewInject(R.id.selfinfo_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.selfinfo_imgv_head)
	private ImageView imgv_head;
	@ViewInject(R.id.selfinfo_edt_nick_name)
	private EditText edt_nick_name;
	@ViewInject(R.id.selfinfo_bt_sure)
	private Button bt_sure;
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_info);
		ViewUtils.inject(this);
		// LoginShare returns "" for unset keys, so the checks below compare with "" rather than
		// null.
		share = new LoginShare(this);
		// 显示头像和昵称
		if (!share.getHeadPic().equals("")) {
			// The avatar loads only when a URL is stored; otherwise the image view is left as the
			// layout inflated it.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(imgv_head, share.getHeadPic());
		}
		// An unset nickname shows as an empty field.
		edt_nick_name.setText(share.getNickname());
	}

	@OnClick(value = { R.id.selfinfo_imgv_return, R.id.selfinfo_bt_sure })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selfinfo_imgv_return:
				finish();
				break;
			case R.id.selfinfo_bt_sure:
				// Input made only of spaces trims to empty and is rejected with a toast, leaving
				// the screen open and the stored nickname unchanged.
				String nickname = edt_nick_name.getText().toString().trim();
				if (nickname.equals("")) {
					Toast.makeText(SelfInfo.this, R.string.name_no_null,
							Toast.LENGTH_SHORT).show();
				} else {
					// 保存昵称
					share.setNickname(nickname);
					finish();
				}
				break;
			default:
				break;
		}
	}
}
