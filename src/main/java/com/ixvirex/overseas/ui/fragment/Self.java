/*
 * Shows the user's profile tab and routes its menu rows to other screens. onCreateView inflates
 * the layout, lets xUtils fill the @ViewInject fields and bind onClick, and creates the LoginShare
 * that every later method reads. onResume redraws the header from that stored login each time the
 * tab comes back. onClick sends each row either to its own screen or, for a logged-out user, to
 * LoginActivity. A user counts as logged in when the stored id is not the empty string.
 */
package com.ixvirex.overseas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.ui.LoginActivity;
import com.ixvirex.overseas.ui.fragment.first.InfoRZ;
import com.ixvirex.overseas.ui.fragment.self.AboutMy;
import com.ixvirex.overseas.ui.fragment.self.Account;
import com.ixvirex.overseas.ui.fragment.self.FeedBack;
import com.ixvirex.overseas.ui.fragment.self.MyAskList;
import com.ixvirex.overseas.ui.fragment.self.SelfInfo;
import com.ixvirex.overseas.ui.fragment.self.Setting;
import com.ixvirex.overseas.ui.fragment.self.Share;
import com.ixvirex.overseas.util.LoginShare;

public class Self extends Fragment implements View.OnClickListener{
	
	@ViewInject(R.id.self_selfinfo)
	private LinearLayout ll_self;
	
	@ViewInject(R.id.self_ll_account)
	private LinearLayout ll_account;
	
	@ViewInject(R.id.self_ll_myask)
	private LinearLayout ll_myask;
	
	@ViewInject(R.id.self_ll_myattention)
	private LinearLayout ll_myattention;
	
	@ViewInject(R.id.self_ll_certification)
	private LinearLayout ll_certification;
	
	@ViewInject(R.id.self_ll_feedback)
	private LinearLayout ll_feedback;
	
	@ViewInject(R.id.self_ll_aboutmy)
	private LinearLayout ll_aboutmy;
	
	@ViewInject(R.id.self_ll_share)
	private LinearLayout ll_share;
	
	@ViewInject(R.id.self_ll_setting)
	private LinearLayout ll_setting;
	
	@ViewInject(R.id.self_imgv_head)
	private ImageView imgv_user_head;
	
	@ViewInject(R.id.self_user_name)
	private TextView tv_user_name;
	
	@ViewInject(R.id.self_selfinfo_bt_modify)
	private Button bt_modify;
	/**
	 * Stored login data; created in onCreateView, which the fragment lifecycle runs before
	 * onResume or any click, so later reads always find it set.
	 */
	private LoginShare share;
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from LoginActivity or SelfInfo refreshes the header;
		// the same empty-id test as isLogin picks the branch.
		if(!share.getId().equals("")){
			// With no stored picture URL the image view keeps whatever it showed before.
			if(!share.getHeadPic().equals("")){
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				bitmapUtils.display(imgv_user_head, share.getHeadPic());
			}
			tv_user_name.setText(share.getNickname());
			tv_user_name.setVisibility(View.VISIBLE);
			bt_modify.setVisibility(View.GONE);
		}else{
			// Logged out: show the default head image and the login button in place of the name.
			tv_user_name.setText("");
			bt_modify.setText("登录/注册");
			imgv_user_head.setImageDrawable(getResources().getDrawable(R.drawable.head));
			bt_modify.setVisibility(View.VISIBLE);
			tv_user_name.setText("");
			tv_user_name.setVisibility(View.GONE);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not resolved against
		// container.
		View v = inflater.inflate(R.layout.activity_self, null);
		// Fills every @ViewInject field from v and wires onClick to the ids in its @OnClick; the
		// fields stay null until this runs.
		ViewUtils.inject(this,v);
		share = new LoginShare(getActivity());
		
		return v;
	}
	
	/**
	 * Every row except about and share needs a login; without one, the row opens LoginActivity
	 * instead of its screen.
	 */
	@OnClick(value = {R.id.self_selfinfo,R.id.self_ll_myask,R.id.self_ll_myattention,R.id.self_ll_certification,
			R.id.self_ll_account,R.id.self_ll_feedback,R.id.self_ll_aboutmy,R.id.self_ll_share,R.id.self_ll_setting})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.self_selfinfo:
			if(isLogin()){
				Intent i_selfinfo = new Intent(getActivity(),SelfInfo.class);
				startActivity(i_selfinfo);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_myask:
			if(isLogin()){
				Intent i_ask = new Intent(getActivity(),MyAskList.class);
				startActivity(i_ask);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_myattention:
			// This row acts only for a logged-out user, sending them to log in; with a login it
			// starts nothing.
			if(!isLogin()){
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_certification:
			if(isLogin()){
				Intent i_inforz = new Intent(getActivity(),InfoRZ.class);
				startActivity(i_inforz);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_ll_account:
			if(isLogin()){
				Intent i_account = new Intent(getActivity(),Account.class);
				startActivity(i_account);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			
			break;
		case R.id.self_ll_feedback:
			if(isLogin()){
				Intent i_feedback = new Intent(getActivity(),FeedBack.class);
				startActivity(i_feedback);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		// About and share open without any login check.
		case R.id.self_ll_aboutmy:
			Intent i_aboutmy = new Intent(getActivity(),AboutMy.class);
			startActivity(i_aboutmy);
			break;
		case R.id.self_ll_share:
			Intent i_share = new Intent(getActivity(),Share.class);
			startActivity(i_share);
			break;
		case R.id.self_ll_setting:
			if(isLogin()){
				Intent i_setting = new Intent(getActivity(),Setting.class);
				startActivity(i_setting);
			}else{
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}
			break;
		
		}
		
	}
	
	/**
	 * True when the stored id is non-empty; an id of "" gives false.
	 */
	private boolean isLogin(){
		return !share.getId().equals("");
	}
	
}
