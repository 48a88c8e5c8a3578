/*
 * Collects a school name and three document photos (transcript, passport page, application form)
 * and posts them together as one multipart request. Clicking a photo slot sets chooseWhat to 1, 2
 * or 3 and opens a bottom sheet. The sheet's album or camera button starts an activity with a
 * request code tied to that slot. onActivityResult then turns the result into a preview image and
 * a file in file_study, file_passport or file_application. Submit checks the school label and all
 * three files, shows a loading dialog and runs uploadFile on a background thread, and handlerFile
 * takes the reply on the UI thread. chooseWhat must be set before paizhao or the album button
 * runs, since both read it to pick the slot.
 */
package com.ixvirex.overseas.ui.fragment.first;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class StudyApplication extends Activity implements View.OnClickListener {

	/**
	 * Loading dialog from createLoadingDialog, shown at submit and dismissed by handlerFile in
	 * every reply branch; the dialog built in createDialog is a separate local object.
	 */
	private Dialog dialog;

	@ViewInject(R.id.study_application_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.study_application_imgv_study)
	private ImageView imgv_study;
	@ViewInject(R.id.study_application_imgv_passport)
	private ImageView imgv_passport;
	@ViewInject(R.id.study_application_imgv_application)
	private ImageView imgv_application;
	@ViewInject(R.id.study_application_bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.study_application_bt_myapply)
	private Button bt_myapply;

	@ViewInject(R.id.study_application_tv_school_name)
	private TextView tv_schoolName;

	@ViewInject(R.id.study_application_ll_school_name)
	private LinearLayout ll_schoolName;

	private LoginShare share;

	/**
	 * Camera state for the transcript slot: the rotated preview, a file name used both in the
	 * camera folder and for the cache copy of album picks, and the file uploadFile reads; a null
	 * file means no photo has been chosen yet.
	 */
	private Bitmap paizhao_bitmap_study;
	private String paizhao_study = "study_image_url.png";
	private File file_study;

	private Bitmap paizhao_bitmap_passport;
	private String paizhao_passport = "passport_url.png";
	private File file_passport;

	private Bitmap paizhao_bitmap_application;
	private String paizhao_application = "application_url.png";
	private File file_application;

	/**
	 * Album previews are kept only to show them and to compress them into the slot's cache copy.
	 */
	private Bitmap xiangce_bitmap_study;

	private Bitmap xiangce_bitmap_passport;

	private Bitmap xiangce_bitmap_application;

	/**
	 * Request codes 0 to 5 pair a source with a slot (camera even, album odd) and 6 is the school
	 * picker; they must stay distinct because onActivityResult dispatches on the code alone.
	 */
	private static final int Request_paizhao_study = 0;
	private static final int Request_xiangce_study = 1;
	private static final int Request_paizhao_passport = 2;
	private static final int Request_xiangce_passport = 3;
	private static final int Request_paizhao_application = 4;
	private static final int Request_xiangce_application = 5;
	private static final int STUDYSCHOOLNAME = 6;
	// 1 学习成绩单, 2 护照内页, 3 申请表
	private int chooseWhat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject must come after setContentView so the @ViewInject fields find their
		// views and the @OnClick ids are bound.
		setContentView(R.layout.study_application);
		ViewUtils.inject(this);

		share = new LoginShare(this);

		Intent i = getIntent();
		String istrue = i.getStringExtra("istrue");
		// Extra istrue "1" means the caller already fixed the school: its name is shown and the
		// picker row is disabled, so submit's placeholder check passes without ChooseSchool.
		if (istrue.equals("0")) {

		} else if (istrue.equals("1")) {
			tv_schoolName.setText(i.getStringExtra("schoolname"));
			ll_schoolName.setEnabled(false);
		}

	}

	@Override
	@OnClick({ R.id.study_application_imgv_return,
			R.id.study_application_bt_myapply,
			R.id.study_application_ll_school_name,
			R.id.study_application_imgv_study,
			R.id.study_application_imgv_passport,
			R.id.study_application_imgv_application,
			R.id.study_application_bt_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_application_imgv_return:// 返回
			finish();
			break;
		case R.id.study_application_bt_myapply:// 我的申请
			Intent i_myapply = new Intent(this, MyApply.class);
			startActivity(i_myapply);
			break;
		case R.id.study_application_ll_school_name:// 选择学校
			Intent i_school = new Intent(this, ChooseSchool.class);
			startActivityForResult(i_school, STUDYSCHOOLNAME);
			break;
		case R.id.study_application_imgv_study:// 学习成绩单照片
			chooseWhat = 1;
			createDialog();
			break;
		case R.id.study_application_imgv_passport:
			chooseWhat = 2;
			createDialog();
			break;
		case R.id.study_application_imgv_application:
			chooseWhat = 3;
			createDialog();
			break;
		case R.id.study_application_bt_submit:

			// Submit validates in a fixed order (school, transcript, passport, application) and
			// shows one toast for the first missing item, so only a complete set reaches the
			// upload; the school counts as unchosen while the label still reads the placeholder
			// compared here.
			if (tv_schoolName.getText().toString().trim()
					.equals("请选择学校名称")) {
				Toast.makeText(this,
						R.string.study_application_toast_school,
						Toast.LENGTH_SHORT).show();
			} else {

				if (file_study == null) {
					Toast.makeText(this, "请选择学习成绩单照片",
							Toast.LENGTH_SHORT).show();

				} else {
					if (file_passport == null) {
						Toast.makeText(this, "请选择护照内页照片",
								Toast.LENGTH_SHORT).show();
					} else {
						if (file_application == null) {
							Toast.makeText(this, "请选择申请表照片",
									Toast.LENGTH_SHORT).show();
						} else {

							dialog = createLoadingDialog(this);
							dialog.show();
							// uploadFile does network I/O, so it runs here off the UI thread and
							// its result travels in Message.obj to handlerFile, which touches
							// views; an interrupt during the one-second sleep skips the upload and
							// sends no message.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(1000);
										String response = uploadFile();
										Message m = new Message();
										m.obj = response;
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
			break;
		}

	}

	/**
	 * Prepares a camera capture for the current slot: it creates a folder on external storage,
	 * creates the slot's fixed-name file there, points EXTRA_OUTPUT at it when
	 * PictureUtil.hasSdcard is true, and starts the camera with the slot's request code. The file
	 * field is set before the camera returns, which is why onActivityResult clears it on cancel;
	 * without a card only a toast appears and the camera still starts, without EXTRA_OUTPUT.
	 */
	protected void paizhao() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/MyStudyApplicationBitmap/");
		f.mkdirs();

		if (chooseWhat == 1) {// 拍照学习成绩单的照片
			file_study = new File(f, paizhao_study);
		} else if (chooseWhat == 2) {// 拍照护照内页的照片
			file_passport = new File(f, paizhao_passport);
		} else if (chooseWhat == 3) {// 拍照申请表的照片
			file_application = new File(f, paizhao_application);
		}
		// createNewFile returns false when the file already exists, so an earlier shot stays in
		// place until the camera writes over it.
		try {
			if (chooseWhat == 1) {
				file_study.createNewFile();
			} else if (chooseWhat == 2) {
				file_passport.createNewFile();
			} else if (chooseWhat == 3) {
				file_application.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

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
	 * Camera results read the photo back from the file given as EXTRA_OUTPUT, scale it with
	 * getSmallBitmap_dynamic, rotate it by the angle readPictureDegree reports, show it and pass
	 * it with the same file to compressBmpToFile at quality 100. Album results resolve the picked
	 * URI to a path and write a scaled copy into the cache directory.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_study) { file_study = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
		if (resultCode != RESULT_OK && requestCode == Request_paizhao_application) { file_application = null; }
		// Other cancelled results are ignored, so the preview and file keep their previous values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Request_paizhao_study:// 点击拍照或者相册，成功之后
				Bitmap bitmap = PictureUtil
						.getSmallBitmap_dynamic(file_study.getAbsolutePath());
				int degree = PictureUtil.readPictureDegree(file_study
						.getAbsolutePath());
				paizhao_bitmap_study = PictureUtil
						.rotaingImageView(degree, bitmap);
				try {
					Thread.sleep(1000);
					imgv_study.setImageBitmap(paizhao_bitmap_study);
					// The target is file_study itself, the file uploadFile later reads, so the
					// upload takes whatever compressBmpToFile writes from the rotated bitmap.
					PictureUtil.compressBmpToFile(paizhao_bitmap_study,
							file_study, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				break;
			case Request_xiangce_study:// 点击拍照或者相册，成功之后
				if (data != null) {

					Uri selectedImage = data.getData();
					// Album result: the MediaStore DATA column gives a filesystem path, and a
					// scaled copy of the picked file becomes the upload source.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					// A null cursor, an empty result or a missing DATA column breaks out before
					// file_study is touched, so the slot keeps any earlier photo.
					if (c == null) { break; }
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
					if (picturePath == null) { c.close(); break; } // 读不到图片路径
					file_study = new File(picturePath);

					c.close();
					xiangce_bitmap_study = PictureUtil
							.getSmallBitmap_dynamic(file_study
									.getAbsolutePath());
					imgv_study.setImageBitmap(xiangce_bitmap_study);
					// Reusing the slot's fixed name inside getCacheDir gives each slot one copy,
					// which the next album pick for that slot overwrites.
					file_study = new File(getCacheDir(), paizhao_study); // 压缩后的副本，相册原图不变
					PictureUtil.compressBmpToFile(xiangce_bitmap_study,
							file_study, 100);
				}
				break;
			// Same steps as the transcript camera case, on the passport slot's file and view.
			case Request_paizhao_passport:
				Bitmap bitmap1 = PictureUtil
						.getSmallBitmap_dynamic(file_passport.getAbsolutePath());
				int degree1 = PictureUtil.readPictureDegree(file_passport
						.getAbsolutePath());
				paizhao_bitmap_passport = PictureUtil.rotaingImageView(degree1,
						bitmap1);
				try {
					Thread.sleep(1500);
					imgv_passport.setImageBitmap(paizhao_bitmap_passport);
					PictureUtil.compressBmpToFile(paizhao_bitmap_passport,
							file_passport, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				break;
			// Same steps as the transcript album case; a failed path lookup leaves file_passport
			// as it was.
			case Request_xiangce_passport:// 点击拍照或者相册，成功之后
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
			// Same steps as the transcript camera case, on the application slot's file and view.
			case Request_paizhao_application:
				Bitmap bitmap2 = PictureUtil
						.getSmallBitmap_dynamic(file_application
								.getAbsolutePath());
				int degree2 = PictureUtil.readPictureDegree(file_application
						.getAbsolutePath());
				paizhao_bitmap_application = PictureUtil.rotaingImageView(
						degree2, bitmap2);
				try {
					Thread.sleep(1500);
					imgv_application
							.setImageBitmap(paizhao_bitmap_application);
					PictureUtil.compressBmpToFile(paizhao_bitmap_application,
							file_application, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				break;
			// Same steps as the transcript album case, writing the copy under the application
			// slot's fixed name.
			case Request_xiangce_application:// 点击拍照或者相册，成功之后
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
			case STUDYSCHOOLNAME:// 选择学校名字
				// ChooseSchool returns the chosen name under CHOOSE_SCHOOL; once it replaces the
				// placeholder label, submit's first check passes.
				String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
				tv_schoolName.setText(schoolname);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds a title-less bottom sheet, full screen width and 400 px tall, anchored bottom-left
	 * with the popup animation. Album starts the gallery pick with the slot's odd request code,
	 * camera hands off to paizhao, and cancel only closes the sheet. The local dialog shadows the
	 * loading-dialog field, so the dismiss calls here close only this sheet.
	 */
	private void createDialog() {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(this, R.layout.dialog_bg, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, 400);
		dialog.addContentView(v, params);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.ab_toggle_bg);
		dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);

		Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
		Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
		Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);
		bt_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (chooseWhat == 1) {
					startActivityForResult(i, Request_xiangce_study);// 相册请求码
				} else if (chooseWhat == 2) {
					startActivityForResult(i, Request_xiangce_passport);// 相册请求码
				} else if (chooseWhat == 3) {
					startActivityForResult(i, Request_xiangce_application);// 相册请求码
				}

				dialog.dismiss();
			}
		});

		bt_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				paizhao();
			}
		});
		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Built as a field while the activity is constructed on the UI thread, so its messages run
	 * there and may update views and call finish.
	 */
	private Handler handlerFile = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The reply is either "-1" or "error", shown as a network error, or JSON with "info"
			// and "status". Status 0 closes the screen; any other status shows info and stays open.
			String text = msg.obj.toString().trim();
			Log.e("aa", text);
			// uploadFile returns "error" when any step throws before the reply is read.
			if (text.equals("-1") || text.equals("error")) {
				dialog.dismiss();
				Toast.makeText(StudyApplication.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(text);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						dialog.dismiss();
						Toast.makeText(StudyApplication.this, info,
								Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(StudyApplication.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(StudyApplication.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * Builds a multipart/form-data body by hand and posts it, returning the trimmed UTF-8 reply,
	 * or "error" if any step throws. The four text fields from the label and LoginShare come
	 * first, then the three photos in the order study_image, passport, qualification, each as a
	 * part with a fixed filename, then the closing boundary. For a uid of 7 that field's part
	 * reads --*****, CRLF, the disposition line, the two content headers, a blank line, 7, CRLF.
	 */
	private String uploadFile() {
		String result = "error";
		String end = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one named in the Content-Type header; each part opens with
		// "--*****" plus CRLF and the body ends with "--*****--".
		String boundary = "*****";

		try {
			URL url = new URL("https://service.example/api/apply/study_apply");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			StringBuilder sb = new StringBuilder();
			// HashMap iteration order is unspecified, so the text fields may go out in any order;
			// form parts are matched by name rather than position.
			Map<String, String> params = new HashMap<String, String>();
			params.put("school_name", tv_schoolName.getText().toString().trim());
			params.put("uid", share.getId());
			params.put("token", share.getToken());
			params.put("type", "1");
			for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
				sb.append(twoHyphens);
				sb.append(boundary);
				sb.append(end);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end);
				sb.append("Content-Type: text/plain; charset=UTF-8" + end);
				sb.append("Content-Transfer-Encoding: 8bit" + end);
				sb.append(end);
				sb.append(entry.getValue());
				sb.append(end);
			}
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// charset declared in each text part.
			ds.write(sb.toString().getBytes());// 写表单字段内容
			// 写学习成绩单照片
			ds.writeBytes(twoHyphens + boundary + end);
			// File parts carry only a disposition line, with no Content-Type header, and a blank
			// line separates it from the raw bytes.
			ds.writeBytes("Content-Disposition: form-data; name=\"study_image\"; filename=\"study_image.png\""
					+ end);

			ds.writeBytes(end);

			// Copies the file in 1024-byte chunks, writing only the count read each time so a
			// final partial buffer adds no stale bytes.
			FileInputStream fStream_study = new FileInputStream(
					file_study.getAbsolutePath());
			int bufferSize_study = 1024;
			byte[] buffer_study = new byte[bufferSize_study];

			int length_study = -1;
			while ((length_study = fStream_study.read(buffer_study)) != -1) {
				ds.write(buffer_study, 0, length_study);
			}

			ds.writeBytes(end);
			fStream_study.close();

			// 写护照内页照片
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"passport\"; filename=\"passport.png\""
					+ end);
			ds.writeBytes(end);

			FileInputStream fStream_passport = new FileInputStream(
					file_passport.getAbsolutePath());
			int bufferSize_passport = 1024;
			byte[] buffer_passport = new byte[bufferSize_passport];

			int length_passport = -1;
			while ((length_passport = fStream_passport.read(buffer_passport)) != -1) {
				ds.write(buffer_passport, 0, length_passport);
			}

			ds.writeBytes(end);
			fStream_passport.close();

			// 写申请表照片
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"qualification\"; filename=\"qualification.png\""
					+ end);
			ds.writeBytes(end);

			FileInputStream fStream_application = new FileInputStream(
					file_application.getAbsolutePath());
			int bufferSize_application = 1024;
			byte[] buffer_application = new byte[bufferSize_application];

			int length_application = -1;
			while ((length_application = fStream_application
					.read(buffer_application)) != -1) {
				ds.write(buffer_application, 0, length_application);
			}

			ds.writeBytes(end);
			// The closing delimiter adds two trailing hyphens to the boundary and marks the end of
			// the body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream_application.close();

			ds.flush();

			// Reading the input stream sends the request and waits for the server; the loop then
			// copies the reply byte by byte until end of stream.
			InputStream is = con.getInputStream();

			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}

			ds.close();

			// Trimming here and again in handlerFile lets the "-1" and "error" comparisons and the
			// JSON parse ignore surrounding whitespace.
			result = b.toString("UTF-8").trim();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {

		// Inflates the spinner layout, starts the loading animation on its image, and puts the
		// layout's inner dialog_view into a full-size Dialog with the loading_dialog style; the
		// caller shows it and dismisses it later.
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
