/*
 * Lists the applications belonging to the logged-in user. onCreate wires up the return image and
 * the row clicks, then makes the only call to getMyHTVApply. getMyHTVApply posts uid and token on
 * a worker thread and passes the raw reply to handler. The handler parses status-0 data into
 * MyApplyEntity rows added to listMyApply and sets MyListViewAdapter over them. The adapter turns
 * the type and status codes into labels.
 */
package com.ixvirex.overseas.ui.fragment.first.htv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class MyHTVApply extends Activity {
	@ViewInject(R.id.myhtv_apply_list)
	private ListView lv_myapply;
	@ViewInject(R.id.myhtv_apply_imgv_return)
	private ImageView imgv_return;
	private LoginShare share;
	/**
	 * Built in getMyHTVApply and read by the worker thread that posts it.
	 */
	private List<BasicNameValuePair> params;

	/**
	 * Rows are only ever added here, never cleared; the list is filled once per activity instance
	 * because loading happens only in onCreate.
	 */
	private List<MyApplyEntity> listMyApply = new ArrayList<MyApplyEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_htv_apply);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击item
		lv_myapply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// This is the only place that loads data, so the list is not refreshed when the user comes
		// back to this screen.
		getMyHTVApply();
	}

	private void getMyHTVApply() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", share.getId()));
		// The token is sent along with uid to identify the session.
		params.add(new BasicNameValuePair("token", share.getToken()));
		new Thread() {
			public void run() {
				String s = MyHttpRequest.getHttpPost(
						"https://study.example/api/apply/my_apply", params);
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// The whole raw reply is logged under the tag "aa" before it is checked.
			Log.e("aa", s);
			// "-1" is treated as a network failure, and nothing is parsed.
			if (s.equals("-1")) {
				Toast.makeText(MyHTVApply.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject(s);
					String info = object.getString("info");
					int status = object.getInt("status");
					switch (status) {
					case 0:
						JSONArray arr = object.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							MyApplyEntity entity = new MyApplyEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setSchool_name(temp.getString("school_name"));
							entity.setStatus(temp.getString("status"));
							entity.setType(temp.getString("type"));
							entity.setCtime(temp.getString("ctime"));
							entity.setSchool_image(temp
									.getString("school_image"));
							// Each parsed row is added to the shared list in the order of the
							// server's array.
							listMyApply.add(entity);
						}
						lv_myapply.setAdapter(new MyListViewAdapter(listMyApply));
						break;
					default:
						// Every non-zero status shows the server's info text, except the
						// expired-token message, which is not shown.
						if (!info.equals("令牌过期"))
							Toast.makeText(MyHTVApply.this, info,
									Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Here a parse failure also shows the network-error toast, so bad data and a
					// failed connection look the same to the user.
					Toast.makeText(MyHTVApply.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public class MyListViewAdapter extends BaseAdapter {
		private List<MyApplyEntity> entity;

		public MyListViewAdapter(List<MyApplyEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so an adapter built without data shows no rows.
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
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MyHTVApply.this,
						R.layout.myapply_lv_item, null);
				vh.imgv_school = (ImageView) convertView
						.findViewById(R.id.myapply_item_imgv_school);
				vh.tv_schoolName = (TextView) convertView
						.findViewById(R.id.myapply_item_tv_schoolName);
				vh.tv_whatapplication = (TextView) convertView
						.findViewById(R.id.myapply_item_tv_whatapplication);
				vh.tv_status = (TextView) convertView
						.findViewById(R.id.myapply_item_tv_status);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.myapply_item_tv_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The school image is loaded for every row with no empty check. A new BitmapUtils is
			// created for each row that is bound.
			BitmapUtils bitmapUtils = new BitmapUtils(MyHTVApply.this);
			bitmapUtils.display(vh.imgv_school, entity.get(position)
					.getSchool_image());
			vh.tv_schoolName.setText(entity.get(position).getSchool_name());
			String type = entity.get(position).getType();
			// Type "1" becomes the visa label, "3" the pickup label and "4" the homestay label.
			// Any other code, including "2", sets no text.
			if (type.equals("1")) {
				vh.tv_whatapplication.setText("留学签证");
			} else if (type.equals("3")) {
				vh.tv_whatapplication.setText("接送机申请");
			} else if (type.equals("4")) {
				vh.tv_whatapplication.setText("homestay申请");
			}
			String status = entity.get(position).getStatus();
			// Status "0" shows in progress, "1" success and "2" failure; any other code sets no
			// text.
			if (status.equals("0")) {
				vh.tv_status.setText("申请中");
			} else if (status.equals("1")) {
				vh.tv_status.setText("申请成功");
			} else if (status.equals("2")) {
				vh.tv_status.setText("申请失败");
			}
			String time = entity.get(position).getCtime();
			// Shows only the first ten characters of ctime, so ctime must be at least ten
			// characters long.
			vh.tv_time.setText(time.substring(0, 10));
			return convertView;
		}

		class ViewHolder {
			ImageView imgv_school;
			TextView tv_schoolName;
			TextView tv_whatapplication;
			TextView tv_status;
			TextView tv_time;
		}
	}
}
