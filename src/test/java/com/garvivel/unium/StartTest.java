/*
 * Robolectric tests of what the main screen shows at launch: with settings written for PORT, it
 * shows the store, cash-register number, today's date, version and print-button label; with no
 * settings, it shows a settings-read failure dialog.
 */
package com.garvivel.unium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PosTestBase {
	@Test
	public void startShowsSettingsDateVersionAndPrintButton() throws Exception {
		writeSettings(PORT);
		Activity a = launchMain();
		assertEquals("A01", text(a, R.id.txtStore));
		assertEquals("05", text(a, R.id.txtCash));
		// Expected date is computed when the test runs, in the same yyyy/MM/dd form.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(a, R.id.txtDate));
		assertEquals("2019/04/10", text(a, R.id.txtVerNo));
		assertEquals(a.getString(R.string.sPrintHot), text(a, R.id.btnPrintSet));
	}

	@Test
	public void startWithoutSettingsAsksForThem() throws Exception {
		launchMain();
		// The dialog is read through the static AppGlobal.tmpDialog field.
		assertTrue(AppGlobal.tmpDialog.isShowing());
		assertEquals("讀取設定失敗", org.robolectric.Shadows.shadowOf(AppGlobal.tmpDialog).getTitle());
	}
}
