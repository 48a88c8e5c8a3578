/*
 * Collects a visa-help request (school, country and city, arrival date, free text) and posts it to
 * a remote API. On creation, a background thread fetches the country and city list, and
 * handlerCountry fills the two-level picker on the main thread. The school comes from a
 * ChooseSchool result or an intent extra, the date from a DatePickerDialog, and the place from the
 * picker's select callback into cityString. Submit checks the fields in order, shows a loading
 * dialog and posts from a worker thread. The handler dismisses the dialog and closes the screen on
 * status 0.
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

public class ReleaseVisa extends Activity implements View.OnClickListener {
	@ViewInject(R.id.release_visa_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.release_visa_tv_school_name)
	private TextView tv_schoolName;
	@ViewInject(R.id.release_visa_ll_school_name)
	private LinearLayout ll_schoolName;
	@ViewInject(R.id.release_visa_ll_live_city)
	private LinearLayout ll_city;
	@ViewInject(R.id.release_visa_ll_arrive_time)
	private LinearLayout ll_arrive_time;
	@ViewInject(R.id.release_visa_tv_live_city)
	private TextView tv_city;
	@ViewInject(R.id.release_visa_tv_arrive_time)
	private TextView tv_arrive_time;
	@ViewInject(R.id.release_visa_edt_content)
	private EditText edt_content;
	@ViewInject(R.id.release_visa_bt_submit)
	private Button bt_submit;
	/**
	 * Request code passed to startActivityForResult for the school picker and matched again in
	 * onActivityResult.
	 */
	private static final int SCHOOLNAME = 0;
	/**
	 * Built on the main thread just before the submit thread starts, and read by that thread.
	 */
	private List<BasicNameValuePair> params;
	private LoginShare share;
	private Dialog dialog;
	private OptionsPopupWindow pwOptions;
	private List<Country1Entity> country;
	/**
	 * Holds the cities of every country in one flat list, in the order they were parsed;
	 * per-country grouping lives only in options2Items.
	 */
	private List<City1Entity> city;
	/**
	 * Set only by the picker callback as "country-city"; submit checks this, not tv_city's text,
	 * to decide whether a place was chosen.
	 */
	private String cityString = "";
	// 时间设置函数
	private Time t = new Time();
	private int year_now = 0;
	private int month_now = 0;
	private int day_now = 0;
	private ArrayList<String> educationOptionItems;
	private OptionsPopupWindow educationOptions;
	// 地区
	private ArrayList<String> options1Items;
	/**
	 * Parallel to options1Items: entry i lists the city names of the country at options1Items
	 * index i, so both are indexed by the same options1 value.
	 */
	private ArrayList<ArrayList<String>> options2Items;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread; by then onCreate has finished and pwOptions is assigned.
	 */
	private Handler handlerCountry = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// An empty response body is treated as a network failure.
			if (s.equals("")) {
				Toast.makeText(ReleaseVisa.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					// Only status 0 carries data; any other status shows the server's info text,
					// except for one specific info value, which is ignored silently.
					switch (o.getInt("status")) {
					case 0:
						JSONArray json = o.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							Country1Entity entity_sheng = new Country1Entity();
							JSONObject o_sheng = json.getJSONObject(i);
							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							entity_sheng.setCity_list(o_sheng.getJSONArray(
									"city_list").toString());
							country.add(entity_sheng);
							options1Items.add(o_sheng.getString("name"));
							Type type = new TypeToken<ArrayList<City1Entity>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<City1Entity> list = gson.fromJson(o_sheng
									.getJSONArray("city_list").toString(), type);
							ArrayList<String> options2Items_i = new ArrayList<String>();
							for (int j = 0; j < list.size(); j++) {
								City1Entity entity_qu = list.get(j);
								options2Items_i.add(entity_qu.getName());
								city.add(entity_qu);
							}
							// Added once per country, even when it has no cities, so the index
							// pairing with options1Items holds.
							options2Items.add(options2Items_i);
						}
						// Runs after all countries are parsed, so the picker gets the complete
						// lists at once; the preselection is the first city of the first country.
						pwOptions.setPicker(options1Items, options2Items, true);
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0, 0);
						break;
					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReleaseVisa.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReleaseVisa.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Fired one second after a date picker opens; it re-enables the arrival row, which is disabled
	 * on tap so a quick double tap cannot open two pickers.
	 */
	private Handler handler4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ll_arrive_time.setEnabled(true);
		};
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// "-1" is the value the submit path treats as a failed request; every branch below
			// dismisses the loading dialog shown before the post.
			if (s.equals("-1")) {
				dialog.dismiss();
				Toast.makeText(ReleaseVisa.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					switch (o.getInt("status")) {
					case 0:
						dialog.dismiss();
						Toast.makeText(ReleaseVisa.this, info,
								Toast.LENGTH_SHORT).show();
						// On success the screen closes, returning to the caller with the request
						// sent.
						ReleaseVisa.this.finish();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(ReleaseVisa.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ReleaseVisa.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_visa);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		Intent i = getIntent();
		// The launching intent must carry istrue; "1" fills the school from the schoolname extra
		// and disables the row so it cannot be changed, and "0" leaves it editable.
		String istrue = i.getStringExtra("istrue");
		if (istrue.equals("0")) {
		} else if (istrue.equals("1")) {
			tv_schoolName.setText(i.getStringExtra("schoolname"));
			ll_schoolName.setEnabled(false);
		}
		/** 时间 **/
		t.setToNow();
		// Time.month is zero-based, the same as DatePickerDialog expects, so these values open the
		// picker on today's date without adjustment.
		year_now = t.year;
		month_now = t.month;
		day_now = t.monthDay;
		/** 教育部分 **/
		educationOptionItems = new ArrayList<String>();
		educationOptions = new OptionsPopupWindow(this);
		/** 地区的加载 **/
		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();
		// The fetch runs asynchronously; the picker stays empty until handlerCountry has filled
		// the lists.
		getCountry();
		pwOptions = new OptionsPopupWindow(this);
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
						// The displayed text joins country and city with no separator, while
						// cityString uses a dash: country "A" and city "B" show "AB" and send
						// "A-B".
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
				// Runs on a worker thread because the network call blocks; the result goes back
				// through handlerCountry.
				String s = HttpUtils
						.getStringFromServerByGet("http://api.service.example/api/common/get_city_list");
				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			};
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCHOOLNAME:
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK return updates the name; cancelling keeps whatever was shown
				// before.
				String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
				tv_schoolName.setText(schoolname);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ViewUtils.inject in onCreate binds this method to the listed views.
	 */
	@OnClick({ R.id.release_visa_imgv_return, R.id.release_visa_ll_school_name,
			R.id.release_visa_ll_arrive_time, R.id.release_visa_ll_live_city,
			R.id.release_visa_bt_submit })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_visa_imgv_return:
			ReleaseVisa.this.finish();
			break;
		case R.id.release_visa_ll_school_name:
			Intent i_school = new Intent(ReleaseVisa.this, ChooseSchool.class);
			startActivityForResult(i_school, SCHOOLNAME);
			break;
		case R.id.release_visa_ll_arrive_time:
			// Disabled until a date is set or handler4 fires one second later, whichever happens
			// first.
			ll_arrive_time.setEnabled(false);
			DatePickerDialog dpd_working_time = new DatePickerDialog(
					ReleaseVisa.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so 1 is added for display: monthOfYear 0
							// with day 5 gives year/1/5. This text is sent as go_time.
							String date = year + "/" + (monthOfYear + 1) + "/"
									+ dayOfMonth;
							tv_arrive_time.setText(date);
							ll_arrive_time.setEnabled(true);
						}
					}, year_now, month_now, day_now);
			dpd_working_time.show();
			handler4.sendEmptyMessageDelayed(1, 1 * 1000);
			break;
		case R.id.release_visa_ll_live_city:
			pwOptions.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_visa_bt_submit:
			String schoolname = tv_schoolName.getText().toString().trim();
			String time = tv_arrive_time.getText().toString().trim();
			String content = edt_content.getText().toString().trim();
			// Checks run in a fixed order and only the first empty field is reported, so the user
			// fixes one field per tap.
			if (schoolname.equals("")) {
				Toast.makeText(ReleaseVisa.this,
						R.string.study_application_toast_school,
						Toast.LENGTH_SHORT).show();
			} else if (cityString.equals("")) {
				Toast.makeText(ReleaseVisa.this, R.string.rzhomestay_hint_city,
						Toast.LENGTH_SHORT).show();
			} else if (time.equals("")) {
				Toast.makeText(ReleaseVisa.this,
						R.string.release_homestay_toast_arrive_time,
						Toast.LENGTH_SHORT).show();
			} else if (content.equals("")) {
				Toast.makeText(ReleaseVisa.this,
						R.string.release_homestay_toast_content,
						Toast.LENGTH_SHORT).show();
			} else {
				params = new ArrayList<BasicNameValuePair>();
				// uid and token come from the stored login via LoginShare; the rest are the
				// trimmed form values.
				params.add(new BasicNameValuePair("uid", share.getId()));
				params.add(new BasicNameValuePair("token", share.getToken()));
				params.add(new BasicNameValuePair("school_name", schoolname));
				params.add(new BasicNameValuePair("go_time", time));
				params.add(new BasicNameValuePair("city_name", cityString));
				params.add(new BasicNameValuePair("desc", content));
				// Stored in the field so the response handler can dismiss it on every outcome.
				dialog = createLoadingDialog(this);
				dialog.show();
				new Thread() {
					public void run() {
						// Posted from a worker thread; the response string reaches the main-thread
						// handler through a Message.
						String s = MyHttpRequest.getHttpPost(
								"https://api.service.example/api/apply/sign_apply",
								params);
						Message m = new Message();
						m.obj = s;
						handler.sendMessage(m);
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static and depends only on the given context, so it builds a new non-shown dialog each call;
	 * the caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		// Only this inner view becomes the dialog content, sized to fill the dialog.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// The dialog's appearance comes from the loading_dialog style resource.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
}
