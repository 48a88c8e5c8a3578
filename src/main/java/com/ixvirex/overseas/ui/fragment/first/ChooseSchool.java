/*
 * Lets the user pick a school from a server list, filtered by education level, country and city or
 * searched by name, and hands the chosen name back to the caller. onCreate fills the fixed
 * education picker and starts two requests, the country list and a school list with all filters
 * empty. Each request runs on a new thread and posts the raw reply to one of three Handlers, which
 * parse it on the main thread and update a picker or the list. Choosing a country loads its
 * cities; choosing a city or level, or searching, reloads the schools. Tapping a row ends the
 * activity with RESULT_OK and the name under CHOOSE_SCHOOL.
 */
package com.ixvirex.overseas.ui.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.CityEntity;
import com.ixvirex.overseas.entity.CountryEntity;
import com.ixvirex.overseas.entity.SchoolEntity;
import com.ixvirex.overseas.util.HttpUtils;
import com.ixvirex.overseas.util.MyHttpRequest;
import com.ixvirex.overseas.util.address.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchool extends Activity implements View.OnClickListener{

	
	@ViewInject(R.id.choose_school_imgv_return)
	private ImageView imgv_return;
	
	@ViewInject(R.id.choose_school_imgv_search1)
	private ImageView imgv_search1;
	
	@ViewInject(R.id.choose_school_imgv_search2)
	private ImageView imgv_search2;
	
	@ViewInject(R.id.choose_school_edt_schoolname)
	private EditText edt_schoolname;
	
	@ViewInject(R.id.choose_school_tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.choose_school_ll_education)
	private LinearLayout ll_education;
	
	@ViewInject(R.id.choose_school_tv_education)
	private TextView tv_education;
	
	/**
	 * Picker labels; each list is created in onCreate before any request starts, so the handlers
	 * can append to it.
	 */
	private ArrayList<String> educationOptionItems;
	private OptionsPopupWindow educationOptions;
	
	@ViewInject(R.id.choose_school_ll_country)
	private LinearLayout ll_country;
	
	@ViewInject(R.id.choose_school_tv_country)
	private TextView tv_country;
	
	private ArrayList<String> countryOptionItems;
	private OptionsPopupWindow countryOptions;
	
	@ViewInject(R.id.choose_school_ll_city)
	private LinearLayout ll_city;
	
	@ViewInject(R.id.choose_school_tv_city)
	private TextView tv_city;
	
	private ArrayList<String> cityOptionItems;
	private OptionsPopupWindow cityOptions;
	
	@ViewInject(R.id.choose_school_lv)
	private ListView lv_school;
	
	/**
	 * Intent extra key under which the chosen school name is returned.
	 */
	public final static String CHOOSE_SCHOOL = "CHOOSE_SCHOOL";
	/**
	 * Holds parsed countries in the same order as countryOptionItems, so one picker index selects
	 * both the label and the id.
	 */
	private List<CountryEntity> listCountry = new ArrayList<CountryEntity>();
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handlerCountry = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			// A reply of "-1" is treated as a failed request: only a network-error toast, no
			// parsing.
			if(s.equals("-1")){
				Toast.makeText(ChooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 carries the data array; any other status shows the server's info
					// text, except for that one fixed message, which is dropped without a toast.
					switch(status){
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0 ; i < arr.length() ; i++){
							CountryEntity entity = new CountryEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setName(temp.getString("name"));
							entity.setCost(temp.getString("cost"));
							// Appends to the existing lists, which keeps the countries and their
							// labels at matching positions.
							listCountry.add(entity);
							countryOptionItems.add(entity.getName());
						}
						
						countryOptions.setPicker(countryOptionItems);
						countryOptions.setSelectOptions(0);
						countryOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2,
									int options3) {
								String str_star = countryOptionItems.get(options1);
								tv_country.setText(str_star);
								//获取城市
								getCity(listCountry.get(options1).getId());
								// Clearing here still comes before the city reply is parsed: the
								// worker thread only queues a message, and handlerCity cannot run
								// until this listener returns on the main thread.
								cityOptionItems.clear();
							}
						});
						break;
					default:
						if(!info.equals("令牌过期")){
							Toast.makeText(ChooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
				} catch (JSONException e) {
					// A malformed reply or a missing key only logs the stack trace and leaves the
					// pickers and list unchanged.
					e.printStackTrace();
				}
			}
		};
	};
	private List<CityEntity> listCity = new ArrayList<CityEntity>();
	private Handler handlerCity = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if(s.equals("-1")){
				Toast.makeText(ChooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch(status){
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0 ; i < arr.length() ; i++){
							CityEntity entity = new CityEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setName(temp.getString("name"));
							entity.setCost(temp.getString("cost"));
							listCity.add(entity);
							cityOptionItems.add(entity.getName());
						}
						
						cityOptions.setPicker(cityOptionItems);
						cityOptions.setSelectOptions(0);
						cityOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2,
									int options3) {
								String str_star = cityOptionItems.get(options1);
								tv_city.setText(str_star);
								String education = tv_education.getText().toString().trim();
								// Joins both labels with a hyphen; country "A" and city "B" give
								// "A-B", the city filter sent to the server.
								String city = tv_country.getText().toString()+"-"+tv_city.getText().toString();
								// listSchool is the same list object the current adapter reads, so
								// once it is emptied the adapter is detached until handlerSchool
								// installs a new one.
								listSchool.clear();
								lv_school.setAdapter(null);
								getSchool(education, city, "");
							}
						});
						break;
					default:
						if(!info.equals("令牌过期")){
							Toast.makeText(ChooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private List<SchoolEntity> listSchool = new ArrayList<SchoolEntity>();
	private List<BasicNameValuePair> params;
	private List<BasicNameValuePair> paramsSchool;
	private Handler handlerSchool = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			Log.e("aa", s);
			if(s.equals("-1")){
				Toast.makeText(ChooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch(status){
					case 0:
						JSONArray arr = o.getJSONArray("data");
						listSchool.clear(); // 这次搜索的结果取代之前的
						for (int i = 0 ; i < arr.length() ; i++){
							SchoolEntity entity = new SchoolEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setImg_url(temp.getString("img_url"));
							entity.setCity(temp.getString("city"));
							entity.setName(temp.getString("name"));
							entity.setEnglish_name(temp.getString("english_name"));
							listSchool.add(entity);
						}
						// A fresh adapter over listSchool on each reply; rows are drawn straight
						// from that list.
						lv_school.setAdapter(new MyListViewAdapter(listSchool));
						break;
					default:
						if(!info.equals("令牌过期")){
							Toast.makeText(ChooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_school);
		ViewUtils.inject(this);
		imgv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChooseSchool.this.finish();
			}
		});
		educationOptionItems = new ArrayList<String>();
		educationOptions = new OptionsPopupWindow(this);
		
		countryOptionItems = new ArrayList<String>();
		countryOptions = new OptionsPopupWindow(this);
		
		cityOptionItems = new ArrayList<String>();
		cityOptions = new OptionsPopupWindow(this);
		
		// The option lists must exist before these calls; the first school query sends type, city
		// and name all empty.
		geteducationData();
		getCountry();
		getSchool("", "", "");
		lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// position indexes listSchool, the same list the adapter draws, so the returned
				// name matches the tapped row.
				i.putExtra(CHOOSE_SCHOOL, listSchool.get(position).getName());
				setResult(RESULT_OK, i);
				ChooseSchool.this.finish();
			}
		});
		
	}
	private void getCountry(){
		new Thread(){
			public void run() {
				// Runs off the main thread because the request blocks; the reply, whatever it is,
				// reaches handlerCountry as msg.obj.
				String s = HttpUtils.getStringFromServerByGet("http://api.example/api/common/get_service_list");
				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			};
		}.start();
	}
	/**
	 * Fills the fixed education picker; choosing a level reloads schools filtered by that level
	 * alone, with city and name sent empty.
	 */
	private void geteducationData(){
		educationOptionItems.add("小学");
		educationOptionItems.add("初中");
		educationOptionItems.add("中学");
		educationOptionItems.add("大学");
		educationOptions.setPicker(educationOptionItems);
		educationOptions.setSelectOptions(0);
		educationOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2,
					int options3) {
				String str_star = educationOptionItems.get(options1);
				tv_education.setText(str_star);
				//筛选学校
				listSchool.clear();
				lv_school.setAdapter(null);
				getSchool(tv_education.getText().toString().trim(), "","");
			}
		});
	}
	@OnClick({R.id.choose_school_imgv_search1,R.id.choose_school_imgv_search2,
		R.id.choose_school_ll_education,R.id.choose_school_ll_country,R.id.choose_school_ll_city})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.choose_school_imgv_search1:
			// The first search icon only swaps the title for the name box and shows the second
			// icon, which runs the query.
			tv_title.setVisibility(View.GONE);
			edt_schoolname.setVisibility(View.VISIBLE);
			imgv_search1.setVisibility(View.GONE);
			imgv_search2.setVisibility(View.VISIBLE);
			break;
		case R.id.choose_school_imgv_search2:
			//查找接口
			String schoolName = edt_schoolname.getText().toString().trim();
			// An empty name shows a toast and sends nothing; otherwise the search also keeps the
			// current level and country-city filters.
			if(!schoolName.equals("")){
				String education = tv_education.getText().toString().trim();
				String city = tv_country.getText().toString()+"-"+tv_city.getText().toString();
				listSchool.clear();
				lv_school.setAdapter(null);
				getSchool(education, city, schoolName);
			}else{
				Toast.makeText(this, R.string.choose_school_toast, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.choose_school_ll_education:
			// Each picker shows whatever items have loaded so far; before the country or city
			// reply arrives its list is empty.
			educationOptions.showAtLocation(tv_education, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choose_school_ll_country:
			countryOptions.showAtLocation(tv_country, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choose_school_ll_city:
			cityOptions.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
	private void getCity(final String id){
		// The worker thread reads this params field when it runs; it carries only the chosen
		// country's id.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		new Thread(){
			public void run() {
				String s = MyHttpRequest.getHttpPost("http://api.example/api/common/get_service_child", params);
				Message m = new Message();
				m.obj = s;
				handlerCity.sendMessage(m);
			};
		}.start();
	}
	private void getSchool(final String type,final String city,final String school_name){
		final List<BasicNameValuePair> paramsSchool = new ArrayList<BasicNameValuePair>();
		paramsSchool.add(new BasicNameValuePair("type", type));
		paramsSchool.add(new BasicNameValuePair("city", city));
		paramsSchool.add(new BasicNameValuePair("school_name", school_name));
		// The thread reads this call's own paramsSchool, so a later search does not change the
		// filters it sends.
		new Thread(){
			public void run() {
				String s = MyHttpRequest.getHttpPost("http://api.example/api/apply/select_school", paramsSchool);
				Message m = new Message();
				m.obj = s;
				handlerSchool.sendMessage(m);
			};
		}.start();
	}

	
	/**
	 * Holds the list passed in by reference; a null list counts as zero rows.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		private List<SchoolEntity> entity;
		
		public MyListViewAdapter(List<SchoolEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			return entity == null?0:entity.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return null and 0 for every position; the item-click listener
			// reads listSchool by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates a row and caches its four child views once; recycled rows fetch them from
			// the tag.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = View.inflate(ChooseSchool.this, R.layout.choose_school_lv_item, null);
				vh.imgv_school = (ImageView) convertView.findViewById(R.id.choose_school_item_imgv_school);
				vh.tv_schoolName = (TextView) convertView.findViewById(R.id.choose_school_item_tv_schoolName);
				vh.tv_schoolEnglishName = (TextView) convertView.findViewById(R.id.choose_school_item_tv_schoolEnglishName);
				vh.tv_city = (TextView) convertView.findViewById(R.id.choose_school_item_tv_city);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Loads the school image from its URL into the row's image view, with a new
			// BitmapUtils made on each call.
			BitmapUtils bitmapUtils = new BitmapUtils(ChooseSchool.this);
			bitmapUtils.display(vh.imgv_school, entity.get(position).getImg_url());
			vh.tv_schoolName.setText(entity.get(position).getName());
			vh.tv_schoolEnglishName.setText(entity.get(position).getEnglish_name());
			vh.tv_city.setText(entity.get(position).getCity());			
			return convertView;
		}
		
		/**
		 * Cache of one row's child views, stored in that row's tag.
		 */
		class ViewHolder{
			ImageView imgv_school;
			TextView tv_schoolName;
			TextView tv_schoolEnglishName;
			TextView tv_city;
		}

	}
	
	
	
	
	
}
