/*
 * Collects a city, a school name, a self-introduction and two images, then posts them all to the
 * server in one multipart request. getCountry fetches the country and city list on a worker
 * thread, and handlerCountry turns it into the two-level picker on the main thread. Clicks set
 * chooseWhat before the photo dialog opens, so that camera or album results in onActivityResult
 * fill either file_passport or file_drive. Submit checks every field, runs uploadFile on a worker
 * thread and hands the reply to handlerFile. handlerFile closes the shared loading dialog and
 * re-enables the button.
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
import com.ixvirex.overseas.util.address.OptionsPopupWindow.OnOptionsSelectListener;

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

public class RZTransfer extends Activity implements OnClickListener {

	@ViewInject(R.id.rztransfer_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.rztransfer_ll_city_name)
	private LinearLayout ll_city_name;
	@ViewInject(R.id.rztransfer_tv_city_name)
	private TextView tv_city_name;
	@ViewInject(R.id.rztransfer_ll_school)
	private LinearLayout ll_school;
	@ViewInject(R.id.rztransfer_tv_schoolName)
	private TextView tv_schoolName;
	@ViewInject(R.id.rztransfer_edt_introduce)
	private EditText edt_introduce;
	@ViewInject(R.id.rztransfer_imgv_passport)
	private ImageView imgv_passport;
	@ViewInject(R.id.rztransfer_imgv_drive)
	private ImageView imgv_drive;
	@ViewInject(R.id.rztransfer_bt_submit)
	private Button bt_submit;
	
	/**
	 * Both the camera target in MyTransferBitmap and the compressed album copy in the cache dir
	 * use these fixed names, so a later pick for the same slot overwrites the earlier file.
	 */
	private String paizhao_passport = "passport_url.png";
	private String paizhao_drive = "drive_image_url.png";
	
	//拍照 / 相册
	private static final int Request_paizhao_passport = 0;
	private static final int Request_xiangce_passport = 1;
	private static final int Request_paizhao_drive = 2;
	private static final int Request_xiangce_drive = 3;
	
	/**
	 * Must differ from codes 0 to 3, because onActivityResult sends every result through one
	 * switch on requestCode.
	 */
	private static final int TRANSFERSCHOOLNAME = 4;
	
	/**
	 * A null file means that slot is not filled; submit refuses to upload unless both files are
	 * non-null.
	 */
	private File file_passport;
	private File file_drive;
	private Bitmap paizhao_bitmap_passport;
	private Bitmap xiangce_bitmap_passport;
	private Bitmap paizhao_bitmap_drive;
	private Bitmap xiangce_bitmap_drive;
	
	/**
	 * 1 targets the passport slot and 2 the drive slot; with any other value, neither paizhao nor
	 * the album button starts an activity.
	 */
	private int chooseWhat = 0;
	
	/**
	 * Assigned only in the submit branch of onClick; handlerFile dismisses it, so handlerFile
	 * expects to run only after a submit.
	 */
	private Dialog dialog;
	/*********handler start*************/
	private Handler handlerFile = new Handler() {
		// uploadFile returns "error" on any exception, which is treated here as a network failure.
		// Otherwise the reply must be JSON with info and status: status 0 shows info and closes
		// the activity, and any other status only shows info. Every branch dismisses the loading
		// dialog and re-enables the submit button.
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if (result.equals("-1") || result.equals("error")) {
				bt_submit.setEnabled(true);
				dialog.dismiss();
				Toast.makeText(RZTransfer.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String info = json.getString("info");
					int status = json.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(RZTransfer.this, info, Toast.LENGTH_SHORT).show();
						finish();
						dialog.dismiss();
						bt_submit.setEnabled(true);
						break;
					default:
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZTransfer.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RZTransfer.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/*********handler end*************/
	
	/**************国家  城市  popupwindow******************/
	private List<Country1Entity> country;
	private List<City1Entity> city;
	/**
	 * Parallel lists: index i of options1Items is a country name, and options2Items.get(i) holds
	 * that country's city names; handlerCountry appends both for each country to keep them
	 * aligned.
	 */
	private ArrayList<String> options1Items;//国家
	private ArrayList<ArrayList<String>> options2Items;//城市
	private OptionsPopupWindow pwOptions;
	/**
	 * Holds "country-city", for example "A-B" for country "A" and city "B", while the label shows
	 * "AB"; this value is what uploadFile sends.
	 */
	private String cityString = "";
	/*************end******************/
	private LoginShare share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rztransfer);
		// Must follow setContentView, or the @ViewInject fields would find no views to bind.
		ViewUtils.inject(this);
		share = new LoginShare(this);
		/********country city getCountry() popupwindow start*******/
		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();
		// pwOptions is created on the next line, after the fetch starts; handlerCountry still sees
		// it because its message is handled on the main looper only after onCreate returns.
		getCountry();
		pwOptions = new OptionsPopupWindow(this);
		ll_city_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwOptions.showAtLocation(ll_city_name, Gravity.BOTTOM, 0, 0);
			}
		});
		pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int option3) {
				// option3 is ignored because the picker is set up with two levels only.
				String tx = options1Items.get(options1)+ options2Items.get(options1).get(option2);
				cityString = options1Items.get(options1)+"-"+ options2Items.get(options1).get(option2);
				tv_city_name.setText(tx);
			}
		});
		/********country city getCountry() popupwindow end*******/
	}
	
	/*****************Handler start*****************/
	private Handler handlerCountry = new Handler() {
		// An empty reply counts as a network error. For each country, the raw city_list JSON is
		// stored on a Country1Entity, the name goes into options1Items, and Gson parses the cities
		// into options2Items and the flat city list. On status 0 the picker gets its data, labels
		// and a first-item selection. A JSONException is only logged, which leaves the picker
		// without data.
		public void handleMessage(android.os.Message msg) {
			String result = msg.obj.toString().trim();
			if (result.equals("")) {
				Toast.makeText(RZTransfer.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json;
				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();
				try {
					json = new JSONObject(result);
					String info = json.getString("info");
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Country1Entity province = new Country1Entity();
							JSONObject jsonObj=jsonArray.getJSONObject(i);
							province.setId(jsonObj.getString("id"));
							province.setName(jsonObj.getString("name"));
							province.setCity_list(jsonObj.getJSONArray("city_list").toString());
							country.add(province);
							options1Items.add(jsonObj.getString("name"));
							//Gson解析列表
							Type listType = new TypeToken<ArrayList<City1Entity>>(){}.getType();
							Gson gson = new Gson();
							ArrayList<City1Entity> cityList = gson.fromJson(jsonObj.getJSONArray("city_list").toString(), listType);
							ArrayList<String> arrCity = new ArrayList<String>();
							for (int j = 0; j < cityList.size(); j++) {
								City1Entity classify = cityList.get(j);
								arrCity.add(classify.getName());
								city.add(classify);
							}
							options2Items.add(arrCity);
						}
						pwOptions.setPicker(options1Items, options2Items,true);
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0,0);
						break;
					default:
						// One specific info text is compared literally and shown no toast; every
						// other non-zero status shows its info.
						if(!info.equals("令牌过期")){
							Toast.makeText(RZTransfer.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/*****************Handler end*****************/
	
	//获取国家城市列表
	private void getCountry(){
		// The GET runs off the main thread and the reply goes back through handlerCountry; that
		// handler calls toString on msg.obj, so obj must not be null.
		Thread thread = new Thread() {
			public void run() {
				String url = "http://server.example/api/common/get_city_list";
				String stringJson = HttpUtils.getStringFromServerByGet(url);
				Message message = new Message();
				message.obj = stringJson;
				handlerCountry.sendMessage(message);
			}
		};
		thread.start();
	}
	
	@OnClick({R.id.rztransfer_imgv_return,R.id.rztransfer_ll_city_name,R.id.rztransfer_ll_school,R.id.rztransfer_imgv_passport,R.id.rztransfer_imgv_drive,R.id.rztransfer_bt_submit})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.rztransfer_imgv_return://返回
			finish();
			break;
		case R.id.rztransfer_ll_city_name://城市
			pwOptions.showAtLocation(tv_city_name, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rztransfer_ll_school://学校
			startActivityForResult(new Intent(this, ChooseSchool.class), TRANSFERSCHOOLNAME);
			break;
		case R.id.rztransfer_imgv_passport://护照正面
			// chooseWhat must be set before createDialog, because the dialog buttons and
			// onActivityResult read it later to pick the slot.
			chooseWhat = 1;
			createDialog();
			break;
		case R.id.rztransfer_imgv_drive://行驶证
			chooseWhat = 2;
			createDialog();
			break;
		case R.id.rztransfer_bt_submit://提交
			// The loading dialog is shown and the button disabled before validation. Each failed
			// check dismisses and re-enables them, and the success path leaves that to
			// handlerFile. Checks run in order: school, city label, introduction, passport file,
			// drive file. Only the first missing item is reported.
			dialog = createLoadingDialog(this);
			dialog.show();
			bt_submit.setEnabled(false);
			String cityName = tv_city_name.getText().toString().trim();
			if(!tv_schoolName.getText().toString().trim().equals("")){
				if(!cityName.equals("")){
					if(!edt_introduce.getText().toString().trim().equals("")){
						if(file_passport!=null){
							if(file_drive!=null){
								Thread thread = new Thread() {
									public void run() {
										try {
										// Waits one second on the worker thread before uploading.
										// If the sleep is interrupted, uploadFile is skipped and
										// no message reaches handlerFile.
										Thread.sleep(1000);
										String stringJson = uploadFile();
										Message message = new Message();
										message.obj = stringJson;
										handlerFile.sendMessage(message);
										} catch (InterruptedException e) {
										e.printStackTrace();
										}
									}
								};
								thread.start();
							}else{
								dialog.dismiss();
								bt_submit.setEnabled(true);
								Toast.makeText(RZTransfer.this, R.string.rztransfer_tv_drive, Toast.LENGTH_SHORT).show();
							}
						}else{
							dialog.dismiss();
							bt_submit.setEnabled(true);
							Toast.makeText(RZTransfer.this, R.string.rzhomestay_tv_passport, Toast.LENGTH_SHORT).show();
						}
					}else{
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZTransfer.this, R.string.rz_edt_toast_introduce, Toast.LENGTH_SHORT).show();
					}
				}else {
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RZTransfer.this,R.string.rzhomestay_hint_city, Toast.LENGTH_SHORT).show();
				}
			}else {
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(RZTransfer.this,R.string.rzhomestay_toast_education, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**拍照**/
	protected void paizhao() {
		// The camera writes its full-size shot into a file created ahead of time under
		// MyTransferBitmap on external storage. EXTRA_OUTPUT is set only when
		// PictureUtil.hasSdcard is true. The request code, like the target file, comes from
		// chooseWhat.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File (Environment.getExternalStorageDirectory().getPath()+"/MyTransferBitmap/");
		file.mkdirs();
		if(chooseWhat == 1){
			file_passport = new File(file, paizhao_passport);
		}else if(chooseWhat == 2){
		    file_drive = new File(file, paizhao_drive);
		}
		try {
			if(chooseWhat == 1){
				file_passport.createNewFile();
			}else if(chooseWhat == 2){
				file_drive.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(PictureUtil.hasSdcard()){
			if(chooseWhat == 1){
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_passport));
			}else if(chooseWhat == 2){
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_drive));
			}
		}else{
			Toast.makeText(RZTransfer.this, "没有SDcard", Toast.LENGTH_SHORT).show();
		}
		if(chooseWhat == 1){
			startActivityForResult(intent, Request_paizhao_passport);
		}else if(chooseWhat == 2){
			startActivityForResult(intent, Request_paizhao_drive);
		}
		
	}
	
	/**选择照片**/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_drive) { file_drive = null; }
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case Request_paizhao_passport://拍照护照
				// Decodes a downsized bitmap from the captured file, rotates it by the angle
				// PictureUtil reads from the file, and later writes it back into the same file at
				// quality 100; that file is what gets uploaded.
				paizhao_bitmap_passport = PictureUtil.getSmallBitmap_dynamic((file_passport.getAbsolutePath()));
				//需要更改角度
				int pDegree_passport = PictureUtil.readPictureDegree(file_passport.getAbsolutePath());
				paizhao_bitmap_passport = PictureUtil.rotaingImageView(pDegree_passport,paizhao_bitmap_passport);
				try {
					// This sleep runs on the main thread, so the preview appears only after 1.5
					// seconds.
					Thread.sleep(1500);
					imgv_passport.setImageBitmap(paizhao_bitmap_passport);
					PictureUtil.compressBmpToFile(paizhao_bitmap_passport, file_passport, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case Request_xiangce_passport://相册 护照
				if(data!=null){
					Uri selectImage = data.getData();
					String[] filePathColumns = {MediaStore.Images.Media.DATA};
					// Resolves the picked image's file path through the DATA column. A null
					// cursor, no rows or a missing column makes the branch exit with file_passport
					// unchanged.
					Cursor c = getContentResolver().query(selectImage, filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					file_passport = new File(picturePath);
					c.close();
					// Unlike the camera branch, no rotation is applied to album pictures.
					xiangce_bitmap_passport = PictureUtil.getSmallBitmap_dynamic((file_passport.getAbsolutePath()));
					imgv_passport.setImageBitmap(xiangce_bitmap_passport);
					file_passport = new File(getCacheDir(), paizhao_passport); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_passport, file_passport, 100);
				}
				break;
			case Request_paizhao_drive://拍照 行驶证
				// Same steps as the passport camera branch, but with a 1 second main-thread sleep.
				paizhao_bitmap_drive = PictureUtil.getSmallBitmap_dynamic((file_drive.getAbsolutePath()));
				//需要更改角度
				int pDegree_drive = PictureUtil.readPictureDegree(file_drive.getAbsolutePath());
				paizhao_bitmap_drive = PictureUtil.rotaingImageView(pDegree_drive,paizhao_bitmap_drive);
				try {
					Thread.sleep(1000);
					imgv_drive.setImageBitmap(paizhao_bitmap_drive);
					PictureUtil.compressBmpToFile(paizhao_bitmap_drive, file_drive, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case Request_xiangce_drive://相册 行驶证
				if(data!=null){
					Uri selectImage = data.getData();
					String[] filePathColumns = {MediaStore.Images.Media.DATA};
					// Mirrors the passport album branch for the drive slot: no path leaves
					// file_drive unchanged, and a found path is replaced by a compressed cache
					// copy.
					Cursor c = getContentResolver().query(selectImage, filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					file_drive = new File(picturePath);
					c.close();
					xiangce_bitmap_drive = PictureUtil.getSmallBitmap_dynamic((file_drive.getAbsolutePath()));
					imgv_drive.setImageBitmap(xiangce_bitmap_drive);
					file_drive = new File(getCacheDir(), paizhao_drive); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_drive, file_drive, 100);
				}
				break;
			case TRANSFERSCHOOLNAME:
				// Runs only on RESULT_OK and reads the CHOOSE_SCHOOL extra from the returned
				// Intent.
				tv_schoolName.setText(data.getStringExtra("CHOOSE_SCHOOL"));
				break;
			default:
				break;
			}
		}
	}
	//照片弹窗
	private void createDialog(){
		// This local dialog shadows the loading-dialog field, so dismissing it never touches the
		// submit state.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(this, R.layout.dialog_bg, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width in pixels and a fixed 400-pixel height, anchored to the bottom-left by
		// the gravity set below.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dm.widthPixels, 400);
		dialog.addContentView(v, layoutParams);
		dialog.getWindow().getAttributes().gravity = Gravity.LEFT
				| Gravity.BOTTOM;
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.ab_toggle_bg);
		dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);
		Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
		Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
		Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);
		bt_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Picks from external image storage, and the request code matches the slot in
				// chooseWhat.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if(chooseWhat == 1){
					startActivityForResult(intent, Request_xiangce_passport);
				}else if(chooseWhat == 2){
					startActivityForResult(intent, Request_xiangce_drive);
				}
				dialog.dismiss();
			}
		});
		bt_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissed before the camera starts, so the dialog is gone when the activity
				// returns.
				dialog.dismiss();
				paizhao();
			}
		});
		bt_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/***multipart/from-data向服务器上传文件(图片) start***/
	private String uploadFile() {
        // Builds the multipart body by hand: the passport file as part "passport", the drive file
        // as part "img", then the text fields and the closing boundary. The whole reply is read as
        // UTF-8. Any exception, including a missing file, makes it return "error". It runs on the
        // worker thread yet reads text from the views and the LoginShare values.
        String end = "\r\n";
        String result = "error";
        try {
            String BOUNDARY = "*****";
            URL url = new URL("https://server.example/api/skills/transfer_skills");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary in this header must match the "--" + BOUNDARY lines written below, or
            // the server cannot split the parts.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            //护照
            ds.writeBytes("--" + BOUNDARY + end);
            // Each file part is a boundary line, a disposition line, a blank line, the raw bytes
            // copied in 1 KB chunks, then CRLF.
            ds.writeBytes("Content-Disposition: form-data; name=\"passport\"; filename=\"" + "passport" + ".png" + "\"" + end); 

            //护照的图片
            ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(file_passport.getAbsolutePath());
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
			    ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			fStream.close();
			
			ds.writeBytes("--" + BOUNDARY + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"img\"; filename=\"" + "img" + ".png" + "\"" + end); 
			//行驶证的图片
            ds.writeBytes(end);
			FileInputStream fStream2 = new FileInputStream(file_drive.getAbsolutePath());
			int bufferSize2 = 1024;
			byte[] buffer2 = new byte[bufferSize2];
			int length2 = -1;
			while ((length2 = fStream2.read(buffer2)) != -1) {
			    ds.write(buffer2, 0, length2);
			}
			ds.writeBytes(end);
			fStream2.close();
			
			StringBuilder sb = new StringBuilder();
			// The text parts follow HashMap iteration order, which is not the order of the puts
			// here.
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", share.getToken());
			map.put("uid", share.getId());
			map.put("school_name", tv_schoolName.getText().toString().trim());
			map.put("self_introduction", edt_introduce.getText().toString().trim());
			map.put("city", cityString);
			// city and city_name carry the same "country-city" string.
			map.put("city_name", cityString);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append(end);
				sb.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"" + end);
				sb.append("Content-Type: text/plain; charset=UTF-8" + end);
				sb.append("Content-Transfer-Encoding: 8bit" + end);
				sb.append(end);
				sb.append(entry.getValue());
				sb.append(end);
			}
			ds.write(sb.toString().getBytes());
			// The trailing "--" after the boundary closes the multipart body.
			ds.writeBytes("--" + BOUNDARY + "--" + end);
			ds.flush();
			
			// Reading the response sends the request; the body is collected byte by byte until the
			// end of the stream.
			InputStream is = con.getInputStream();
			int ch;
			ByteArrayOutputStream sb2 = new ByteArrayOutputStream();
			while ((ch = is.read()) != -1) {
			   sb2.write(ch);
			}
			ds.close();
			result = sb2.toString("UTF-8").trim();
		} catch (Exception e) {
		}
	     return result;
	 }
	/***multipart/from-data向服务器上传文件(图片) end***/
	
	//等待框start***********
	public static Dialog createLoadingDialog(Context context) {
		// Builds a dialog with the loading_dialog style, its spinning image already animated, and
		// the dialog_view layout set to fill it. The caller must call show.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
		context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}
	//等待框end***********
}
