/*
 * Reflection checks over the whole app under Robolectric. Every int constant in the nested classes
 * of R must resolve to a resource whose full name matches its class and field. Every activity the
 * package declares must start with one fixed set of extras, and each of its ViewInject fields must
 * end up non-null.
 */
package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.ixvirex.overseas.entity.HTVEntity;
import com.ixvirex.overseas.entity.JournalismEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 资源：每个资源固定在 R.java 给它的 id 上；每个界面带着它读取的 extra 打开，注入的控件都找得到
 */
public class ResourcesTest extends AppTestBase {

	@Test
	public void everyDefinedResourceHasItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) {
					continue;
				}
				String name;
				try {
					// An id with no resource behind it is skipped rather than failed. Only the
					// count check at the end catches an R where almost nothing resolves.
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue; // res/ 没有定义它
				}
				// The expected name is package:type/field. For example, R.id.submit must resolve
				// to com.ixvirex.overseas:id/submit, and the message names the field whose id
				// drifted.
				assertEquals(type.getSimpleName() + "." + f.getName(),
						"com.ixvirex.overseas:" + type.getSimpleName() + "/" + f.getName(), name);
				checked++;
			}
		}
		// Keeps the test from passing with nothing checked if lookups failed for nearly every
		// field.
		assertTrue(checked > 300);
	}

	@Test
	public void everyScreenOpensWithItsViewsBound() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.ixvirex.overseas", PackageManager.GET_ACTIVITIES).activities;
		assertTrue(activities.length > 30);
		for (ActivityInfo info : activities) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.name);
			Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
			// The loop cannot know which keys each screen reads, so every screen gets the same
			// union of extras.
			i.putExtra("istrue", "1").putExtra("schoolname", "哥伦比亚大学").putExtra("name", "美国")
					.putExtra("type", "1").putExtra("id", "1");
			// Names ending in JournalismDetails get a JournalismEntity; every other screen gets an
			// HTVEntity.
			i.putExtra("entity", info.name.endsWith("JournalismDetails") ? new JournalismEntity() : new HTVEntity());
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			// getDeclaredFields sees only fields declared on the activity class itself, so
			// injected views inherited from a superclass are not checked.
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(ViewInject.class)) {
					f.setAccessible(true);
					assertNotNull(info.name + "." + f.getName(), f.get(a));
				}
			}
		}
	}
}
