/*
 * Shows a detail screen whose title, school, arrival time, city and content views are injected
 * from the htv_details layout. onCreate only inflates the layout and injects the views, and fills
 * in no text. The single click it handles is on the return image, which closes the activity.
 */
package com.ixvirex.overseas.ui.fragment.first.htv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;

public class HTVDetails extends Activity implements View.OnClickListener {

	@ViewInject(R.id.htv_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.htv_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.htv_details_tv_school_name)
	private TextView tv_school;
	@ViewInject(R.id.htv_details_tv_arrive_time)
	private TextView tv_time;
	@ViewInject(R.id.htv_details_tv_live_city)
	private TextView tv_city;
	@ViewInject(R.id.htv_details_tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htv_details);
		ViewUtils.inject(this);

	}

	@OnClick(R.id.htv_details_imgv_return)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.htv_details_imgv_return:
			finish();
			break;
		default:
			break;
		}
	}
}
