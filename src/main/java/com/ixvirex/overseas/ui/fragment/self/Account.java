/*
 * Shows the logged-in user's account balance. Every onResume posts the token and user id on a
 * background thread. The reply comes back through handler on the main thread, which writes the
 * balance into tv_account and enables bt_get. Error replies show the server's info text, and an
 * expired token gets its own message.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
 * 账户明细
 */
public class Account extends Activity implements View.OnClickListener {

    @ViewInject(R.id.self_account_imgv_return)
    private ImageView imgv_return;
    @ViewInject(R.id.self_account_tv_account)
    private TextView tv_account;
    @ViewInject(R.id.self_account_bt_recharge)
    private Button bt_recharge;
    @ViewInject(R.id.self_account_bt_get)
    private Button bt_get;
    /**
     * Rebuilt by every xiazai call and then read by that call's background thread.
     */
    private List<BasicNameValuePair> params;
    private LoginShare share;

    /**
     * Created on the main thread, so the balance text and the button state are updated on the UI
     * thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String str = msg.obj.toString().trim();
            // A reply of "-1" from getHttpPost is treated as a network failure.
            if (str.equals("-1")) {
                Toast.makeText(Account.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String info = jsonObject.getString("info");
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            // On success, "data" holds the balance as an integer. For example, 120
                            // is shown as "120  元".
                            int userBalance = jsonObject.getInt("data");
                            tv_account.setText(userBalance + "  元");
                            // bt_get is enabled only after a successful balance reply.
                            bt_get.setEnabled(true);
                            break;

                        default:
                            // The server's token-expired message is replaced with a notice that
                            // the account was logged in on another device. Any other info text is
                            // shown as it is.
                            if (info.equals("令牌过期")) {
                                Toast.makeText(Account.this, "您的账户已在另一端登录", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(Account.this, info,
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * onResume runs after onCreate and again every time the screen returns to the front, so the
     * balance is fetched again each time. share is already set by the time this runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        xiazai();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        ViewUtils.inject(this);
        share = new LoginShare(this);
    }

    /**
     * 下载用户余额
     */
    private void xiazai() {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", share.getToken()));
        params.add(new BasicNameValuePair("uid", share.getId()));
        new Thread() {

            @Override
            public void run() {
                String url = "https://api.overseas.example/api/user/balance";
                String str = MyHttpRequest.getHttpPost(url, params);
                Message m = new Message();
                m.obj = str;
                handler.sendMessage(m);
            }

        }.start();
    }

    @OnClick(value = { R.id.self_account_imgv_return, R.id.self_account_bt_recharge,
            R.id.self_account_bt_get })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_account_imgv_return:
                finish();
                break;
            default:
                break;
        }
    }

}
