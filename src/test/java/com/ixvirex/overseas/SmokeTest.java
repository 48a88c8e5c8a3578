package com.ixvirex.overseas;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixvirex.overseas.ui.MainActivity;
import com.ixvirex.overseas.ui.fragment.self.AboutMy;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void opens() {
		AboutMy a = Robolectric.buildActivity(AboutMy.class).setup().get();
		assertNotNull(a.findViewById(R.id.about_my_return));
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(m.findViewById(R.id.self_selfinfo));
	}
}
