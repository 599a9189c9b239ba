package com.garvivel.unium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.PosServer;

/** Starts the app as its launcher does, with the settings the setup app writes. */
public abstract class PosTestBase {
	protected static final int PORT = Integer.getInteger("port", 8240);
	protected PosServer server;

	/** A new local database and the POS server stand-in, fresh from its data file. */
	@Before
	public void startServer() throws Exception {
		dalvik.system.CloseGuard.setEnabled(false);
		new File(AppGlobal.DATABASE_NAME).delete();
		server = new PosServer(PORT, "stubs/pos-data.txt");
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	protected static void writeSettings(int port) {
		RuntimeEnvironment.getApplication().getSharedPreferences("RH_UniumPOSV_INI", Context.MODE_PRIVATE).edit()
				.putString("ServerIP", "127.0.0.1").putString("ServerPort", "" + port)
				.putString("StoreNo", "A01").putString("CashNo", "05").commit();
	}

	/** Launches the manifest's launcher activity and waits for its start-up sync. */
	protected static Activity launchMain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(main, intent).setup().get();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				waitClosed(d);
		return a;
	}

	protected static void waitClosed(Dialog d) throws InterruptedException {
		for (int i = 0; i < 1000 && d.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the dialog shown last. */
	protected static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int count(Activity a, String sql) {
		android.database.Cursor c = ((AppGlobal) a.getApplication()).getReadDB().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Title and message of the alert shown last. */
	protected static String lastAlert() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(d).getTitle() + ":" + shadowOf(d).getMessage();
	}
}
