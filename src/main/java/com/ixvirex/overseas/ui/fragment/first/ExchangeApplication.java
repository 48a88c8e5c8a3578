/*
 * Collects a school name and three photos (study transcript, passport inner page, application
 * form) and sends them together in one multipart POST. Tapping a photo slot stores the slot in
 * chooseWhat and opens a bottom dialog offering album, camera or cancel. The chosen source is
 * started for a result with a request code that is unique to the slot and the source.
 * onActivityResult turns that result into a preview bitmap and a file held in file_study,
 * file_passport or file_application. Submit checks the school and all three file fields, runs
 * uploadFile on a background thread, and passes the reply to handlerFile. chooseWhat must be set
 * before the dialog buttons or paizhao run, because both read it.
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

public class ExchangeApplication extends Activity implements android.view.View.OnClickListener {

    @ViewInject(R.id.exchange_application_imgv_return)
    private ImageView imgv_return;

    @ViewInject(R.id.exchange_application_bt_myapply)
    private Button bt_myapply;

    // 选择的学校
    @ViewInject(R.id.exchange_application_tv_school_name)
    private TextView tv_schoolName;
    // 选择的学校
    @ViewInject(R.id.exchange_application_ll_school_name)
    private LinearLayout ll_schoolName;

    // 学习成绩单
    @ViewInject(R.id.exchange_application_imgv_study)
    private ImageView imgv_study;

    // 护照内页
    @ViewInject(R.id.exchange_application_imgv_passport)
    private ImageView imgv_passport;

    // 申请相关
    @ViewInject(R.id.exchange_application_imgv_application)
    private ImageView imgv_application;

    @ViewInject(R.id.exchange_application_bt_submit)
    private Button bt_submit;

    /**
     * Supplies the uid and token that uploadFile puts in the form.
     */
    private LoginShare share;

    /**
     * The loading dialog for the current upload, created at submit time. handlerFile dismisses it
     * through this field.
     */
    private Dialog dialog;

    /**
     * Camera results after rotation. The same bitmap is shown as the preview and written back to
     * the slot's file, so the upload matches what the user saw.
     */
    private Bitmap paizhao_bitmap_study, paizhao_bitmap_passport, paizhao_bitmap_application;
    private Bitmap xiangce_bitmap_study, xiangce_bitmap_passport, xiangce_bitmap_application;

    /**
     * A non-null field means that slot has a photo. Submit requires all three, and uploadFile
     * reads them in the order study, passport, application.
     */
    private File file_study, file_passport, file_application;

    /**
     * These are fixed file names. Camera photos use them in the external directory and album picks
     * reuse them under getCacheDir, so a newer photo for a slot overwrites the older one.
     */
    private String paizhao_study = "study_image_url.png";
    private String paizhao_passport = "passport_url.png";
    private String paizhao_application = "application_url.png";

    /**
     * Any value outside 1 to 3, such as the initial 0, makes paizhao and the album button start
     * nothing.
     */
    private int chooseWhat = 0; // 1：studyImageUrl 2：passportImageUrl 3:applyImageUrl
    /**
     * Request codes 0 to 5 encode slot and source: even codes are camera and odd codes are album,
     * with study 0/1, passport 2/3 and application 4/5.
     */
    private static final int Request_paizhao_study = 0;
    private static final int Request_xiangce_study = 1;
    private static final int Request_paizhao_passport = 2;
    private static final int Request_xiangce_passport = 3;
    private static final int Request_paizhao_application = 4;
    private static final int Request_xiangce_application = 5;

    /**
     * This code is kept apart from 0 to 5 so the ChooseSchool result can share the same switch in
     * onActivityResult.
     */
    private static final int EXCHANGESCHOOLNAME =6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_application);
        ViewUtils.inject(this);

        // Created once here and read later, on the upload thread, for uid and token.
        share = new LoginShare(this);

        // When the extra istrue is "1", the school is fixed: the name comes from "schoolname", and
        // the row is disabled so ChooseSchool cannot be opened. Any other value leaves the prompt
        // text, which submit treats as no school chosen.
        Intent i = getIntent();
        String istrue = i.getStringExtra("istrue");
        if (istrue.equals("1")) {
            tv_schoolName.setText(i.getStringExtra("schoolname"));
            ll_schoolName.setEnabled(false);
        }
    }

    @Override
    @OnClick({R.id.exchange_application_imgv_return, R.id.exchange_application_bt_myapply,
            R.id.exchange_application_ll_school_name, R.id.exchange_application_imgv_study, R.id.exchange_application_imgv_passport,
            R.id.exchange_application_imgv_application, R.id.exchange_application_bt_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_application_imgv_return:
                finish();
                break;

            case R.id.exchange_application_bt_myapply:
                Intent i_myapply = new Intent(this, MyApply.class);
                startActivity(i_myapply);
                break;
            // The chosen name comes back in onActivityResult under request code
            // EXCHANGESCHOOLNAME.
            case R.id.exchange_application_ll_school_name:
                Intent i_school = new Intent(this, ChooseSchool.class);
                startActivityForResult(i_school, EXCHANGESCHOOLNAME);
                break;

            case R.id.exchange_application_imgv_study:     // 点击添加学习成绩单头像
                // chooseWhat is set before the dialog opens because its buttons read it when
                // tapped, not when the dialog is built.
                chooseWhat = 1;
                createDialog();
                break;

            case R.id.exchange_application_imgv_passport:      // 点击添加护照内页头像
                chooseWhat = 2;
                createDialog();
                break;

            case R.id.exchange_application_imgv_application:    // 点击添加留学申请头像
                chooseWhat = 3;
                createDialog();
                break;

            case R.id.exchange_application_bt_submit:     // 提交留学申请
                // The prompt text after trimming means no school is chosen. Any other text passes,
                // whether it came from the istrue extra or from ChooseSchool.
                if (!tv_schoolName.getText().toString().trim().equals("请选择学校名称")) {
                    // These fields are set as soon as the camera is launched, and dropped again if
                    // the camera comes back without a photo. Picking from the album also sets them.
                    if (file_study != null) {
                        // The nested checks go study, passport, application, so only the first
                        // missing photo gets a toast.
                        if (file_passport != null) {
                            if (file_application != null) {
                                // The dialog is kept in the field so handlerFile, running later,
                                // can dismiss it.
                                dialog = createLoadingDialog(ExchangeApplication.this);
                                dialog.show();
                                // Network I/O runs off the main thread. The reply returns through
                                // handlerFile, whose Handler was created during Activity
                                // construction and so delivers on the main thread.
                                new Thread() {
                                    @Override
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
                                    }
                                }.start();
                            } else {
                                Toast.makeText(ExchangeApplication.this, "请选择申请表照片", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ExchangeApplication.this, "请选择护照内页照片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ExchangeApplication.this, "请选择学习成绩单照片", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExchangeApplication.this, R.string.study_application_toast_school, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sets the slot's file field before the camera starts and passes that file as EXTRA_OUTPUT, so
     * the full-size photo lands where onActivityResult will read it. The request code tells the
     * result handler which file that is.
     */
    protected void paizhao() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 文件加载路径
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/MyExchangeApplicationBitmap/");
        // The mkdirs result is ignored, and a directory that already exists is fine.
        f.mkdirs();

        if (chooseWhat == 1) {
            file_study = new File(f, paizhao_study);
        } else if (chooseWhat == 2) {
            file_passport = new File(f, paizhao_passport);
        } else if (chooseWhat == 3) {
            file_application = new File(f, paizhao_application);
        }

        // createNewFile does nothing when the file exists, so an earlier photo for the slot stays
        // until the camera writes over it.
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
        // Without an SD card the toast is shown, but the camera is still started below, just
        // without EXTRA_OUTPUT.
        if (PictureUtil.hasSdcard()) {
            if (chooseWhat == 1) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_study));
            } else if (chooseWhat == 2) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_passport));
            } else if (chooseWhat == 3) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_application));
            }
        } else {
            Toast.makeText(this, "没有SDcard", Toast.LENGTH_SHORT).show();
        }
        // Each slot gets its own camera code so the result can be matched to its file field.
        if (chooseWhat == 1) {
            startActivityForResult(intent, Request_paizhao_study);
        } else if (chooseWhat == 2) {
            startActivityForResult(intent, Request_paizhao_passport);
        } else if (chooseWhat == 3) {
            startActivityForResult(intent, Request_paizhao_application);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // The three checks below clear a camera slot whose result was not OK. This happens before
        // the switch, so only RESULT_OK reaches the per-slot handling.
        super.onActivityResult(requestCode, resultCode, data);
        // 相机没拍就返回：这一格不算已选照片，留下的空文件或旧照片都不上传
        if (resultCode != RESULT_OK && requestCode == Request_paizhao_study) { file_study = null; }
        if (resultCode != RESULT_OK && requestCode == Request_paizhao_passport) { file_passport = null; }
        if (resultCode != RESULT_OK && requestCode == Request_paizhao_application) { file_application = null; }
        // Cancelled or failed results fall through and change nothing more.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Request_paizhao_study:
                        // Loads a scaled bitmap from the file the camera wrote. It then reads a
                        // degree value from the same file and passes both to rotaingImageView to
                        // get the preview bitmap.
                        Bitmap bitmap = PictureUtil.getSmallBitmap_dynamic(file_study.getAbsolutePath());
                        int degree = PictureUtil.readPictureDegree(file_study.getAbsolutePath());
                        paizhao_bitmap_study = PictureUtil.rotaingImageView(degree, bitmap);
                        try {
                            // Sleeps one second on this thread before showing the preview. An
                            // interrupt skips both the preview and the rewrite of the file.
                            Thread.sleep(1000);
                            imgv_study.setImageBitmap(paizhao_bitmap_study);
                            // Overwrites the camera file with the processed bitmap at quality 100,
                            // so the uploaded file is the rotated, scaled image.
                            PictureUtil.compressBmpToFile(paizhao_bitmap_study, file_study, 100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    case Request_xiangce_study:
                        if (data != null) {
                            // Resolves the picked content Uri to a file path through the
                            // MediaStore DATA column. The slot's file field then points at a
                            // scaled copy of it; the gallery's own file is left as it was.
                            Uri selectedImage = data.getData();
                            String[] filePathColumns = { MediaStore.Images.Media.DATA };
                            Cursor c = getContentResolver().query(selectedImage,
                                    filePathColumns, null, null, null);
                            // A null cursor leaves the slot as it was, keeping any earlier photo.
                            if (c == null) { break; }
                            // On an empty cursor moveToFirst returns false. The count check avoids
                            // reading it, and a missing DATA column gives index -1, so both cases
                            // produce a null path.
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String picturePath = c.getCount() > 0 && columnIndex >= 0 ? c.getString(columnIndex) : null;
                            if (picturePath == null) { c.close(); break; } // 读不到图片路径
                            // The field points at the gallery file only long enough to load the
                            // bitmap; it is rebound to the cache copy two lines down.
                            file_study = new File(picturePath);
                            c.close();
                            xiangce_bitmap_study = PictureUtil.getSmallBitmap_dynamic(file_study.getAbsolutePath());
                            imgv_study.setImageBitmap(xiangce_bitmap_study);
                            file_study = new File(getCacheDir(), paizhao_study); // 压缩后的副本，相册原图不变
                            // Writes the scaled bitmap to the cache copy at quality 100; this copy
                            // is what uploadFile sends.
                            PictureUtil.compressBmpToFile(xiangce_bitmap_study, file_study, 100);
                        }
                        break;

                    // Same steps as the study camera case, for the passport file, with a
                    // 1.5-second pause.
                    case Request_paizhao_passport:
                        Bitmap bitmap2 = PictureUtil.getSmallBitmap_dynamic(file_passport.getAbsolutePath());
                        int degree2 = PictureUtil.readPictureDegree(file_passport.getAbsolutePath());
                        paizhao_bitmap_passport = PictureUtil.rotaingImageView(degree2, bitmap2);
                        try {
                            Thread.sleep(1500);
                            imgv_passport.setImageBitmap(paizhao_bitmap_passport);
                            PictureUtil.compressBmpToFile(paizhao_bitmap_passport,file_passport, 100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Same path resolution as the study album case; a null cursor or path leaves
                    // the passport slot unchanged.
                    case Request_xiangce_passport:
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
                            xiangce_bitmap_passport = PictureUtil.getSmallBitmap_dynamic(file_passport.getAbsolutePath());
                            imgv_passport.setImageBitmap(xiangce_bitmap_passport);
                            file_passport = new File(getCacheDir(), paizhao_passport); // 压缩后的副本，相册原图不变
                            PictureUtil.compressBmpToFile(xiangce_bitmap_passport, file_passport, 100);
                        }
                        break;

                    // Same steps as the study camera case, for the application file, with a
                    // 1.5-second pause.
                    case Request_paizhao_application:
                        Bitmap bitmap3 = PictureUtil.getSmallBitmap_dynamic(file_application.getAbsolutePath());
                        int degree3 = PictureUtil.readPictureDegree(file_application.getAbsolutePath());
                        paizhao_bitmap_application = PictureUtil.rotaingImageView(degree3, bitmap3);
                        try {
                            Thread.sleep(1500);
                            imgv_application.setImageBitmap(paizhao_bitmap_application);
                            PictureUtil.compressBmpToFile(paizhao_bitmap_application,file_application, 100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                         break;

                    // Same path resolution as the study album case, writing the cache copy for the
                    // application slot.
                    case Request_xiangce_application:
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
                            xiangce_bitmap_application = PictureUtil.getSmallBitmap_dynamic(file_application.getAbsolutePath());
                            imgv_application.setImageBitmap(xiangce_bitmap_application);
                            file_application = new File(getCacheDir(), paizhao_application); // 压缩后的副本，相册原图不变
                            PictureUtil.compressBmpToFile(xiangce_bitmap_application, file_application, 100);
                        }
                        break;

                    // ChooseSchool returns the name under "CHOOSE_SCHOOL". Replacing the prompt
                    // text here lets submit's school check pass.
                    case EXCHANGESCHOOLNAME:
                    	String schoolname = data.getStringExtra("CHOOSE_SCHOOL");
                    	tv_schoolName.setText(schoolname);
                    	break;
                }
                break;
        }
    }

    /**
     * The local dialog shadows the field of the same name, so opening this picker never replaces
     * the loading-dialog reference that handlerFile dismisses.
     */
    private void createDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        View v = View.inflate(this, R.layout.dialog_bg, null);
        DisplayMetrics dm = new DisplayMetrics();    // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the full screen width in pixels and height is fixed at 400 pixels; with
        // bottom-left gravity the picker sits along the bottom edge.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(dm.widthPixels,400);
        dialog.addContentView(v, layout);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.ab_toggle_bg);
        dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);
        Button bt_album = (Button) v.findViewById(R.id.reg_bt_album);
        Button bt_camera = (Button) v.findViewById(R.id.reg_bt_camera);
        Button bt_cancle = (Button) v.findViewById(R.id.reg_bt_cancle);
        // ACTION_PICK on external image content returns a content Uri in data. onActivityResult
        // resolves it to a path through the DATA column.
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
        // Dismisses first, then calls paizhao, which reads chooseWhat to pick the file and request
        // code.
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
     * Replies "-1" and "error" count as failure. Anything else is parsed as JSON with "info" and
     * "status": status 0 shows info and finishes, any other status shows info and keeps the
     * screen. Text that is not JSON is reported like a network error.
     */
    private Handler handlerFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is always a String, because only the submit thread posts here and uploadFile
            // returns either "error" or the trimmed body.
            String s = msg.obj.toString().trim();
            Log.e("aa", s);
            if (s.equals("-1") || s.equals("error")) {
                if (ExchangeApplication.this.dialog != null) {
                    ExchangeApplication.this.dialog.dismiss();
                }
                Toast.makeText(ExchangeApplication.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject o = new JSONObject(s);
                    String info = o.getString("info");
                    int status = o.getInt("status");
                    switch (status) {
                        case 0:
                            // The field is non-null here, since submit creates the dialog before
                            // starting the thread that leads to this message.
                            ExchangeApplication.this.dialog.dismiss();
                            Toast.makeText(ExchangeApplication.this, info,Toast.LENGTH_SHORT).show();
                            finish();
                            break;

                        default:

                            ExchangeApplication.this.dialog.dismiss();
                            Toast.makeText(ExchangeApplication.this, info,Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ExchangeApplication.this.dialog.dismiss();
                    Toast.makeText(ExchangeApplication.this, R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Writes a multipart/form-data body by hand with boundary "*****": four text parts, three file
     * parts, then the closing delimiter. It returns the response body, decoded as UTF-8 and
     * trimmed. Any exception, including a missing file or a failed connection, reaches the empty
     * catch and leaves result as "error".
     */
    private String uploadFile() {
        String result = "error";
        // 换行符
        String newLine = "\r\n";
        // Each part starts with preFix plus mPoundSign plus CRLF. For the type field that is
        // "--*****", CRLF, the header lines, a blank line, then "3" and CRLF.
        String preFix = "--", mPoundSign = "*****";
        // 流方式上传，先建立输出流，
        DataOutputStream ds;
        try {
            URL url = new URL("https://api.study.example/api/apply/study_apply");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true); // 允许输入流
            con.setDoOutput(true); // 允许输出流
            con.setUseCaches(false); // 不允许使用缓存
            con.setRequestMethod("POST"); // 请求方式
            con.setRequestProperty("Connection", "Keep-Alive"); // 设置维持长连接
            con.setRequestProperty("Charset", "UTF-8"); // 设置文件字符集:
            // 设置文件类型:
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mPoundSign);
            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is undefined, so the four text parts may be written in any
            // order; each part carries its own name.
            Map<String, String> params = new HashMap<String, String>();
            params.put("school_name", tv_schoolName.getText().toString().trim());
            params.put("uid", share.getId());
            params.put("token", share.getToken());
            params.put("type", "3");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(preFix);
                sb.append(mPoundSign);
                sb.append(newLine);
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + newLine);
                sb.append("Content-Type: text/plain; charset=" + "UTF-8" + newLine);
                sb.append("Content-Transfer-Encoding: 8bit" + newLine);
                sb.append(newLine);
                sb.append(entry.getValue());
                sb.append(newLine);
            }
            ds = new DataOutputStream(con.getOutputStream());
            // getBytes() uses the platform default charset to encode the text parts, including the
            // school name.
            ds.write(sb.toString().getBytes());
            // 拼接：数据 学习成绩单
            sb = new StringBuilder();
            sb.append(preFix);
            sb.append(mPoundSign);
            sb.append(newLine);
            // The file part carries a fixed filename whatever its source, and has no Content-Type
            // line; the blank line written next ends its headers.
            sb.append("Content-Disposition: form-data; name=\"study_image\"; filename=\"study_image.png\"" +newLine);
            ds.writeBytes(sb.toString());
            ds.writeBytes(newLine);
            FileInputStream fStream_study = new FileInputStream(file_study.getAbsolutePath()); // 将文件读入此输入流
            int bufferSize_study = 1024; // 设定每次传输的数据块大小
            byte[] buffer_study = new byte[bufferSize_study]; // 建立数据缓冲区
            int length_study = -1; // 读取文件
            // Copies in 1024-byte blocks. The last read may return fewer bytes, so length_study,
            // not the buffer size, bounds each write.
            while ((length_study = fStream_study.read(buffer_study)) != -1) {
                ds.write(buffer_study, 0, length_study);
            }
            // The CRLF after the file bytes ends this part before the next boundary line.
            ds.writeBytes(newLine);
            fStream_study.close();

            // 拼接：数据 护照内页
            sb = new StringBuilder();
            sb.append(preFix);
            sb.append(mPoundSign);
            sb.append(newLine);
            sb.append("Content-Disposition: form-data; name=\"passport\"; filename=\"passport.png\"" +newLine);
            ds.writeBytes(sb.toString());
            ds.writeBytes(newLine);
            FileInputStream fStream_passport = new FileInputStream(file_passport.getAbsolutePath()); // 将文件读入此输入流
            int bufferSize_passport = 1024; // 设定每次传输的数据块大小
            byte[] buffer_passport = new byte[bufferSize_passport]; // 建立数据缓冲区
            int length_passport = -1; // 读取文件
            while ((length_passport = fStream_passport.read(buffer_passport)) != -1) {
                // 写入文件数据到数据输出流
                ds.write(buffer_passport, 0, length_passport);
            }
            ds.writeBytes(newLine);
            fStream_passport.close();
            // 拼接：数据 申请相关照片
            sb = new StringBuilder();
            sb.append(preFix);
            sb.append(mPoundSign);
            sb.append(newLine);
            sb.append("Content-Disposition: form-data; name=\"qualification\"; filename=\"qualification.png\"" +newLine);
            ds.writeBytes(sb.toString());
            ds.writeBytes(newLine);

            FileInputStream fStream_application = new FileInputStream(file_application.getAbsolutePath()); // 将文件读入此输入流
            int bufferSize_application = 1024; // 设定每次传输的数据块大小
            byte[] buffer_application = new byte[bufferSize_application]; // 建立数据缓冲区
            int length_application = -1; // 读取文件
            while ((length_application = fStream_application.read(buffer_application)) != -1) {
                ds.write(buffer_application, 0, length_application);
            }
            ds.writeBytes(newLine);
            // The closing delimiter is the boundary with "--" on both sides, "--*****--", which
            // ends the body.
            ds.writeBytes(preFix + mPoundSign + preFix + newLine);
            fStream_application.close();
            ds.flush();
            // getInputStream completes the request and waits for the reply. A failure here lands
            // in the catch and returns "error".
            InputStream is = con.getInputStream();
            int ch;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The reply is read one byte at a time into memory, then decoded as UTF-8 once
            // complete, so multi-byte characters are not split.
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
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context) {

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
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }
}
