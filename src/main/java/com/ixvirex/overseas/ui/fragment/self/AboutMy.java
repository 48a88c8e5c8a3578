/*
 * Static "about" screen whose only action is the return image, which closes the activity.
 */
package com.ixvirex.overseas.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;

/**
 * 关于我们
 */
public class AboutMy extends Activity {

    @ViewInject(R.id.about_my_return)
    private ImageView imgv_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_my);
        ViewUtils.inject(this);
        // Closing with finish() returns to whichever screen opened this one.
        imgv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
