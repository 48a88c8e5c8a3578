/*
 * Bottom picker popup built on two NumberPicker columns. setPicker loads one column and hides the
 * second, or loads two, optionally linked so the second column's list follows the first column's
 * index. Every list swap goes through fill, which resets the picker and lands on index 0. Confirm
 * reports the selected indexes to the listener when there is first-column data, and confirm and
 * cancel both dismiss the popup. setSelectOptions relies on the ranges that an earlier setPicker
 * call set up.
 */
package com.ixvirex.overseas.util.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvirex.overseas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择框：一列，或两列联动（如国家 - 城市）
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	private View view;
	private NumberPicker options1;
	private NumberPicker options2;
	private ArrayList<String> options1Items;
	/**
	 * For each first-column index, the list shown in the second column; null in one-column mode.
	 */
	private ArrayList<ArrayList<String>> options2Items;
	/**
	 * A first-column change reloads the second column only when this is true.
	 */
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		options1 = (NumberPicker) view.findViewById(R.id.options1);
		options2 = (NumberPicker) view.findViewById(R.id.options2);
		// 联动：第一列变化时刷新第二列并回到第 0 项
		options1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// E.g. lists [[A1,A2],[B1]]: moving column one to index 1 reloads column two with
				// [B1] at index 0.
				if (linkage) {
					fill(options2, subItems(newVal));
				}
			}
		});
	}

	// 一列
	public void setPicker(ArrayList<String> optionsItems) {
		options1Items = optionsItems;
		// Clearing this makes subItems return empty, so second-column data from an earlier
		// two-column setup cannot come back.
		options2Items = null;
		linkage = false;
		fill(options1, optionsItems);
		((View) options2.getParent()).setVisibility(View.GONE);
	}

	// 两列，linkage 为 true 时第二列随第一列变化
	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
			boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.linkage = linkage;
		fill(options1, options1Items);
		// The second column starts with the first entry's list, matching column one at index 0.
		fill(options2, subItems(0));
		((View) options2.getParent()).setVisibility(View.VISIBLE);
	}

	// 列标题
	public void setLabels(String label1, String label2) {
		// Labels are looked up by view tag, not id, so the layout must tag them "label1" and
		// "label2"; a missing tag gives null and setText throws.
		TextView tv1 = (TextView) view.findViewWithTag("label1");
		TextView tv2 = (TextView) view.findViewWithTag("label2");
		tv1.setText(label1);
		tv1.setVisibility(View.VISIBLE);
		tv2.setText(label2);
		tv2.setVisibility(View.VISIBLE);
	}

	public void setSelectOptions(int option1) {
		options1.setValue(option1);
	}

	/**
	 * Column two is reloaded for option1 before its value is set, because fill resets it to 0 and
	 * the old range may not contain option2.
	 */
	public void setSelectOptions(int option1, int option2) {
		options1.setValue(option1);
		if (linkage) {
			fill(options2, subItems(option1));
		}
		options2.setValue(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		// 确定：有数据时回调选中位置（第三列恒为 0）
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null
				&& options1Items != null && !options1Items.isEmpty()) {
			// Reports the index positions, not the strings; in one-column mode the hidden second
			// picker's current value is passed as it is.
			optionsSelectListener.onOptionsSelect(options1.getValue(), options2.getValue(), 0);
		}
		dismiss();
	}

	// 第 i 项的第二列数据
	private List<String> subItems(int i) {
		// A missing list or an index past the end gives an empty list instead of throwing, and
		// fill then shows one blank entry.
		if (options2Items == null || i >= options2Items.size()) {
			return new ArrayList<String>();
		}
		return options2Items.get(i);
	}

	// 换数据：先清空显示值再改范围，空列表显示一个空项
	private static void fill(NumberPicker picker, List<String> items) {
		// An empty list becomes one blank entry, so the range 0 to 0 stays valid.
		String[] values = items.isEmpty() ? new String[] { "" } : items.toArray(new String[0]);
		// Displayed values are cleared before the range changes, because the picker indexes the
		// current array by value; growing from 2 entries to 5 with the old array still set could
		// index past its end.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Every reload lands on index 0.
		picker.setValue(0);
	}

	public interface OnOptionsSelectListener {
		/**
		 * options3 is always passed as 0 from this class.
		 */
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
