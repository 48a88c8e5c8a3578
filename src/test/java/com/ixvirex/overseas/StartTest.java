/*
 * Start-up checks of MainActivity, the launcher: while logged out the My page shows its
 * login/register button, the study and Canada entries open their screens with the expected extras,
 * and the free-ask entry exists.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import android.view.View;
import android.widget.Button;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.StudyApplication;
import com.ixvirex.overseas.ui.fragment.overseas.OverseasChoooseSchool;

/**
 * 启动：主界面（启动器）打开，显示入口和 Self 页
 */
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsEntriesAndSelf() {
		MainActivity main = start(MainActivity.class);
		Button modify = (Button) main.findViewById(R.id.self_selfinfo_bt_modify);
		assertEquals(View.VISIBLE, modify.getVisibility());
		assertEquals("登录/注册", modify.getText().toString());

		click(main, R.id.first_imgv_studyapplication);
		// From main, the study form gets istrue "0", while school details sends "1".
		assertEquals("0", next(main, StudyApplication.class).getIntent().getStringExtra("istrue"));
		click(main, R.id.overseas_imgv_canada);
		assertEquals("加拿大", next(main, OverseasChoooseSchool.class).getIntent().getStringExtra("name"));
		assertNotNull(main.findViewById(R.id.first_imgv_freeask));
	}
}
