/*
 * Drives the certification screens end to end under Robolectric: it opens each of the five forms
 * and the own-list screen from the home screen, fills a form through its city popup, school
 * chooser, photo slots and introduction, and reads back the toast each submit shows. The form
 * helpers build view names from the form's prefix plus a suffix and resolve them at run time, so
 * one helper serves all five forms. Successful certifications log in first and are read back as
 * the newest row of the own list. The missing-item walk runs without login, so the server refuses
 * its last submit.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.ChooseSchool;
import com.ixvirex.overseas.ui.fragment.first.InfoRZ;
import com.ixvirex.overseas.ui.fragment.first.rz.MyRZ;
import com.ixvirex.overseas.ui.fragment.first.rz.RZGuardian;
import com.ixvirex.overseas.ui.fragment.first.rz.RZHomestay;
import com.ixvirex.overseas.ui.fragment.first.rz.RZStudy;
import com.ixvirex.overseas.ui.fragment.first.rz.RZTransfer;
import com.ixvirex.overseas.ui.fragment.first.rz.RZVisa;
import com.ixvirex.overseas.util.address.OptionsPopupWindow;

/**
 * 信息认证：留信首页、五张认证表、我的留信
 */
public class CertificationTest extends AppTestBase {

	/** 缺照片时的提示 */
	private static final Map<String, String> MISSING = Map.of("passport", "请上传护照照片",
			"drive", "请上传驾照照片", "scene", "请上传房屋照片");

	// 主界面入口打开留信首页：每个入口开对应界面，返回键关闭
	@Test
	public void homeOpensTheFormsAndMyList() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_inforz);
		InfoRZ home = next(main, InfoRZ.class);
		// ids and screens are parallel arrays: entry i must open screens[i]. Each form is reached
		// from both its row and its button, and the last entry opens the own list. A new entry
		// needs adding to both arrays at the same index.
		int[] ids = { R.id.inforz_ll_study, R.id.inforz_bt_study, R.id.inforz_ll_visa, R.id.inforz_bt_visa,
				R.id.inforz_ll_guardian, R.id.inforz_bt_guardian, R.id.inforz_ll_transfer, R.id.inforz_bt_transfer,
				R.id.inforz_ll_homestay, R.id.inforz_bt_homestay, R.id.inforz_bt_myapply };
		Class<?>[] screens = { RZStudy.class, RZStudy.class, RZVisa.class, RZVisa.class, RZGuardian.class,
				RZGuardian.class, RZTransfer.class, RZTransfer.class, RZHomestay.class, RZHomestay.class, MyRZ.class };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			// getNextStartedActivity takes the intent off the queue, so each iteration checks only
			// the activity its own click started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// The return button closes the home screen itself, after all eleven entries were tried
		// from the same instance.
		click(home, R.id.inforz_imgv_return);
		assertTrue(home.isFinishing());
	}

	// 留学申请认证：提交后我的留信最新一行显示类型、城市、待审核
	@Test
	public void studyCertificationIsListedInMyRZ() throws Exception {
		InfoRZ home = loggedInHome();
		// The study form is opened from its row and the visa form from its button, so the five
		// tests use both kinds of entry.
		certify(home, R.id.inforz_ll_study, RZStudy.class, "rzstudy", "美国", "波士顿", "passport");
		assertListed(home, "留学申请", "美国-波士顿");
	}

	@Test
	public void visaCertificationIsListedInMyRZ() throws Exception {
		InfoRZ home = loggedInHome();
		certify(home, R.id.inforz_bt_visa, RZVisa.class, "rzvisa", "加拿大", "温哥华", "passport");
		assertListed(home, "留学签证", "加拿大-温哥华");
	}

	@Test
	public void guardianCertificationIsListedInMyRZ() throws Exception {
		InfoRZ home = loggedInHome();
		certify(home, R.id.inforz_ll_guardian, RZGuardian.class, "rzguardian", "英国", "伦敦", "passport");
		assertListed(home, "监护人申请", "英国-伦敦");
	}

	// 接送机：两张照片，送到 transfer_skills，列为接送机申请
	@Test
	public void transferCertificationIsListedInMyRZ() throws Exception {
		InfoRZ home = loggedInHome();
		// Transfer has two photo slots: certify takes passport with the camera and picks drive
		// from the gallery.
		certify(home, R.id.inforz_bt_transfer, RZTransfer.class, "rztransfer", "美国", "洛杉矶", "passport", "drive");
		assertListed(home, "接送机申请", "美国-洛杉矶");
	}

	@Test
	public void homestayCertificationIsListedInMyRZ() throws Exception {
		InfoRZ home = loggedInHome();
		certify(home, R.id.inforz_ll_homestay, RZHomestay.class, "rzhomestay", "加拿大", "多伦多", "passport", "scene");
		assertListed(home, "homestay申请", "加拿大-多伦多");
	}

	// 每张表按学校、城市、自我介绍、各照片的顺序提示第一个缺项；未登录时服务器拒绝，提示其信息，表单留着
	@Test
	public void formsAskForTheFirstMissingItemThenShowTheRefusal() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_inforz);
		InfoRZ home = next(main, InfoRZ.class);
		walk(home, R.id.inforz_bt_study, RZStudy.class, "rzstudy", "passport");
		walk(home, R.id.inforz_ll_visa, RZVisa.class, "rzvisa", "passport");
		walk(home, R.id.inforz_bt_guardian, RZGuardian.class, "rzguardian", "passport");
		walk(home, R.id.inforz_ll_transfer, RZTransfer.class, "rztransfer", "passport", "drive");
		walk(home, R.id.inforz_bt_homestay, RZHomestay.class, "rzhomestay", "passport", "scene");
	}

	/** 登录后从 Self 的认证一栏进入留信首页 */
	private static InfoRZ loggedInHome() {
		// Login comes before the main screen starts, because certify expects the server to accept
		// the submit.
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_certification);
		return next(main, InfoRZ.class);
	}

	/** 填好整张表并提交（最后一张照片取自相册，原图不变）：服务器接受，提示后关闭 */
	private static void certify(InfoRZ home, int entry, Class<? extends Activity> c, String p, String country,
			String city, String... photos) throws Exception {
		click(home, entry);
		Activity form = next(home, c);
		pickCity(form, p, country, city);
		chooseSchool(form, p, "哈佛大学");
		// Every photo but the last goes through the camera. For "passport", "scene" the loop runs
		// once with k = 0, and scene comes from the gallery.
		for (int k = 0; k < photos.length - 1; k++) {
			takePhoto(form, id(p + "_imgv_" + photos[k]));
		}
		// The true flag and the returned file serve the later assertStillPng check that the
		// gallery image itself is left unchanged.
		File gallery = pickPhoto(form, id(p + "_imgv_" + photos[photos.length - 1]), true);
		type(form, id(p + "_edt_introduce"), "在读三年，熟悉当地");
		// Acceptance must show this toast and also finish the form.
		assertEquals("提交成功，请等待审核", submit(form, p));
		assertTrue(form.isFinishing());
		assertStillPng(gallery);
	}

	/** 逐项补齐，每次提交提示下一个缺项（相册查不到路径、取消拍照都不算补上），最后一次由服务器拒绝 */
	private static void walk(InfoRZ home, int entry, Class<? extends Activity> c, String p, String... photos)
			throws Exception {
		click(home, entry);
		Activity form = next(home, c);
		// Each check here reads a fresh toast, so the order of the expected texts is the order in
		// which the form checks its fields: school, city, introduction, then each photo as given.
		assertEquals("请选择学校", submit(form, p));
		chooseSchool(form, p, "多伦多大学");
		assertEquals("请选择城市", submit(form, p));
		pickCity(form, p, "美国", "纽约");
		assertEquals("请填写自我介绍", submit(form, p));
		type(form, id(p + "_edt_introduce"), "自我介绍");
		for (String photo : photos) {
			// Each photo is asked for twice: before anything is done, and again after a gallery
			// pick whose path is not found and a cancelled camera. Neither of those may count as
			// filled.
			assertEquals(MISSING.get(photo), submit(form, p));
			pickPhoto(form, id(p + "_imgv_" + photo), false);
			cancelPhoto(form, id(p + "_imgv_" + photo));
			assertEquals(MISSING.get(photo), submit(form, p));
			// Only a taken photo fills the slot, so the next submit names the next missing item.
			takePhoto(form, id(p + "_imgv_" + photo));
		}
		// Without login the server refuses the complete form. Its message is shown, the form stays
		// open, and the submit button is enabled again.
		assertEquals("令牌过期", submit(form, p));
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(id(p + "_bt_submit")).isEnabled());
	}

	/** 国家城市选择框：等城市列表到了，选中并确定，表上显示所选 */
	private static void pickCity(Activity form, String p, String country, String city) {
		// The city row opens the options popup, which the test takes as the application's newest
		// popup window.
		click(form, id(p + "_ll_city_name"));
		OptionsPopupWindow pw = (OptionsPopupWindow) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		NumberPicker o1 = (NumberPicker) pw.getContentView().findViewById(R.id.options1);
		NumberPicker o2 = (NumberPicker) pw.getContentView().findViewById(R.id.options2);
		// The country column fills in after loading, so the test waits until the country is listed
		// before selecting it.
		waitFor(() -> values(o1).contains(country));
		// 像滑动第一列那样联动刷新第二列
		pw.setSelectOptions(values(o1).indexOf(country), 0);
		// The city index is looked up only after the second column was refreshed for the chosen
		// country.
		o2.setValue(values(o2).indexOf(city));
		pw.getContentView().findViewById(R.id.btnSubmit).performClick();
		// The form shows country and city joined with no separator, so 美国 and 波士顿 appear as 美国波士顿.
		assertEquals(country + city, text(form.findViewById(id(p + "_tv_city_name"))));
	}

	/** 学校一栏打开选校界面，像它那样带回校名 */
	private static void chooseSchool(Activity form, String p, String name) {
		click(form, id(p + "_ll_school"));
		// The school row must start ChooseSchool for a result. The test answers that request
		// itself with RESULT_OK and the name under CHOOSE_SCHOOL, without running the chooser.
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ChooseSchool.class.getName(), asked.getComponent().getClassName());
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(ChooseSchool.CHOOSE_SCHOOL, name));
		assertEquals(name, text(form.findViewById(id(p + "_tv_schoolName"))));
	}

	/** 点提交，返回提示 */
	private static String submit(Activity form, String p) {
		// The count is taken before the click, so the wait ends only on a new toast. The walk
		// expects the same text twice in a row, and reading the latest text alone could return the
		// previous one.
		int before = ShadowToast.shownToastCount();
		click(form, id(p + "_bt_submit"));
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 从留信首页打开我的留信，最新一行是刚提交的 */
	private static void assertListed(InfoRZ home, String what, String city) {
		click(home, R.id.inforz_bt_myapply);
		MyRZ my = next(home, MyRZ.class);
		ListView list = (ListView) my.findViewById(R.id.my_rz_list);
		// The list fills after a server reply, so the test waits for at least one row. Row 0 is
		// taken as the newest, the one just submitted.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(what, text(row.findViewById(R.id.myrz_item_tv_what)));
		assertEquals(city, text(row.findViewById(R.id.myrz_item_tv_city)));
		assertEquals("待审核", text(row.findViewById(R.id.myrz_item_tv_status)));
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name, so a wrong prefix or suffix fails here with
		// the name as message rather than later as a missing view.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				"com.ixvirex.overseas");
		assertTrue(name, id != 0);
		return id;
	}

	private static List<String> values(NumberPicker picker) {
		// getDisplayedValues is null until values are set. Returning an empty list lets waitFor
		// keep polling instead of throwing.
		String[] v = picker.getDisplayedValues();
		return v == null ? List.of() : Arrays.asList(v);
	}

	private static String text(View v) {
		// Every view passed here must be a TextView, or the cast fails.
		return ((TextView) v).getText().toString();
	}
}
