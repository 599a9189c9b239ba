/*
 * Walks the ordering path: the table screen, the checks behind the main screen's Done button, and
 * the order screen's menu, flavor, seat, delete and customer-list actions, then cancel and send.
 * Each test starts on a new local database and a server loaded from its data file. openOrder logs
 * in user 01, picks purpose 10 and a table, and types the guest count. Sent data is checked
 * through the server's maps: element 4 of a table record in tables, and the PosServer.Order in
 * orders.
 */
package com.garvivel.unium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends PosTestBase {
	/** Taps a menu group, then one of its items. */
	private static void order(MenuOrder_Activity o, int group, int item) {
		// Tapping a group refills the item list, so the item index counts within that group.
		tap(o, R.id.lvMMenu, group, 0);
		tap(o, R.id.lvDMenu, item, 0);
	}

	@Test
	public void tableScreenShowsStatusesAndGivesBackAFreeTable() throws Exception {
		Activity main = startMain();
		Table_Activity t = chooseTable(main, "A3");
		// The test table A3 is refused, so the table screen stays open rather than finishing with
		// a result.
		assertFalse("a table another POS has open is not taken", t.isFinishing());
		assertEquals(Color.GREEN, colour(t.findViewById(R.id.btnI1)));
		assertEquals(Color.RED, colour(t.findViewById(R.id.btnI3)));
		// 0xFF00FFFF is opaque cyan, the filter colour given to the sixth table button.
		assertEquals(0xFF00FFFF, colour(t.findViewById(R.id.btnI6)));
		assertEquals(View.INVISIBLE, t.findViewById(R.id.btnI4).getVisibility());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.btnI7).getVisibility());
		assertEquals("C1", text(t, R.id.btnI9));
		// Clicking the first table finishes the screen; back hands its result to main, which fills
		// in A1.
		t.findViewById(R.id.btnI1).performClick();
		back(main, t);
		assertEquals("A1", text(main, R.id.edTable));
	}

	@Test
	public void doneChecksItsInputThenLocksTheTableAndOpensTheOrder() throws Exception {
		Activity main = startMain();
		// Done checks its inputs in this order: user, purpose, table, guest count. Each missing
		// one stops it with its own alert.
		click(main, R.id.btnDone);
		assertEquals("錯誤訊息:服務人員未輸入。", lastAlert());
		for (int id : new int[] {R.id.btn0, R.id.btn1, R.id.btnLogin, R.id.btnDone})
			click(main, id);
		assertEquals("錯誤訊息:用餐目的未輸入。", lastAlert());
		click(main, R.id.btnPurposes2);
		click(main, R.id.btnDone);
		assertEquals("錯誤訊息:桌次未輸入。", lastAlert());
		chooseTable(main, "A1");
		click(main, R.id.btnDone);
		assertEquals("錯誤訊息:用餐人數未輸入。", lastAlert());
		// The keys 1, 0, 00, 0 type 10000, one past the 9999 limit.
		for (int id : new int[] {R.id.btn1, R.id.btn0, R.id.btn00, R.id.btn0, R.id.btnDone})
			click(main, id);
		assertEquals("錯誤訊息:用餐人數輸入過大(超過9999)。", lastAlert());
		for (int id : new int[] {R.id.btnClear, R.id.btn2, R.id.btnDone})
			click(main, id);
		MenuOrder_Activity o = child(main, MenuOrder_Activity.class);
		// Locking changes element 4 of the server's A1 record to "3", and the local PDA_SaleM row
		// records two guests.
		assertEquals("3", server.tables.get("A1")[4]);
		assertEquals(1, count(main, "SELECT COUNT(*) FROM PDA_SaleM WHERE SaleNo = 'A1' AND CustCount = 2"));
		assertEquals("散客", text(o, R.id.txtMCust));
		assertEquals("A1", text(o, R.id.txtMTable));
		assertEquals("2", text(o, R.id.txtMCount));
	}

	@Test
	public void doneRefusesATableAnotherPosTookMeanwhileOrThatWillNotLock() throws Exception {
		Activity main = startMain();
		for (int id : new int[] {R.id.btn0, R.id.btn1, R.id.btnLogin, R.id.btnPurposes1})
			click(main, id);
		chooseTable(main, "A1");
		// The record is changed after the table was chosen, so the lock check at Done sees another
		// value, 7, and shows it in the alert.
		server.tables.get("A1")[4] = "7";
		click(main, R.id.btn2);
		click(main, R.id.btnDone);
		assertEquals("錯誤訊息:桌次已被他人鎖住。(7)", lastAlert());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

		// answer restarts the server from its data file, resetting A1, and makes UpdateTable fail
		// with "0;". No order screen opens and no PDA_SaleM row is written.
		answer("UpdateTable", "0;");
		click(main, R.id.btnDone);
		assertTrue(lastAlert(), lastAlert().startsWith("錯誤訊息:桌次鎖定失敗"));
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
		assertEquals(0, count(main, "SELECT COUNT(*) FROM PDA_SaleM"));
	}

	@Test
	public void groupListsItsItemsAndAnItemAddsALineWithItsFlavors() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "2");
		tap(o, R.id.lvMMenu, 1, 0);
		// Group 1 lists three items; after ordering from group 0, the list shows group 0's four
		// items instead.
		assertEquals(3, rows(o, R.id.lvDMenu));
		order(o, 0, 0);
		assertEquals(4, rows(o, R.id.lvDMenu));
		assertEquals(1, rows(o, R.id.lvOrder));
		assertEquals("牛肉麵", o.SaleDData.get(0)[7]);
		// Element 7 of a line holds the item name and element 5 its seat, which is 1 by default.
		assertEquals("1", o.SaleDData.get(0)[5]);
		assertEquals(3, rows(o, R.id.lvFlavor));
	}

	@Test
	public void flavorsGoOnTheSelectedLineOnceEachAndClear() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "2");
		order(o, 0, 0);
		tap(o, R.id.lvFlavor, 0, R.id.txtFName);
		tap(o, R.id.lvFlavor, 1, R.id.txtFName);
		// The first flavor is tapped again, but it is not added twice: the text holds two flavors
		// and PDA_SaleFlavor two rows.
		tap(o, R.id.lvFlavor, 0, R.id.txtFName);
		assertEquals("不辣 小辣", o.SaleDData.get(0)[6]);
		assertEquals(2, count(o, "SELECT COUNT(*) FROM PDA_SaleFlavor"));
		tap(o, R.id.lvOrder, 0, R.id.txtSaleDSpecial);
		assertEquals("特製清單", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// This button in the special dialog clears both the line's flavor text and its flavor
		// rows.
		click(o, R.id.btnSpecial12);
		assertEquals("", o.SaleDData.get(0)[6]);
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_SaleFlavor"));
	}

	@Test
	public void seatButtonSetsTheSeatOfNewLinesAndMovesTheSelectedOne() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "6");
		// The current seat is chosen before ordering, so the new line takes seat 3.
		click(o, R.id.btnSeat3);
		assertEquals("3", text(o, R.id.txtCurrentSeat));
		order(o, 0, 1);
		assertEquals("3", o.SaleDData.get(0)[5]);
		click(o, R.id.btnSeat1);
		tap(o, R.id.lvOrder, 0, R.id.txtSaleDName);
		// With the line selected, btnFunc0 makes the next seat button move that line, here from 3
		// to 10.
		click(o, R.id.btnFunc0);
		click(o, R.id.btnSeat10);
		assertEquals("10", o.SaleDData.get(0)[5]);
		// Seat 10 shows as R in the line's seat cell.
		assertEquals("R", text(((android.widget.ListView) o.findViewById(R.id.lvOrder)).getChildAt(0), R.id.txtSaleDSeat));
	}

	@Test
	public void deleteRemovesTheSelectedLineWithItsFlavors() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "2");
		order(o, 0, 0);
		tap(o, R.id.lvFlavor, 0, R.id.txtFName);
		order(o, 0, 1);
		// Row 0 is the first line ordered, the one with the flavor. After the delete only the
		// second item is left, and no flavor rows remain.
		tap(o, R.id.lvOrder, 0, R.id.txtSaleDName);
		click(o, R.id.btnOrderDelete);
		assertEquals(1, rows(o, R.id.lvOrder));
		assertEquals("排骨飯", o.SaleDData.get(0)[7]);
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_SaleFlavor"));
	}

	@Test
	public void customerListShowsEveryLineBySeat() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "2");
		order(o, 0, 0);
		// The seat changes between the two orders, so the lines land on seats 1 and 2.
		click(o, R.id.btnSeat2);
		order(o, 1, 0);
		click(o, R.id.btnCustList);
		CustList_Activity c = child(o, CustList_Activity.class);
		assertEquals(2, rows(c, R.id.lvAllList));
		tap(c, R.id.lvAllList, 0, 0);
		// The list shows each line's seat as L1 and L2.
		assertEquals("L1", text(((android.widget.ListView) c.findViewById(R.id.lvAllList)).getChildAt(0), R.id.txtSeatNo));
		assertEquals("L2", text(((android.widget.ListView) c.findViewById(R.id.lvAllList)).getChildAt(1), R.id.txtSeatNo));
		click(c, R.id.btnCustExit);
		back(o, c);
		assertFalse(o.isFinishing());
	}

	@Test
	public void cancelFreesTheTableClearsTheOrderAndResetsMain() throws Exception {
		Activity main = startMain();
		MenuOrder_Activity o = openOrder(main, "A1", "2");
		order(o, 0, 0);
		click(o, R.id.btnOrderCancel);
		confirm();
		// Cancel sets the server's A1 record to N and leaves no PDA_SaleM or PDA_SaleD rows. Main
		// then shows an empty table and guest count.
		assertEquals("N", server.tables.get("A1")[4]);
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_SaleM") + count(o, "SELECT COUNT(*) FROM PDA_SaleD"));
		back(main, o);
		assertEquals("", text(main, R.id.edTable));
		assertEquals("", text(main, R.id.edCustNum));
	}

	@Test
	public void sendWithTheServerDownKeepsTheOrder() throws Exception {
		MenuOrder_Activity o = openOrder(startMain(), "A1", "2");
		order(o, 0, 0);
		server.close();
		click(o, R.id.btnOrderFinish);
		confirm();
		// Sending first clears the table's old data on the server; with the server down, that step
		// fails and the alert names table A1.
		assertTrue(lastAlert(), lastAlert().startsWith("錯誤訊息:桌次A1舊資料清除失敗!!"));
		assertFalse(o.isFinishing());
		// The product is 1 only when PDA_SaleD and PDA_SaleM each still hold exactly one row.
		assertEquals(1, count(o, "SELECT COUNT(*) FROM PDA_SaleD") * count(o, "SELECT COUNT(*) FROM PDA_SaleM"));
	}

	@Test
	public void sendDeliversTheOrderAndMarksTheTable() throws Exception {
		Activity main = startMain();
		// Clicked once, the print switch is off for this order, which shows as N at the end of the
		// kitchen ticket sent below.
		click(main, R.id.btnPrintSet);
		MenuOrder_Activity o = openOrder(main, "A1", "2");
		click(o, R.id.btnOrderFinish);
		confirm();
		// Sending an order with no lines only alerts, and the order screen stays open.
		assertEquals("沒有點餐:尚未點選任何餐點，請先點選完畢後再進行送出。", lastAlert());
		assertFalse(o.isFinishing());
		order(o, 0, 0);
		tap(o, R.id.lvFlavor, 0, R.id.txtFName);
		order(o, 1, 0);
		click(o, R.id.btnOrderFinish);
		confirm();
		PosServer.Order sent = server.orders.get("A1");
		// The sale header starts with 05, the cash register number written by writeSettings,
		// followed by the table.
		assertTrue(sent.saleM.startsWith("05,A1,"));
		assertEquals(2, sent.saleD.size());
		// The flavor text goes in element 6 of the first line, in the server's escaped form;
		// PosServer.escape builds the same form to compare.
		assertEquals(PosServer.escape("不辣"), sent.saleD.get(0)[6]);
		assertEquals(1, sent.flavor.size());
		assertTrue(sent.localHot.endsWith(", ,N"));
		// After a successful send, the server's A1 record reads E and the local PDA_SaleD table is
		// empty.
		assertEquals("E", server.tables.get("A1")[4]);
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_SaleD"));
		back(main, o);
		assertEquals("", text(main, R.id.edTable));
		// Back on main, the table is cleared and the print switch shows its default text again.
		assertEquals(main.getString(R.string.sPrintHot), text(main, R.id.btnPrintSet));
	}
}
