/*
 * Lets a logged-in user submit a transfer request made of a school name, a country-city pair, an
 * arrival date and a description. onCreate binds the views, reads the launching intent, records
 * today's date and starts a background download whose result handlerCountry parses into the
 * two-level country and city picker. Taps arrive at onClick, which opens the school chooser, a
 * date dialog or the picker. Submit checks all four fields, builds params and posts them on a
 * worker thread. Both network results come back as Messages to Handlers on the main thread, which
 * alone update views, and cityString is shared between the picker callback and submit.
 */
package com.ixvirex.overseas.ui.fragment.first.htv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.City1Entity;
import com.ixvirex.overseas.entity.Country1Entity;
import com.ixvirex.overseas.ui.fragment.first.ChooseSchool;
import com.ixvirex.overseas.util.HttpUtils;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;
import com.ixvirex.overseas.util.address.OptionsPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTransfer extends Activity implements View.OnClickListener {
	/**
	 * Request code passed to ChooseSchool; onActivityResult accepts a result only when it carries
	 * this code.
	 */
	private static final int SCHOOLNAME = 0;
	@ViewInject(R.id.release_transfer_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.release_transfer_bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.release_transfer_tv_school_name)
	private TextView tv_schoolName;
	@ViewInject(R.id.release_transfer_tv_live_city)
	private TextView tv_city;
	@ViewInject(R.id.release_transfer_tv_arrive_time)
	private TextView tv_arrive_time;
	@ViewInject(R.id.release_transfer_edt_content)
	private EditText edt_content;
	@ViewInject(R.id.release_transfer_ll_school_name)
	private LinearLayout ll_schoolName;
	@ViewInject(R.id.release_transfer_ll_live_city)
	private LinearLayout ll_city;
	@ViewInject(R.id.release_transfer_ll_arrive_time)
	private LinearLayout ll_arrive_time;
	/**
	 * Rebuilt on every valid submit and read by the posting thread, so it is fully filled before
	 * that thread starts.
	 */
	private List<BasicNameValuePair> params;// 发送给服务器的参数列表
	private LoginShare share;// 登陆信息；
	/**
	 * Country and city joined with a hyphen, set only by the picker callback; while empty, submit
	 * is refused.
	 */
	private String cityString = "";
	/**
	 * Filled by handlerCountry: one entity per country holding its raw city_list JSON, while city
	 * collects every city of every country in one flat list.
	 */
	private List<Country1Entity> country;
	private List<City1Entity> city;
	private ArrayList<String> educationOptionItems;
	private OptionsPopupWindow pwOptions;
	private OptionsPopupWindow educationOptions;
	/**
	 * Used once in onCreate to seed the date dialog's starting day.
	 */
	private Time t = new Time();
	/**
	 * Copied from t; month_now is zero-based like Time.month, which is also what DatePickerDialog
	 * expects.
	 */
	private int year_now = 0;
	private int month_now = 0;
	private int day_now = 0;
	/**
	 * Parallel lists: options2Items.get(k) holds the city names of the country at
	 * options1Items.get(k), so both grow in the same loop pass.
	 */
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;
	/**
	 * Loading dialog shown while the submit request runs; every branch of handler dismisses it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_transfer);
		ViewUtils.inject(this);
		share = new LoginShare(ReleaseTransfer.this);
		Intent i = getIntent();
		String istrue = i.getStringExtra("istrue");
		// When istrue is "1" the school comes from the caller, and its row is disabled so
		// ChooseSchool cannot replace it.
		if (istrue.equals("1")) {
			tv_schoolName.setText(i.getStringExtra("schoolname"));
			ll_schoolName.setEnabled(false);
		}

		// 设置当前时间
		t.setToNow(); // 取得系统时间。
		year_now = t.year;
		month_now = t.month;
		day_now = t.monthDay;
		educationOptionItems = new ArrayList<String>();
		educationOptions = new OptionsPopupWindow(this);

		options1Items = new ArrayList<String>();// 一级内容条目
		options2Items = new ArrayList<ArrayList<String>>();// 二级内容的条目

		// The download's message is handled on the main thread only after onCreate returns, so
		// pwOptions below already exists when handlerCountry uses it.
		getCountry();
		pwOptions = new OptionsPopupWindow(this);
		// 住宿城市选择
		ll_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwOptions.showAtLocation(ll_city, Gravity.BOTTOM, 0, 0);
			}
		});
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// The screen shows the two names run together, e.g. country "A" and city
						// "B" display as "AB", while cityString becomes "A-B" for the server.
						String tx = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);
						cityString = options1Items.get(options1) + "-"
								+ options2Items.get(options1).get(option2);
						tv_city.setText(tx);
					}
				});

	}

	private void getCountry() {
		new Thread() {
			public void run() {
				String urlPath = "http://api.service.example/api/common/get_city_list";
				// Runs off the main thread; the body is handed over in a Message because views may
				// only be touched on the main thread.
				String s = HttpUtils.getStringFromServerByGet(urlPath);
				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			}
		}.start();
	}

	private Handler handlerCountry = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty body is treated as a network failure.
			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(ReleaseTransfer.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 means success; any other status shows the server's info text,
					// except one particular info message that is silently skipped.
					switch (status) {
					case 0:
						JSONArray json = o.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							Country1Entity entity_sheng = new Country1Entity();
							JSONObject o_sheng = json.getJSONObject(i);
							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							// Keeps the country's city_list array as a JSON string.
							entity_sheng.setCity_list(o_sheng.getJSONArray(
									"city_list").toString());
							country.add(entity_sheng);
							
							options1Items.add(o_sheng.getString("name"));
							// Gson parses the same city_list array into typed entities; their
							// names become this country's second-level list at the same index as
							// the country name.
							Type type = new TypeToken<ArrayList<City1Entity>>(){}.getType();
	    					Gson gson = new Gson();
	    					ArrayList<City1Entity> list = gson.fromJson(o_sheng.getJSONArray("city_list").toString(), type);
	    					ArrayList<String> options2Items_i=new ArrayList<String>();
	    					for(int j=0;j<list.size();j++)
	    					{
	    						City1Entity entity_qu = list.get(j);
	    						options2Items_i.add(entity_qu.getName());
	    						city.add(entity_qu);
	    					}
	    					options2Items.add(options2Items_i);
							
						}
						
						// The picker gets data only after the whole array parsed; if parsing
						// throws midway, it stays empty and a network-error toast appears instead.
						pwOptions.setPicker(options1Items, options2Items, true);
						// 设置选择的两级单位
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0, 0); // 设置选择上面

						break;
					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReleaseTransfer.this, info, Toast.LENGTH_SHORT).show();
						}
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReleaseTransfer.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (requestCode == SCHOOLNAME && resultCode == RESULT_OK) {
			String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
			tv_schoolName.setText(schoolname);
		}
	}

	@Override
	@OnClick({ R.id.release_transfer_bt_submit,
			R.id.release_transfer_imgv_return, R.id.release_transfer_ll_live_city,
			R.id.release_transfer_ll_school_name,
			R.id.release_transfer_ll_arrive_time })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_transfer_imgv_return:
			finish();
			break;
		case R.id.release_transfer_ll_school_name:
			Intent i_school = new Intent(ReleaseTransfer.this, ChooseSchool.class);
			startActivityForResult(i_school, SCHOOLNAME);
			break;
		case R.id.release_transfer_ll_arrive_time:
			// Stays disabled until a date is chosen or handler4 re-enables it a second later, so a
			// fast double tap cannot open two dialogs.
			ll_arrive_time.setEnabled(false);// 防止在一秒内点击两次创建2个对话框的bug
			// 到达时间选择框
			DatePickerDialog dpd_working_time = new DatePickerDialog(
					ReleaseTransfer.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so choosing month index 2 writes 3 in the
							// text as year/3/day.
							String date = year + "/" + (monthOfYear + 1) + "/"
									+ dayOfMonth;
							tv_arrive_time.setText(date);
							ll_arrive_time.setEnabled(true);
						}
					}, year_now, month_now, day_now);
			dpd_working_time.show();
			// The what value is not read; handler4 reacts to any message.
			handler4.sendEmptyMessageDelayed(1, 1000);
			break;
		case R.id.release_transfer_ll_live_city:
			pwOptions.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_transfer_bt_submit:
			// Fields are checked in the order school, city, time, content; the first empty one
			// gets its own toast and nothing is sent.
			String schoolname = tv_schoolName.getText().toString().trim();
			String time = tv_arrive_time.getText().toString().trim();
			String content = edt_content.getText().toString().trim();
			if (!schoolname.equals("")) {
				// The city is checked through cityString rather than the text shown in tv_city.
				if (!cityString.equals("")) {
					if (!time.equals("")) {
						if (!content.equals("")) {
							params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("uid", share
									.getId()));
							params.add(new BasicNameValuePair("token", share
									.getToken()));
							params.add(new BasicNameValuePair("school_name",
									schoolname));
							params.add(new BasicNameValuePair("go_time", time));
							params.add(new BasicNameValuePair("city_name",
									cityString));
							params.add(new BasicNameValuePair("desc", content));
							// The dialog is created before the thread starts, so it exists when
							// handler dismisses it.
							dialog=createLoadingDialog(ReleaseTransfer.this);
							dialog.show();
							new Thread() {
								public void run() {
									String urlPath = "https://api.service.example/api/apply/transfer_apply";
									// The raw reply goes to handler unchanged, which reads "-1" as
									// a failed request.
									String s = MyHttpRequest.getHttpPost(urlPath, params);
									Message m = new Message();
									m.obj = s;
									handler.sendMessage(m);
								}
							}.start();
						} else {
							Toast.makeText(this,
									R.string.release_homestay_toast_content, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.release_homestay_toast_arrive_time, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, R.string.rzhomestay_hint_city, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this,
						R.string.study_application_toast_school, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables the arrival row one second after a tap, even if the dialog is still open
			// or no date was picked.
			ll_arrive_time.setEnabled(true);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// Anything other than "-1" must be JSON with info and status, or the catch below
			// reports a network error.
			if (s.equals("-1")) {
				dialog.dismiss();
				Toast.makeText(ReleaseTransfer.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					// On success the server's message is shown and the screen closes; any other
					// status keeps the form open so the user can correct it.
					case 0:// 正常状况
						dialog.dismiss();
						Toast.makeText(ReleaseTransfer.this, info, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(ReleaseTransfer.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ReleaseTransfer.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	
	 /**
	  * Inflates loading_dialog and starts the loading animation on its image; the caller must show
	  * the dialog and later dismiss it. Being static, it needs only a Context.
	  */
	 public static Dialog createLoadingDialog(Context context) {
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View v = inflater.inflate(R.layout.loading_dialog, null);
	        // Only the dialog_view child becomes the dialog content, set to fill the window in
	        // both directions.
	        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
	        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
	        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
	        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.FILL_PARENT));
	        return loadingDialog;
	    }
}
