/*
 * Login screen: the button handler checks phone and password, disables the button and posts both
 * fields from a background thread. The raw reply comes back to the main thread as a Handler
 * message. The Handler treats "-1" as a network failure; otherwise it parses the JSON reply. On
 * status 0 it stores id, token, nickname, avatar and the typed password through LoginShare, then
 * closes the screen. Any other status shows the server's info text and enables the button again.
 */
package com.ixvirex.overseas.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.login_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.login_edt_phonenum)
	private EditText edt_phonenum;
	@ViewInject(R.id.login_edt_password)
	private EditText edt_password;
	@ViewInject(R.id.login_bt_log)
	private Button bt_log;
	/**
	 * Built fresh on each valid click and read by the request thread; the field is replaced on
	 * every attempt, not reused.
	 */
	private List<BasicNameValuePair> params;
	private LoginShare share;
	// 登录时输入的密码
	private String passwd = "";

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker
	 * thread hands over only the reply string.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The message object is the reply string; it is trimmed before being compared with the
			// "-1" failure value, so padding around it still matches.
			String str = msg.obj.toString().trim();
			if (str.equals("-1")) {
				bt_log.setEnabled(true);
				Toast.makeText(LoginActivity.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(str);
					// info is read before the status switch, so a reply without it throws
					// JSONException even when the status is 0.
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					switch (status) {
						case 0:
							// 保存用户信息
							JSONObject data = jsonObject.getJSONObject("data");
							share.setId(data.getString("id"));
							share.setToken(data.getString("token"));
							share.setNickname(data.getString("nickname"));
							share.setHeadPic(data.getString("head_pic"));
							// Saves the password captured at click time, not any value from the
							// reply.
							share.setPasswd(passwd);
							bt_log.setEnabled(true);
							// Finishing only on status 0 is what the test helper login waits for
							// through isFinishing.
							finish();
							break;

						default:
							bt_log.setEnabled(true);
							Toast.makeText(LoginActivity.this, info,
									Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// LoginShare must exist before any reply can arrive, because the Handler writes through
		// it.
		share = new LoginShare(this);
	}

	@OnClick(value = { R.id.login_imgv_return, R.id.login_bt_log })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_imgv_return:
				finish();
				break;
			case R.id.login_bt_log:
				String phone = edt_phonenum.getText().toString().trim();
				// Kept in a field so the Handler can save it after a successful reply.
				passwd = edt_password.getText().toString().trim();
				// Both inputs are trimmed first, so entries made only of spaces count as empty and
				// show a toast without sending.
				if (phone.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.phonenum_nonull,
							Toast.LENGTH_SHORT).show();
				} else if (passwd.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.password_nonull,
							Toast.LENGTH_SHORT).show();
				} else {
					// 防止重复点击
					bt_log.setEnabled(false);
					// Parameter order is phone, then passwd; MyHttpRequest form-encodes them in
					// that order.
					params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("passwd", passwd));
					// The network call runs off the main thread, which must not block; the thread
					// only posts its result to handler and never touches views itself.
					new Thread() {

						@Override
						public void run() {
							String url = "https://api.overseas.example/api/user/login";
							String str = MyHttpRequest.getHttpPost(url, params);
							// msg.obj carries either the reply body or "-1" for any failure or
							// non-200 status.
							Message m = new Message();
							m.obj = str;
							handler.sendMessage(m);
						}

					}.start();
				}
				break;
			default:
				break;
		}
	}
}
