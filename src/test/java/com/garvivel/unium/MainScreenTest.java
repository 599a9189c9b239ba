/*
 * Tests the main screen against the PosServer that PosTestBase starts for each test. The tests
 * cover the start-up sync, logging in with the number keys, the print switch, the connection test,
 * data update and reload, and the back key. Error paths are reached in two ways: by closing the
 * server, or by restarting it with answer() so that one command gets a chosen reply. lastAlert
 * joins an alert's title and message with a colon, and the expected strings follow that form.
 */
package com.garvivel.unium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends PosTestBase {
	@Test
	public void startUpSyncStoresServerDataAndOffersUpdate() throws Exception {
		Activity a = startMain();
		assertEquals(7, count(a, "SELECT COUNT(*) FROM Tables"));
		assertEquals(4, count(a, "SELECT COUNT(*) FROM PDA_MenuColor"));
		assertEquals(3, count(a, "SELECT COUNT(*) FROM MMenu"));
		assertEquals(14, count(a, "SELECT COUNT(*) FROM DMenu"));
		assertEquals(2, count(a, "SELECT COUNT(*) FROM PDA_Users"));
		// No PDA_bom rows exist right after the sync, and the visible update button shows that
		// rows are waiting.
		assertEquals(0, count(a, "SELECT COUNT(*) FROM PDA_bom"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnUpdate).getVisibility());
	}

	@Test
	public void logInAndOutWithTheNumberKeys() throws Exception {
		Activity a = startMain();
		click(a, R.id.btnLogin);
		assertEquals("錯誤訊息:服務人員未輸入。", lastAlert());
		click(a, R.id.btn9);
		click(a, R.id.btnLogin);
		// A lone 9 is typed but matches no user, so the login is refused with a different message
		// than an empty entry gets.
		assertEquals("錯誤訊息:服務人員不存在。", lastAlert());
		click(a, R.id.btnClear);
		click(a, R.id.btn0);
		click(a, R.id.btn2);
		click(a, R.id.btnB);
		click(a, R.id.btn1);
		// Typing 0, 2, B, 1 gives "01", so btnB removed the 2 before the 1 was typed.
		assertEquals("01", text(a, R.id.edUser));
		click(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.sLogOut), text(a, R.id.btnLogin));
		assertEquals("01", ((AppGlobal) a.getApplication()).getUserNo());
		// Once a user is logged in, the number keys type into the guest count instead of the user
		// field.
		click(a, R.id.btn3);
		assertEquals("3", text(a, R.id.edCustNum));
		click(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.sLogin), text(a, R.id.btnLogin));
		assertEquals("", ((AppGlobal) a.getApplication()).getUserNo());
	}

	@Test
	public void printSwitchTogglesTheKitchenTicket() throws Exception {
		Activity a = startMain();
		AppGlobal gs = (AppGlobal) a.getApplication();
		// The table and customer are set directly so that the kitchen ticket string can be built
		// without choosing a table.
		gs.setTableNo("A1");
		gs.setCust("散客");
		click(a, R.id.btnPrintSet);
		assertEquals(a.getString(R.string.sNotPrintHot), text(a, R.id.btnPrintSet));
		// After one click, the customer appears as backslash-u escape text and the last field is
		// N; a second click makes it Y again.
		assertEquals("A1,\\u6563\\u5ba2, ,N", gs.getPLocalHot(gs.getPrintHot()));
		click(a, R.id.btnPrintSet);
		assertEquals(a.getString(R.string.sPrintHot), text(a, R.id.btnPrintSet));
		assertTrue(gs.getPLocalHot(gs.getPrintHot()).endsWith(", ,Y"));
	}

	@Test
	public void connectionTestReportsServerUpOrDown() throws Exception {
		Activity a = startMain();
		click(a, R.id.btnConnTest);
		assertTrue(lastAlert().startsWith("連線正常:"));
		server.close();
		click(a, R.id.btnConnTest);
		assertTrue(lastAlert(), lastAlert().matches("錯誤訊息:.*無法與伺服器連線.*"));
	}

	/** Serves one request on s with reply (closing without one when null), then tells whether the app closed its end. */
	private static Future<Boolean> serveOnce(ServerSocket s, String reply) {
		// The request is read as one line and the reply is written as Base64 of its bytes plus a
		// newline. read() returning -1 within the 2-second timeout means the app closed its end; a
		// timeout returns false. With a null reply, the try-with-resources closes the socket
		// without any answer.
		return Executors.newSingleThreadExecutor().submit(() -> {
			try (Socket c = s.accept()) {
				new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
				if (reply == null)
					return true;
				c.getOutputStream().write((Base64.getEncoder().encodeToString(reply.getBytes()) + "\n").getBytes());
				c.setSoTimeout(2000);
				return c.getInputStream().read() == -1;
			} catch (SocketTimeoutException e) {
				return false;
			}
		});
	}

	@Test
	public void eachRequestClosesItsConnectionAndAMissingOrBadReplyCountsAsNone() throws Exception {
		Activity a = startMain();
		// The server must be closed first, because the raw socket binds the same port on loopback.
		server.close();
		try (ServerSocket s = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
			Future<Boolean> closed = serveOnce(s, "1;");
			click(a, R.id.btnConnTest);
			assertTrue(lastAlert().startsWith("連線正常:"));
			// closed.get() waits for the serving thread, so it is true only if the app closed the
			// connection after the reply "1;".
			assertTrue(closed.get());
			// Neither no reply at all nor a reply without the "status;" shape of "1;" counts as a
			// working server.
			for (String reply : new String[] {null, "OK"}) {
				serveOnce(s, reply);
				click(a, R.id.btnConnTest);
				assertTrue(lastAlert(), lastAlert().matches("錯誤訊息:.*無法與伺服器連線.*"));
			}
		}
	}

	@Test
	public void tableButtonWithTheServerDownShowsTheErrorAndStaysUsable() throws Exception {
		Activity a = startMain();
		server.close();
		click(a, R.id.btnTable);
		assertTrue(lastAlert(), lastAlert().startsWith("錯誤訊息:無法與伺服器連線"));
		// No table screen was started, and the button is still enabled, so the user can try again.
		assertEquals(null, org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult());
		assertTrue(a.findViewById(R.id.btnTable).isEnabled());
	}

	@Test
	public void dataUpdateAppliesWaitingRowsThenHasNothingToDo() throws Exception {
		Activity a = startMain();
		click(a, R.id.btnUpdate);
		waitClosed(ShadowDialog.getLatestDialog());
		// One update fills PDA_bom with 112 rows and Flavor with 10, then hides the button.
		assertEquals(112, count(a, "SELECT COUNT(*) FROM PDA_bom"));
		assertEquals(10, count(a, "SELECT COUNT(*) FROM Flavor"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnUpdate).getVisibility());

		// A second start finds nothing waiting, so the button stays hidden; clicking it anyway
		// only reports that there is nothing to update.
		Activity again = startMain();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btnUpdate).getVisibility());
		click(again, R.id.btnUpdate);
		assertEquals("無需更新:沒有任何需要更新的資料。", lastAlert());

		// answer restarts the server from its data file with a GetFlavor reply that the update
		// cannot apply, so the loading message starts with the failure text.
		answer("GetFlavor", "1;1001,x");
		Activity broken = startMain();
		click(broken, R.id.btnUpdate);
		waitClosed(ShadowDialog.getLatestDialog());
		assertTrue(text(broken, R.id.txtLoadingMsg).startsWith("更新失敗。"));
	}

	/** Confirms a data reload, waits for it and gives the message it ends with. */
	private static String reload(Activity a) throws InterruptedException {
		click(a, R.id.btnReload);
		confirm();
		// The reload runs behind a progress dialog; waiting until it closes makes the final
		// loading message readable.
		waitClosed(ShadowDialog.getLatestDialog());
		return text(a, R.id.txtLoadingMsg);
	}

	@Test
	public void dataReloadRebuildsEverything() throws Exception {
		Activity a = startMain();
		((AppGlobal) a.getApplication()).getWriteDB().execSQL("DELETE FROM PDA_Users");
		assertEquals("全部重匯完成。", reload(a));
		assertEquals(2, count(a, "SELECT COUNT(*) FROM PDA_Users"));
		assertEquals(7, count(a, "SELECT COUNT(*) FROM Tables"));
		assertEquals(14, count(a, "SELECT COUNT(*) FROM DMenu"));
		assertEquals(112, count(a, "SELECT COUNT(*) FROM PDA_bom"));
		assertEquals(10, count(a, "SELECT COUNT(*) FROM Flavor"));

		// Even with a BomCheck reply of "1;12", the reload still ends with the completion message.
		answer("BomCheck", "1;12");
		assertEquals("全部重匯完成。", reload(a));
	}

	@Test
	public void dataReloadReportsAFailedRequestOrABadReply() throws Exception {
		Activity a = startMain();
		answer("GetUserList", "0;");
		// A "0;" reply to GetUserList makes the reload end with a message naming that step. A
		// BomCheck reply of "1;abc" ends with the general failure text instead.
		assertEquals("[取得員工清單]", reload(a));
		answer("BomCheck", "1;abc");
		assertTrue(reload(a).startsWith("資料重匯失敗。"));
	}

	@Test
	public void backKeyIsSwallowed() throws Exception {
		Activity a = startMain();
		// onKeyDown returns true for Back, meaning the key is consumed, and the screen does not
		// start finishing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
	}
}
