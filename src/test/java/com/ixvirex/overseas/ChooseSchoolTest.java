/*
 * Checks the school chooser in two ways. A tapped row must finish it with the school name as its
 * result, and the requesting form must then show that name. Its education, country, city and name
 * filters must narrow the list. Rows are read by inflating each adapter position, and filter
 * values are set through the first picker of the newest popup.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.first.ChooseSchool;
import com.ixvirex.overseas.ui.fragment.first.InfoRZ;
import com.ixvirex.overseas.ui.fragment.first.rz.RZTransfer;

/**
 * 选择学校：点一行带回校名；学历、国家-城市、校名筛选
 */
public class ChooseSchoolTest extends AppTestBase {

	// 接送机认证的学校一栏打开选校，点一行，校名以 CHOOSE_SCHOOL 带回并显示在表上
	@Test
	public void tappedSchoolIsReturnedToTheForm() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.first_imgv_inforz);
		InfoRZ home = next(main, InfoRZ.class);
		click(home, R.id.inforz_ll_transfer);
		RZTransfer form = next(home, RZTransfer.class);
		click(form, R.id.rztransfer_ll_school);
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		// The chooser is built from the exact intent the form sent, so it starts as it would when
		// launched from the form.
		ChooseSchool choose = Robolectric.buildActivity(ChooseSchool.class, asked).setup().get();
		ListView list = rows(choose);
		// Row 2 is read before the click, so the expected name is whatever that row shows,
		// whatever the list's order.
		View row = list.getAdapter().getView(2, null, list);
		String name = text(row, R.id.choose_school_item_tv_schoolName);
		list.performItemClick(row, 2, 0);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Intent back = shadowOf(choose).getResultIntent();
		assertEquals(name, back.getStringExtra(ChooseSchool.CHOOSE_SCHOOL));
		// The chooser's own result intent is handed back to the form, linking both ends without a
		// real activity stack.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, back);
		assertEquals(name, ((TextView) form.findViewById(R.id.rztransfer_tv_schoolName)).getText().toString());
	}

	// 国家-城市收窄到该城市；空校名只提示；校名在城市内再收窄；学历单独筛选
	@Test
	public void filtersNarrowTheList() {
		ChooseSchool choose = start(ChooseSchool.class);
		// The initial list must be loaded before the filter popups are opened.
		rows(choose);
		click(choose, R.id.choose_school_ll_country);
		pick("加拿大");
		click(choose, R.id.choose_school_ll_city);
		pick("多伦多");
		assertEquals(List.of("多伦多大学", "多伦多橡树小学", "多伦多湖滨初中"), names(rows(choose)));

		// With the name field empty, the second search shows exactly one toast.
		click(choose, R.id.choose_school_imgv_search1);
		int before = ShadowToast.shownToastCount();
		click(choose, R.id.choose_school_imgv_search2);
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals(choose.getString(R.string.choose_school_toast), ShadowToast.getTextOfLatestToast());
		type(choose, R.id.choose_school_edt_schoolname, "橡树");
		click(choose, R.id.choose_school_imgv_search2);
		// The name search applies within the chosen city: only the Toronto school containing the
		// typed word is left.
		assertEquals(List.of("多伦多橡树小学"), names(rows(choose)));

		click(choose, R.id.choose_school_ll_education);
		pick("大学");
		// The expected schools span several countries, so choosing an education is checked as a
		// filter on its own, without the earlier city and name.
		assertEquals(List.of("哥伦比亚大学", "哈佛大学", "加州大学洛杉矶分校", "多伦多大学", "不列颠哥伦比亚大学", "伦敦大学学院"),
				names(rows(choose)));
	}

	/** 等学校列表到了 */
	private static ListView rows(ChooseSchool choose) {
		ListView list = (ListView) choose.findViewById(R.id.choose_school_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list), R.id.choose_school_item_tv_schoolName));
		}
		return out;
	}

	/** 在最新弹出的单列选择框里等到并选中 value，点确定 */
	private static void pick(String value) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		NumberPicker picker = (NumberPicker) pw.getContentView().findViewById(R.id.options1);
		// getDisplayedValues is null until the popup's data arrives, hence the null check before
		// looking for the value.
		waitFor(() -> picker.getDisplayedValues() != null && Arrays.asList(picker.getDisplayedValues()).contains(value));
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
		pw.getContentView().findViewById(R.id.btnSubmit).performClick();
	}

}
