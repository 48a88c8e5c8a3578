/*
 * Lists the logged-in user's study applications. onResume clears the list and calls getMyApply, so
 * the list reloads every time the screen returns to the front, for example after a successful
 * cancel closes MyApplyDetails. getMyApply posts the uid and token from LoginShare on a background
 * thread. handler then parses the reply on the main thread, refills listMyApply and sets a new
 * MyListViewAdapter over it. Tapping a row opens MyApplyDetails with that row's id; the adapter
 * and the click listener share listMyApply, so row positions and list indices agree.
 */
package com.ixvirex.overseas.ui.fragment.first.myapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.MyApplyEntity;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申请页面
 * @项目名：overseas
 * @包名：com.ixvirex.overseas.ui.fragment.first.myapply
 * @类名：MyApply
 */
public class MyApply extends Activity
{
	
	@ViewInject(R.id.my_apply_imgv_return) 
	private ImageView imgv_return;
	@ViewInject(R.id.my_apply_list) 
	private ListView lv_myapply;
	
	private List<BasicNameValuePair> params;
	/**
	 * Owned by the activity and passed by reference into each adapter, so clearing it here empties
	 * whatever adapter is attached.
	 */
	private List<MyApplyEntity> listMyApply = new ArrayList<MyApplyEntity>();
	private LoginShare share;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the reload keeps stale rows from showing while the request is pending;
		// onResume also runs right after onCreate, so the first load starts here too.
		listMyApply.clear();
		if (lv_myapply.getAdapter() != null) { // 列表已清空，通知适配器
			((BaseAdapter) lv_myapply.getAdapter()).notifyDataSetChanged();
		}
		getMyApply();
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.my_apply);
		ViewUtils.inject(this);
		
		share = new LoginShare(this);
		//返回按钮
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			};
		});
		
		lv_myapply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent i = new Intent(MyApply.this, MyApplyDetails.class);
				// arg2 is the row position, which indexes listMyApply directly because the adapter
				// draws from the same list.
				i.putExtra("id", listMyApply.get(arg2).getId());
				startActivity(i);
			}
		});
	}
	
	/**
	 * 获取我的申请
	 */
	private void getMyApply(){
		params = new ArrayList<BasicNameValuePair>();
		// uid and token are read from LoginShare each time the list is requested.
		params.add(new BasicNameValuePair("uid", share.getId()));
		params.add(new BasicNameValuePair("token", share.getToken()));
		new Thread(){
			public void run() {
				String result = MyHttpRequest.getHttpPost("https://api.example/api/apply/my_study_apply", params);
				Message m = new Message();
				m.obj = result;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Handler异步处理网络数据
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A "-1" result marks a failed request; otherwise the body must be JSON with info and
			// status, and with data as an array when status is 0.
			String result = msg.obj.toString().trim();
			if(result.equals("-1")){
				Toast.makeText(MyApply.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject o = new JSONObject(result);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						MyApplyEntity entity;
						// Cleared again because two resumes in quick succession start two
						// requests, and each reply should replace the rows rather than append to
						// them.
						listMyApply.clear();
						JSONArray arr = o.getJSONArray("data");
						for(int i=0; i < arr.length(); i++){
							entity = new MyApplyEntity();
							// Every field is read with getString, so a missing key throws
							// JSONException, which is caught below and stops the loop before
							// setAdapter runs.
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setSchool_name(temp.getString("school_name"));
							entity.setStatus(temp.getString("status"));
							entity.setType(temp.getString("type"));
							entity.setCtime(temp.getString("ctime"));
							entity.setSchool_image(temp.getString("school_image"));
							listMyApply.add(entity);
						}
						// A new adapter is set on every successful reply, and it wraps the same
						// listMyApply instance.
						lv_myapply.setAdapter(new MyListViewAdapter(listMyApply));
						break;

					default:
						/**
						 * 令牌过期时不弹出提示
						 */
						if(!info.equals("令牌过期")){
							Toast.makeText(MyApply.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					// Parse errors are only logged, so the list stays as last drawn.
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * 适配器
	 * @类名：MyListViewAdapter
	 */
	public class MyListViewAdapter extends BaseAdapter{
		private List<MyApplyEntity> entity;
		
		public MyListViewAdapter(List<MyApplyEntity> entity) {
			this.entity = entity;
		}
		@Override
		public int getCount() {
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			// A new row is inflated, and its child views are cached in a ViewHolder tag, only when
			// no recycled view is passed in.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = View.inflate(MyApply.this, R.layout.myapply_lv_item, null);
				
				vh.imgv_school = (ImageView) convertView.findViewById(R.id.myapply_item_imgv_school);
				vh.tv_schoolName = (TextView) convertView.findViewById(R.id.myapply_item_tv_schoolName);
				vh.tv_whatapplication = (TextView) convertView.findViewById(R.id.myapply_item_tv_whatapplication);
				vh.tv_status = (TextView) convertView.findViewById(R.id.myapply_item_tv_status);
				vh.tv_time = (TextView) convertView.findViewById(R.id.myapply_item_tv_time);
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			BitmapUtils bitmapUtils = new BitmapUtils(MyApply.this);
			bitmapUtils.display(vh.imgv_school, entity.get(position).getSchool_image());
			vh.tv_schoolName.setText(entity.get(position).getSchool_name());
			
			// Type codes 1, 2 and 3 pick the label, and any other value clears it; clearing
			// matters because a recycled row would otherwise keep the previous row's text.
			String type = entity.get(position).getType();
			if(type.equals("1")){
				vh.tv_whatapplication.setText("留学申请");
			}
			else if(type.equals("2")){
				vh.tv_whatapplication.setText("游学申请");
			}
			else if(type.equals("3")){
				vh.tv_whatapplication.setText("交换生申请");
			}
			else{
				vh.tv_whatapplication.setText("");
			}
			
			// Codes 0 to 5 map to status labels; unknown codes set an empty string so recycled
			// rows show no stale text.
			String status = entity.get(position).getStatus();
			if(status.equals("0")){
				vh.tv_status.setText("申请中");
			}
			else if(status.equals("1")){
				vh.tv_status.setText("申请成功");
			}
			else if(status.equals("2")){
				vh.tv_status.setText("申请失败");
			}
			else if(status.equals("3")){
				vh.tv_status.setText("已派单");
			}
			else if(status.equals("4")){
				vh.tv_status.setText("待支付");
			}
			else if(status.equals("5")){
				vh.tv_status.setText("已完成");
			}
			else{
				vh.tv_status.setText("");
			}
			
			String time = entity.get(position).getCtime();
			// Keeps only the first ten characters of ctime, so ctime must be at least ten
			// characters long or substring throws.
			vh.tv_time.setText(time.substring(0, 10));
			return convertView;
		}
	
		/**
		 * Holds the row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder{
			ImageView imgv_school;
			TextView tv_schoolName,tv_whatapplication,tv_status,tv_time;
		}
	}
}
