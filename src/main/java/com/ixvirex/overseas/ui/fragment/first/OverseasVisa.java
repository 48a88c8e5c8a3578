/*
 * Lists visa requests from the server and lets the user open one, view their applications or
 * publish a new visa request. onResume empties listVisa and starts getVisaList, whose worker
 * thread fetches the visa list and posts the raw text to handler on the main thread. The handler
 * turns a status-0 response into HTVEntity rows in listVisa and binds a new MyListViewAdapter to
 * that same list. Tapping a row sends its entity with type "1" to the details screen. The release
 * button passes istrue on from the launch intent and, when istrue is "1", schoolname as well.
 */
package com.ixvirex.overseas.ui.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.HTVEntity;
import com.ixvirex.overseas.ui.fragment.first.htv.HTVReleaseDetails;
import com.ixvirex.overseas.ui.fragment.first.htv.MyHTVApply;
import com.ixvirex.overseas.ui.fragment.first.htv.ReleaseVisa;
import com.ixvirex.overseas.util.HttpUtils;
import com.ixvirex.overseas.util.LoginShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高校签证---签证
 */
public class OverseasVisa extends Activity implements View.OnClickListener{
	/**
	 * These views stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.overseas_visa_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.overseas_visa_bt_myapply)
	private Button bt_myapply;
	@ViewInject(R.id.overseas_visa_bt_release_requirements)
	private Button bt_release_requirements;
	@ViewInject(R.id.overseas_visa_list)
	private ListView list_visa;
	
	/**
	 * The launch intent, held so that onClick can read its schoolname extra when the release
	 * button is pressed.
	 */
	private Intent i;
	private LoginShare share;
	/**
	 * The empty default is overwritten in onCreate by the "istrue" extra; onClick acts only on "0"
	 * or "1".
	 */
	private String istrue ="";

	/**
	 * Single list object used by the adapter, the handler and the row-click listener; emptied on
	 * every resume and before each successful parse.
	 */
	private List<HTVEntity> listVisa = new ArrayList<HTVEntity>();
	
	//解析返回的数据  显示签证列表
	private Handler handler = new Handler() {
		// Executes on the main thread, where the Handler was created. "-1" means the fetch failed
		// and shows a network-error toast. Status 0 clears listVisa and adds one entity per
		// element of data, so five elements give five rows. Any other status toasts info except
		// for the single message tested below. A JSONException is printed, and no adapter is set.
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(OverseasVisa.this,R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:// 成功
						listVisa.clear();
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							HTVEntity entity =new HTVEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setSchool_name(temp.getString("school_name"));
							entity.setCtime(temp.getString("ctime"));
							entity.setCity_name(temp.getString("city_name"));
							entity.setGo_time(temp.getString("go_time"));
							entity.setDescribe(temp.getString("describe"));
							entity.setUser_name(temp.getString("user_name"));
							entity.setUser_avatar(temp.getString("user_avatar"));
							listVisa.add(entity);
						}
						// The new adapter holds listVisa itself, not a copy, so later clears of
						// listVisa empty it too.
						list_visa.setAdapter(new MyListViewAdapter(listVisa));
						break;
					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(OverseasVisa.this, info, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// 删除前一页保存的数据 重新获取网络的
		listVisa.clear();
		// Because the adapter shares listVisa, the clear above leaves it with no rows; notifying
		// it keeps stale rows from showing while the new fetch runs.
		if (list_visa.getAdapter() != null) { // 列表已清空，通知适配器
			((BaseAdapter) list_visa.getAdapter()).notifyDataSetChanged();
		}
		getVisaList();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overseas_visa);
		// Has to come after setContentView so the ids exist for injection and the @OnClick
		// binding.
		ViewUtils.inject(this);
		
		share = new LoginShare(this);

		// 点击条目跳转
		list_visa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows come from listVisa by position, since getItem is null; type "1" is what
				// this screen passes to the details screen.
				Intent i = new Intent(OverseasVisa.this, HTVReleaseDetails.class);
				i.putExtra("type", "1");
				i.putExtra("entity", listVisa.get(position));
				startActivity(i);
			}
		});

		// "istrue": "0" 或 "1"，"1" 时另带 schoolname
		i = getIntent();
		istrue = i.getStringExtra("istrue");
	}
	
	/***
	 * 获取签证列表
	 */
	private void getVisaList() {
		new Thread() {
			@Override
			public void run() {
				// The request blocks, so it runs off the main thread; whatever string comes back,
				// including "-1", is posted as msg.obj.
				String s = HttpUtils.getStringFromServerByGet("http://lx.example/api/apply/sign_list");
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			}
		}.start();
	}
	
	@OnClick({R.id.overseas_visa_imgv_return,R.id.overseas_visa_bt_myapply,R.id.overseas_visa_bt_release_requirements})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.overseas_visa_imgv_return:
			finish();
			break;
		case R.id.overseas_visa_bt_myapply://我的申请
			Intent i_mystay = new Intent(this,MyHTVApply.class);
			startActivity(i_mystay);
			break;	
		case R.id.overseas_visa_bt_release_requirements://发布签证需求
			Intent i_release = new Intent(this,ReleaseVisa.class);
			// With istrue "0" only that flag is sent; with "1" the school name from the launch
			// intent goes too; any other value sends nothing extra.
			if (istrue.equals("0")) {
				i_release.putExtra("istrue", "0");
			}else if (istrue.equals("1")) {
				i_release.putExtra("istrue", "1");
				i_release.putExtra("schoolname", i.getStringExtra("schoolname"));
			}
			startActivity(i_release);
			break;
		}
	}
	
	//Listview的适配器
	public class MyListViewAdapter extends BaseAdapter {
		private List<HTVEntity> entity;

		public MyListViewAdapter(List<HTVEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// Treats a null list as zero rows.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the click listener reads listVisa instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated and given a ViewHolder tag only when no recycled view is
			// offered; otherwise the tagged holder is reused.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(OverseasVisa.this, R.layout.htv_lv_item, null);
				vh.imgv_user = (ImageView) convertView.findViewById(R.id.htv_lv_item_imgv_user);
				vh.tv_name = (TextView) convertView.findViewById(R.id.htv_lv_item_tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.htv_lv_item_tv_time);
				vh.tv_schoolName = (TextView) convertView.findViewById(R.id.htv_lv_item_tv_schoolName);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Image loading is skipped when the avatar string is empty.
			if (!entity.get(position).getUser_avatar().equals("")) {
				BitmapUtils bitmapUtils = new BitmapUtils(OverseasVisa.this);
				bitmapUtils.display(vh.imgv_user,entity.get(position).getUser_avatar());
			}
			vh.tv_name.setText(entity.get(position).getUser_name());
			vh.tv_schoolName.setText(entity.get(position).getSchool_name());
			String time = entity.get(position).getCtime();
			// Shows only the first ten characters of ctime; a ctime shorter than ten characters
			// makes substring throw.
			vh.tv_time.setText(time.substring(0,10));
			return convertView;
		}

		class ViewHolder {
			ImageView imgv_user;
			TextView tv_name;
			TextView tv_time;
			TextView tv_schoolName;
		}
	}
}
