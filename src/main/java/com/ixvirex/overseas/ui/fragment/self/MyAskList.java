/*
 * Question-and-answer list screen that inflates a layout with a list and a return image, and
 * closes when return is tapped.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;

/**
 * 我的问答列表
 */
public class MyAskList extends Activity {

	@ViewInject(R.id.myask_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.myask_lv)
	private ListView lv_ask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask_list);
		ViewUtils.inject(this);
		// The return image calls finish() on the enclosing activity, which goes back to the screen
		// that opened it.
		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAskList.this.finish();
			}
		});
	}

}
