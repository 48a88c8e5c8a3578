/*
 * Lets the user fill in a homestay request (school, arrival date, country and city, description)
 * and posts it to the server. onCreate reads the "istrue" extra to decide whether the school is
 * preset and locked, records today's date for the date picker, and starts a background fetch of
 * the country and city list. handlerCountry parses that list on the main thread into the two
 * picker lists, which the selection listener later indexes to build cityString. On submit, onClick
 * checks the fields in a fixed order, builds params, posts them on a worker thread and hands the
 * reply to handler, which closes the shared loading dialog.
 */
package com.ixvirex.overseas.ui.fragment.first.htv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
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
import com.ixvirex.overseas.util.address.OptionsPopupWindow.OnOptionsSelectListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseHomestay extends Activity implements OnClickListener {

	/**
	 * Request code passed to ChooseSchool; onActivityResult only accepts a result carrying this
	 * code.
	 */
	private static final int SCHOOLNAME = 0;

	@ViewInject(R.id.release_homestay_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.release_homestay_ll_school_name)
	private LinearLayout ll_schoolName;

	@ViewInject(R.id.release_homestay_tv_school_name)
	private TextView tv_schoolName;

	@ViewInject(R.id.release_homestay_ll_arrive_time)
	private LinearLayout ll_arrive_time;

	@ViewInject(R.id.release_homestay_tv_arrive_time)
	private TextView tv_arrive_time;

	@ViewInject(R.id.release_homestay_ll_live_city)
	private LinearLayout ll_city;

	@ViewInject(R.id.release_homestay_tv_live_city)
	private TextView tv_city;

	@ViewInject(R.id.release_homestay_edt_content)
	private EditText edt_content;

	@ViewInject(R.id.release_homestay_bt_submit)
	private Button bt_submit;

	/**
	 * pwOptions is the country and city picker that handlerCountry fills once the list arrives.
	 */
	private OptionsPopupWindow pwOptions, educationOptions;

	/**
	 * options1Items.get(i) is a country name and options2Items.get(i) holds that country's city
	 * names; the selection listener indexes both lists by the same options1, so they must stay the
	 * same length and order.
	 */
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;
	private ArrayList<String> educationOptionItems;

	private LoginShare share;

	private List<BasicNameValuePair> params;

	/**
	 * country keeps one entity per parsed country, while city collects the cities of every country
	 * into one flat list.
	 */
	private List<Country1Entity> country;
	private List<City1Entity> city;

	/**
	 * Holds the chosen place as "country-city"; it stays empty until the picker reports a
	 * selection, and submit refuses to send while it is empty.
	 */
	private String cityString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_homestay);
		ViewUtils.inject(this);

		share = new LoginShare(this);

		Intent i = getIntent();
		String istrue = i.getStringExtra("istrue");

		// "1" shows the school passed in the intent and disables its row so it cannot be changed;
		// "0" leaves the row free for ChooseSchool.
		if (istrue.equals("0")) {

		} else if (istrue.equals("1")) {
			tv_schoolName.setText(i.getStringExtra("schoolname"));
			ll_schoolName.setEnabled(false);
		}

		// Today's date becomes the picker's starting date; Time.month counts from 0, as
		// DatePickerDialog also expects.
		t.setToNow();
		year_now = t.year;
		month_now = t.month;
		day_now = t.monthDay;

		educationOptionItems = new ArrayList<String>();
		educationOptions = new OptionsPopupWindow(this);

		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();

		// The reply is posted to the main thread, so handlerCountry cannot run until onCreate
		// returns, and pwOptions is assigned by then.
		getCountry();

		pwOptions = new OptionsPopupWindow(this);

		ll_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwOptions.showAtLocation(ll_city, Gravity.BOTTOM, 0, 0);
			}
		});

		pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// The shown text joins the two names with nothing between them, but the value that
				// is sent uses a dash: country "A" and city "B" show "AB" and send "A-B".
				String tx = options1Items.get(options1)
						+ options2Items.get(options1).get(option2);

				cityString = options1Items.get(options1) + "-"
						+ options2Items.get(options1).get(option2);

				tv_city.setText(tx);

			}
		});

	}

	private void getCountry() {

		// The network call runs on its own thread because it blocks; whatever string it returns is
		// handed to handlerCountry unchanged.
		new Thread() {
			@Override
			public void run() {
				String s = HttpUtils
						.getStringFromServerByGet("http://app.example/api/common/get_city_list");

				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			}
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handlerCountry = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			String s = msg.obj.toString().trim();

			// An empty body is treated as a network failure and leaves the picker empty.
			if (s.equals("")) {
				Toast.makeText(ReleaseHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {

				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();

				try {

					JSONObject o = new JSONObject(s);

					String info = o.getString("info");
					int status = o.getInt("status");

					// Status 0 means success; any other status shows the server's info text,
					// unless it is the token-expired message, which is not shown.
					switch (status) {
					case 0:

						JSONArray json = o.getJSONArray("data");

						// Each entry adds one country name and its city list in the same pass,
						// which keeps the two picker lists aligned index by index.
						for (int i = 0; i < json.length(); i++) {
							Country1Entity entity_sheng = new Country1Entity();
							JSONObject o_sheng = json.getJSONObject(i);

							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							// city_list is read twice: stored on the entity as raw JSON text, and
							// parsed by Gson below into City1Entity objects.
							entity_sheng.setCity_list(o_sheng.getJSONArray(
									"city_list").toString());

							country.add(entity_sheng);

							options1Items.add(o_sheng.getString("name"));

							// 区
							Type type = new TypeToken<ArrayList<City1Entity>>() {
							}.getType();

							ArrayList<City1Entity> list = new Gson()
									.fromJson(o_sheng.getJSONArray("city_list")
											.toString(), type);

							ArrayList<String> options2Items_i = new ArrayList<String>();
							for (int j = 0; j < list.size(); j++) {
								City1Entity entity_qu = list.get(j);
								options2Items_i.add(entity_qu.getName());

								city.add(entity_qu);
							}

							options2Items.add(options2Items_i);
						}

						// The picker gets both levels, gets labels for its two columns, and starts
						// on the first country and its first city.
						pwOptions.setPicker(options1Items, options2Items, true);
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0, 0);

						break;

					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReleaseHomestay.this, info, Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing key ends up here and is reported as a network
					// error.
					e.printStackTrace();
					Toast.makeText(ReleaseHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled ChooseSchool, or one that returns another code, leaves the current school
		// text as it is.
		if ((requestCode == SCHOOLNAME && resultCode == RESULT_OK)) {
			String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
			tv_schoolName.setText(schoolname);
		}
	}

	/**
	 * These fields are set when the activity object is created, before onCreate, which later
	 * copies today's date into them.
	 */
	private Time t = new Time();
	private int year_now = 0;
	private int month_now = 0;
	private int day_now = 0;

	@OnClick({ R.id.release_homestay_imgv_return,
			R.id.release_homestay_ll_school_name,
			R.id.release_homestay_ll_arrive_time,
			R.id.release_homestay_ll_live_city,
			R.id.release_homestay_bt_submit, })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_homestay_imgv_return:
			finish();
			break;
		case R.id.release_homestay_ll_school_name:
			Intent i_school = new Intent(this, ChooseSchool.class);
			startActivityForResult(i_school, SCHOOLNAME);
			break;
		case R.id.release_homestay_ll_arrive_time:
			// Disabling the row stops a quick second tap from opening another dialog; it is
			// enabled again when a date is set, or by handler4 after 1000 ms.
			ll_arrive_time.setEnabled(false);

			OnDateSetListener onDateSet = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear counts from 0, so 1 is added; month index 0 is shown as
					// "year/1/day".
					String date = year + "/" + (monthOfYear + 1) + "/"
							+ dayOfMonth;

					tv_arrive_time.setText(date);
					ll_arrive_time.setEnabled(true);
				}

			};

			DatePickerDialog dpd_working_time = new DatePickerDialog(this,
					onDateSet, year_now, month_now, day_now);

			dpd_working_time.show();

			// re-enable the row shortly after, in case the picker is dismissed without a date
			handler4.sendEmptyMessageDelayed(1, 1000);
			break;
		case R.id.release_homestay_ll_live_city:
			pwOptions.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_homestay_bt_submit:

			String schoolname = tv_schoolName.getText().toString().trim();
			String time = tv_arrive_time.getText().toString().trim();
			String content = edt_content.getText().toString().trim();

			// Fields are checked in the order school, city, arrival time, description; the first
			// empty one shows its own toast and nothing is sent. The city check uses cityString,
			// not the shown text.
			if (!schoolname.equals("")) {
				if (!cityString.equals("")) {
					if (!time.equals("")) {
						if (!content.equals("")) {

							// params is a field so the worker thread below can read it; each
							// submit builds a new list.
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

							// The dialog is shown before the request starts, and every branch of
							// handler dismisses it.
							dialog = createLoadingDialog(ReleaseHomestay.this);

							dialog.show();
							new Thread() {
								public void run() {
									// The reply string is passed to handler unchanged; handler
									// reads "-1" as a network failure.
									String s = MyHttpRequest
											.getHttpPost(
													"https://app.example/api/apply/homestay_apply",
													params);

									Message m = new Message();
									m.obj = s;
									handler.sendMessage(m);
								};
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
				Toast.makeText(this, R.string.study_application_toast_school, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		default:
			break;
		}
	}

	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ll_arrive_time.setEnabled(true);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String s = msg.obj.toString().trim();

			// Both outcomes close the loading dialog first. Status 0 shows info and closes the
			// screen; any other status shows info and leaves the form for another try.
			if (s.equals("-1")) {
				dialog.dismiss();
				Toast.makeText(ReleaseHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {

					JSONObject o = new JSONObject(s);

					String info = o.getString("info");
					int status = o.getInt("status");

					switch (status) {
					case 0:
						dialog.dismiss();
						Toast.makeText(ReleaseHomestay.this, info, Toast.LENGTH_SHORT).show();
						finish();
						break;

					default:
						dialog.dismiss();
						Toast.makeText(ReleaseHomestay.this, info, Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ReleaseHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
	};

	/**
	 * Builds, but does not show, a loading dialog from R.layout.loading_dialog, starts the loading
	 * animation on its image, and applies the loading_dialog style; the caller shows and dismisses
	 * it.
	 */
	public static Dialog createLoadingDialog(Context context) {

		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// The layout is set to fill the dialog's window in both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
}
