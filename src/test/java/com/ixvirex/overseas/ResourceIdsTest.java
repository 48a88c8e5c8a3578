package com.ixvirex.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

/**
 * res/ 定义的每个资源都固定在 R.java 给它的 id 上
 */
public class ResourceIdsTest extends AppTestBase {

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
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue; // res/ 没有定义它
				}
				assertEquals(type.getSimpleName() + "." + f.getName(),
						"com.ixvirex.overseas:" + type.getSimpleName() + "/" + f.getName(), name);
				checked++;
			}
		}
		assertTrue(checked > 300);
	}
}
