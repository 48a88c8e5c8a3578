/*
 * Shows a list of requests fetched from the server and lets the user open one, view their own
 * applications, or open the release form. onResume empties the shared list and calls
 * getTransferList, which does a GET on a worker thread and hands the raw text to handler on the
 * main thread. The handler parses a status-0 reply into HTVEntity rows and sets a fresh
 * MyListViewAdapter over the same list. Tapping a row passes that entity to HTVReleaseDetails. The
 * release button forwards the "istrue" flag, and sometimes "schoolname", from the intent that
 * started this screen.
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
import com.ixvirex.overseas.ui.fragment.first.htv.ReleaseTransfer;
import com.ixvirex.overseas.util.HttpUtils;
import com.ixvirex.overseas.util.LoginShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity implements View.OnClickListener{
	@ViewInject(R.id.transfer_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.transfer_bt_myapply)
	private Button bt_myapply;
	@ViewInject(R.id.transfer_bt_release_requirements)
	private Button bt_release_requirements;
	@ViewInject(R.id.transfer_list)
	private ListView list_transfer;
	private LoginShare share;
	private Intent i;
	/**
	 * Replaced in onCreate by the "istrue" extra; onClick only acts on the values "0" and "1".
	 */
	private String istrue="";
	
	/**
	 * One list instance is filled by the handler, read by position in the item click listener, and
	 * held by every adapter built here, so clearing it empties all of them at once.
	 */
	private List<HTVEntity> listTransfer = new ArrayList<HTVEntity>(); 
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and on every return to this screen, so the list is reloaded
		// each time. Clearing first drops stale rows, and notifying the adapter stops the ListView
		// from reading positions that no longer exist while the new reply is pending.
		listTransfer.clear();
		if (list_transfer.getAdapter() != null) { // 列表已清空，通知适配器
			((BaseAdapter) list_transfer.getAdapter()).notifyDataSetChanged();
		}
		getTransferList();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		// 点击item
		list_transfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent(Transfer.this,HTVReleaseDetails.class);
				i.putExtra("type", "3");
				// HTVReleaseDetails reads this back with getSerializableExtra and casts it to
				// HTVEntity.
				i.putExtra("entity", listTransfer.get(position));
				startActivity(i);
			}
		});
		// The intent is kept in the field i because onClick later reads "schoolname" from it.
		i=getIntent();
		istrue=i.getStringExtra("istrue");
	}
	
	private void getTransferList(){
		// The request runs off the main thread. The reply goes through handler because views may
		// only be touched on the main thread.
		new Thread(){
			public void run() {
				String s=HttpUtils.getStringFromServerByGet("http://study.example/api/apply/transfer_list");
				Message m=new Message();
				m.obj=s;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String s=msg.obj.toString().trim();
			// A reply of "-1" is treated as a network failure and only shows a toast.
			if(s.equals("-1")){
				Toast.makeText(Transfer.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject object=new JSONObject(s);
					String info=object.getString("info");
					int status=object.getInt("status");
					switch(status){
					case 0:
						// Clearing again means that if two replies arrive, the second replaces the
						// rows instead of adding to them.
						listTransfer.clear();
						JSONArray arr=object.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							HTVEntity entity=new HTVEntity();
							JSONObject temp=(JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setSchool_name(temp.getString("school_name"));
							entity.setCtime(temp.getString("ctime"));
							entity.setCity_name(temp.getString("city_name"));
							entity.setGo_time(temp.getString("go_time"));
							entity.setDescribe(temp.getString("describe"));
							entity.setUser_name(temp.getString("user_name"));
							entity.setUser_avatar(temp.getString("user_avatar"));
							listTransfer.add(entity);
						}
						// A new adapter is set on every success, so there is no need to call
						// notifyDataSetChanged here.
						list_transfer.setAdapter(new MyListViewAdapter(listTransfer));
						break;
					default:
						// Every non-zero status shows the server's info text, except the
						// expired-token message, which is not shown.
						if(!info.equals("令牌过期"))
							Toast.makeText(Transfer.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key is only logged, and the list stays as
					// onResume left it, which is empty.
					e.printStackTrace();
				}
			}
		}
	};
	
	@OnClick({R.id.transfer_imgv_return,R.id.transfer_bt_myapply,R.id.transfer_bt_release_requirements})
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.transfer_imgv_return:
			finish();
			break;
		case R.id.transfer_bt_myapply:
			Intent i_mystay=new Intent(this,MyHTVApply.class);
			startActivity(i_mystay);
			break;
		case R.id.transfer_bt_release_requirements:
			Intent i_release=new Intent(this,ReleaseTransfer.class);
			// "0" forwards only the flag, and "1" also forwards schoolname from the launching
			// intent. Any other value starts ReleaseTransfer with no extras.
			if(istrue.equals("0")){
				i_release.putExtra("istrue", "0");
			}else if(istrue.equals("1")){
				i_release.putExtra("istrue", "1");
				i_release.putExtra("schoolname", i.getStringExtra("schoolname"));
			}
			startActivity(i_release);
			break;
		default:
			break;
		}
	}
	public class MyListViewAdapter extends BaseAdapter {
		private List<HTVEntity> entity;

		public MyListViewAdapter(List<HTVEntity> entity) {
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
			// Inflates a row and caches its views in a ViewHolder only when there is no recycled
			// view; a reused row gets its holder back from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(Transfer.this, R.layout.htv_lv_item, null);
				vh.imgv_user = (ImageView) convertView.findViewById(R.id.htv_lv_item_imgv_user);
				vh.tv_name = (TextView) convertView.findViewById(R.id.htv_lv_item_tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.htv_lv_item_tv_time);
				vh.tv_schoolName=(TextView) convertView.findViewById(R.id.htv_lv_item_tv_schoolName);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Loading is skipped when the avatar string is empty. A new BitmapUtils is created for
			// each row that is bound.
			if(!entity.get(position).getUser_avatar().equals("")){
				BitmapUtils bitmapUtils=new BitmapUtils(Transfer.this);
				bitmapUtils.display(vh.imgv_user, entity.get(position).getUser_avatar());
			}
			vh.tv_name.setText(entity.get(position).getUser_name());
			vh.tv_schoolName.setText(entity.get(position).getSchool_name());
			String time = entity.get(position).getCtime();
			// Shows only the first ten characters of ctime, so ctime must be at least ten
			// characters long.
			vh.tv_time.setText(time.substring(0, 10));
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
