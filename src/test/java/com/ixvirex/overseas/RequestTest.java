/*
 * Exercises the transfer, homestay and visa request screens: lists, details, responding, the
 * own-request list, posting forms and the form's missing-item checks. Test data is posted straight
 * to the server with the logged-in user's id and token. Each post uses a school name made unique
 * with System.nanoTime(), and rows are found by that name, so older data in the same lists does
 * not matter. The helpers answer the school chooser's request directly, confirm the popup's first
 * country and city, and set the date dialog. Every test but the missing-item one logs in first,
 * because seeding and posting use its token.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.ChooseSchool;
import com.ixvirex.overseas.ui.fragment.first.Homestay;
import com.ixvirex.overseas.ui.fragment.first.OverseasVisa;
import com.ixvirex.overseas.ui.fragment.first.Transfer;
import com.ixvirex.overseas.ui.fragment.first.htv.HTVReleaseDetails;
import com.ixvirex.overseas.ui.fragment.first.htv.MyHTVApply;
import com.ixvirex.overseas.ui.fragment.first.htv.ReleaseHomestay;
import com.ixvirex.overseas.ui.fragment.first.htv.ReleaseTransfer;
import com.ixvirex.overseas.ui.fragment.first.htv.ReleaseVisa;
import com.ixvirex.overseas.ui.fragment.overseas.OverseasChoooseSchool;
import com.ixvirex.overseas.ui.fragment.overseas.SchoolDetails;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

/**
 * 接送机 / 寄宿 / 签证需求：列表、详情、响应、我的需求、发布（任务 26-33）
 */
public class RequestTest extends AppTestBase {

	// 26 主界面接送机入口：列表行显示发布者，点开为接送机详情
	@Test
	public void transferListOpensDetails() {
		login(PHONE, PASSWD);
		// seed returns the unique school name, and openRow finds the row by it.
		String school = seed("transfer_apply", "需要接机");
		Transfer list = open(R.id.first_imgv_transfer, Transfer.class);
		HTVReleaseDetails d = openRow(list, R.id.transfer_list, school);
		assertEquals("接送机详情", text(d, R.id.htv_release_details_tv_title));
		assertEquals(school, text(d, R.id.htv_release_details_tv_school_name));
		// seed always posts the city as 美国-纽约, and the detail page must show it unchanged.
		assertEquals("美国-纽约", text(d, R.id.htv_release_details_tv_live_city));
		assertEquals("需要接机", text(d, R.id.htv_release_details_tv_content));
	}

	// 27 主界面寄宿入口：点开为 homestay 详情
	@Test
	public void homestayListOpensDetails() {
		login(PHONE, PASSWD);
		String school = seed("homestay_apply", "需要住家");
		Homestay list = open(R.id.first_imgv_homestay, Homestay.class);
		HTVReleaseDetails d = openRow(list, R.id.homestay_list, school);
		assertEquals("homestay详情", text(d, R.id.htv_release_details_tv_title));
		assertEquals("需要住家", text(d, R.id.htv_release_details_tv_content));
	}

	// 28 学校详情的签证入口：点开为留学签证详情（type 1）
	@Test
	public void visaListOpensVisaDetails() {
		login(PHONE, PASSWD);
		// Visa requests are reached through a school's detail page rather than the main screen.
		String school = seed("sign_apply", "需要办签证");
		SchoolDetails s = columbia();
		click(s, R.id.school_details_imgv_studentvisa);
		HTVReleaseDetails d = openRow(next(s, OverseasVisa.class), R.id.overseas_visa_list, school);
		assertEquals("留学签证详情", text(d, R.id.htv_release_details_tv_title));
		assertEquals("需要办签证", text(d, R.id.htv_release_details_tv_content));
	}

	// 29 响应需求：确认后提示并关闭，发布者的我的需求里变为申请成功
	@Test
	public void respondMarksRequestDone() {
		login(PHONE, PASSWD);
		String school = seed("homestay_apply", "请响应");
		Homestay list = open(R.id.first_imgv_homestay, Homestay.class);
		HTVReleaseDetails d = openRow(list, R.id.homestay_list, school);
		click(d, R.id.htv_release_details_bt_release);
		// Responding asks for confirmation in a dialog, and the sure button sends the response.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_bt_sure).performClick();
		assertEquals("响应成功", waitToast());
		assertTrue(d.isFinishing());
		click(list, R.id.homestay_bt_myapply);
		// The result is checked from the publisher's side: the same user's own list must show the
		// request as succeeded.
		View row = myRow(next(list, MyHTVApply.class), school);
		assertEquals("homestay申请", text(row, R.id.myapply_item_tv_whatapplication));
		assertEquals("申请成功", text(row, R.id.myapply_item_tv_status));
	}

	// 30 列表的我的需求按钮：列出本人的需求
	@Test
	public void myRequestsListOwnRequests() {
		login(PHONE, PASSWD);
		String school = seed("sign_apply", "我的签证需求");
		Transfer list = open(R.id.first_imgv_transfer, Transfer.class);
		// The own list opened from the transfer screen must show the visa request seeded above, so
		// it lists the user's requests of every type.
		click(list, R.id.transfer_bt_myapply);
		View row = myRow(next(list, MyHTVApply.class), school);
		assertEquals("留学签证", text(row, R.id.myapply_item_tv_whatapplication));
		assertEquals("申请中", text(row, R.id.myapply_item_tv_status));
		assertEquals(today(), text(row, R.id.myapply_item_tv_time));
	}

	// 31 从学校进入发布签证需求：学校已填且不可改，选城市、日期，填内容，提交后出现在签证列表
	@Test
	public void postVisaRequest() {
		login(PHONE, PASSWD);
		SchoolDetails s = columbia();
		click(s, R.id.school_details_imgv_studentvisa);
		OverseasVisa list = next(s, OverseasVisa.class);
		click(list, R.id.overseas_visa_bt_release_requirements);
		ReleaseVisa f = next(list, ReleaseVisa.class);
		assertEquals("哥伦比亚大学", text(f, R.id.release_visa_tv_school_name));
		// When the form is opened from a school page, the school row is disabled, so the school
		// cannot be changed.
		assertFalse(f.findViewById(R.id.release_visa_ll_school_name).isEnabled());
		pickCity(f, R.id.release_visa_ll_live_city);
		assertEquals("美国纽约", text(f, R.id.release_visa_tv_live_city));
		pickDate(f, R.id.release_visa_ll_arrive_time);
		// pickDate passes month 8, and DatePickerDialog months are zero-based, so the form shows
		// 9.
		assertEquals("2025/9/1", text(f, R.id.release_visa_tv_arrive_time));
		// The content is made unique, so the later detail check proves the first row for this
		// school is the one just posted.
		String content = "签证需求" + System.nanoTime();
		type(f, R.id.release_visa_edt_content, content);
		click(f, R.id.release_visa_bt_submit);
		assertEquals("发布成功", waitToast());
		assertTrue(f.isFinishing());
		click(s, R.id.school_details_imgv_studentvisa);
		// rowOf returns the first match for the school, so this relies on the newest request being
		// listed first.
		HTVReleaseDetails d = openRow(next(s, OverseasVisa.class), R.id.overseas_visa_list, "哥伦比亚大学");
		assertEquals(content, text(d, R.id.htv_release_details_tv_content));
		assertEquals("美国-纽约", text(d, R.id.htv_release_details_tv_live_city));
	}

	// 32 主界面进入发布接送机需求：学校来自 ChooseSchool，提交后出现在接送机列表
	@Test
	public void postTransferRequest() {
		login(PHONE, PASSWD);
		Transfer list = open(R.id.first_imgv_transfer, Transfer.class);
		click(list, R.id.transfer_bt_release_requirements);
		ReleaseTransfer f = next(list, ReleaseTransfer.class);
		String school = "接送机学校" + System.nanoTime();
		// The unique school name lets the posted row be found again in the list.
		chooseSchool(f, R.id.release_transfer_ll_school_name, school);
		assertEquals(school, text(f, R.id.release_transfer_tv_school_name));
		pickCity(f, R.id.release_transfer_ll_live_city);
		pickDate(f, R.id.release_transfer_ll_arrive_time);
		type(f, R.id.release_transfer_edt_content, "九月一日接机");
		click(f, R.id.release_transfer_bt_submit);
		assertEquals("发布成功", waitToast());
		assertTrue(f.isFinishing());
		HTVReleaseDetails d = openRow(open(R.id.first_imgv_transfer, Transfer.class), R.id.transfer_list, school);
		assertEquals("九月一日接机", text(d, R.id.htv_release_details_tv_content));
		assertEquals("2025/9/1", text(d, R.id.htv_release_details_tv_arrive_time));
	}

	// 33 主界面进入发布寄宿需求：提交后出现在寄宿列表
	@Test
	public void postHomestayRequest() {
		login(PHONE, PASSWD);
		Homestay list = open(R.id.first_imgv_homestay, Homestay.class);
		click(list, R.id.homestay_bt_release_requirements);
		ReleaseHomestay f = next(list, ReleaseHomestay.class);
		String school = "寄宿学校" + System.nanoTime();
		chooseSchool(f, R.id.release_homestay_ll_school_name, school);
		pickCity(f, R.id.release_homestay_ll_live_city);
		pickDate(f, R.id.release_homestay_ll_arrive_time);
		type(f, R.id.release_homestay_edt_content, "寻找住家一年");
		click(f, R.id.release_homestay_bt_submit);
		assertEquals("发布成功", waitToast());
		assertTrue(f.isFinishing());
		HTVReleaseDetails d = openRow(open(R.id.first_imgv_homestay, Homestay.class), R.id.homestay_list, school);
		assertEquals("美国-纽约", text(d, R.id.htv_release_details_tv_live_city));
		assertEquals("寻找住家一年", text(d, R.id.htv_release_details_tv_content));
	}

	// 规则：发布表单按 学校、城市、时间、内容 的顺序提示第一个缺项
	@Test
	public void releaseFormNamesFirstMissingItem() {
		// No login here. Each toast is read without waiting, so each missing-item check must show
		// its toast during the click itself.
		Transfer list = open(R.id.first_imgv_transfer, Transfer.class);
		click(list, R.id.transfer_bt_release_requirements);
		ReleaseTransfer f = next(list, ReleaseTransfer.class);
		// Content is typed first, so only the school is missing at the first submit.
		type(f, R.id.release_transfer_edt_content, "需要接机");
		click(f, R.id.release_transfer_bt_submit);
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
		chooseSchool(f, R.id.release_transfer_ll_school_name, "多伦多大学");
		click(f, R.id.release_transfer_bt_submit);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		pickCity(f, R.id.release_transfer_ll_live_city);
		click(f, R.id.release_transfer_bt_submit);
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		pickDate(f, R.id.release_transfer_ll_arrive_time);
		// Content made only of spaces must count as missing.
		type(f, R.id.release_transfer_edt_content, "  ");
		click(f, R.id.release_transfer_bt_submit);
		assertEquals("请填写需求内容", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
	}

	// 接送机、寄宿、签证列表：从详情返回连着两次，列表重新布局不出错，行不重复
	@Test
	public void listsResumedTwiceListEachOnce() throws Exception {
		login(PHONE, PASSWD);
		// One seed per kind gives each of the three lists at least one row.
		seed("transfer_apply", "接机");
		seed("homestay_apply", "住家");
		seed("sign_apply", "签证");
		assertResumedTwiceListsEachOnce(Transfer.class, R.id.transfer_list);
		assertResumedTwiceListsEachOnce(Homestay.class, R.id.homestay_list);
		assertResumedTwiceListsEachOnce(OverseasVisa.class, R.id.overseas_visa_list);
	}

	/** 以登录用户直接发布一条需求作测试数据，返回它唯一的学校名 */
	private static String seed(String path, String content) {
		// The id and token come from LoginShare, so seed needs a prior login.
		LoginShare share = new LoginShare(RuntimeEnvironment.getApplication());
		String school = "测试学校" + System.nanoTime();
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("uid", share.getId()));
		p.add(new BasicNameValuePair("token", share.getToken()));
		p.add(new BasicNameValuePair("school_name", school));
		p.add(new BasicNameValuePair("go_time", "2025/9/1"));
		p.add(new BasicNameValuePair("city_name", "美国-纽约"));
		p.add(new BasicNameValuePair("desc", content));
		String s = MyHttpRequest.getHttpPost("http://study.example/api/apply/" + path, p);
		// The raw response is the assertion message, so a refused post shows the server's reply.
		assertTrue(s, s.contains("\"status\":0"));
		return school;
	}

	/** 点主界面的入口 */
	private static <T extends Activity> T open(int entryId, Class<T> c) {
		// A fresh main screen is started on each call, so open still works after earlier screens
		// have finished.
		MainActivity main = start(MainActivity.class);
		click(main, entryId);
		return next(main, c);
	}

	/** 主界面 美国 -> 第一所学校（哥伦比亚大学）的详情，等详情载入 */
	private static SchoolDetails columbia() {
		OverseasChoooseSchool schools = open(R.id.overseas_imgv_america, OverseasChoooseSchool.class);
		ListView lv = (ListView) schools.findViewById(R.id.overseas_choose_school_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Clicking position 0 with that row's view opens SchoolDetails for the first school.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		SchoolDetails s = next(schools, SchoolDetails.class);
		// A non-empty introduction shows the details have loaded, before any entry on the page is
		// clicked.
		waitFor(() -> text(s, R.id.school_details_tv_school_introduce).length() > 0);
		return s;
	}

	/** 列表中学校名为 school 的最新一行：发布者、日期，点开详情 */
	private static HTVReleaseDetails openRow(Activity a, int listId, String school) {
		ListView list = (ListView) a.findViewById(listId);
		int i = rowOf(list, R.id.htv_lv_item_tv_schoolName, school);
		View row = list.getAdapter().getView(i, null, list);
		// Every row found this way must show the logged-in publisher and today's date, because it
		// was posted during this run.
		assertEquals("留学小明", text(row, R.id.htv_lv_item_tv_name));
		assertEquals(today(), text(row, R.id.htv_lv_item_tv_time));
		list.performItemClick(row, i, 0);
		return next(a, HTVReleaseDetails.class);
	}

	/** 我的需求里学校名为 school 的一行 */
	private static View myRow(MyHTVApply a, String school) {
		ListView list = (ListView) a.findViewById(R.id.myhtv_apply_list);
		int i = rowOf(list, R.id.myapply_item_tv_schoolName, school);
		return list.getAdapter().getView(i, null, list);
	}

	/** 等列表载入，返回 textId 的文字为 text 的第一行的行号 */
	private static int rowOf(ListView list, int textId, String text) {
		// Only a non-null adapter is awaited. If the list is set but has no matching row, the loop
		// ends and the AssertionError names the text.
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(list.getAdapter().getView(i, null, list), textId))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** 点学校行打开 ChooseSchool，像它那样返回学校名 */
	private static void chooseSchool(Activity f, int rowId, String school) {
		click(f, rowId);
		// The school row must start ChooseSchool for a result. The test returns the name under
		// CHOOSE_SCHOOL itself with RESULT_OK.
		Intent choose = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(ChooseSchool.class.getName(), choose.getComponent().getClassName());
		shadowOf(f).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra(ChooseSchool.CHOOSE_SCHOOL, school));
	}

	/** 点城市行，等国家列表载入，确定第一项（美国 纽约） */
	private static void pickCity(Activity f, int rowId) {
		click(f, rowId);
		View pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		NumberPicker countries = (NumberPicker) pw.findViewById(R.id.options1);
		// The countries load after opening. A non-empty first value means they arrived, and submit
		// then confirms the default first country and city.
		waitFor(() -> countries.getDisplayedValues() != null && countries.getDisplayedValues()[0].length() > 0);
		pw.findViewById(R.id.btnSubmit).performClick();
	}

	/** 点时间行，在日期对话框里选 2025-09-01 */
	private static void pickDate(Activity f, int rowId) {
		click(f, rowId);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based: 8 is the ninth month.
		dp.updateDate(2025, 8, 1);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the dialog's button run before the caller
		// reads the date row.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
