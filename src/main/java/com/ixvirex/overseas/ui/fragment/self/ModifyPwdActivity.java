/*
 * Changes the logged-in user's password. onClick checks the typed old password against the one
 * stored in LoginShare, runs each password through Check.PasswordCheck, and requires the two new
 * entries to match. Only then does it post the token, user id, old password and new password on a
 * background thread. handler receives the reply on the main thread. On status 0 it saves the new
 * password to LoginShare, so the next change checks against it.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.Check;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.modify_pwd_imgv_return)
    private ImageView imgv_return;
    @ViewInject(R.id.modify_pwd_edt_old_pwd)
    private EditText edt_old_passwd;
    @ViewInject(R.id.modify_pwd_edt_new_password)
    private EditText edt_new_passwd;
    @ViewInject(R.id.modify_pwd_edt_again_password)
    private EditText edt_new_again_passwd;
    @ViewInject(R.id.modify_pwd_bt_submit)
    private Button bt_sure;
    private LoginShare share;
    /**
     * Created once in onCreate and cleared before each submit, and the background thread reads it.
     */
    private List<BasicNameValuePair> params;

    /**
     * Created on the main thread, so the toasts and finish() run on the UI thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String str = msg.obj.toString().trim();
            // A reply of "-1" from getHttpPost is treated as a network failure, and nothing is
            // stored.
            if (str.equals("-1")) {
                Toast.makeText(ModifyPwdActivity.this,
                        R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String info = jsonObject.getString("info");
                    int status = jsonObject.getInt("status");
                    // The stored password changes only on status 0. Any other status leaves
                    // LoginShare untouched and shows the server's info.
                    switch (status) {
                        case 0:
                            // 记住新密码，下次修改时按它校验原密码
                            share.setPasswd(edt_new_passwd.getText().toString().trim());
                            Toast.makeText(ModifyPwdActivity.this, info,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;

                        default:
                            Toast.makeText(ModifyPwdActivity.this, info,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ModifyPwdActivity.this,
                            R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ViewUtils.inject(this);
        // The list is allocated once here, and each submit clears and refills it.
        params = new ArrayList<BasicNameValuePair>();
        share = new LoginShare(ModifyPwdActivity.this);
        // All three fields are set to masked password input.
        edt_old_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edt_new_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edt_new_again_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @OnClick(value = { R.id.modify_pwd_imgv_return,
            R.id.modify_pwd_bt_submit })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_pwd_imgv_return:
                finish();
                break;
            case R.id.modify_pwd_bt_submit:
                String old_pwd = edt_old_passwd.getText().toString().trim();
                String new_pwd = edt_new_passwd.getText().toString().trim();
                String new_pwd_again = edt_new_again_passwd.getText().toString()
                        .trim();
                // 如果原密码与真实密码相等
                if (old_pwd.equals(share.getPasswd())) {
                    // 原密码位数长度够
                    if (Check.PasswordCheck(old_pwd)) {
                        // 新密码位数都够
                        if (Check.PasswordCheck(new_pwd)
                                && Check.PasswordCheck(new_pwd_again)) {
                            // 再次校验原密码长度
                            if (Check.PasswordCheck(old_pwd)) {
                                // 新密码相等
                                if (new_pwd.equals(new_pwd_again)) {
                                    // Clearing first keeps pairs from an earlier submit out of
                                    // this request, so exactly four pairs are sent.
                                    params.clear();
                                    params.add(new BasicNameValuePair("token", share
                                            .getToken()));
                                    params.add(new BasicNameValuePair("uid", share
                                            .getId()));
                                    params.add(new BasicNameValuePair("oldpwd",
                                            old_pwd));
                                    params.add(new BasicNameValuePair("newpwd",
                                            new_pwd));
                                    // The post runs off the main thread, and its result is handed
                                    // to handler.
                                    new Thread() {

                                        @Override
                                        public void run() {
                                            String url = "https://api.overseas.example/api/user/repasswd";
                                            String str = MyHttpRequest.getHttpPost(url, params);
                                            Message m = new Message();
                                            m.obj = str;
                                            handler.sendMessage(m);
                                        }

                                    }.start();
                                } else {
                                    // Both new entries passed Check.PasswordCheck but differ from
                                    // each other.
                                    Toast.makeText(ModifyPwdActivity.this,
                                            R.string.modify_password_toast_two_pwd_not_equal,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // At least one of the two new entries failed Check.PasswordCheck.
                            Toast.makeText(ModifyPwdActivity.this,
                                    R.string.modify_password_toast_two_pwd,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The old password matched the stored value but failed
                        // Check.PasswordCheck.
                        Toast.makeText(ModifyPwdActivity.this,
                                R.string.modify_password_toast_old_pwd,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The typed old password differs from the value LoginShare returns.
                    Toast.makeText(ModifyPwdActivity.this,
                            R.string.modify_password_toast_old_pwd_not_equal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
