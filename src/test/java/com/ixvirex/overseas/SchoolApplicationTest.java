/*
 * End-to-end Robolectric tests of the school and application flows, driven through the real
 * screens from MainActivity: the country school list, school details, the study, tour and exchange
 * forms, and My Apply with its details and cancel. A test moves on by clicking a view and then
 * taking the activity that click started. Forms are driven by a chain of helpers: chooseSchool
 * sets the school, submit attaches three photos and sends, and assertNewest reopens My Apply to
 * check row 0. Tests that submit log in first.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.ChooseSchool;
import com.ixvirex.overseas.ui.fragment.first.ExchangeApplication;
import com.ixvirex.overseas.ui.fragment.first.Homestay;
import com.ixvirex.overseas.ui.fragment.first.OverseasVisa;
import com.ixvirex.overseas.ui.fragment.first.StudyApplication;
import com.ixvirex.overseas.ui.fragment.first.TourApplication;
import com.ixvirex.overseas.ui.fragment.first.Transfer;
import com.ixvirex.overseas.ui.fragment.first.myapply.MyApply;
import com.ixvirex.overseas.ui.fragment.first.myapply.MyApplyDetails;
import com.ixvirex.overseas.ui.fragment.overseas.OverseasChoooseSchool;
import com.ixvirex.overseas.ui.fragment.overseas.SchoolDetails;

/**
 * 国家的学校、学校详情、留学/游学/交换生申请、我的申请（详情、取消）
 */
public class SchoolApplicationTest extends AppTestBase {

	/** 申请表的控件：三张照片、提交、我的申请、学校名称行 */
	private static final int[] STUDY = { R.id.study_application_imgv_study, R.id.study_application_imgv_passport,
			R.id.study_application_imgv_application, R.id.study_application_bt_submit,
			R.id.study_application_bt_myapply, R.id.study_application_ll_school_name };
	/**
	 * All three id arrays must keep the same order: photo views at 0 to 2, submit at 3, My Apply
	 * at 4, school row at 5. The helpers reach them only by index.
	 */
	private static final int[] TOUR = { R.id.tour_application_imgv_study, R.id.tour_application_imgv_passport,
			R.id.tour_application_imgv_application, R.id.tour_application_bt_submit,
			R.id.tour_application_bt_myapply, R.id.tour_application_ll_school_name };
	private static final int[] EXCHANGE = { R.id.exchange_application_imgv_study,
			R.id.exchange_application_imgv_passport, R.id.exchange_application_imgv_application,
			R.id.exchange_application_bt_submit, R.id.exchange_application_bt_myapply,
			R.id.exchange_application_ll_school_name };

	/**
	 * Used both as the row tapped in the America list and as the schoolname extra that
	 * SchoolDetails must pass on.
	 */
	private static final String COLUMBIA = "哥伦比亚大学";

	// ---- 各功能

	@Test
	public void countryEntryListsThatCountrysSchools() {
		// Runs logged out; the Canada entry alone decides which schools are listed.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.overseas_imgv_canada);
		ListView list = list(next(main, OverseasChoooseSchool.class), R.id.overseas_choose_school_lv);
		boolean toronto = false;
		// Every row must carry a city starting with the Canada prefix, and Toronto must appear at
		// least once. An empty list would fail the final assert, not the loop.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertTrue(text(row, R.id.choose_school_item_tv_city).startsWith("加拿大-"));
			toronto |= text(row, R.id.choose_school_item_tv_schoolName).equals("多伦多大学");
		}
		assertTrue(toronto);
	}

	/** 未登录也能看学校详情，六个入口带着学校名称打开 */
	@Test
	public void schoolRowShowsDetailsAndOpensSixEntriesWhenLoggedOut() {
		SchoolDetails d = columbia(start(MainActivity.class));
		// The introduction is polled for before any entry is clicked.
		waitFor(() -> text(d, R.id.school_details_tv_school_introduce).startsWith("位于纽约曼哈顿"));
		int[] ids = { R.id.school_details_imgv_studyapplication, R.id.school_details_imgv_studytourapply,
				R.id.school_details_imgv_exchange, R.id.school_details_imgv_transfer,
				R.id.school_details_imgv_homestay, R.id.school_details_imgv_studentvisa };
		Class<?>[] screens = { StudyApplication.class, TourApplication.class, ExchangeApplication.class,
				Transfer.class, Homestay.class, OverseasVisa.class };
		// getNextStartedActivity removes the intent it returns, so each pass sees only the intent
		// started by its own click. ids[k] and screens[k] must stay paired.
		for (int k = 0; k < ids.length; k++) {
			click(d, ids[k]);
			Intent i = shadowOf(d).getNextStartedActivity();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			assertEquals("1", i.getStringExtra("istrue"));
			assertEquals(COLUMBIA, i.getStringExtra("schoolname"));
		}
	}

	@Test
	public void studyApplicationFromSchoolDetailsIsAccepted() throws Exception {
		// Login comes before MainActivity starts, so the screens opened afterwards see the stored
		// login.
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		SchoolDetails d = columbia(main);
		// Waits only for a non-empty introduction, not for its text, before opening the form.
		waitFor(() -> !text(d, R.id.school_details_tv_school_introduce).isEmpty());
		click(d, R.id.school_details_imgv_studyapplication);
		StudyApplication f = next(d, StudyApplication.class);
		assertEquals(COLUMBIA, text(f, R.id.study_application_tv_school_name));
		// The form's two camera photos and one gallery photo are sent; a finished form means the
		// accepted reply closed it.
		assertEquals("申请已提交", submit(f, STUDY));
		assertTrue(f.isFinishing());
		// Reopens the form from main, because this form instance is finishing.
		assertNewest(main, R.id.first_imgv_studyapplication, StudyApplication.class, STUDY, COLUMBIA, "留学申请");
	}

	@Test
	public void tourApplicationWithChosenSchoolIsAccepted() throws Exception {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_studytourapply);
		TourApplication f = next(main, TourApplication.class);
		// The school comes from the ChooseSchool screen instead of an extra, so the name row must
		// show the tapped school.
		chooseSchool(f, TOUR, "多伦多大学");
		assertEquals("多伦多大学", text(f, R.id.tour_application_tv_school_name));
		assertEquals("申请已提交", submit(f, TOUR));
		assertTrue(f.isFinishing());
		assertNewest(main, R.id.first_imgv_studytourapply, TourApplication.class, TOUR, "多伦多大学", "游学申请");
	}

	@Test
	public void exchangeApplicationWithChosenSchoolIsAccepted() throws Exception {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_exchange);
		ExchangeApplication f = next(main, ExchangeApplication.class);
		// Unlike the tour test, the chosen name is not read back from the form; only the My Apply
		// row checks it.
		chooseSchool(f, EXCHANGE, "不列颠哥伦比亚大学");
		assertEquals("申请已提交", submit(f, EXCHANGE));
		assertTrue(f.isFinishing());
		assertNewest(main, R.id.first_imgv_exchange, ExchangeApplication.class, EXCHANGE, "不列颠哥伦比亚大学",
				"交换生申请");
	}

	/**
	 * Submits first, so the newest row of My Apply is this application.
	 */
	@Test
	public void myApplyRowOpensDetailsAndPayDoesNothing() throws Exception {
		login(PHONE, PASSWD);
		MyApplyDetails det = newestDetails(applied("伦敦大学学院"));
		waitFor(() -> text(det, R.id.myapply_details_tv_status).equals("申请中"));
		assertEquals("伦敦大学学院", text(det, R.id.myapply_details_tv_school_name));
		assertTrue(text(det, R.id.myapply_details_tv_time).startsWith(today()));
		// Captures the queued intent and the latest dialog before clicking pay.
		// peekNextStartedActivity does not remove the intent. The same-instance checks afterwards
		// prove the click started nothing and opened no dialog.
		Intent started = shadowOf(det).peekNextStartedActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(det, R.id.myapply_details_bt_pay);
		assertSame(started, shadowOf(det).peekNextStartedActivity());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(det.isFinishing());
	}

	@Test
	public void cancelTakesTheApplicationOffMyApply() throws Exception {
		login(PHONE, PASSWD);
		Activity form = applied("曼彻斯特红砖中学");
		MyApplyDetails det = newestDetails(form);
		// The id extra of the opened details is kept to prove later that no row still leads to it.
		String id = det.getIntent().getStringExtra("id");
		click(det, R.id.myapply_details_bt_cancle);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("请问您是否取消？", text(alert.getWindow().getDecorView(), R.id.alert_dialog_tv_title));
		// Only the sure button of the confirmation dialog sends the cancel; the toast is awaited
		// because the reply is asynchronous.
		alert.findViewById(R.id.alert_dialog_bt_sure).performClick();
		assertEquals("申请已取消", waitToast());
		assertTrue(det.isFinishing());
		// 重新打开我的申请：已不在列表里
		click(form, STUDY[4]);
		MyApply m = next(form, MyApply.class);
		ListView list = (ListView) m.findViewById(R.id.my_apply_list);
		// Waits only for an adapter, not for rows, because the list may be empty after the cancel.
		// In that case the loop checks nothing.
		waitFor(() -> list.getAdapter() != null);
		// Each row is clicked, and the intent it started is taken at once, so every row's id is
		// compared in turn.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertNotEquals(id, shadowOf(m).getNextStartedActivity().getStringExtra("id"));
		}
	}

	// ---- 规则与出错

	@Test
	public void applicationFormReportsFirstMissingItemInOrder() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_studyapplication);
		StudyApplication f = next(main, StudyApplication.class);
		// The checks run in this order: school, transcript photo, passport photo, application
		// photo. Each step fills exactly one item and expects the next message.
		assertEquals("请选择学校", submitToast(f));
		chooseSchool(f, STUDY, "哈佛大学");
		assertEquals("请选择学习成绩单照片", submitToast(f));
		// 相册查不到路径、取消拍照，都不算选了照片
		pickPhoto(f, STUDY[0], false);
		cancelPhoto(f, STUDY[0]);
		assertEquals("请选择学习成绩单照片", submitToast(f));
		takePhoto(f, STUDY[0]);
		assertEquals("请选择护照内页照片", submitToast(f));
		takePhoto(f, STUDY[1]);
		assertEquals("请选择申请表照片", submitToast(f));
		// No submission was ever accepted, so the form stays open.
		assertFalse(f.isFinishing());
	}

	// 上传失败（照片在提交前被删了）：提示网络错误，关掉加载框，表单留着
	@Test
	public void failedUploadShowsNetworkError() throws Exception {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_studyapplication);
		StudyApplication f = next(main, StudyApplication.class);
		chooseSchool(f, STUDY, "哈佛大学");
		// All three photos are camera shots here, unlike submit, which picks the third from the
		// gallery.
		for (int k = 0; k < 3; k++) {
			takePhoto(f, STUDY[k]);
		}
		// The assert on delete fails the test if the passport photo is no longer kept at this
		// path, instead of silently testing nothing.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MyStudyApplicationBitmap/passport_url.png").delete());
		click(f, STUDY[3]);
		assertEquals("网络连接失败，请检查网络", waitToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(f.isFinishing());
	}

	// 我的申请：从详情返回连着两次，列表重新布局不出错，行不重复
	@Test
	public void myApplyResumedTwiceListsEachOnce() throws Exception {
		login(PHONE, PASSWD);
		applied("哈佛大学");
		// The submitted application ensures My Apply has at least one row to list twice.
		assertResumedTwiceListsEachOnce(MyApply.class, R.id.my_apply_list);
	}

	// 学校不存在（详情没取到）：提示服务器的信息，六个入口不打开界面
	@Test
	public void unknownSchoolShowsMessageAndEntriesWait() {
		// Built directly with an id that matches no school, without logging in.
		SchoolDetails d = Robolectric.buildActivity(SchoolDetails.class,
				new Intent().putExtra("id", "999999")).setup().get();
		waitFor(() -> "该学校不存在".equals(ShadowToast.getTextOfLatestToast()));
		click(d, R.id.school_details_imgv_studyapplication);
		click(d, R.id.school_details_imgv_studentvisa);
		// Null means neither the first nor the last entry started a screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	// ---- 本类的小工具

	/** 主界面 美国 -> 学校列表 -> 点哥伦比亚大学 -> 学校详情 */
	private static SchoolDetails columbia(MainActivity main) {
		// The America list must contain the Columbia row, or tapRow throws.
		click(main, R.id.overseas_imgv_america);
		OverseasChoooseSchool s = next(main, OverseasChoooseSchool.class);
		tapRow(list(s, R.id.overseas_choose_school_lv), R.id.choose_school_item_tv_schoolName, COLUMBIA);
		return next(s, SchoolDetails.class);
	}

	/** 点学校名称行，在选择学校里点 name，把它的结果交回申请表 */
	private static void chooseSchool(Activity form, int[] ids, String name) {
		// ids[5] is the school-name row of whichever form was passed.
		click(form, ids[5]);
		ChooseSchool c = next(form, ChooseSchool.class);
		tapRow(list(c, R.id.choose_school_lv), R.id.choose_school_item_tv_schoolName, name);
		// ChooseSchool must finish itself on the tap. Robolectric does not deliver the result
		// back, so receiveResult hands the result code and intent to the form using the intent
		// that started ChooseSchool.
		assertTrue(c.isFinishing());
		shadowOf(form).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** 拍两张照片、从相册选第三张后提交，返回服务器的提示；相册原图不变 */
	private static String submit(Activity form, int[] ids) throws Exception {
		// ids[0] and ids[1] come from the camera; ids[2] is picked from the gallery with a found
		// path.
		for (int k = 0; k < 2; k++) {
			takePhoto(form, ids[k]);
		}
		File gallery = pickPhoto(form, ids[2], true);
		click(form, ids[3]);
		String toast = waitToast();
		// The original is checked after the reply, so any rewrite of it during submit is caught.
		assertStillPng(gallery);
		return toast;
	}

	/** 留学申请表点提交：检查是同步的，提示当即显示 */
	private static String submitToast(StudyApplication f) {
		// Reads the latest toast with no wait; this only holds because these checks run before any
		// request.
		click(f, STUDY[3]);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 从主界面再进申请表，点我的申请：最新一行是刚提交的申请 */
	private static void assertNewest(MainActivity main, int entry, Class<? extends Activity> c, int[] ids,
			String school, String kind) {
		// entry must be the main-screen icon for the same form class c.
		click(main, entry);
		Activity form = next(main, c);
		click(form, ids[4]);
		ListView list = list(next(form, MyApply.class), R.id.my_apply_list);
		// Row 0 must be the newest application, so the list is expected newest first; the time
		// must equal today's date.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(school, text(row, R.id.myapply_item_tv_schoolName));
		assertEquals(kind, text(row, R.id.myapply_item_tv_whatapplication));
		assertEquals("申请中", text(row, R.id.myapply_item_tv_status));
		assertEquals(today(), text(row, R.id.myapply_item_tv_time));
	}

	/** 从主界面提交一份留学申请，返回再次打开的申请表 */
	private static Activity applied(String school) throws Exception {
		// Always a study application, whatever the caller checks later.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_studyapplication);
		StudyApplication f = next(main, StudyApplication.class);
		chooseSchool(f, STUDY, school);
		assertEquals("申请已提交", submit(f, STUDY));
		// The submitted form finishes, so a fresh one is opened from main and returned for further
		// navigation.
		click(main, R.id.first_imgv_studyapplication);
		return next(main, StudyApplication.class);
	}

	/** 申请表 -> 我的申请 -> 点最新一行 -> 申请详情 */
	private static MyApplyDetails newestDetails(Activity form) {
		click(form, STUDY[4]);
		MyApply m = next(form, MyApply.class);
		ListView list = list(m, R.id.my_apply_list);
		// Position and id are both 0, the newest row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return next(m, MyApplyDetails.class);
	}

	/**
	 * Waits for at least one row, so a list that stays empty keeps waitFor waiting; callers
	 * expecting an empty list use their own wait.
	 */
	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Scans rows in order and clicks the first whose text equals name. Rows are built fresh
	 * through getView with no recycled view.
	 */
	private static void tapRow(ListView list, int textId, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, textId).equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Reached only when no row matches, for example a school name that is not in the list.
		throw new AssertionError("no row " + name);
	}

}
