/*
 * Home screen: each entry image starts its own screen through an explicit Intent, and the personal
 * section is a Self fragment added to the bottom container when the activity is created. The five
 * request-type entries (study, tour, exchange, transfer, homestay) pass an "istrue" extra of "0".
 * The two country images open the same school chooser with different "name" extras, and the other
 * entries start with no extras. Click wiring comes only from the @OnClick id list, so a new entry
 * needs its id added there and a matching case in the switch.
 */
package com.ixvirex.overseas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.ui.fragment.Self;
import com.ixvirex.overseas.ui.fragment.first.ExchangeApplication;
import com.ixvirex.overseas.ui.fragment.first.FreeAsk;
import com.ixvirex.overseas.ui.fragment.first.Homestay;
import com.ixvirex.overseas.ui.fragment.first.InfoRZ;
import com.ixvirex.overseas.ui.fragment.first.StudyApplication;
import com.ixvirex.overseas.ui.fragment.first.TourApplication;
import com.ixvirex.overseas.ui.fragment.first.Transfer;
import com.ixvirex.overseas.ui.fragment.lecture.video.LWVideo;
import com.ixvirex.overseas.ui.fragment.overseas.OverseasChoooseSchool;

/**
 * 主界面 各入口 + 我的
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Injected by ViewUtils.inject in onCreate; click handling goes by view id, not by these
	 * fields.
	 */
	@ViewInject(R.id.first_imgv_studyapplication)
	private ImageView imgv_studyapplication;
	@ViewInject(R.id.first_imgv_studytourapply)
	private ImageView imgv_studytourapply;
	@ViewInject(R.id.first_imgv_exchange)
	private ImageView imgv_exchange;
	@ViewInject(R.id.first_imgv_transfer)
	private ImageView imgv_transfer;
	@ViewInject(R.id.first_imgv_homestay)
	private ImageView imgv_homestay;
	@ViewInject(R.id.first_imgv_inforz)
	private ImageView imgv_inforz;
	@ViewInject(R.id.overseas_imgv_america)
	private ImageView imgv_america;
	@ViewInject(R.id.overseas_imgv_canada)
	private ImageView imgv_canada;
	@ViewInject(R.id.learn_law_imgv_video)
	private ImageView imgv_video;
	@ViewInject(R.id.first_imgv_freeask)
	private ImageView imgv_freeask;
	@ViewInject(R.id.main_fl_self)
	private FrameLayout fl_self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Injection must follow setContentView so the ids resolve and the @OnClick listeners
		// attach.
		ViewUtils.inject(this);
		// 我的 放在下方容器里
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_fl_self, new Self()).commit();
	}

	/**
	 * Every id listed here should have a case below; a listed id with no case falls to default and
	 * does nothing.
	 */
	@OnClick(value = { R.id.first_imgv_studyapplication,
			R.id.first_imgv_studytourapply, R.id.first_imgv_exchange,
			R.id.first_imgv_transfer, R.id.first_imgv_homestay,
			R.id.first_imgv_inforz, R.id.overseas_imgv_america,
			R.id.overseas_imgv_canada, R.id.learn_law_imgv_video,
			R.id.first_imgv_freeask })
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; every branch starts an activity and none finishes
		// this one, so the home screen stays underneath.
		switch (v.getId()) {
			case R.id.first_imgv_studyapplication:
				// 留学申请
				Intent i_study = new Intent(this, StudyApplication.class);
				// The five request-type entries all pass "istrue" as the string "0"; the
				// information, video and free-question entries pass nothing.
				i_study.putExtra("istrue", "0");
				startActivity(i_study);
				break;
			case R.id.first_imgv_studytourapply:
				// 游学申请
				Intent i_tour = new Intent(this, TourApplication.class);
				i_tour.putExtra("istrue", "0");
				startActivity(i_tour);
				break;
			case R.id.first_imgv_exchange:
				// 交换生申请
				Intent i_exchange = new Intent(this, ExchangeApplication.class);
				i_exchange.putExtra("istrue", "0");
				startActivity(i_exchange);
				break;
			case R.id.first_imgv_transfer:
				// 接送机
				Intent i_transfer = new Intent(this, Transfer.class);
				i_transfer.putExtra("istrue", "0");
				startActivity(i_transfer);
				break;
			case R.id.first_imgv_homestay:
				// 寄宿家庭
				Intent i_homestay = new Intent(this, Homestay.class);
				i_homestay.putExtra("istrue", "0");
				startActivity(i_homestay);
				break;
			case R.id.first_imgv_inforz:
				// 信息认证
				Intent i_inforz = new Intent(this, InfoRZ.class);
				startActivity(i_inforz);
				break;
			case R.id.overseas_imgv_america:
				// Both country entries open the same chooser class and differ only by the country
				// name string in the "name" extra.
				Intent i_america = new Intent(this, OverseasChoooseSchool.class);
				i_america.putExtra("name", "美国");
				startActivity(i_america);
				break;
			case R.id.overseas_imgv_canada:
				Intent i_canada = new Intent(this, OverseasChoooseSchool.class);
				i_canada.putExtra("name", "加拿大");
				startActivity(i_canada);
				break;
			case R.id.learn_law_imgv_video:
				// 视频讲座
				Intent i_video = new Intent(this, LWVideo.class);
				startActivity(i_video);
				break;
			case R.id.first_imgv_freeask:
				// 免费提问
				Intent i_freeask = new Intent(this, FreeAsk.class);
				startActivity(i_freeask);
				break;
			default:
				break;
		}
	}
}
