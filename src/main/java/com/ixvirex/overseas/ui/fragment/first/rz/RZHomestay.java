/*
 * Collects a homestay application (a school name, a country and city, a self-introduction, a
 * passport image and a daily-life scene image) and posts it as one multipart request. onCreate
 * starts a background fetch of the country and city list, and handlerCountry uses the reply to
 * fill the two-level picker. Tapping an image sets chooseWhat and opens createDialog. Its buttons
 * start the camera or gallery with a request code per slot, and onActivityResult uses that code to
 * set file_passport or file_scene. Submit checks every field in a fixed order, runs uploadFile on
 * a worker thread, and hands the reply to handlerFile on the main thread.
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
import android.view.ViewGroup.LayoutParams;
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
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RZHomestay extends Activity implements OnClickListener {
	@ViewInject(R.id.rzhomestay_imgv_return)
	private ImageView imgv_return;// 返回
	@ViewInject(R.id.rzhomestay_imgv_passport)
	private ImageView imgv_passport;// 护照
	@ViewInject(R.id.rzhomestay_imgv_scene)
	private ImageView imgv_scene;// 日常生活场景
	@ViewInject(R.id.rzhomestay_bt_submit)
	private Button bt_submit;// 提交
	@ViewInject(R.id.rzhomestay_tv_schoolName)
	private TextView tv_schoolName;
	@ViewInject(R.id.rzhomestay_ll_school)
	private LinearLayout ll_school;
	@ViewInject(R.id.rzhomestay_ll_city_name)
	private LinearLayout ll_city_name;
	@ViewInject(R.id.rzhomestay_tv_city_name)
	private TextView tv_city_name;// 地址
	@ViewInject(R.id.rzhomestay_edt_introduce)
	private EditText edt_introduce;// 个人简介

	/**
	 * A two-level picker. options1Items holds country names, and options2Items holds one city-name
	 * list per country at the same index, so options2Items.get(i) belongs to options1Items.get(i).
	 */
	private OptionsPopupWindow pwOptions;
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;

	private Dialog dialog;
	private LoginShare share;
	/**
	 * These bitmaps are the processed images shown in the two ImageViews. The bytes that are
	 * uploaded come from the files below.
	 */
	private Bitmap paizhao_bitmap_passport;
	private Bitmap xiangce_bitmap_passport;
	private Bitmap paizhao_bitmap_scene;
	private Bitmap xiangce_bitmap_scene;
	/**
	 * Each file is what uploadFile sends for its slot. Null means nothing is chosen yet, and
	 * submit refuses to send while either one is null. A cancelled camera result resets the file
	 * to null.
	 */
	private File file_passport;
	private File file_scene;
	/**
	 * These fixed names are used both for the camera output under MyHomestayBitmap and for the
	 * compressed gallery copy in the cache dir, so each new pick overwrites the earlier file for
	 * that slot.
	 */
	private String paizhao_passport = "passport_url.png";
	private String paizhao_scene = "scene_image_url.png";
	/**
	 * All five request codes (0 to 4) are distinct, so onActivityResult can tell which slot and
	 * which source a result belongs to.
	 */
	private final static int Request_xiangce_passport = 1;// 相册请求码
	private final static int Request_paizhao_passport = 0;// 拍照请求码
	private final static int Request_xiangce_scene = 3;// 相册请求码
	private final static int Request_paizhao_scene = 2;// 拍照请求码
	private final static int HOMESTAYSCHOOLNAME = 4;

	/**
	 * 1 means the passport slot and 2 means the scene slot. onClick sets it before createDialog,
	 * and paizhao and the album button read it. With any other value, neither of them starts an
	 * activity.
	 */
	private int chooseWhat = 0;

	private List<Country1Entity> country;
	private List<City1Entity> city;
	/**
	 * Holds the picked pair as country, hyphen, city, and is sent as city and city_name. The label
	 * shows the two names with no separator, e.g. "A" and "B" give the label "AB" and cityString
	 * "A-B".
	 */
	private String cityString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rzhomestay);
		// Injection must follow setContentView, since the fields are looked up in that layout, and
		// it must come before any field such as ll_city_name is used.
		ViewUtils.inject(this);
		share = new LoginShare(this);

		// Both lists exist before getCountry runs, because handlerCountry appends to them.
		options1Items = new ArrayList<String>();

		options2Items = new ArrayList<ArrayList<String>>();
		// handlerCountry runs on the main looper, only after onCreate returns, so pwOptions is
		// already assigned when the picker is filled.
		getCountry();

		pwOptions = new OptionsPopupWindow(RZHomestay.this);

		ll_city_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwOptions.showAtLocation(ll_city_name, Gravity.BOTTOM, 0, 0);
			}
		});

		// 地址选择监听
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// options1 indexes the country list and option2 indexes that country's
						// city list. Both lists were built together in handlerCountry, so the
						// indexes stay aligned.
						String tx = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);
						cityString = options1Items.get(options1) + "-"
								+ options2Items.get(options1).get(option2);

						tv_city_name.setText(tx);
					}
				});
	}

	// 网络获取国家城市信息
	private void getCountry() {
		// The HTTP call runs on a worker thread. The reply is passed through handlerCountry so
		// that the picker and the toasts are touched only on the main thread.
		new Thread() {
			public void run() {
				String strPath = "http://app.example/api/common/get_city_list";

				String msgJson = HttpUtils.getStringFromServerByGet(strPath);
				Message m = new Message();
				m.obj = msgJson;
				handlerCountry.sendMessage(m);

			};
		}.start();
	};

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the main thread. An empty reply is shown as a network error.
	 */
	private Handler handlerCountry = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 在handleMessage中获取消息
			String strJson = msg.obj.toString().trim();
			if (strJson.equals("")) {
				Toast.makeText(RZHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				country = new ArrayList<Country1Entity>();
				city = new ArrayList<City1Entity>();

				try {
					JSONObject o = new JSONObject(strJson);
					String info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 is the only success case. Any other status shows the server's info
					// text, except for one specific info value, which is skipped without a toast.
					switch (status) {
					case 0:
						JSONArray json = o.getJSONArray("data");
						// Each data entry adds one country name at level one and its city names at
						// level two, at the same index. For example, [{name:"X",
						// city_list:[{name:"c1"},{name:"c2"}]}] gives ["X"] and [["c1","c2"]].
						for (int i = 0; i < json.length(); i++) {
							Country1Entity entity_sheng = new Country1Entity();
							JSONObject o_sheng = json.getJSONObject(i);
							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							entity_sheng.setCity_list(o_sheng
									.getJSONArray("city_list").toString());
							country.add(entity_sheng);
							options1Items.add(o_sheng.getString("name"));
							// A TypeToken is needed because the element type of a generic
							// ArrayList is erased at runtime, and Gson must know to build
							// City1Entity objects.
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
						// 设置地址联动数据
						pwOptions.setPicker(options1Items, options2Items, true);
						pwOptions.setLabels("国家", "城市");
						pwOptions.setSelectOptions(0, 0);
						break;

					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(RZHomestay.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	};

	@OnClick({ R.id.rzhomestay_imgv_return, R.id.rzhomestay_imgv_passport,
			R.id.rzhomestay_imgv_scene, R.id.rzhomestay_bt_submit,
			R.id.rzhomestay_ll_city_name, R.id.rzhomestay_ll_school })
	public void onClick(View v) {
		switch (v.getId()) { // 进行点击事件的判断，是哪一个按钮被点击了
		case R.id.rzhomestay_imgv_return:
			finish();
			break;
		case R.id.rzhomestay_ll_city_name:
			pwOptions.showAtLocation(tv_city_name, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rzhomestay_ll_school:
			Intent i_school = new Intent(RZHomestay.this, ChooseSchool.class);
			startActivityForResult(i_school, HOMESTAYSCHOOLNAME);
			break;
		case R.id.rzhomestay_imgv_passport:// 护照
			chooseWhat = 1;
			createDialog();
			break;
		case R.id.rzhomestay_imgv_scene:// 场景
			chooseWhat = 2;
			createDialog();
			break;
		// The loading dialog is shown and the button disabled first. Each failed check below
		// dismisses the dialog, re-enables the button and shows a toast. Checks run in this order:
		// school, city, introduction, passport file, scene file, and the first one that fails
		// wins.
		case R.id.rzhomestay_bt_submit:
			dialog = createLoadingDialog(RZHomestay.this);
			dialog.show();
			bt_submit.setEnabled(false);

			// 定义所需参数
			String cityName = tv_city_name.getText().toString().trim();

			if (tv_schoolName.getText().toString().trim().equals("")) {
				dialog.dismiss();// 隐藏Dialog
				bt_submit.setEnabled(true);
				Toast.makeText(RZHomestay.this, R.string.rzhomestay_toast_education, Toast.LENGTH_SHORT).show();
			} else {
				if (cityName.equals("")) {
					dialog.dismiss();// 隐藏Dialog
					bt_submit.setEnabled(true);
					Toast.makeText(RZHomestay.this, R.string.rzhomestay_hint_city, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (edt_introduce.getText().toString().trim().equals("")) {
						dialog.dismiss();// 隐藏Dialog
						bt_submit.setEnabled(true);
						Toast.makeText(
								RZHomestay.this,
								R.string.rz_edt_toast_introduce, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (file_passport == null) {
							dialog.dismiss();// 隐藏Dialog
							bt_submit.setEnabled(true);
							Toast.makeText(
									RZHomestay.this,
									R.string.rzhomestay_tv_passport, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (file_scene == null) {
								bt_submit.setEnabled(true);
								dialog.dismiss();// 隐藏Dialog
								Toast.makeText(RZHomestay.this,
										R.string.rzhomestay_tv_scene, Toast.LENGTH_SHORT)
										.show();
							} else {
								// The upload runs off the main thread after a 1 s pause. Its
								// string result goes to handlerFile, which dismisses the dialog
								// and re-enables the button on every path.
								new Thread() {
									public void run() {
										try {
											sleep(1000);
											String str = uploadFile();
											Message m = new Message();
											m.obj = str;
											handlerFile.sendMessage(m);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

									};
								}.start();
							}
						}
					}
				}
			}

			break;
		}
	}

	// 拍照功能实现
	protected void paizhao() {
		// The camera is told, through EXTRA_OUTPUT, to write into a fixed file under the external
		// storage directory. chooseWhat decides which slot's file is created and filled.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + "MyHomestayBitmap" + "/");
		// mkdirs returns false when the directory already exists, and its result is ignored.
		f.mkdirs();
		// 护照
		if (chooseWhat == 1) {
			file_passport = new File(f, paizhao_passport);
		} else if (chooseWhat == 2) {
			file_scene = new File(f, paizhao_scene);
		}

		try {
			if (chooseWhat == 1) {
				// An empty file is created ahead of time for the camera to write into. An
				// IOException is only logged.
				file_passport.createNewFile();
			} else if (chooseWhat == 2) {
				file_scene.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without external storage, no EXTRA_OUTPUT is set, but the camera is still started.
		if (PictureUtil.hasSdcard()) {
			if (chooseWhat == 1) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_passport));
			} else if (chooseWhat == 2) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_scene));
			}
		} else {
			Toast.makeText(RZHomestay.this, "没有SDcard", Toast.LENGTH_SHORT).show();
		}
		// The request code records the slot, because onActivityResult reads file_passport or
		// file_scene based on it.
		if (chooseWhat == 1) {
			startActivityForResult(intent, Request_paizhao_passport);
		} else if (chooseWhat == 2) {
			startActivityForResult(intent, Request_paizhao_scene);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_scene) { file_scene = null; }
		// 不同图片操作
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The captured file is decoded through PictureUtil and rotated by the degree read from
			// that same file. The result is shown and then written back over the captured file at
			// quality 100, so the upload sends the processed image.
			case Request_paizhao_passport:// 护照拍照
				Bitmap bitmap = PictureUtil
						.getSmallBitmap_dynamic(file_passport.getAbsolutePath());
				int paizhao_degree_passport = PictureUtil
						.readPictureDegree(file_passport.getAbsolutePath());
				paizhao_bitmap_passport = PictureUtil.rotaingImageView(
						paizhao_degree_passport, bitmap);
				try {
					Thread.sleep(1500);
					imgv_passport.setImageBitmap(paizhao_bitmap_passport);
					PictureUtil.compressBmpToFile(paizhao_bitmap_passport,
							file_passport, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			// The gallery returns a content URI. Its DATA column is queried to get a file path
			// that PictureUtil can decode.
			case Request_xiangce_passport:// 护照相册
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					// The path is null when the cursor has no rows or lacks the column. The case
					// then ends and leaves file_passport as it was.
					String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					// file_passport points at the gallery original only long enough to decode it.
					// It is then redirected to the cache copy.
					file_passport = new File(picturePath);
					c.close();
					xiangce_bitmap_passport = PictureUtil
							.getSmallBitmap_dynamic(file_passport
									.getAbsolutePath());
					imgv_passport.setImageBitmap(xiangce_bitmap_passport);
					file_passport = new File(getCacheDir(), paizhao_passport); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_passport,
							file_passport, 100);
				}
				break;
			// Mirrors the passport camera case for the scene slot, with a 1 s pause instead of 1.5
			// s.
			case Request_paizhao_scene:// 场景拍照
				Bitmap bitmap_scene = PictureUtil
						.getSmallBitmap_dynamic(file_scene.getAbsolutePath());
				int paizhao_degree_scene = PictureUtil
						.readPictureDegree(file_scene.getAbsolutePath());
				paizhao_bitmap_scene = PictureUtil.rotaingImageView(
						paizhao_degree_scene, bitmap_scene);
				try {
					Thread.sleep(1000);
					imgv_scene.setImageBitmap(paizhao_bitmap_scene);
					PictureUtil.compressBmpToFile(paizhao_bitmap_scene,
							file_scene, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			// Mirrors the passport gallery case, writing to the scene file name in the cache dir.
			case Request_xiangce_scene:// 场景相册
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					file_scene = new File(picturePath);
					c.close();
					xiangce_bitmap_scene = PictureUtil
							.getSmallBitmap_dynamic(file_scene
									.getAbsolutePath());
					imgv_scene.setImageBitmap(xiangce_bitmap_scene);
					file_scene = new File(getCacheDir(), paizhao_scene); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_scene,
							file_scene, 100);
				}
				break;
			// ChooseSchool returns the picked name in the CHOOSE_SCHOOL extra. Submit later checks
			// that this label is not empty.
			case HOMESTAYSCHOOLNAME:
				String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
				tv_schoolName.setText(schoolname);
				break;

			}
		}
	}

	// 创建选择图片来源的弹窗
	private void createDialog() {
		// A local picker dialog, separate from the dialog field used for loading. It spans the
		// full screen width, is 400 px tall, sits at the bottom left and has no title bar.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(RZHomestay.this, R.layout.dialog_bg,
				null);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels, 400);
		dialog.addContentView(v, params);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.ab_toggle_bg);
		dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);
		Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
		Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
		Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);
		// Picks from external images. The request code follows chooseWhat so that the result lands
		// in the right slot.
		bt_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (chooseWhat == 1) {
					startActivityForResult(i, Request_xiangce_passport);
				} else if (chooseWhat == 2) {
					startActivityForResult(i, Request_xiangce_scene);
				}

				dialog.dismiss();
			}
		});

		// The dialog is dismissed before paizhao starts the camera intent.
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

	// 上传文件
	private String uploadFile() {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String s = "error";
		try {
			URL url = new URL("https://app.example/api/skills/homestay_skills");

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			// Getting the output stream opens the connection, so the headers above must be set
			// before this line.
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			// The file parts carry only a Content-Disposition line, with form names passport and
			// img, followed by a blank line and the raw file bytes.
			ds.writeBytes("Content-Disposition: form-data; name=\"passport\"; filename=\"passport.png\""
					+ end);
			ds.writeBytes(end);
			// 护照
			FileInputStream fStream_passport = new FileInputStream(
					file_passport.getAbsolutePath());
			int bufferSize_passport = 1024;
			byte[] buffer_passport = new byte[bufferSize_passport];
			int length_passport = -1;
			// The file is copied in chunks of up to 1024 bytes until read returns -1. A CRLF then
			// ends the part.
			while ((length_passport = fStream_passport.read(buffer_passport)) != -1) {
				ds.write(buffer_passport, 0, length_passport);
			}
			ds.writeBytes(end);
			fStream_passport.close();
			// 生活场景
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"img\"; filename=\"img.png\""
					+ end);
			ds.writeBytes(end);
			FileInputStream fStream_scene = new FileInputStream(
					file_scene.getAbsolutePath());
			int bufferSize_scene = 1024;
			byte[] buffer_scene = new byte[bufferSize_scene];
			int length_scene = -1;
			while ((length_scene = fStream_scene.read(buffer_scene)) != -1) {
				ds.write(buffer_scene, 0, length_scene);
			}
			ds.writeBytes(end);
			fStream_scene.close();

			StringBuilder sb = new StringBuilder();
			// A HashMap is used, so the text parts are written in no fixed order. Both city and
			// city_name carry the same cityString.
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", share.getToken());
			params.put("uid", share.getId());
			params.put("school_name", tv_schoolName.getText().toString().trim());
			params.put("self_introduction", edt_introduce.getText().toString()
					.trim());
			params.put("city", cityString);
			params.put("city_name", cityString);

			for (Entry<String, String> entry : params.entrySet()) {
				sb.append(twoHyphens); // 分隔符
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
			ds.write(sb.toString().getBytes());
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			// Reading the input stream waits for the server's reply. The reply is collected byte
			// by byte, then decoded as UTF-8 and trimmed.
			InputStream is = con.getInputStream();
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}
			ds.close();
			return b.toString("UTF-8").trim();
		} catch (Exception e) {
		}
		return s;
	}

	// 加载对话框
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
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * "-1" or "error" shows a network error. Otherwise status 0 shows info and closes the
	 * activity, and any other status shows info but keeps the form open for another submit.
	 * Unparsable JSON is also shown as a network error.
	 */
	private Handler handlerFile = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 在handleMessage中获取消息
			String strJson = msg.obj.toString().trim();
			// uploadFile 失败时返回 "error"
			if (strJson.equals("-1") || strJson.equals("error")) {
				dialog.dismiss();
				bt_submit.setEnabled(true);
				Toast.makeText(RZHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject o = new JSONObject(strJson);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZHomestay.this,
								info, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RZHomestay.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RZHomestay.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	};

}
