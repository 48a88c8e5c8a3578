/*
 * A menu screen with no state of its own: a back control, a button for the user's own records, and
 * five categories, each reachable through both a row layout and a button. Every click arrives at
 * onClick, which xUtils binds from the @OnClick id list once ViewUtils.inject has run. Each choice
 * starts its target activity with no extras.
 */
package com.ixvirex.overseas.ui.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.ui.fragment.first.rz.MyRZ;
import com.ixvirex.overseas.ui.fragment.first.rz.RZGuardian;
import com.ixvirex.overseas.ui.fragment.first.rz.RZHomestay;
import com.ixvirex.overseas.ui.fragment.first.rz.RZStudy;
import com.ixvirex.overseas.ui.fragment.first.rz.RZTransfer;
import com.ixvirex.overseas.ui.fragment.first.rz.RZVisa;

/**
 * 信息认证 留信首页
 */
public class InfoRZ extends Activity implements View.OnClickListener{
	@ViewInject(R.id.inforz_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.inforz_bt_myapply)
	private Button bt_myapply;
	@ViewInject(R.id.inforz_ll_study)
	private LinearLayout ll_study;
	@ViewInject(R.id.inforz_ll_visa)
	private LinearLayout ll_visa;
	@ViewInject(R.id.inforz_ll_guardian)
	private LinearLayout ll_guardian;
	@ViewInject(R.id.inforz_ll_transfer)
	private LinearLayout ll_transfer;
	@ViewInject(R.id.inforz_ll_homestay)
	private LinearLayout ll_homestay;
	@ViewInject(R.id.inforz_bt_study)
	private Button bt_study;
	@ViewInject(R.id.inforz_bt_visa)
	private Button bt_visa;
	@ViewInject(R.id.inforz_bt_guardian)
	private Button bt_guardian;
	@ViewInject(R.id.inforz_bt_transfer)
	private Button bt_transfer;
	@ViewInject(R.id.inforz_bt_homestay)
	private Button bt_homestay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_rz);
		// Injection must run after setContentView, since it looks up the annotated ids in the
		// inflated layout.
		ViewUtils.inject(this);
	}
	
	/**
	 * Lists every clickable id; a view whose id is missing from this list never reaches onClick.
	 */
	@OnClick({R.id.inforz_imgv_return,R.id.inforz_bt_myapply,R.id.inforz_ll_study,R.id.inforz_bt_study,
		R.id.inforz_ll_visa,R.id.inforz_bt_visa,R.id.inforz_ll_guardian,R.id.inforz_bt_guardian,
		R.id.inforz_ll_transfer,R.id.inforz_bt_transfer,R.id.inforz_ll_homestay,R.id.inforz_bt_homestay})
	@Override
	public void onClick(View v) {
		// Each category has a row case and a button case that start the same activity, so changing
		// one target means changing both cases.
		switch (v.getId()) {
		// Closes this screen and returns to whatever started it.
		case R.id.inforz_imgv_return:
			finish();
			break;
		case R.id.inforz_bt_myapply://我的留信
			Intent i_rz = new Intent(this,MyRZ.class);
			startActivity(i_rz);
			break;
		// Study pair: the row and the button both open RZStudy.
		case R.id.inforz_ll_study:
			Intent i_study = new Intent(this,RZStudy.class);
			startActivity(i_study);
			break;
		case R.id.inforz_bt_study:
			Intent i_study2 = new Intent(this,RZStudy.class);
			startActivity(i_study2);
			break;
		// Visa pair: the row and the button both open RZVisa.
		case R.id.inforz_ll_visa:
			Intent i_visa = new Intent(this,RZVisa.class);
			startActivity(i_visa);
			break;
		case R.id.inforz_bt_visa:
			Intent i_visa2 = new Intent(this,RZVisa.class);
			startActivity(i_visa2);
			break;
		// Guardian pair: the row and the button both open RZGuardian.
		case R.id.inforz_ll_guardian:
			Intent i_guardian = new Intent(this,RZGuardian.class);
			startActivity(i_guardian);
			break;
		case R.id.inforz_bt_guardian:
			Intent i_guardian2 = new Intent(this,RZGuardian.class);
			startActivity(i_guardian2);
			break;
		// Transfer pair: the row and the button both open RZTransfer.
		case R.id.inforz_ll_transfer:
			Intent i_transfer = new Intent(this,RZTransfer.class);
			startActivity(i_transfer);
			break;
		case R.id.inforz_bt_transfer:
			Intent i_transfer2 = new Intent(this,RZTransfer.class);
			startActivity(i_transfer2);
			break;
		case R.id.inforz_ll_homestay:
			Intent i_homestay = new Intent(this,RZHomestay.class);
			startActivity(i_homestay);
			break;
		// Last pair: the homestay button, like its row above, opens RZHomestay.
		case R.id.inforz_bt_homestay:
			Intent i_homestay2 = new Intent(this,RZHomestay.class);
			startActivity(i_homestay2);
			break;
		}
		
	}
}
