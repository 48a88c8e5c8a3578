/*
 * Shows one school's details and opens the application screens for that school. onCreate reads the
 * school id from the launching Intent, and getSchoolDetails posts it with the login token on a
 * background thread. The reply comes back through handler on the main thread, which fills the
 * image and introduction and stores the parsed entity. onClick reads the school name from that
 * entity, so every entry except return does nothing until a successful reply has arrived.
 */
package com.ixvirex.overseas.ui.fragment.overseas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.SchoolDetailsEntity;
import com.ixvirex.overseas.ui.fragment.first.ExchangeApplication;
import com.ixvirex.overseas.ui.fragment.first.Homestay;
import com.ixvirex.overseas.ui.fragment.first.OverseasVisa;
import com.ixvirex.overseas.ui.fragment.first.StudyApplication;
import com.ixvirex.overseas.ui.fragment.first.TourApplication;
import com.ixvirex.overseas.ui.fragment.first.Transfer;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校详情
 */
public class SchoolDetails extends Activity implements View.OnClickListener {

    @ViewInject(R.id.school_details_imgv_return)
    private ImageView imgv_return;
    @ViewInject(R.id.school_details_imgv_school)
    private ImageView imgv_school;
    @ViewInject(R.id.school_details_tv_school_introduce)
    private TextView tv_introduce;
    @ViewInject(R.id.school_details_imgv_studyapplication)
    private ImageView imgv_studyapplication;
    @ViewInject(R.id.school_details_imgv_studytourapply)
    private ImageView imgv_studytourapply;
    @ViewInject(R.id.school_details_imgv_exchange)
    private ImageView imgv_exchange;
    @ViewInject(R.id.school_details_imgv_transfer)
    private ImageView imgv_transfer;
    @ViewInject(R.id.school_details_imgv_homestay)
    private ImageView imgv_homestay;
    @ViewInject(R.id.school_details_imgv_studentvisa)
    private ImageView imgv_studentvisa;
    private LoginShare share;
    /**
     * Built fresh for each request and then read by the background thread in getSchoolDetails.
     */
    private List<BasicNameValuePair> paramsDetails;
    /**
     * Stays null until a status 0 reply is parsed, and onClick checks it before reading the school
     * name.
     */
    private SchoolDetailsEntity entity;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views even though the
     * request ran on a worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String str = msg.obj.toString().trim();
            // The handler treats a reply of "-1" from MyHttpRequest.getHttpPost as a failed
            // connection, not as JSON.
            if (str.equals("-1")) {
                Toast.makeText(SchoolDetails.this, R.string.network_error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Both "info" and "status" must be present, even on success. If either is
                    // missing, getString or getInt throws and the catch below shows the network
                    // error toast.
                    String info = jsonObject.getString("info");
                    int status = jsonObject.getInt("status");
                    // Only status 0 counts as success. Any other value shows the server's info
                    // text, and the entity keeps its previous value.
                    switch (status) {
                        case 0:
                            Gson gson = new Gson();
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // Gson maps the "data" object onto SchoolDetailsEntity, and this
                            // assignment is what unlocks the entry buttons in onClick.
                            entity = gson.fromJson(dataObject.toString(), SchoolDetailsEntity.class);
                            BitmapUtils utils = new BitmapUtils(SchoolDetails.this);
                            // BitmapUtils loads the image found at entity.getImage() into
                            // imgv_school.
                            utils.display(imgv_school, entity.getImage());
                            tv_introduce.setText(entity.getIntroduction());
                            break;

                        default:
                            Toast.makeText(SchoolDetails.this, info, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SchoolDetails.this, R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_details);
        ViewUtils.inject(this);
        share = new LoginShare(this);
        // The launching screen must put the school id under the "id" extra. This value is passed
        // to the request unchanged.
        String id = getIntent().getStringExtra("id");
        getSchoolDetails(id);
    }

    /**
     * 学校详情
     */
    private void getSchoolDetails(String id) {
        paramsDetails = new ArrayList<BasicNameValuePair>();
        paramsDetails.add(new BasicNameValuePair("token", share.getToken()));
        paramsDetails.add(new BasicNameValuePair("school_id", id));
        // The request runs off the main thread because Android forbids network access there, and
        // the result goes back through handler.
        new Thread() {

            @Override
            public void run() {
                String url = "https://api.overseas.example/api/apply/school_view";
                String str = MyHttpRequest.getHttpPost(url, paramsDetails);
                Message m = new Message();
                m.obj = str;
                handler.sendMessage(m);
            }

        }.start();
    }

    /**
     * ViewUtils.inject registers this method for all seven ids, so the switch below tells the
     * views apart by their id.
     */
    @OnClick({R.id.school_details_imgv_return, R.id.school_details_imgv_studyapplication,
            R.id.school_details_imgv_studytourapply, R.id.school_details_imgv_exchange,
            R.id.school_details_imgv_transfer, R.id.school_details_imgv_homestay,
            R.id.school_details_imgv_studentvisa
    })
    @Override
    public void onClick(View view) {
        Intent i = null;
        // 学校详情还没有返回（或没有取到）时，各入口拿不到学校名称
        if (entity == null && view.getId() != R.id.school_details_imgv_return) {
            return;
        }
        switch (view.getId()) {
            case R.id.school_details_imgv_return:
                finish();
                break;
            case R.id.school_details_imgv_studyapplication:
                i = new Intent(SchoolDetails.this, StudyApplication.class);
                // All six entry branches differ only in the target screen. Each passes istrue "1"
                // and the school name from entity.
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;
            case R.id.school_details_imgv_studytourapply:
                i = new Intent(SchoolDetails.this, TourApplication.class);
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;
            case R.id.school_details_imgv_exchange:
                i = new Intent(SchoolDetails.this, ExchangeApplication.class);
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;
            case R.id.school_details_imgv_transfer:
                i = new Intent(SchoolDetails.this, Transfer.class);
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;
            case R.id.school_details_imgv_homestay:
                i = new Intent(SchoolDetails.this, Homestay.class);
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;
            case R.id.school_details_imgv_studentvisa:
                i = new Intent(SchoolDetails.this, OverseasVisa.class);
                i.putExtra("istrue", "1");
                i.putExtra("schoolname", entity.getName());
                startActivity(i);
                break;

            default:
                break;
        }
    }
}
