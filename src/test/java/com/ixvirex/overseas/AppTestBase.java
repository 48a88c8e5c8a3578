/*
 * Robolectric test base whose helpers drive real screens: they start or follow activities, type
 * and click, and wait for replies that the app's worker threads post to a main-thread Handler.
 * waitFor keeps idling the main looper and polling a condition for up to 20 seconds, and login,
 * toasts and list loads are all awaited this way. The photo helpers act as the camera or gallery
 * app: they write a small image and deliver an activity result. Before each test, external storage
 * is marked mounted.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.overseas.ui.LoginActivity;

/**
 * 测试共用：等待子线程的回复、登录、相机拍照
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** 种子用户 */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWD = "123456";

	@Before
	public void mountSdcard() {
		// Runs before each test so PictureUtil.hasSdcard returns true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 运行主线程消息，直到条件成立（子线程回复到了 Handler） */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time because replies come from real threads doing network
		// calls, not from scheduled looper tasks.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Idles first so that messages already posted by worker threads are handled before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once 20 s pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// A short sleep gives worker threads time to post without a tight busy loop.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 等待一条新的 Toast，返回其文字 */
	protected static String waitToast() {
		// The count is taken when this is called, so a toast shown before the call, even one
		// caused by the action just performed, is already counted and will not end the wait.
		int before = ShadowToast.shownToastCount();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		// setup runs create, start, postCreate, resume and visible, so views are injected and
		// clickable on return.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** 用 activity 最后启动的 Intent 打开下一个界面 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the next started intent off the queue, so successive calls see the intents in the
		// order they were started.
		Intent i = shadowOf(from).getNextStartedActivity();
		// Compares class names; a null intent or one for a different screen fails with the
		// expected name and what was actually found.
		if (i == null || !c.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getName() + " but got " + i);
		}
		// The recorded Intent is passed on, so the new activity sees the extras the previous
		// screen set.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 今天的日期，和界面上的时间比较 */
	protected static String today() {
		// Formatted in the JVM's default time zone, as year-month-day with zero padding.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	protected static void click(Activity a, int id) {
		// performClick runs the injected click handler synchronously.
		a.findViewById(id).performClick();
	}

	/** 通过登录界面登录 */
	protected static void login(String phone, String passwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_edt_phonenum, phone);
		type(login, R.id.login_edt_password, passwd);
		click(login, R.id.login_bt_log);
		// LoginActivity finishes only on status 0, so this waits for a successful login; a
		// rejected login only shows a toast, and the wait times out after 20 s.
		waitFor(login::isFinishing);
	}

	/** 点图片后在弹出的对话框里选相机，像相机应用那样写入图片并返回 RESULT_OK */
	protected static void takePhoto(Activity a, int imageId) throws Exception {
		click(a, imageId);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The dialog must offer a camera button with id reg_bt_camera, and the activity must start
		// the camera for a result with EXTRA_OUTPUT set.
		sheet.findViewById(R.id.reg_bt_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// Writes to the file path the activity asked the camera to use, as a real camera app
		// would.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		// A 40x30 PNG is enough to exercise decoding, rotation and compression.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		// The result Intent is empty, so the activity must read the photo from its own output
		// path, not from the result data.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** 点图片选相机，相机没拍就返回 */
	protected static void cancelPhoto(Activity a, int imageId) {
		click(a, imageId);
		ShadowDialog.getLatestDialog().findViewById(R.id.reg_bt_camera).performClick();
		// Null data with RESULT_CANCELED mirrors a camera that returned without a picture; the
		// output file is never created.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
	}

	/** 点图片选相册，像相册应用那样返回相册里的一张 PNG（hasPath 为 false 时这一项查不到路径），返回该文件 */
	protected static File pickPhoto(Activity a, int imageId, boolean hasPath) throws Exception {
		// nanoTime in the name keeps each picked file distinct within one run.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".png");
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		click(a, imageId);
		ShadowDialog.getLatestDialog().findViewById(R.id.reg_bt_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The fake cursor answers any query with one row whose column 0 is the file path, or null
		// when hasPath is false, so the no-path branch of content Uri lookup can be tested.
		shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return hasPath ? f.getPath() : null; }
			public void close() { }
		});
		// The content Uri is never resolved to a real item; only the cursor above supplies the
		// path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		return f;
	}

	/** 列表界面连着两次回到前台（如从详情返回）：清空列表时通知了适配器，重新布局不出错；两份回复不让行重复 */
	protected static void assertResumedTwiceListsEachOnce(Class<? extends Activity> c, int listId) throws Exception {
		// setup performs the first resume, which produces the first list load.
		ActivityController<? extends Activity> ac = Robolectric.buildActivity(c).setup();
		ListView list = (ListView) ac.get().findViewById(listId);
		// Waits for the first reply to fill the list, then records its row count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int n = list.getAdapter().getCount();
		// Two more pause/resume cycles, so two further replies arrive close together.
		ac.pause().resume().pause().resume();
		// A one-pixel width change forces a relayout, and a ListView whose adapter data changed
		// without a notification throws at this point.
		list.layout(list.getLeft(), list.getTop(), list.getRight() + 1, list.getBottom());
		// A fixed wait lets both replies arrive, then one idle delivers them before the count is
		// compared.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The same count as after the first load means no rows were added twice.
		assertEquals(n, list.getAdapter().getCount());
	}

	/** 相册里的原图没有被改写：仍是 PNG */
	protected static void assertStillPng(File f) throws Exception {
		// Reading as ISO-8859-1 maps each byte to one char, so the file's leading signature bytes
		// can be compared as a string.
		assertTrue(f.getPath(), new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("\u0089PNG"));
	}
}
