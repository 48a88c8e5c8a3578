/*
 * Guardian sign-up screen: the user picks a country and city from a two-level picker loaded from
 * the server, picks a school in another activity, writes an introduction, and supplies a passport
 * photo from the camera or gallery. All of it is then posted as one multipart request. Network
 * work runs on plain threads that pass their raw response strings to Handlers, which update the
 * views on the main thread. file_passport, cityString and the dialog field are shared between the
 * click handlers, the activity results and these Handlers. Submission only starts once the school,
 * city, introduction and photo are all present.
 */
package com.ixvirex.overseas.ui.fragment.first.rz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.ixvirex.overseas.util.PictureUtil;
import com.ixvirex.overseas.util.address.OptionsPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 入驻大管家
 *
 */
public class RZGuardian extends Activity implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; they must stay distinct because onActivityResult
	 * tells the school chooser, camera and gallery results apart only by this value.
	 */
	private static final int GUARDIANSCHOOLNAME = 3;
	private static final int Request_paizhao_passport = 0;
	private static final int Request_xiangce_passport = 1;

	@ViewInject(R.id.rzguardian_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.rzguardian_ll_city_name)
	private LinearLayout ll_city_name;

	@ViewInject(R.id.rzguardian_tv_city_name)
	private TextView tv_city_name;
	/*********************** 城市 ********************/
	private OptionsPopupWindow pwOptions;

	/**
	 * Country names for the first picker column; index i here matches index i of options2Items,
	 * which holds that country's city names, and the select listener relies on that pairing.
	 */
	private ArrayList<String> options1Items;

	private ArrayList<ArrayList<String>> options2Items;
	/**
	 * Flat list of every city of every country, filled alongside the picker lists.
	 */
	private List<City1Entity> city;
	private List<Country1Entity> country;
	/******************************* END ******************************/

	@ViewInject(R.id.rzguardian_ll_school)
	private LinearLayout ll_school;

	@ViewInject(R.id.rzguardian_tv_schoolName)
	private TextView tv_schoolName;
	@ViewInject(R.id.rzguardian_edt_introduce)
	private EditText edt_introduce;

	@ViewInject(R.id.rzguardian_imgv_passport)
	private ImageView imgv_passport;

	@ViewInject(R.id.rzguardian_bt_submit)
	private Button bt_submit;
	/**************** 上传图片 *************************/
	private String paizhao_passport = "passport_url.png";

	// 调用照相机返回图片文件
	private File file_passport;

	/**
	 * Scaled, rotation-corrected camera photo and scaled gallery photo; each is shown in
	 * imgv_passport and then written out to the file that gets uploaded.
	 */
	private Bitmap paizhao_bitmap_passport;
	private Bitmap xiangce_bitmap_passport;

	private LoginShare share;
	
	/**
	 * Country and city joined with a hyphen, sent in both the city and city_name fields; it stays
	 * empty until the user confirms a picker selection, while the submit check reads the city text
	 * view instead.
	 */
	private String cityString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rzguardian);
		// Fills the @ViewInject fields and binds the @OnClick method; every view field is null
		// before this call.
		ViewUtils.inject(this);

		share = new LoginShare(this);

		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();
		// Creating pwOptions after starting the thread is fine because the reply is handled on the
		// main thread, which cannot run it before onCreate returns.
		getCountry();
		pwOptions = new OptionsPopupWindow(this);

		// Opens the two-level picker from the bottom; it has items only after handlerCountry has
		// filled it.
		ll_city_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwOptions.showAtLocation(ll_city_name, Gravity.BOTTOM, 0, 0);
			}
		});

		// 二级联动效果
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					// options3 is ignored because the picker has two columns. Example: country "A"
					// at index 0 with city "B" at index 1 shows "AB" in the label, while
					// cityString becomes "A-B".
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是三个级别的选中位置
						String tx = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);
						cityString = options1Items.get(options1)
								+ "-" + options2Items.get(options1).get(option2);
						tv_city_name.setText(tx);
					}
				});

	}

	/**
	 * Runs the GET on a new thread because Android rejects network calls on the main thread; the
	 * body goes to handlerCountry as msg.obj.
	 */
	private void getCountry() {

		new Thread() {
			public void run() {
				String url = "http://app.example/api/common/get_city_list";
				String s = HttpUtils.getStringFromServerByGet(url);
				Message m = new Message();
				m.obj = s;
				handlerCountry.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Built during field initialisation, so it is bound to the main thread and can touch views. An
	 * empty body is treated as a network failure; otherwise the reply is expected to be JSON with
	 * info, status and, for status 0, a data array of countries, each holding a city_list array.
	 */
	private Handler handlerCountry = new Handler() {
		public void handleMessage(Message msg) {

			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(RZGuardian.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();

				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");

					// Status 0 fills the picker; any other status only shows info as a toast,
					// except for one specific info text that is skipped silently.
					switch (status) {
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

							// The country name is appended at the same index as the city list
							// appended below, keeping the two picker lists aligned.
							options1Items.add(o_sheng.getString("name"));

							Type type = new TypeToken<ArrayList<City1Entity>>() {
							}.getType();

							Gson gson = new Gson();
							// Gson maps the same city_list array into City1Entity objects, whose
							// names become this country's second column.
							ArrayList<City1Entity> list = gson.fromJson(
									o_sheng.getJSONArray("city_list")
											.toString(), type);

							ArrayList<String> options2Items_i = new ArrayList<String>();

							for (int j = 0; j < list.size(); j++) {
								City1Entity entity_qu = list.get(j);
								options2Items_i.add(entity_qu.getName());
								city.add(entity_qu);
							}
							options2Items.add(options2Items_i);
						}

						// 二级联动
						pwOptions.setPicker(options1Items, options2Items, true);
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0, 0);
						break;

					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(RZGuardian.this, info, Toast.LENGTH_SHORT).show();
						}

						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * The popup and school chooser open here, while the passport view opens the source dialog.
	 */
	@Override
	@OnClick({ R.id.rzguardian_imgv_return, R.id.rzguardian_tv_city_name, R.id.rzguardian_ll_city_name,
			R.id.rzguardian_bt_submit, R.id.rzguardian_imgv_passport, R.id.rzguardian_ll_school })
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.rzguardian_imgv_return:
			finish();
			break;
		// 城市
		case R.id.rzguardian_ll_city_name:
			pwOptions.showAtLocation(tv_city_name, Gravity.BOTTOM, 0, 0);
			break;
		//选择学校
		case R.id.rzguardian_ll_school:
			Intent i_school = new Intent(this,ChooseSchool.class);
			startActivityForResult(i_school, GUARDIANSCHOOLNAME);			
			break;
		case R.id.rzguardian_imgv_passport:
			createDialog();
			break;
		// The loading dialog is shown and the button disabled first, so every failed check below
		// must dismiss and re-enable them again. Checks run in the order school, city label,
		// introduction, passport file, and only the first missing one is reported.
		case R.id.rzguardian_bt_submit:
			dialog = createLoadingDialog(this);
			dialog.show();
			bt_submit.setEnabled(false);
			String cityName=tv_city_name.getText().toString().trim();
			if(!tv_schoolName.getText().toString().trim().equals("")){
				if(!cityName.equals("")){
					if(!edt_introduce.getText().toString().trim().equals("")){
						if (file_passport != null) {
							//提交信息
							new Thread() {
								public void run() {
									try {
										Thread.sleep(1000);
										String str = uploadFile();
										Message m = new Message();
										m.obj = str;
										handlerFile.sendMessage(m);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								};
							}.start();
						}else{
							dialog.dismiss();
							bt_submit.setEnabled(true);
							Toast.makeText(RZGuardian.this, R.string.rzhomestay_tv_passport, Toast.LENGTH_SHORT).show(); 
						}
						
					}else{
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZGuardian.this, R.string.rz_edt_toast_introduce, Toast.LENGTH_SHORT).show(); 
					}
				}else{
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RZGuardian.this, R.string.rzhomestay_hint_city, Toast.LENGTH_SHORT).show(); 
				}
			}else{
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(RZGuardian.this, R.string.rzhomestay_toast_education, Toast.LENGTH_SHORT).show(); 
			}
			
			break;
		}
	}


		/** 拍照 */
		protected void paizhao() {
			// Creates the folder and an empty target file before the camera starts and stores it
			// in file_passport right away; onActivityResult clears it again if the camera returns
			// without a photo.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/MyVisaBitmap/");
			f.mkdirs();
			file_passport = new File(f, paizhao_passport);
			try {
				file_passport.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Without external storage the camera is still started, but without EXTRA_OUTPUT, so
			// it is not told to write into file_passport.
			if (PictureUtil.hasSdcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_passport));
			} else {
				Toast.makeText(this, "没有SDcard", Toast.LENGTH_SHORT).show();
			}
			startActivityForResult(intent, Request_paizhao_passport);
		}

		/** 处理拍照、相册和选择学校的返回结果 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
			if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				// The camera photo in file_passport is decoded scaled down, turned by the angle
				// PictureUtil.readPictureDegree reports, shown, and then written back over the
				// same file so the upload sends the turned image.
				case Request_paizhao_passport:
					Bitmap bitmap2 = PictureUtil.getSmallBitmap_dynamic(file_passport
							.getAbsolutePath());
					int degree2 = PictureUtil.readPictureDegree(file_passport
							.getAbsolutePath());
					paizhao_bitmap_passport = PictureUtil.rotaingImageView(degree2,
							bitmap2);

					try {
						Thread.sleep(1500);
						imgv_passport.setImageBitmap(paizhao_bitmap_passport);
						PictureUtil.compressBmpToFile(paizhao_bitmap_passport,
								file_passport, 100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					break;
				case Request_xiangce_passport:
					// The picked content URI is resolved to a file path through the DATA column; a
					// null cursor, an empty cursor or a missing column leaves file_passport as it
					// was.
					if (data != null) {
						Uri selectedImage = data.getData();
						String[] filePathColumns = { MediaColumns.DATA };
						Cursor c = getContentResolver().query(selectedImage,
								filePathColumns, null, null, null);
						if (c == null) { break; }
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePathColumns[0]);
						String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
						if (picturePath == null) { c.close(); break; } // 读不到图片路径
						file_passport = new File(picturePath);
						c.close();
						// The bitmap is decoded from the gallery file first, which is why
						// file_passport is only redirected to the cache copy afterwards.
						xiangce_bitmap_passport = PictureUtil
								.getSmallBitmap_dynamic(file_passport.getAbsolutePath());

						imgv_passport.setImageBitmap(xiangce_bitmap_passport);
						file_passport = new File(getCacheDir(), paizhao_passport); // 压缩后的副本，相册原图不变
						PictureUtil.compressBmpToFile(xiangce_bitmap_passport,
								file_passport, 100);
					}

					break;
				// The chooser returns the school name under CHOOSE_SCHOOL; it is only read when
				// the result is OK.
				case GUARDIANSCHOOLNAME:
					String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
					tv_schoolName.setText(schoolname);
					break;
				}
			}
		}

		/**
		 * Loading dialog shared by the submit path and handlerFile; it is assigned only on submit.
		 */
		private Dialog dialog;

		/**
		 * create Dialog
		 */
		@SuppressWarnings("deprecation")
		private void createDialog() {
			// This local dialog shadows the field, so the button listeners below dismiss this
			// chooser, not the loading dialog.
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			View v = View.inflate(this, R.layout.dialog_bg, null);

			DisplayMetrics dm2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm2);// 获得窗口属性
			// Full screen width and a fixed height of 400 pixels, anchored at the bottom left.
			android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					dm2.widthPixels, 400);

			dialog.addContentView(v, params2);
			dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM
					| Gravity.LEFT;
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.ab_toggle_bg); // 背景图片
			dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);

			Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
			Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
			Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);

			bt_album.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调用相册
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, Request_xiangce_passport);
					dialog.dismiss();
				}
			});

			// Dismissed before paizhao so the chooser closes before the camera starts; the album
			// button starts the picker first and dismisses afterwards.
			bt_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					paizhao();
				}
			});

			bt_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		
		// 提交认证信息及护照图片
		private String uploadFile() {
			// Builds a multipart/form-data body by hand: the passport file part first, then one
			// text part per params entry, then the closing boundary. Any exception yields "error",
			// which handlerFile treats as a network failure; otherwise the trimmed UTF-8 response
			// is returned. It needs a non-null file_passport and runs on the worker thread started
			// from onClick.
			String end = "\r\n";
			String result = "error";
			try {
				String twoHyphens = "--";
				String boundary = "*****";
				URL url = new URL("https://app.example/api/skills/guardian_skills");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8"); // 设置编码
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
						+ boundary);
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());

				// The file part always uses the same field name and file name, whatever the local
				// file is called.
				ds.writeBytes(twoHyphens + boundary + end);
				
				ds.writeBytes("Content-Disposition: form-data; " + "name=\""
						+ "passport_url" + "\"; filename=\"" + "passport_url.png"
						+ "\"" + end);
				ds.writeBytes(end);
				// 取得文件的FileInputStream
				FileInputStream fStream_passport = new FileInputStream(
						file_passport.getAbsolutePath());
				// 设置每次写入1024bytes
				int bufferSize_passport = 1024;
				// Copies the file in chunks of up to 1024 bytes; the last read may be shorter,
				// hence the length passed to write.
				byte[] buffer_passport = new byte[bufferSize_passport];

				int length_passport = -1;
				// 从文件读取数据至缓冲区
				while ((length_passport = fStream_passport.read(buffer_passport)) != -1) {
					// 将资料写入DataOutputStream中
					ds.write(buffer_passport, 0, length_passport);
				}
				ds.writeBytes(end);

				fStream_passport.close();

				StringBuilder sb = new StringBuilder();
				// A HashMap, so the text parts go out in no fixed order; city and city_name carry
				// the same hyphenated value.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", share.getToken());
				params.put("uid", share.getId());
				params.put("school_name", tv_schoolName.getText().toString().trim());
				params.put("self_introduction", edt_introduce.getText().toString().trim());
				params.put("city", cityString);
				params.put("city_name", cityString);
				/* 设置每个文本字段的内容 */
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(twoHyphens);
					sb.append(boundary);
					sb.append(end);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + end);
					sb.append("Content-Type: text/plain; charset=UTF-8" + end);
					sb.append("Content-Transfer-Encoding: 8bit" + end);
					sb.append(end);
					sb.append(entry.getValue());
					sb.append(end);
				}

				// Text parts go through String.getBytes rather than writeBytes, since writeBytes
				// keeps only the low byte of each char and would mangle non-ASCII text.
				ds.write(sb.toString().getBytes());
				// Closing delimiter: the boundary followed by two hyphens.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				ds.flush();

				// 取得Response内容
				InputStream is = con.getInputStream();
				int ch;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Reads the reply one byte at a time into memory, then decodes it as UTF-8.
				while ((ch = is.read()) != -1) {
					b.write(ch);
				}

				ds.close();
				result = b.toString("UTF-8").trim();
			} catch (Exception e) {
			}
			return result;
		}
		
		/**
		 * Receives uploadFile's result on the main thread. "-1" or "error" means failure;
		 * otherwise status 0 shows info and closes the screen, any other status shows info and
		 * allows another try, and a reply that is not JSON is reported as a network error.
		 */
		private Handler handlerFile = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				String s = msg.obj.toString().trim();
				if(s.equals("-1") || s.equals("error")){
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RZGuardian.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject o = new JSONObject(s);
						String info = o.getString("info");
						int status = o.getInt("status");
						
						switch (status) {
						case 0:
							Toast.makeText(RZGuardian.this, info, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							finish();
							bt_submit.setEnabled(true);
							break;

						default:
							dialog.dismiss();
							bt_submit.setEnabled(true);
							Toast.makeText(RZGuardian.this, info, Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZGuardian.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
				
			};
		};
		
		/**loadding*/
		public  static Dialog createLoadingDialog(Context context) {  
	        // Inflates the spinner layout, starts its animation and wraps the inner dialog_view
	        // layout in a styled Dialog whose content fills its window; the caller must show and
	        // dismiss it.
	        LayoutInflater inflater = LayoutInflater.from(context);  
	        View v = inflater.inflate(R.layout.loading_dialog, null);  
	        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);  
	        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);  
	        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(  
	                context, R.anim.loading_animation);  
	        spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
	        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
	                LinearLayout.LayoutParams.FILL_PARENT,  
	                LinearLayout.LayoutParams.FILL_PARENT)); 
	         
	        return loadingDialog;  
	    }  

}
