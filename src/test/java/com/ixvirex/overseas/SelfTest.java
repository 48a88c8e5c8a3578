/*
 * Robolectric tests of the My page and the screens reached from it: login, profile, balance,
 * feedback, about, share, settings with logout, password change and My Questions, plus the input
 * checks of login, password change and feedback. Login state is read and set through LoginShare,
 * either by login(...) or directly with setId, setToken and setPasswd. Where the same MainActivity
 * must show a change, a test keeps its ActivityController and runs pause().resume(). Input checks
 * expect their toast at once, while server replies are awaited.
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvirex.overseas.ui.LoginActivity;
import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.self.AboutMy;
import com.ixvirex.overseas.ui.fragment.self.Account;
import com.ixvirex.overseas.ui.fragment.self.FeedBack;
import com.ixvirex.overseas.ui.fragment.self.ModifyPwdActivity;
import com.ixvirex.overseas.ui.fragment.self.MyAskList;
import com.ixvirex.overseas.ui.fragment.self.SelfInfo;
import com.ixvirex.overseas.ui.fragment.self.Setting;
import com.ixvirex.overseas.ui.fragment.self.Share;
import com.ixvirex.overseas.util.LoginShare;
import com.ixvirex.overseas.util.MyHttpRequest;

/**
 * 我的：登录、个人信息、余额、反馈、关于、分享、设置与退出、修改密码、我的问答
 */
public class SelfTest extends AppTestBase {

	// ---- 各功能

	@Test
	public void myPageLoggedOutThenIn() {
		MainActivity main = start(MainActivity.class);
		ImageView head = (ImageView) main.findViewById(R.id.self_imgv_head);
		// Logged out, the head shows the built-in head drawable, and the login/register button is
		// visible.
		assertEquals(R.drawable.head, shadowOf(head.getDrawable()).getCreatedFromResId());
		assertEquals("登录/注册", text(main, R.id.self_selfinfo_bt_modify));
		// Account, About and Share are each opened from the same main screen, one after another.
		click(main, R.id.self_ll_account);
		next(main, LoginActivity.class);
		click(main, R.id.self_ll_aboutmy);
		next(main, AboutMy.class);
		click(main, R.id.self_ll_share);
		next(main, Share.class);

		login(PHONE, PASSWD);
		MainActivity again = start(MainActivity.class);
		assertEquals("留学小明", text(again, R.id.self_user_name));
		assertEquals(View.GONE, again.findViewById(R.id.self_selfinfo_bt_modify).getVisibility());
		ImageView pic = (ImageView) again.findViewById(R.id.self_imgv_head);
		// width() gives 0 until the head holds a bitmap, so the poll waits for a 160-pixel-wide
		// downloaded picture.
		waitFor(() -> width(pic.getDrawable()) == 160);
	}

	@Test
	public void loginFromSelfHeader() {
		// The controller is kept so this same MainActivity can be paused and resumed after login.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.self_selfinfo);
		LoginActivity login = next(mc.get(), LoginActivity.class);
		type(login, R.id.login_edt_phonenum, PHONE);
		type(login, R.id.login_edt_password, PASSWD);
		click(login, R.id.login_bt_log);
		waitFor(login::isFinishing);
		// Stands in for returning to main after login finishes; the name must be shown after the
		// resume.
		mc.pause().resume();
		assertEquals("留学小明", text(mc.get(), R.id.self_user_name));
		// The typed password, not only id and token, must be stored by the login.
		assertEquals(PASSWD, new LoginShare(login).getPasswd());
	}

	@Test
	public void myInfoEditsNickname() {
		login(PHONE, PASSWD);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.self_selfinfo);
		SelfInfo info = next(mc.get(), SelfInfo.class);
		assertEquals("留学小明", text(info, R.id.selfinfo_edt_nick_name));
		// The edit must be applied on confirm, and MainActivity must show it after a resume.
		type(info, R.id.selfinfo_edt_nick_name, "小明同学");
		click(info, R.id.selfinfo_bt_sure);
		assertTrue(info.isFinishing());
		mc.pause().resume();
		assertEquals("小明同学", text(mc.get(), R.id.self_user_name));
	}

	@Test
	public void balanceShown() {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_account);
		Account account = next(main, Account.class);
		// The amount is polled for by its unit suffix; the exact text, with two spaces before the
		// unit, is then compared.
		waitFor(() -> text(account, R.id.self_account_tv_account).endsWith("元"));
		assertEquals("1280  元", text(account, R.id.self_account_tv_account));
	}

	@Test
	public void feedbackSent() {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_feedback);
		FeedBack feedback = next(main, FeedBack.class);
		type(feedback, R.id.feedback_edt_content, "希望多些加拿大的学校");
		click(feedback, R.id.feedback_bt_submit);
		assertEquals("反馈成功", waitToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutOpensAndReturns() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_aboutmy);
		AboutMy about = next(main, AboutMy.class);
		click(about, R.id.about_my_return);
		assertTrue(about.isFinishing());
	}

	@Test
	public void shareSendsTextThroughChooser() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_share);
		Share share = next(main, Share.class);
		// The click must start a chooser that wraps an ACTION_SEND intent carrying share_text, and
		// then close Share.
		click(share, R.id.share_wx_friends);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void settingsOpensPasswordAndLogsOut() {
		login(PHONE, PASSWD);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.self_ll_setting);
		Setting setting = next(mc.get(), Setting.class);
		click(setting, R.id.setting_ll_password_modify);
		next(setting, ModifyPwdActivity.class);
		// Exit must clear the stored id to an empty string. After a resume, main shows the login
		// button again and hides the user name.
		click(setting, R.id.setting_bt_exit);
		assertTrue(setting.isFinishing());
		mc.pause().resume();
		assertEquals("", new LoginShare(setting).getId());
		assertEquals("登录/注册", text(mc.get(), R.id.self_selfinfo_bt_modify));
		assertEquals(View.GONE, mc.get().findViewById(R.id.self_user_name).getVisibility());
	}

	@Test
	public void changePasswordThenLoginWithIt() {
		// Uses its own account, id 2, so the password of PHONE is never changed. The token from
		// this first login is kept for the restore in finally.
		login("13900000000", "654321");
		LoginShare share = new LoginShare(RuntimeEnvironment.getApplication());
		String token = share.getToken();
		boolean restored = false;
		try {
			MainActivity main = start(MainActivity.class);
			click(main, R.id.self_ll_setting);
			Setting setting = next(main, Setting.class);
			click(setting, R.id.setting_ll_password_modify);
			assertEquals("密码修改成功", modify(next(setting, ModifyPwdActivity.class), "654321", "654322"));
			// 记住了新密码：再改时按它校验原密码
			assertEquals("654322", share.getPasswd());
			// Clearing the stored login and logging in with the new password proves the server
			// accepted the change.
			share.clear();
			login("13900000000", "654322");
			assertEquals("2", share.getId());
			// 改回原密码
			assertEquals("密码修改成功", modify(start(ModifyPwdActivity.class), "654322", "654321"));
			restored = true;
		} finally {
			// Runs only when some step failed before the password was changed back. It posts the
			// reverse change with the token from the first login.
			if (!restored) {
				// 失败时直接请求改回，不影响其他测试
				List<BasicNameValuePair> p = new ArrayList<>();
				p.add(new BasicNameValuePair("token", token));
				p.add(new BasicNameValuePair("uid", "2"));
				p.add(new BasicNameValuePair("oldpwd", "654322"));
				p.add(new BasicNameValuePair("newpwd", "654321"));
				MyHttpRequest.getHttpPost("http://api.overseas.example/api/user/repasswd", p);
			}
		}
	}

	@Test
	public void myQuestionsOpensAndReturns() {
		login(PHONE, PASSWD);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.self_ll_myask);
		MyAskList ask = next(main, MyAskList.class);
		click(ask, R.id.myask_imgv_return);
		assertTrue(ask.isFinishing());
	}

	// ---- 登录的校验和错误

	@Test
	public void loginEmptyPhoneSendsNothing() {
		// Only the password is typed. The message must appear at once, and the login button must
		// stay enabled.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edt_password, PASSWD);
		click(login, R.id.login_bt_log);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login_bt_log).isEnabled());
	}

	@Test
	public void loginEmptyPasswordSendsNothing() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edt_phonenum, PHONE);
		click(login, R.id.login_bt_log);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login_bt_log).isEnabled());
	}

	@Test
	public void loginWrongPasswordShowsServerInfo() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edt_phonenum, PHONE);
		type(login, R.id.login_edt_password, "000000");
		click(login, R.id.login_bt_log);
		// Awaited because this reply comes from the server. The login must not be stored, so the
		// id stays empty.
		assertEquals("密码错误", waitToast());
		assertFalse(login.isFinishing());
		assertEquals("", new LoginShare(login).getId());
	}

	// ---- 修改密码的校验，按顺序；令牌无效，若发出请求会多一条“令牌过期”

	@Test
	public void modifyPwdOldNotStored() {
		// Arguments are stored password, typed old password, new, and again. Here 111111 does not
		// match the stored 654321.
		assertEquals("原密码不正确", rejected("654321", "111111", "1", "1"));
	}

	@Test
	public void modifyPwdOldTooShort() {
		// Stored and typed are both 12345, so only the length rule can reject them.
		assertEquals("原密码至少6位", rejected("12345", "12345", "1", "1"));
	}

	@Test
	public void modifyPwdNewTooShort() {
		// 1 and 2 also differ, so this shows the length of the new password is checked before the
		// two entries are compared.
		assertEquals("新密码至少6位", rejected("654321", "654321", "1", "2"));
	}

	@Test
	public void modifyPwdNewOnesDiffer() {
		// Both new passwords have 7 characters and pass the length rule, so only the mismatch is
		// left.
		assertEquals("两次输入的新密码不一致", rejected("654321", "654321", "1234567", "7654321"));
	}

	// ---- 反馈与令牌过期

	@Test
	public void feedbackEmptySendsNothing() {
		// Nothing is typed. The submit button must stay enabled and the screen open.
		FeedBack feedback = start(FeedBack.class);
		click(feedback, R.id.feedback_bt_submit);
		assertTrue(feedback.findViewById(R.id.feedback_bt_submit).isEnabled());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void accountStaleToken() {
		LoginShare share = new LoginShare(RuntimeEnvironment.getApplication());
		// Id 1 with a token that was never issued.
		share.setId("1");
		share.setToken("stale");
		Account account = start(Account.class);
		// 请求在 onResume 发出，回复可能在 start 里已处理
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("您的账户已在另一端登录", ShadowToast.getTextOfLatestToast());
		// The balance text stays empty when the reply is rejected.
		assertEquals("", text(account, R.id.self_account_tv_account));
	}

	private static int width(Drawable d) {
		// Any drawable that is not a BitmapDrawable, such as a placeholder, counts as width 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** 填写旧密码和两次新密码并提交，返回服务器的提示 */
	private static String modify(ModifyPwdActivity m, String old, String pwd) {
		// All three password fields must mask their input before anything is typed.
		for (int id : new int[] { R.id.modify_pwd_edt_old_pwd, R.id.modify_pwd_edt_new_password,
				R.id.modify_pwd_edt_again_password }) {
			// 密码框遮住输入
			assertTrue(((EditText) m.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod);
		}
		type(m, R.id.modify_pwd_edt_old_pwd, old);
		type(m, R.id.modify_pwd_edt_new_password, pwd);
		type(m, R.id.modify_pwd_edt_again_password, pwd);
		click(m, R.id.modify_pwd_bt_submit);
		String toast = waitToast();
		// The screen must close after the server reply.
		assertTrue(m.isFinishing());
		return toast;
	}

	/** 存入密码 stored（令牌无效）后提交，返回提示，并确认没有发出请求 */
	private static String rejected(String stored, String old, String pwd, String again) {
		LoginShare share = new LoginShare(RuntimeEnvironment.getApplication());
		// Id 2 with a stale token, so a request that did go out would be rejected.
		share.setId("2");
		share.setToken("stale");
		share.setPasswd(stored);
		ModifyPwdActivity m = start(ModifyPwdActivity.class);
		type(m, R.id.modify_pwd_edt_old_pwd, old);
		type(m, R.id.modify_pwd_edt_new_password, pwd);
		type(m, R.id.modify_pwd_edt_again_password, again);
		click(m, R.id.modify_pwd_bt_submit);
		// Count and text are read right after the click, while only the input check can have shown
		// a toast.
		int shown = ShadowToast.shownToastCount();
		String toast = ShadowToast.getTextOfLatestToast();
		try {
			// The sleep and the idle of the main looper give a reply time to post its toast before
			// the count is compared again.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("request sent", shown, ShadowToast.shownToastCount());
		return toast;
	}
}
