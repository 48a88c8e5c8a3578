/*
 * Lets the user browse and search schools for the country named in the "name" intent extra.
 * onCreate builds a fixed education picker, requests the country list and starts a school search
 * filtered by the country name. When the country list arrives, the entry matching name triggers a
 * request for that country's cities, which then fill the city picker. Picking an education level,
 * picking a city or submitting a school name each empties the list and calls getSchool, whose
 * reply refills listSchool under a new MyListViewAdapter. Each request runs on its own thread and
 * returns its raw reply to one of three handlers on the UI thread. Tapping a row opens
 * SchoolDetails with that school's id.
 */
package com.ixvirex.overseas.ui.fragment.overseas;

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

public class OverseasChoooseSchool extends Activity implements View.OnClickListener
{
	@ViewInject(R.id.overseas_choose_school_edt_schoolname)
	private EditText edt_schoolname;
	@ViewInject(R.id.overseas_choose_school_tv_education)
	private TextView tv_education;
	@ViewInject(R.id.overseas_choose_school_tv_city)
	private TextView tv_city;
	@ViewInject(R.id.overseas_choose_school_ll_education)
	private LinearLayout ll_education;
	@ViewInject(R.id.overseas_choose_school_ll_city)
	private LinearLayout ll_city;
	@ViewInject(R.id.overseas_choose_school_lv)
	private ListView lv_school;
	@ViewInject(R.id.overseas_choose_school_imgv_search1)
	private ImageView imgv_search1;
	@ViewInject(R.id.overseas_choose_school_imgv_search2)
	private ImageView imgv_search2;
	@ViewInject(R.id.overseas_choose_school_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.overseas_choose_school_imgv_return)
	private ImageView imgv_return;

	/**
	 * Popup picker for the education level; its items are set once, in geteducationData.
	 */
	private OptionsPopupWindow educationOptions;
	private ArrayList<String> educationOptionItems;
	
	/**
	 * Popup picker for cities; its items come from handlerCity once getCity's reply arrives.
	 */
	private OptionsPopupWindow cityOptions;
	private ArrayList<String> cityOptionItems;
	
	private List<BasicNameValuePair> params;
	private List<BasicNameValuePair> paramsSchool;
	
	/**
	 * The country name from the launching intent. It picks which country's cities to load and is
	 * the prefix of the "country-city" filter sent to getSchool. If the extra is absent it becomes
	 * null, and the equals test in handlerCountry never matches.
	 */
	private String name = "";
	/**
	 * Handles the country list reply. It only looks for the entry whose name equals name and
	 * requests that country's cities; nothing from this reply is kept.
	 */
	private Handler handlerCountry = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String s = msg.obj.toString().trim();
			if(s.equals("-1"))
			{
				Toast.makeText(OverseasChoooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else
			{
				JSONObject o;
				try 
				{
					o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) 
					{
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for(int i =0; i < arr.length() ; i++)
						{
							CountryEntity entity = new CountryEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setName(temp.getString("name"));
							entity.setCost(temp.getString("cost"));
							
							// load the cities of the country passed in
							if(temp.getString("name").equals(name))
							{
								getCity(temp.getString("id"));
								// getCity only starts a thread, and handlerCity runs on this same
								// thread only after this method returns. So this clear always
								// happens before the new city names are added.
								cityOptionItems.clear();
								// This break leaves the for loop, so later countries are not
								// scanned; the break below leaves the switch.
								break;
							}
							
						}
						break;

					default:
						if(!info.equals("令牌过期"))
						{
							Toast.makeText(OverseasChoooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Each city reply appends to this list; only the names in cityOptionItems reach the picker.
	 */
	private List<CityEntity> listCity = new ArrayList<CityEntity>();
	private Handler handlerCity = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String s = msg.obj.toString().trim();
			if(s.equals("-1"))
			{
				Toast.makeText(OverseasChoooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else
			{
				JSONObject o;
				try
				{
					o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) 
					{
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for(int i =0; i < arr.length() ; i++)
						{
							CityEntity entity = new CityEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setName(temp.getString("name"));
							entity.setCost(temp.getString("cost"));
							
							listCity.add(entity);
							cityOptionItems.add(entity.getName());
						}
						// cityOptions gets its items, a default first selection and its listener
						// only here, after the city reply arrives.
						cityOptions.setPicker(cityOptionItems);
						cityOptions.setSelectOptions(0);
						cityOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener()
						{
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) 
							{
								// options1 is the index into cityOptionItems; the other two
								// columns are not read.
								String str_star = cityOptionItems.get(options1);
								tv_city.setText(str_star);
								
								String education = tv_education.getText().toString().trim();
								// The city filter joins country and city with a dash; for example,
								// country "A" and city "B" give "A-B".
								String city = name + "-" + tv_city.getText().toString();
								// Clearing the list and detaching the adapter empties the view at
								// once while the new search is pending.
								listSchool.clear();
								lv_school.setAdapter(null);
								getSchool(education, city, "");
							}
						});
						break;

					default:
						if(!info.equals("令牌过期"))
						{
							Toast.makeText(OverseasChoooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	};
	private List<SchoolEntity> listSchool = new ArrayList<SchoolEntity>();
	/**
	 * Handles every school search reply; each successful reply refills listSchool and installs a
	 * new adapter over it.
	 */
	private Handler handlerSchool = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String s = msg.obj.toString().trim();
			Log.e("aa", s);
			if(s.equals("-1"))
			{
				Toast.makeText(OverseasChoooseSchool.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else
			{
				JSONObject o;
				try 
				{
					o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) 
					{
					case 0:
						JSONArray arr = o.getJSONArray("data");
						listSchool.clear(); // 这次搜索的结果取代之前的
						for(int i =0; i < arr.length() ; i++)
						{
							SchoolEntity entity = new SchoolEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							// Each item needs all five keys. A missing key throws JSONException,
							// which is caught below; listSchool then holds only the items before
							// it, and no new adapter is set.
							entity.setId(temp.getString("id"));
							entity.setImg_url(temp.getString("img_url"));
							entity.setCity(temp.getString("city"));
							entity.setName(temp.getString("name"));
							entity.setEnglish_name(temp.getString("english_name"));
							
							listSchool.add(entity);
						}
						lv_school.setAdapter(new MyListViewAdapter(listSchool));
						break;

					default:
						if(!info.equals("令牌过期"))
						{
							Toast.makeText(OverseasChoooseSchool.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}
		}
	};
	public static final String CHOOSE_SCHOOL = "CHOOSE_SCHOOL";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overseas_chooose_school);
		ViewUtils.inject(OverseasChoooseSchool.this);
		
		// name must be read before getCountry and getSchool, since both use it.
		name = getIntent().getStringExtra("name");
		
		imgv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// The lists and pickers must exist before geteducationData runs and before any handler
		// reply touches cityOptionItems or cityOptions.
		educationOptionItems = new ArrayList<String>();
		educationOptions = new OptionsPopupWindow(this);
		cityOptionItems = new ArrayList<String>();
		cityOptions = new OptionsPopupWindow(this);
		geteducationData();
		
		getCountry();
		// Initial search: no education level, the bare country name as the city filter, and no
		// school name.
		getSchool("",name,"");
		
		lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Intent i = new Intent(OverseasChoooseSchool.this, SchoolDetails.class);
				// Row position indexes listSchool directly because the adapter was built over that
				// same list.
				i.putExtra("id", listSchool.get(position).getId());
				startActivity(i);
			}
		});
		
	}
	/**
	 * Fetches the country list with a GET on a worker thread and hands the reply to
	 * handlerCountry.
	 */
	private void getCountry() 
	{
		new Thread()
		{
			
			@Override
			public void run() 
			{
				String s = HttpUtils.getStringFromServerByGet("http://api.overseas-app.example/api/common/get_service_list");
				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			}
		}.start();
	}
	/**
	 * Fills the education picker with three fixed items.
	 */
	private void geteducationData() 
	{
		educationOptionItems.add("小学");
		educationOptionItems.add("中学");
		educationOptionItems.add("大学");
		
		educationOptions.setPicker(educationOptionItems);
		educationOptions.setSelectOptions(0);
		educationOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) 
			{
				String str_star = educationOptionItems.get(options1);
				tv_education.setText(str_star);
				
				listSchool.clear();
				lv_school.setAdapter(null);
				// This search sends empty city and school name, so it is not limited to the
				// country in name.
				getSchool(tv_education.getText().toString().trim(), "", "");
			}
		});
	}

	@Override
	@OnClick({R.id.overseas_choose_school_imgv_search1,R.id.overseas_choose_school_imgv_search2,
		R.id.overseas_choose_school_ll_education,R.id.overseas_choose_school_ll_city})
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.overseas_choose_school_imgv_search1:
			// The first search icon swaps the title for the text field and itself for the second
			// icon; the second icon submits the search.
			tv_title.setVisibility(View.GONE);
			edt_schoolname.setVisibility(View.VISIBLE);
			imgv_search1.setVisibility(View.GONE);
			imgv_search2.setVisibility(View.VISIBLE);
			break;
		case R.id.overseas_choose_school_imgv_search2:
			String schoolName = edt_schoolname.getText().toString().trim();
			// An empty or whitespace-only name shows a hint toast instead of searching.
			if(!schoolName.equals(""))
			{
				String education = tv_education.getText().toString().trim();
				// The search combines the current education text with the "country-city" filter
				// and the typed school name.
				String city = name +"-"+ tv_city.getText().toString();
				listSchool.clear();
				lv_school.setAdapter(null);
				getSchool(education,city,schoolName);
			}else
			{
				Toast.makeText(this, R.string.choose_school_toast, Toast.LENGTH_SHORT).show();
			}
			
			break;

		case R.id.overseas_choose_school_ll_education:
			educationOptions.showAtLocation(tv_education, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.overseas_choose_school_ll_city:
			cityOptions.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
	/**
	 * POSTs the country id on a worker thread. The params field is rebuilt before each thread
	 * starts, and the reply goes to handlerCity.
	 */
	private void getCity(String id) 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",id));
		new Thread()
		{

			@Override
			public void run() 
			{
				String s = MyHttpRequest.getHttpPost("http://api.overseas-app.example/api/common/get_service_child", params);
				Message m = new Message();
				m.obj = s;
				handlerCity.sendMessage(m);
			}
			
		}.start();
		
	}

	private void getSchool(String type,String city,String school_name) 
	{
		// The thread reads this call's own paramsSchool, filled before start, so a later search
		// does not change the filters it sends.
		final List<BasicNameValuePair> paramsSchool = new ArrayList<BasicNameValuePair>();
		paramsSchool.add(new BasicNameValuePair("type",type));
		paramsSchool.add(new BasicNameValuePair("city",city));
		paramsSchool.add(new BasicNameValuePair("school_name",school_name));
		new Thread()
		{

			@Override
			public void run() 
			{
				String s = MyHttpRequest.getHttpPost("http://api.overseas-app.example/api/apply/select_school", paramsSchool);
				Message m = new Message();
				m.obj = s;
				handlerSchool.sendMessage(m);
			}
			
		}.start();
		
	}

	
	/**
	 * Binds each SchoolEntity to a choose_school_lv_item row showing its image, Chinese and
	 * English names and city.
	 */
	public class MyListViewAdapter extends BaseAdapter
		{

			private List<SchoolEntity> entity;

			public MyListViewAdapter(List<SchoolEntity> entity)
			{
				this.entity = entity;
			}
			
			@Override
			public int getCount() 
			{
				return entity==null ? 0 : entity.size();
			}

			@Override
			public Object getItem(int position) 
			{
				return null;
			}

			@Override
			public long getItemId(int position) 
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder vh;
				// Same row recycling as in LWVideo: the holder is created on first inflate and
				// read back from the tag afterwards.
				if(convertView == null)
				{
					vh = new ViewHolder();
					convertView = View.inflate(OverseasChoooseSchool.this, R.layout.choose_school_lv_item, null);
					vh.imgv_school = (ImageView) convertView.findViewById(R.id.choose_school_item_imgv_school);
					vh.tv_schoolName = (TextView) convertView.findViewById(R.id.choose_school_item_tv_schoolName);
					vh.tv_schoolEnglishName = (TextView) convertView.findViewById(R.id.choose_school_item_tv_schoolEnglishName);
					vh.tv_city = (TextView) convertView.findViewById(R.id.choose_school_item_tv_city);
					
					convertView.setTag(vh);
				}else
				{
					vh = (ViewHolder) convertView.getTag();
				}
				
				// BitmapUtils loads img_url asynchronously into the row's image view, so the text
				// fields are filled before the image appears.
				BitmapUtils bitmapUtils = new BitmapUtils(OverseasChoooseSchool.this);
				bitmapUtils.display(vh.imgv_school, entity.get(position).getImg_url());
				vh.tv_schoolName.setText(entity.get(position).getName());
				vh.tv_schoolEnglishName.setText(entity.get(position).getEnglish_name());
				vh.tv_city.setText(entity.get(position).getCity());
				
				return convertView;
			}

			class ViewHolder
			{
				ImageView imgv_school;
				TextView tv_schoolName;
				TextView tv_schoolEnglishName;
				TextView tv_city;
			}
		}
}
