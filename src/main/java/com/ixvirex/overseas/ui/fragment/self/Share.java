/*
 * Share screen where all three share icons do the same thing: each builds a plain-text ACTION_SEND
 * intent with the app's share text, shows the system chooser and then closes this screen. The icon
 * tapped does not pick the target app; the user picks it in the chooser.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;

/**
 * 分享
 */
public class Share extends Activity implements View.OnClickListener {

	@ViewInject(R.id.share_qq)
	private ImageView imgv_qq;
	@ViewInject(R.id.share_wx_friends)
	private ImageView imgv_wx_friends;
	@ViewInject(R.id.share_wx_circleFriends)
	private ImageView imgv_wx_circleFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		ViewUtils.inject(this);
	}

	@OnClick(value = { R.id.share_qq, R.id.share_wx_friends,
			R.id.share_wx_circleFriends })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_qq:
			case R.id.share_wx_friends:
			case R.id.share_wx_circleFriends:
				// 发送分享文字
				Intent i = new Intent(Intent.ACTION_SEND);
				// With the text/plain type, every app that accepts shared text can appear in the
				// chooser.
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				// createChooser shows the picker even when a default app is set; finishing right
				// after means this screen does not stay behind the chooser.
				startActivity(Intent.createChooser(i, "分享到"));
				finish();
				break;
			default:
				break;
		}
	}
}
