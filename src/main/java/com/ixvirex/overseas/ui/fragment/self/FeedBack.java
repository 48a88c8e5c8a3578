/*
 * Sends the user's feedback text to the server. A submit tap with non-blank text disables the
 * button and posts the token and the trimmed content on a background thread. handler receives the
 * reply on the main thread. Every outcome re-enables the button, and only a status 0 reply clears
 * the text and closes the screen.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBack extends Activity implements View.OnClickListener {

    @ViewInject(R.id.feedback_imgv_return)
    private ImageView imgv_return;
    @ViewInject(R.id.feedback_edt_content)
    private EditText edt_content;
    @ViewInject(R.id.feedback_bt_submit)
    private Button bt_submit;
    /**
     * Rebuilt on every submit and read by that submit's background thread.
     */
    private List<BasicNameValuePair> params;
    private LoginShare share;

    /**
     * Each branch below calls bt_submit.setEnabled(true), because onClick disabled the button
     * before sending. A branch without that call would leave the screen unable to submit again.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String str = msg.obj.toString().trim();
            // A reply of "-1" from getHttpPost is treated as a network failure. The text is kept
            // so the user can try again.
            if (str.equals("-1")) {
                bt_submit.setEnabled(true);
                Toast.makeText(FeedBack.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String info = jsonObject.getString("info");
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        // On status 0 the server's info is shown, the field is cleared and the
                        // activity finishes.
                        case 0:
                            bt_submit.setEnabled(true);
                            Toast.makeText(FeedBack.this, info, Toast.LENGTH_SHORT)
                                    .show();
                            edt_content.setText("");
                            finish();
                            break;

                        default:
                            // On a non-zero status the user's text stays in the field for another
                            // attempt.
                            bt_submit.setEnabled(true);
                            Toast.makeText(FeedBack.this, info,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or one without "info" or "status", ends here
                    // and shows the network error toast.
                    e.printStackTrace();
                    bt_submit.setEnabled(true);
                    Toast.makeText(FeedBack.this, R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        ViewUtils.inject(this);
        share = new LoginShare(this);
    }

    @OnClick(value = {R.id.feedback_imgv_return, R.id.feedback_bt_submit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_imgv_return:
                finish();
                break;
            case R.id.feedback_bt_submit:

                // Empty or whitespace-only content sends nothing and shows no message. For
                // example, "   " trims to "" and skips the request.
                if (!edt_content.getText().toString().trim().equals("")) {
                    // 防止快速重复点击 先禁用提交按钮
                    bt_submit.setEnabled(false);
                    // The content is trimmed again here, so the trimmed text is what gets sent.
                    params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("token", share.getToken()));
                    params.add(new BasicNameValuePair("content", edt_content.getText()
                            .toString().trim()));
                    // The post runs off the main thread, and its result is handed to handler.
                    new Thread() {

                        @Override
                        public void run() {
                            String url = "https://api.overseas.example/api/feedback/add";
                            String str = MyHttpRequest.getHttpPost(url, params);
                            Message m = new Message();
                            m.obj = str;
                            handler.sendMessage(m);
                        }

                    }.start();
                }

                break;
            default:
                break;
        }
    }
}
