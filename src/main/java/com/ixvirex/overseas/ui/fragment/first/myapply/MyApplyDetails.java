/*
 * Shows one application and lets the user cancel it. onCreate reads the application id from the
 * intent, and getDetails posts it on a background thread. handler then parses the reply on the
 * main thread, maps the data object to MyApplyDetailsEntity with Gson, and fills the labels and
 * three images. Clicks on the return, pay and cancel views reach onClick through the @OnClick
 * binding that ViewUtils.inject sets up. Cancel asks for confirmation before cancle posts the
 * token and id, and handlerCancle closes the screen when the server reports status 0.
 */
package com.ixvirex.overseas.ui.fragment.first.myapply;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.MyApplyDetailsEntity;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申请 - 详情页面
 * @项目名：overseas
 * @包名：com.ixvirex.overseas.ui.fragment.first.myapply
 * @类名：MyApplyDetails
 */
public class MyApplyDetails extends Activity implements View.OnClickListener
{
	@ViewInject(R.id.myapply_details_imgv_return) 
	private ImageView imgv_return;
	@ViewInject(R.id.myapply_details_bt_pay) 
	private Button bt_pay;
	@ViewInject(R.id.myapply_details_bt_cancle) 
	private Button bt_cancle;
	@ViewInject(R.id.myapply_details_tv_school_name) 
	private TextView tv_schoolName;
	@ViewInject(R.id.myapply_details_tv_status) 
	private TextView tv_status;
	@ViewInject(R.id.myapply_details_tv_time) 
	private TextView tv_time;
	@ViewInject(R.id.myapply_details_imgv_study) 
	private ImageView imgv_study;
	@ViewInject(R.id.myapply_details_imgv_passport) 
	private ImageView imgv_passport;
	@ViewInject(R.id.myapply_details_imgv_application) 
	private ImageView imgv_application;
	
	private List<BasicNameValuePair> params;
	private List<BasicNameValuePair> paramsCancle;
	/**
	 * Set from the intent in onCreate and reused by cancle, so the details request and the cancel
	 * request always target the same application.
	 */
	private String id = "";
	private LoginShare share;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.my_apply_details);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		
		// The caller must put the application id under "id"; MyApply supplies it from the tapped
		// row.
		id = getIntent().getStringExtra("id");
		getDetails(id);
	}
	
	/**
	 * 获取申请详情
	 */
	private void getDetails(String id){
		// Only the id is sent for the details request, while the cancel request also sends the
		// token.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		new Thread(){
			public void run() {
				String result = MyHttpRequest.getHttpPost("http://api.example/api/apply/study_apply_view", params);
				Message m = new Message();
				m.obj = result;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// As in the other handlers, "-1" from MyHttpRequest means the request failed;
			// otherwise status 0 means data holds the application object.
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(MyApplyDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						Gson gson = new Gson();
						JSONObject o1 = o.getJSONObject("data");
						// Gson fills the entity by matching field names, so the fields of
						// MyApplyDetailsEntity must match the keys in the data object.
						MyApplyDetailsEntity entity = gson.fromJson(o1.toString(), MyApplyDetailsEntity.class);
						
						tv_schoolName.setText(entity.getSchool_name());
						tv_time.setText(entity.getCtime());
						// status arrives as text and is parsed here; codes outside 0 to 5 leave
						// tv_status with whatever text it already had.
						int status1 = Integer.parseInt(entity.getStatus());
						if(status1 == 0){
							tv_status.setText("申请中");
						}
						else if(status1 == 1){
							tv_status.setText("成功");
						}
						else if(status1 == 2){
							tv_status.setText("失败");
						}
						else if(status1 == 3){
							tv_status.setText("已派单");
						}
						else if(status1 == 4){
							tv_status.setText("待支付");
						}
						else if(status1 == 5){
							tv_status.setText("已完成");
						}
						
						// Each image gets its own BitmapUtils, which shows a loading placeholder
						// until the bitmap for its URL arrives.
						BitmapUtils bitmapUtils1 = new BitmapUtils(MyApplyDetails.this);
						bitmapUtils1.configDefaultLoadingImage(R.drawable.loading);
						bitmapUtils1.display(imgv_study, entity.getStudy_image_url());
						
						BitmapUtils bitmapUtils2 = new BitmapUtils(MyApplyDetails.this);
						bitmapUtils2.configDefaultLoadingImage(R.drawable.loading);
						bitmapUtils2.display(imgv_passport, entity.getPassport_url());
						
						BitmapUtils bitmapUtils3 = new BitmapUtils(MyApplyDetails.this);
						bitmapUtils3.configDefaultLoadingImage(R.drawable.loading);
						bitmapUtils3.display(imgv_application, entity.getApplication_url());
						
						break;

					default:
						/**
						 * 令牌过期时不弹出提示
						 */
						if(!info.equals("令牌过期")){
							Toast.makeText(MyApplyDetails.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * ViewUtils.inject in onCreate registers this method as the click handler for the listed ids,
	 * and the switch dispatches on the clicked view's id.
	 */
	@OnClick({R.id.myapply_details_imgv_return,R.id.myapply_details_bt_pay,R.id.myapply_details_bt_cancle})
	public void onClick(View v){
		switch (v.getId()) {
		//返回按钮
		case R.id.myapply_details_imgv_return:
			finish();
			break;
		
		//取消申请
		case R.id.myapply_details_bt_cancle:
			// The dialog is shown before its window content is replaced, so the custom layout
			// overrides the default content; the title and button texts are then set in code.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialoglayout);
			TextView tv_title = (TextView) window.findViewById(R.id.alert_dialog_tv_title);
			Button bt_cancle = (Button) window.findViewById(R.id.alert_dialog_bt_cancle);
			Button bt_sure = (Button) window.findViewById(R.id.alert_dialog_bt_sure);
			tv_title.setText("请问您是否取消？");
			bt_cancle.setText("取消");
			bt_sure.setText("确定");
			bt_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the same dialog cannot be tapped again to start a
					// second cancel request.
					alertDialog.dismiss();
					cancle();
				}
			});
			break;
		}
	}
	
	/**
	 * Sends token and id on a background thread; the list is built before the thread starts, so
	 * the worker reads a complete list.
	 */
	private void cancle(){
		paramsCancle = new ArrayList<BasicNameValuePair>();
		paramsCancle.add(new BasicNameValuePair("token", share.getToken()));
		paramsCancle.add(new BasicNameValuePair("id", id));
		new Thread(){
			public void run() {
				String result = MyHttpRequest.getHttpPost("https://api.example/api/apply/cancel", paramsCancle);
				Message m = new Message();
				m.obj = result;
				handlerCancle.sendMessage(m);
			};
		}.start();
	}
	
	private Handler handlerCancle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(MyApplyDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(MyApplyDetails.this, info, Toast.LENGTH_SHORT).show();
						// Closing returns to MyApply, whose onResume reloads the list without the
						// cancelled entry's old state.
						finish();
						break;

					default:
						/**
						 * 令牌过期时不弹出提示
						 */
						if(!info.equals("令牌过期")){
							Toast.makeText(MyApplyDetails.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		};
	};
}
