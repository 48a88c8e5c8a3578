/*
 * Covers four more screens: the lecture video list, the free-ask form, the news detail page and
 * the request detail page. Each test opens its screen and waits where content comes from the
 * server. It then checks the shown texts and that the return button finishes the activity.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixvirex.overseas.entity.JournalismEntity;
import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.FreeAsk;
import com.ixvirex.overseas.ui.fragment.first.htv.HTVDetails;
import com.ixvirex.overseas.ui.fragment.first.journalism.JournalismDetails;
import com.ixvirex.overseas.ui.fragment.lecture.video.LWVideo;

/**
 * 视频讲座、免费提问、资讯详情、需求详情（任务 34-37）
 */
public class MoreScreensTest extends AppTestBase {

	// 34 主界面视频入口：列出讲座的标题和时间，返回关闭
	@Test
	public void videoEntryListsLectures() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.learn_law_imgv_video);
		LWVideo v = next(main, LWVideo.class);
		ListView lv = (ListView) v.findViewById(R.id.lw_video_lv);
		// Only the adapter is awaited, so row 0 must already exist once it is set.
		waitFor(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("海外租房合同须知", text(row, R.id.video_lv_item_tv_title));
		assertEquals("2024-05-01 10:00:00", text(row, R.id.video_lv_item_tv_time));
		click(v, R.id.lw_video_imgv_return);
		assertTrue(v.isFinishing());
	}

	// 35 主界面免费提问入口：提交什么也不打开，返回关闭
	@Test
	public void freeAskSubmitStaysReturnCloses() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_freeask);
		FreeAsk f = next(main, FreeAsk.class);
		click(f, R.id.freeask_bt_submit);
		assertFalse(f.isFinishing());
		// Submit must start no activity.
		assertNull(shadowOf(f).getNextStartedActivity());
		click(f, R.id.freeask_imgv_return);
		assertTrue(f.isFinishing());
	}

	// 36 资讯详情：显示时间，载入标题和 HTML 内容
	@Test
	public void newsDetailsShowTitleAndContent() {
		JournalismDetails d = news("1");
		// Only the end of the time text is compared with the ctime set on the entity, leaving room
		// for a label before the timestamp.
		assertTrue(text(d, R.id.journalism_details_tv_time).endsWith("2024-03-01 09:30:00"));
		// The title arrives after the server reply, so the test waits for non-empty text.
		waitFor(() -> text(d, R.id.journalism_details_tv_title).length() > 0);
		assertEquals("美国留学签证办理流程", text(d, R.id.journalism_details_tv_title));
		WebView web = (WebView) d.findViewById(R.id.journalism_details_webview);
		// 按 UTF-8 的 HTML 原文载入，不当作 URL 编码的数据
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("DS-160"));
		assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);
	}

	// 资讯不存在：提示服务器的信息，标题留空
	@Test
	public void missingNewsShowsServerMessage() {
		JournalismDetails d = news("999999");
		// 回复可能在 setup 时已处理，所以等最新 Toast 的文字
		waitFor(() -> "该资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		// For an unknown id the title must stay empty.
		assertEquals("", text(d, R.id.journalism_details_tv_title));
	}

	// 37 需求详情：打开显示标题，返回关闭
	@Test
	public void requestDetailsReturnCloses() {
		HTVDetails d = start(HTVDetails.class);
		assertEquals("需求详情", text(d, R.id.htv_details_tv_title));
		click(d, R.id.htv_details_imgv_return);
		assertTrue(d.isFinishing());
	}

	/** 宿主带 JournalismEntity 打开资讯详情 */
	private static JournalismDetails news(String id) {
		JournalismEntity e = new JournalismEntity();
		e.setId(id);
		e.setCtime("2024-03-01 09:30:00");
		// The details screen gets the entity from the "entity" extra. The id decides which news is
		// fetched, and ctime is compared directly with the time text.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JournalismDetails.class).putExtra("entity", e);
		return Robolectric.buildActivity(JournalismDetails.class, i).setup().get();
	}

}
