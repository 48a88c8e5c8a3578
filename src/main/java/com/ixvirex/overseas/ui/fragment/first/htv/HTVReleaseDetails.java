/*
 * Shows one HTVEntity handed over by the launching screen, titled according to the "type" extra,
 * and lets the user respond to it. The release button opens a custom confirm dialog, and
 * confirming calls release. release posts the user id and the entity id on a worker thread and
 * passes the raw reply to handler on the main thread. Status 0 shows the server's info and closes
 * the screen; other statuses show info unless it is the expired-token message.
 */
package com.ixvirex.overseas.ui.fragment.first.htv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.HTVEntity;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HTVReleaseDetails extends Activity implements View.OnClickListener {

	@ViewInject(R.id.htv_release_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.htv_release_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.htv_release_details_tv_school_name)
	private TextView tv_school;
	@ViewInject(R.id.htv_release_details_tv_arrive_time)
	private TextView tv_time;
	@ViewInject(R.id.htv_release_details_tv_live_city)
	private TextView tv_city;
	@ViewInject(R.id.htv_release_details_tv_content)
	private TextView tv_content;
	@ViewInject(R.id.htv_release_details_bt_release)
	private Button bt_release;
	private LoginShare share;
	/**
	 * Replaced in onCreate from the "type" extra. The values "1" to "4" pick a title, and any
	 * other value keeps the layout's own title.
	 */
	private String type = "";
	private HTVEntity htvEntity;
	/**
	 * Built fresh on each release call and read by the worker thread that sends it.
	 */
	private List<BasicNameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htvrelease_details);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		Intent i = getIntent();
		type = i.getStringExtra("type");
		// The launching intent must supply "type"; Transfer passes "3".
		if (type.equals("1")) {
			tv_title.setText("留学签证详情");
		} else if (type.equals("2")) {
			tv_title.setText("监护人申请详情");
		} else if (type.equals("3")) {
			tv_title.setText("接送机详情");
		} else if (type.equals("4")) {
			tv_title.setText("homestay详情");
		}
		// The "entity" extra must be present and must be an HTVEntity. Its id is kept for release,
		// and its other fields fill the views.
		htvEntity = (HTVEntity) i.getSerializableExtra("entity");
		tv_school.setText(htvEntity.getSchool_name());
		tv_time.setText(htvEntity.getGo_time());
		tv_city.setText(htvEntity.getCity_name());
		tv_content.setText(htvEntity.getDescribe());

	}

	@OnClick({ R.id.htv_release_details_imgv_return,
			R.id.htv_release_details_bt_release })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.htv_release_details_imgv_return:
			finish();
			break;
		case R.id.htv_release_details_bt_release:// 发布
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			// The dialog is shown first, then its window content is replaced with
			// alertdialoglayout, and the title and buttons are looked up inside that layout.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialoglayout);
			TextView tv_title = (TextView) window
					.findViewById(R.id.alert_dialog_tv_title);
			Button bt_cancle = (Button) window
					.findViewById(R.id.alert_dialog_bt_cancle);
			Button bt_sure = (Button) window
					.findViewById(R.id.alert_dialog_bt_sure);
			tv_title.setText("请问您是否响应？");
			bt_cancle.setText("取消");
			bt_sure.setText("确定");
			// 点击事件
			bt_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the request starts, so each confirmation
					// sends one request.
					alertDialog.dismiss();
					// 请求服务器
					release();
				}
			});
			break;
		default:
			break;
		}
	}

	private void release() {
		params = new ArrayList<BasicNameValuePair>();
		// uid comes from the stored login. apply_id identifies the entity shown on this screen.
		params.add(new BasicNameValuePair("uid", share.getId())); // 用户ID
		params.add(new BasicNameValuePair("apply_id", htvEntity.getId()));
		new Thread() {
			public void run() {
				String s = MyHttpRequest.getHttpPost(
						"https://study.example/api/apply/response", params);
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// "-1" is treated as a network failure, and nothing is parsed.
			if (s.equals("-1")) {
				Toast.makeText(HTVReleaseDetails.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject(s);
					String info = object.getString("info");
					int status = object.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(HTVReleaseDetails.this, info, Toast.LENGTH_SHORT)
								.show();
						// Closing returns to the previous screen. When that is Transfer, its
						// onResume reloads the list.
						finish();
						break;
					default:
						// The expired-token message is not shown; any other failure text is shown
						// as a toast.
						if (!info.equals("令牌过期"))
							Toast.makeText(HTVReleaseDetails.this, info,
									Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		}
	};
}
