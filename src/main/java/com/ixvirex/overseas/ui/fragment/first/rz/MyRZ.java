/*
 * Shows the signed-in user's submitted applications as a list. onCreate injects the views, wires
 * the back button and calls getMyRZ. getMyRZ posts the stored uid and token from a background
 * thread and hands the raw response to handler on the main thread. handler parses the JSON,
 * appends one MyRZEntity per data element to listMyRZ and installs a MyListViewAdapter over that
 * list. The adapter turns each entry's type and status codes into labels and an icon, and reuses
 * row views through ViewHolder.
 */
package com.ixvirex.overseas.ui.fragment.first.rz;

import android.app.Activity;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.MyRZEntity;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRZ extends Activity {

	@ViewInject(R.id.my_rz_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.my_rz_list)
	private ListView lv_myapply;

	/**
	 * Rebuilt on every getMyRZ call before the worker thread starts, because the thread reads it
	 * when it sends the request.
	 */
	private List<BasicNameValuePair> params;

	/**
	 * handler appends parsed entries here, and the adapter shares this same list object rather
	 * than a copy.
	 */
	private List<MyRZEntity> listMyRZ = new ArrayList<MyRZEntity>();

	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rz);
		// Must run after setContentView, since the annotated fields are found in the inflated
		// layout; until then imgv_return and lv_myapply are null.
		ViewUtils.inject(this);

		share = new LoginShare(this);

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_myapply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		getMyRZ();
	}

	private void getMyRZ() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", share.getId()));
		params.add(new BasicNameValuePair("token", share.getToken()));
		// The request runs off the main thread because it blocks on the network; the result goes
		// back through handler because views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				String res = MyHttpRequest.getHttpPost(
						"https://api.example/api/skills/my_skills_list",
						params);
				Message msg = new Message();
				// The response text is the message's only payload; what and the arg fields are
				// left unset.
				msg.obj = res;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local shadows the share field and holds the trimmed response body.
			String share = msg.obj.toString().trim();
			// A body of exactly -1 is treated as a network failure and never parsed.
			if (share.equals("-1")) {
				Toast.makeText(MyRZ.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(share);
					String info = jsonObject.getString("info"); 
					int status = jsonObject.getInt("status");
					// Status 0 is success. For example, a data array of three objects yields three
					// entities appended to listMyRZ, then a new adapter. Any other status shows
					// info as a toast.
					switch (status) {
					case 0:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							MyRZEntity myrz = new MyRZEntity();
							JSONObject json = (JSONObject) jsonArray.get(i);
							myrz.setId(json.getString("id"));
							myrz.setCity(json.getString("city"));
							myrz.setCtime(json.getString("ctime"));
							myrz.setType(json.getString("type"));
							myrz.setStatus(json.getString("status"));
							listMyRZ.add(myrz);
						}
						lv_myapply.setAdapter(new MyListViewAdapter(listMyRZ));
						break;
					default:
						// an expired token is not shown to the user
						if (!info.equals("令牌过期")) {
							Toast.makeText(MyRZ.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyRZ.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	public class MyListViewAdapter extends BaseAdapter {
		
		private List<MyRZEntity> entity;
		
		public MyListViewAdapter(List<MyRZEntity> entity) {
			this.entity = entity;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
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
			// A row is inflated only when no recycled view is passed in; otherwise the holder
			// stored as its tag supplies the child views without another findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MyRZ.this, R.layout.myrz_lv_item, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.myrz_item_imgv);
				vh.tv_what = (TextView) convertView.findViewById(R.id.myrz_item_tv_what);
				vh.tv_status = (TextView) convertView.findViewById(R.id.myrz_item_tv_status);
				vh.tv_city = (TextView) convertView.findViewById(R.id.myrz_item_tv_city);
				vh.tv_time = (TextView) convertView.findViewById(R.id.myrz_item_tv_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String type = entity.get(position).getType();
			// Codes 1 to 5 each set a label and a drawable; any other code leaves a recycled row's
			// earlier text and icon in place.
			if (type.equals("1")) {
				vh.tv_what.setText("留学申请");
				vh.imgv.setImageResource(R.drawable.rzstudy);
			} else if (type.equals("2")) {
				vh.tv_what.setText("留学签证");
				vh.imgv.setImageResource(R.drawable.rzvisa);
			} else if (type.equals("3")) {
				vh.tv_what.setText("监护人申请");
				vh.imgv.setImageResource(R.drawable.rzguardian);
			} else if (type.equals("4")) {
				vh.tv_what.setText("接送机申请");
				vh.imgv.setImageResource(R.drawable.rztransfer);
			} else if (type.equals("5")) {
				vh.tv_what.setText("homestay申请");
				vh.imgv.setImageResource(R.drawable.rzhomestay);
			} 
			
			String status = entity.get(position).getStatus();
			// Codes 0, 1 and 2 each set a review-state label; other codes keep whatever text the
			// recycled row had.
			if (status.equals("0")) {
				vh.tv_status.setText("待审核");
			} else if (status.equals("1")) {
				vh.tv_status.setText("审核通过");
			} else if (status.equals("2")) {
				vh.tv_status.setText("审核失败");
			} 
			vh.tv_city.setText(entity.get(position).getCity());
			String time = entity.get(position).getCtime();
			// Only the first ten characters of ctime are shown, so a date followed by a time
			// displays just its leading ten characters.
			vh.tv_time.setText(time.substring(0, 10));
			return convertView;
		}

		class ViewHolder {
			ImageView imgv;
			TextView tv_status; 
			TextView tv_city;
			TextView tv_time;
			TextView tv_what;
		}
	}
}
