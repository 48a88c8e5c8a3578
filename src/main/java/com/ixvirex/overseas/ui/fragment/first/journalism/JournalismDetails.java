/*
 * Shows one news item. onCreate reads the serialized entity from the launching intent, fills the
 * time label from it, and passes its id to getDetails. getDetails posts the id on a background
 * thread and forwards the raw response string to handlerDetails. That Handler is created along
 * with the activity, so it runs on the main thread. There the title goes into tv_title and the
 * HTML content into the WebView, while a "-1" result means the request failed.
 */
package com.ixvirex.overseas.ui.fragment.first.journalism;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.JournalismEntity;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 * @项目名：overseas
 * @包名：com.ixvirex.overseas.ui.fragment.first.journalism
 * @类名：JournalismDetails
 */
public class JournalismDetails extends Activity
{
	@ViewInject(R.id.journalism_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.journalism_details_tv_title) 
	private TextView tv_title;
	@ViewInject(R.id.journalism_details_tv_time) 
	private TextView tv_time;
	@ViewInject(R.id.journalism_details_webview) 
	private WebView webview;
	
	/**
	 * Built fresh by getDetails before its thread starts, so the worker thread only reads a
	 * finished list.
	 */
	private List<BasicNameValuePair> params;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_journalism_details);
		ViewUtils.inject(this);
		// The launcher must put a JournalismEntity under "entity"; only its ctime and id are used
		// here, and the title shown comes from the server reply instead.
		JournalismEntity entity = (JournalismEntity) getIntent().getSerializableExtra("entity");
		tv_time.setText("示例     " + entity.getCtime());
		getDetails(entity.getId());
		
		//返回按钮
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取资讯详情
	 */
	private void getDetails(String id){
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		new Thread(){
			public void run() {
				String result = MyHttpRequest.getHttpPost("http://api.example/api/index/new_view", params);
				Message m = new Message();
				m.obj = result;
				handlerDetails.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * 异步处理返回来的资讯详情
	 */
	private Handler handlerDetails = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// result is the text returned by MyHttpRequest.getHttpPost; "-1" is treated as a
			// network failure, anything else must be JSON with info and status and, when status is
			// 0, a data string holding title and content.
			String result = msg.obj.toString().trim();
			Log.e("aa", result);
			if(result.equals("-1")){
				Toast.makeText(JournalismDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:	
						String json = o.getString("data");
						JSONObject o1 = new JSONObject(json);
						String title = o1.getString("title");
						String content = o1.getString("content");
						
						tv_title.setText(title);
						webview.getSettings().setDefaultTextEncodingName("UTF-8");
						// With a null base URL, relative links or images inside the HTML have
						// nothing to resolve against; the content is rendered as UTF-8 HTML.
						webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
						break;

					default:
						/**
						 * 令牌过期时不弹出提示
						 */
						if(!info.equals("令牌过期")){
							Toast.makeText(JournalismDetails.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, so the screen keeps whatever it showed
					// before.
					e.printStackTrace();
				}
			}
		};
	};
}
