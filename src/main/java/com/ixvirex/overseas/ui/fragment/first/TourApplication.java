/*
 * Collects a school name and three pictures (study proof, passport, application form) and posts
 * them to the server as one multipart request. Tapping a picture slot sets chooseWhat and opens a
 * bottom dialog; its camera or album button starts an activity with a request code chosen by that
 * kind. onActivityResult then scales the picture, shows it in the slot and points that kind's File
 * field at a compressed copy. Submit checks that the school and all three files are set, shows a
 * loading dialog and runs uploadFile on a worker thread. The reply reaches handlerFile on the main
 * thread, which reads its JSON status.
 */
package com.ixvirex.overseas.ui.fragment.first;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.ui.fragment.first.myapply.MyApply;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.PictureUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressed lint warning concerns handlerFile, an anonymous Handler subclass that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class TourApplication extends Activity implements OnClickListener {

	@ViewInject(R.id.tour_application_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.tour_application_bt_myapply)
	private Button bt_myapply;
	// ---------------------------
	@ViewInject(R.id.tour_application_tv_school_name)
	private TextView tv_schoolName;
	/**
	 * Tapping this row opens ChooseSchool; on a re-application onCreate disables it, so the
	 * prefilled school stays fixed.
	 */
	@ViewInject(R.id.tour_application_ll_school_name)
	private LinearLayout ll_schoolName;
	// ---------------------------
	@ViewInject(R.id.tour_application_imgv_study)
	private ImageView imgv_study;
	@ViewInject(R.id.tour_application_imgv_passport)
	private ImageView imgv_passport;
	@ViewInject(R.id.tour_application_imgv_application)
	private ImageView imgv_application;

	// ---------------------------
	@ViewInject(R.id.tour_application_bt_submit)
	private Button bt_submit;
	/**
	 * Each stays null until a picture of that kind is taken or picked, and submit requires all
	 * three. Each points either at the camera output file or at a scaled copy of the picked
	 * gallery file.
	 */
	private File file_study, file_passport, file_application;

	// ---------------------------
	private Bitmap paizhao_bitmap_study, xiangce_bitmap_study;
	/**
	 * Each name is used both for the camera output in the external MyTourApplicationBitmap folder
	 * and for the compressed gallery copy in the cache folder, so retaking or repicking a kind
	 * overwrites that kind's earlier file.
	 */
	private String paizhao_study = "study_image_url.png";
	private Bitmap paizhao_bitmap_passport, xiangce_bitmap_passport;
	private String paizhao_passport = "passport_url.png";
	private Bitmap paizhao_bitmap_application, xiangce_bitmap_application;
	private String paizhao_application = "application_url.png";
	// ---------------------------
	private static final int Request_paizhao_study = 0,
			Request_xiangce_study = 1;
	private static final int Request_paizhao_passport = 2,
			Request_xiangce_passport = 3;
	private static final int Request_paizhao_application = 4,
			Request_xiangce_application = 5;
	/**
	 * Stays 0 until a slot is tapped; paizhao and the album listener read it only when a dialog
	 * button is pressed, so it must be set before createDialog runs.
	 */
	private int chooseWhat = 0;// 1学习证明;2护照;3申请表
	/**
	 * Camera request codes are even (0, 2, 4) and album codes odd (1, 3, 5); 6 must stay distinct
	 * from all of them because onActivityResult switches on every code in one place.
	 */
	private static final int TOURSCHOOLNAME = 6;
	/**
	 * Supplies the uid and token sent with the upload.
	 */
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_application);
		// Must follow setContentView so the @ViewInject fields find their views; it also binds the
		// @OnClick ids to onClick.
		ViewUtils.inject(this);
		share = new LoginShare(TourApplication.this);

		// 判断是否重新申请或第一次申请
		Intent i = getIntent();
		// The caller must pass this extra: "0" leaves the form empty, "1" prefills the school from
		// the "schoolname" extra and locks the row.
		String istrue = i.getStringExtra("istrue");

		if (istrue.equals("0")) {
			// 1.0 首次申请
		} else if (istrue.equals("1")) {
			// 1.1 重新申请
			String schoolname = i.getStringExtra("schoolname");
			tv_schoolName.setText(schoolname);
			ll_schoolName.setEnabled(false);// 这一项的选择学校将不在能被点击
		}

	}

	@Override
	@OnClick({ R.id.tour_application_imgv_return,
			R.id.tour_application_bt_myapply,
			R.id.tour_application_ll_school_name,
			R.id.tour_application_imgv_study,
			R.id.tour_application_imgv_passport,
			R.id.tour_application_imgv_application,
			R.id.tour_application_bt_submit })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tour_application_imgv_return:// 返回
			finish();
			break;
		case R.id.tour_application_bt_myapply:// 我的申请
			Intent i_myapply = new Intent(TourApplication.this, MyApply.class);
			startActivity(i_myapply);
			break;
		case R.id.tour_application_ll_school_name:
			Intent i_school = new Intent(TourApplication.this,
					ChooseSchool.class);
			// ChooseSchool answers under TOURSCHOOLNAME with the name in the "CHOOSE_SCHOOL"
			// extra.
			startActivityForResult(i_school, TOURSCHOOLNAME);
			break;
		case R.id.tour_application_imgv_study:
			// Each slot stores its kind first, because the dialog's buttons decide the request
			// code and target file from chooseWhat.
			chooseWhat = 1;
			createDialog();
			break;
		case R.id.tour_application_imgv_passport:
			chooseWhat = 2;
			createDialog();
			break;
		case R.id.tour_application_imgv_application:
			chooseWhat = 3;
			createDialog();
			break;
		case R.id.tour_application_bt_submit:
			String study_name = tv_schoolName.getText().toString().trim();
			// Checks run in order school, study, passport, application; the first missing item
			// shows its toast and nothing is sent. The school check compares against the
			// placeholder text the view shows before a school is chosen.
			if (!study_name.equals("请选择学校名称")) {
				if (file_study != null) {// 学习成绩单照片不为空
					if (file_passport != null) {// 护照照片不为空
						if (file_application != null) {// 申请表照片不为空
							// Stored in the dialog field so handlerFile can dismiss it when the
							// reply arrives.
							dialog = createLoadingDialog(TourApplication.this);
							dialog.show();
							// 请求接口代码
							new Thread() {
								// The network call runs off the main thread after a 1000 ms pause;
								// its string result, "error" on failure, is posted to handlerFile.
								public void run() {
									try {
										Thread.sleep(1000);
										String s = uploadFile();
										// 发送message信息
										Message m = new Message();
										m.obj = s;
										handlerFile.sendMessage(m);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							// 申请表照片为空
							Toast.makeText(TourApplication.this, "请选择申请表照片",
									Toast.LENGTH_SHORT).show();
						}
					} else {// 护照照片为空
						Toast.makeText(this, "请选择护照内页照片", Toast.LENGTH_SHORT)
								.show();
					}
				} else {// 学习成绩单照片为空
					Toast.makeText(this, "请选择学习成绩单照片", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.study_application_toast_school,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The camera returns no data when EXTRA_OUTPUT is set, so the target file is stored in the
	 * kind's field before launch and onActivityResult reads the picture from there.
	 */
	protected void paizhao() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/MyTourApplicationBitmap" + "/");
		// Creates the folder and an empty file in advance; an IOException here is only printed and
		// the camera is started anyway.
		f.mkdirs();
		if (chooseWhat == 1) {
			file_study = new File(f, paizhao_study);
		} else if (chooseWhat == 2) {
			file_passport = new File(f, paizhao_passport);
		} else if (chooseWhat == 3) {
			file_application = new File(f, paizhao_application);
		}
		try {
			if (chooseWhat == 1) {
				file_study.createNewFile();
			} else if (chooseWhat == 2) {
				file_passport.createNewFile();
			} else if (chooseWhat == 3) {
				file_application.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Without an SD card only a toast is shown, and the camera is still started below but
		// without EXTRA_OUTPUT.
		if (PictureUtil.hasSdcard()) {
			if (chooseWhat == 1) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_study));
			} else if (chooseWhat == 2) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_passport));
			} else if (chooseWhat == 3) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_application));
			}
		} else {
			Toast.makeText(this, "没有SDcard", Toast.LENGTH_SHORT).show();
		}
		if (chooseWhat == 1) {
			startActivityForResult(intent, Request_paizhao_study);
		} else if (chooseWhat == 2) {
			startActivityForResult(intent, Request_paizhao_passport);
		} else if (chooseWhat == 3) {
			startActivityForResult(intent, Request_paizhao_application);
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled shot only drops that kind's file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_study) { file_study = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_application) { file_application = null; }
		// Past the cancel checks above, only RESULT_OK results are processed. A cancelled gallery
		// pick changes nothing, so an earlier picture for that slot stays selected.
		if (resultCode == RESULT_OK) {

			String[] filePathColumns;
			Cursor c;
			int columnIndex;
			String picturePath;

			switch (requestCode) {
			case TOURSCHOOLNAME:
				String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
				tv_schoolName.setText(schoolname);
				break;

			// Decodes a scaled bitmap, reads the EXIF rotation and turns the bitmap upright, then
			// overwrites the same file at quality 100, so the upload sends the rotated, scaled
			// picture. The passport and application branches pause 1500 ms instead of 1000.
			case Request_paizhao_study:// 木有data

				Bitmap bitmap_study = PictureUtil
						.getSmallBitmap_dynamic(file_study.getAbsolutePath());
				int degree_study = PictureUtil.readPictureDegree(file_study
						.getAbsolutePath());
				paizhao_bitmap_study = PictureUtil.rotaingImageView(
						degree_study, bitmap_study);
				try {
					Thread.sleep(1000);
					imgv_study.setImageBitmap(paizhao_bitmap_study);
					PictureUtil.compressBmpToFile(paizhao_bitmap_study,
							file_study, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case Request_xiangce_study:

				if (data != null) {
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column. The scaled bitmap is written to a copy in the cache folder, which
					// file_study then points at; the gallery file itself is left as it was.
					Uri selectedImage_study = data.getData();
					filePathColumns = new String[] { MediaStore.Images.Media.DATA };
					c = getContentResolver().query(selectedImage_study,
							filePathColumns, null, null, null);
					// A null cursor, an empty cursor or a missing DATA column ends the branch with
					// the slot's earlier file unchanged.
					if (c == null) { break; }
					c.moveToFirst();
					columnIndex = c.getColumnIndex(filePathColumns[0]);
					// moveToFirst returns false on an empty cursor, so the count is checked before
					// reading; getColumnIndex returns -1 for an absent column.
					picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					// This File is used only to decode the original; it is replaced by the cache
					// copy right after.
					file_study = new File(picturePath);
					c.close();

					xiangce_bitmap_study = PictureUtil
							.getSmallBitmap_dynamic(file_study
									.getAbsolutePath());
					imgv_study.setImageBitmap(xiangce_bitmap_study);
					file_study = new File(getCacheDir(), paizhao_study); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_study,
							file_study, 100);
				}
				break;
			case Request_paizhao_passport:// 木有data

				Bitmap bitmap_passport = PictureUtil
						.getSmallBitmap_dynamic(file_passport.getAbsolutePath());
				int degree_passport = PictureUtil
						.readPictureDegree(file_passport.getAbsolutePath());
				paizhao_bitmap_passport = PictureUtil.rotaingImageView(
						degree_passport, bitmap_passport);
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

				// Same steps as the study pick: resolve the path, show the scaled bitmap, then
				// write the compressed copy to passport_url.png in the cache folder.
				if (data != null) {
					Uri selectedImage_passport = data.getData();

					filePathColumns = new String[] { MediaStore.Images.Media.DATA };
					c = getContentResolver().query(selectedImage_passport,
							filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					columnIndex = c.getColumnIndex(filePathColumns[0]);
					picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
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
			case Request_paizhao_application:// 木有data

				Bitmap bitmap_application = PictureUtil
						.getSmallBitmap_dynamic(file_application
								.getAbsolutePath());
				int degree_application = PictureUtil
						.readPictureDegree(file_application.getAbsolutePath());
				paizhao_bitmap_application = PictureUtil.rotaingImageView(
						degree_application, bitmap_application);
				try {
					Thread.sleep(1500);
					imgv_application.setImageBitmap(paizhao_bitmap_application);
					PictureUtil.compressBmpToFile(paizhao_bitmap_application,
							file_application, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case Request_xiangce_application:

				// Same steps as the study pick, with the copy written to application_url.png in
				// the cache folder.
				if (data != null) {
					Uri selectedImage_application = data.getData();
					filePathColumns = new String[] { MediaStore.Images.Media.DATA };
					c = getContentResolver().query(selectedImage_application,
							filePathColumns, null, null, null);
					if (c == null) { break; }
					c.moveToFirst();
					columnIndex = c.getColumnIndex(filePathColumns[0]);
					picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					file_application = new File(picturePath);
					c.close();

					xiangce_bitmap_application = PictureUtil
							.getSmallBitmap_dynamic(file_application
									.getAbsolutePath());
					imgv_application.setImageBitmap(xiangce_bitmap_application);
					file_application = new File(getCacheDir(), paizhao_application); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_application,
							file_application, 100);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a bottom sheet as wide as the screen and 400 pixels tall with album, camera and
	 * cancel buttons; each button dismisses it.
	 */
	@SuppressWarnings("deprecation")
	private void createDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(this, R.layout.dialog_bg, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, 400);
		dialog.addContentView(v, params);
		// Anchors the sheet to the bottom-left, and the full-screen width makes it span the whole
		// bottom edge.
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.ab_toggle_bg);
		dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);
		Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
		Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
		Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);
		bt_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_PICK on external images returns a content URI, which onActivityResult
				// resolves to a file path.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (chooseWhat == 1) {
					startActivityForResult(i, Request_xiangce_study);
				} else if (chooseWhat == 2) {
					startActivityForResult(i, Request_xiangce_passport);
				} else if (chooseWhat == 3) {
					startActivityForResult(i, Request_xiangce_application);
				}
				dialog.dismiss();
			}
		});
		bt_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera path builds its file and launches from chooseWhat, which is still the
				// value set by the tapped slot.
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

	// 请求外网
	private Handler handlerFile = new Handler() {
		// Created on the main thread when the activity is constructed, so replies are handled
		// there. Every branch dismisses the loading dialog.
		@Override
		public void handleMessage(Message msg) {
			// "error" is what uploadFile returns when any step throws.
			String s = msg.obj.toString().trim();
			if (s.equals("-1") || s.equals("error")) {
				dialog.dismiss();
				Toast.makeText(TourApplication.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Status 0 shows the server's info text and closes the screen; any other
					// status shows the text and keeps the form. A reply that is not JSON, or lacks
					// "info" or "status", is reported as a network error.
					JSONObject jobj = new JSONObject(s);
					String info = jobj.getString("info");
					int status = jobj.getInt("status");
					switch (status) {
					case 0:
						dialog.dismiss();
						Toast.makeText(TourApplication.this, info,
								Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(TourApplication.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
					dialog.dismiss();
					Toast.makeText(TourApplication.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Builds the multipart body by hand: text parts from the params map, then file parts named
	 * study_image, passport and qualification, then the closing delimiter. Returns the trimmed
	 * UTF-8 response, or "error" if any step throws.
	 */
	private String uploadFile() {
		String s = "error";

		// Multipart lines must end with CRLF; a part's headers are separated from its content by
		// one empty line.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		try {
			URL url = new URL("https://upload.example/api/apply/study_apply");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// The boundary declared here must match the "--*****" delimiter lines written below,
			// or the server cannot split the parts.
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			/* text类型参数 */
			StringBuilder sb = new StringBuilder();
			// 附带的参数
			Map<String, String> params = new HashMap<String, String>();
			// 传递参数
			params.put("school_name", tv_schoolName.getText().toString().trim());
			// The session id and token come from LoginShare; "type" is always "2" for this form.
			params.put("uid", share.getId());
			params.put("token", share.getToken());
			params.put("type", "2");

			// HashMap iteration order is not fixed, so the text parts can appear in any order. For
			// uid each part reads "--*****", its Content-Disposition, Content-Type and
			// Content-Transfer-Encoding lines, a blank line, the value, then CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(twoHyphens);
				sb.append(boundary);
				sb.append(end);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + end);
				sb.append("Content-Type: text/plain; charset=" + "UTF-8" + end);
				sb.append("Content-Transfer-Encoding: 8bit" + end);
				sb.append(end);
				sb.append(entry.getValue());
				sb.append(end);
			}
			/**
			 * 当文件不为空，把文件包装并且上传
			 */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// getBytes uses the platform default charset even though each part declares UTF-8.
			ds.write(sb.toString().getBytes());
			/* 设置学习证明图片的传递 */
			ds.writeBytes(twoHyphens + boundary + end);
			// The file parts carry no Content-Type header, and the sent filename is fixed whatever
			// the local file is called.
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"study_image\"; filename=\"" + "study_image.png"
					+ "\"" + end);
			ds.writeBytes(end);
			// 取得图片的数据流
			FileInputStream fStream_study = new FileInputStream(
					file_study.getAbsolutePath());
			/* 设置每次写入1024bytes */
			int bufferSize_study = 1024;
			// Copies in 1024-byte chunks and writes only the count each read returns, so a short
			// final chunk adds no stray bytes.
			byte[] buffer_study = new byte[bufferSize_study];
			int length_study = -1;
			// 从文件读取数据到缓冲区
			while ((length_study = fStream_study.read(buffer_study)) != -1) {
				// A file of 2500 bytes goes out as writes of 1024, 1024 and 452 bytes.
				ds.write(buffer_study, 0, length_study);
			}
			ds.writeBytes(end);
			/* 设置护照图片的传递 */
			fStream_study.close();
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"passport\"; filename=\"" + "passport.png" + "\""
					+ end);
			ds.writeBytes(end);
			// 取得图片的数据流
			FileInputStream fStream_passport = new FileInputStream(
					file_passport.getAbsolutePath());
			/* 设置每次写入1024bytes */
			int bufferSize_passport = 1024;
			byte[] buffer_passport = new byte[bufferSize_passport];
			int length_passport = -1;
			// 从文件读取数据到缓冲区
			while ((length_passport = fStream_passport.read(buffer_passport)) != -1) {
				ds.write(buffer_passport, 0, length_passport);
			}
			ds.writeBytes(end);
			/* 设置申请表图片的传递 */
			fStream_passport.close();
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"qualification\"; filename=\"" + "qualification.png"
					+ "\"" + end);
			ds.writeBytes(end);
			// 取得图片的数据流
			FileInputStream fStream_application = new FileInputStream(
					file_application.getAbsolutePath());
			/* 设置每次写入1024bytes */
			int bufferSize_application = 1024;
			byte[] buffer_application = new byte[bufferSize_application];
			int length_application = -1;
			// 从文件读取数据到缓冲区
			while ((length_application = fStream_application
					.read(buffer_application)) != -1) {
				ds.write(buffer_application, 0, length_application);
			}
			/* close streams */
			ds.writeBytes(end);
			// The closing delimiter "--*****--" ends the body; the parser ignores anything after
			// it.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream_application.close();
			ds.flush();
			// 取得Response内容
			InputStream is = con.getInputStream();
			// getInputStream sends the request and waits for the reply, which is then collected
			// one byte at a time.
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}
			// 关闭DataOutputStream
			ds.close();
			// The collected bytes are decoded as UTF-8 and trimmed before handlerFile compares
			// them with "-1" and "error".
			return b.toString("UTF-8").trim();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Shared between the submit branch, which creates and shows it, and handlerFile, which
	 * dismisses it.
	 */
	private Dialog dialog;

	// 等待框
	public static Dialog createLoadingDialog(Context context) {
		// Inflates the loading layout, starts the rotating animation on its image and wraps the
		// layout in a dialog styled by loading_dialog.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// loading_dialog中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// Only the dialog_view layout from the inflated tree becomes the content, filling the
		// dialog in both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

}
