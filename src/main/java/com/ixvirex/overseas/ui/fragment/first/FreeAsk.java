/*
 * A screen with return and submit controls: return finishes the Activity, and submit creates a new
 * empty parameter list in params.
 */
package com.ixvirex.overseas.ui.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.util.LoginShare;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FreeAsk extends Activity implements android.view.View.OnClickListener {

    @ViewInject(R.id.freeask_imgv_return)
    private ImageView imgv_return;

    @ViewInject(R.id.freeask_bt_submit)
    private Button bt_submit;

    /**
     * Replaced with a new empty list on each submit tap, so no entries carry over between taps.
     */
    private List<BasicNameValuePair> params;

    private LoginShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_ask);
        ViewUtils.inject(this);

        share = new LoginShare(FreeAsk.this);

        // This listener and the @OnClick case for the same id both call finish(), so either path
        // closes the screen.
        imgv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    @OnClick({R.id.freeask_imgv_return, R.id.freeask_bt_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeask_imgv_return:
                finish();
                break;

            // Each tap discards the previous list and starts from an empty one.
            case R.id.freeask_bt_submit:
                params = new ArrayList<BasicNameValuePair>();

                break;
        }
    }

}
