package com.garvivel.unium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
		for (String end : new String[] {"", "-wal", "-shm", "-journal"})
			new File(AppGlobal.DATABASE_NAME + end).delete();
		server = new PosServer(PORT, "stubs/pos-data.txt");
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/** Restarts the stand-in, fresh from its data file, so that it answers requests that start with command with reply. */
	protected void answer(String command, String reply) throws Exception {
		server.close();
		server = new PosServer(PORT, "stubs/pos-data.txt") {
			@Override
			protected String handle(String msg) {
				return msg.startsWith(command) ? reply : super.handle(msg);
			}
		};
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

	protected static Activity startMain() throws Exception {
		writeSettings(PORT);
		return launchMain();
	}

	/** Builds the screen that the parent started for a result last. */
	protected static <T extends Activity> T child(Activity parent, Class<T> cls) {
		Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the finished child's result back to its parent. */
	protected static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Applies the waiting BOM and flavor rows (DataUpdate), logs user 01 in, picks the last purpose and the table, types the count and opens the order screen. */
	protected static MenuOrder_Activity openOrder(Activity main, String table, String count) throws InterruptedException {
		if (main.findViewById(R.id.btnUpdate).getVisibility() == View.VISIBLE) {
			click(main, R.id.btnUpdate);
			waitClosed(ShadowDialog.getLatestDialog());
		}
		for (int id : new int[] {R.id.btn0, R.id.btn1, R.id.btnLogin, R.id.btnPurposes10})
			click(main, id);
		chooseTable(main, table);
		for (char c : count.toCharArray())
			click(main, main.getResources().getIdentifier("btn" + c, "id", main.getPackageName()));
		click(main, R.id.btnDone);
		return child(main, MenuOrder_Activity.class);
	}

	protected static Table_Activity chooseTable(Activity main, String table) {
		click(main, R.id.btnTable);
		Table_Activity t = child(main, Table_Activity.class);
		for (int i = 1; i <= 126; i++) {
			Button b = t.findViewById(t.getResources().getIdentifier("btnI" + i, "id", t.getPackageName()));
			if (b.getText().toString().equals(table)) {
				b.performClick();
				break;
			}
		}
		if (t.isFinishing())
			back(main, t);
		return t;
	}

	/** Taps a cell of a list's row (the row itself when cellId is 0), scrolling the list to it first. */
	protected static void tap(Activity a, int listId, int pos, int cellId) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(listId);
		if (pos > lv.getLastVisiblePosition()) {
			lv.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		(cellId == 0 ? row : row.findViewById(cellId)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour the code filtered a button's background with (the theme's ripple passes it to its layers). */
	protected static int colour(Button b) {
		Drawable d = b.getBackground();
		while (d.getColorFilter() == null)
			d = d instanceof LayerDrawable ? ((LayerDrawable) d).getDrawable(0) : ((DrawableWrapper) d).getDrawable();
		return ((PorterDuffColorFilter) d.getColorFilter()).getColor();
	}

	protected static int rows(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	protected static void waitClosed(Dialog d) throws InterruptedException {
		for (int i = 0; i < 1000 && d.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the dialog shown last. */
	protected static void confirm() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	protected static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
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
