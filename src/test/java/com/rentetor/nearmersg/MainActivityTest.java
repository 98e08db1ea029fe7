/*
 * Clicks row 12 in MainActivity and checks the intent that click starts. It then launches
 * Webviewmap from that same intent to prove the extra reaches the search.
 */
package com.rentetor.nearmersg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void tapOpensTheSearchForThatType() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main.getListView()).performItemClick(12);

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Webviewmap.class.getName(), intent.getComponent().getClassName());
		assertEquals("Hotal", intent.getStringExtra("message"));
		// No permission is granted here, so the search is centered at 0.0,0.0.
		assertEquals(WebviewmapTest.search("Hotal", "0.0,0.0"),
				shadowOf(WebviewmapTest.webView(WebviewmapTest.start(intent))).getLastLoadedUrl());
	}
}
