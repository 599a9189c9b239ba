/*
 * Drives the combo screens under Robolectric against the PosServer that PosTestBase starts fresh
 * for each test. Most tests first call orderCombo, which opens an order for table A1 with two
 * guests and taps the combo item. They then check three things: what the combo screens list, the
 * choice each kind stores in AppGlobal, and what reaches the order screen and the local tables
 * after Done or Cancel. The field o carries the order screen between the helpers and each test.
 */
package com.garvivel.unium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComboTest extends PosTestBase {
	/**
	 * Set only by orderCombo, and combo() reads the application through it, so orderCombo must run
	 * before combo() in every test.
	 */
	private MenuOrder_Activity o;

	/** Opens an order and taps the first combo item (A套餐, 3001): the combo screen comes up. */
	private Combine_Text_Activity orderCombo() throws Exception {
		o = openOrder(startMain(), "A1", "2");
		// Group index 2 of the menu holds the combo item at its first row; tapping the row (cell
		// 0) adds the line and makes the order screen start the combo screen for a result.
		tap(o, R.id.lvMMenu, 2, 0);
		tap(o, R.id.lvDMenu, 0, 0);
		// child builds the screen from the last intent the order screen started for a result, and
		// asserts that its class is the combo screen.
		return child(o, Combine_Text_Activity.class);
	}

	/**
	 * Reads the choice the application holds for one combo kind; right after opening, kinds 3 and
	 * 5 already read 4001 and 6001 while kind 1 reads None.
	 */
	private String combo(int kind) {
		return ((AppGlobal) o.getApplication()).getSaleCombine(kind);
	}

	/**
	 * Assumes the view's background is a plain ColorDrawable; any other drawable makes the cast
	 * throw.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static View cell(Activity a, int listId, int pos, int cellId) {
		ListView lv = a.findViewById(listId);
		// getChildAt counts only the rows on screen, so the first visible position is subtracted;
		// for example, position 1 with row 0 at the top is child 1.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(cellId);
	}

	@Test
	public void comboFillsSingleChoicesAndRecordsTheTappedOnes() throws Exception {
		Combine_Text_Activity c = orderCombo();
		assertEquals("4001", combo(3));
		assertEquals("6001", combo(5));
		assertEquals("None", combo(1));
		// Kind 6 has no rows, so only kinds with choices can be tapped below.
		assertEquals(7, rows(c, R.id.lvKind1));
		assertEquals(5, rows(c, R.id.lvKind2));
		assertEquals(2, rows(c, R.id.lvKind4));
		assertEquals(0, rows(c, R.id.lvKind6));
		tap(c, R.id.lvKind1, 1, R.id.txtCombineName);
		tap(c, R.id.lvKind2, 0, R.id.txtCombineName);
		// Kind 4 is picked through its extra cell rather than its name cell, and row 1 still
		// records 5002.
		tap(c, R.id.lvKind4, 1, R.id.txtCombineExtra);
		assertEquals("1002", combo(1));
		assertEquals("2001", combo(2));
		assertEquals("5002", combo(4));
		// The tapped row of kind 1 turns khaki while row 0, not tapped, stays mint cream.
		assertEquals(AppGlobal.C_KHAKI, background(cell(c, R.id.lvKind1, 1, R.id.txtCombineName)));
		assertEquals(AppGlobal.C_MINTCREAM, background(cell(c, R.id.lvKind1, 0, R.id.txtCombineName)));
		click(c, R.id.btnCombineDone);
		back(o, c);
		// After Done and the result handed back, the order screen lists five combo parts under a
		// single order line.
		assertEquals(5, rows(o, R.id.lvSaleDCombine));
		assertEquals(1, rows(o, R.id.lvOrder));
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_Combine WHERE ItemName = '未選取'"));
	}

	/**
	 * Cancel asks for confirmation first. The final sum is zero only when both PDA_Combine and
	 * PDA_SaleD are empty, so nothing of the combo line is kept.
	 */
	@Test
	public void cancelledComboLeavesTheOrder() throws Exception {
		Combine_Text_Activity c = orderCombo();
		click(c, R.id.btnCombineCancel);
		confirm();
		back(o, c);
		assertEquals(0, rows(o, R.id.lvOrder));
		assertEquals(0, count(o, "SELECT COUNT(*) FROM PDA_Combine") + count(o, "SELECT COUNT(*) FROM PDA_SaleD"));
	}

	@Test
	public void orderWithAnUnpickedComboKindIsNotSent() throws Exception {
		Combine_Text_Activity c = orderCombo();
		// Done is pressed without tapping kind 1, so that kind stays unpicked when the order is
		// sent.
		click(c, R.id.btnCombineDone);
		back(o, c);
		click(o, R.id.btnOrderFinish);
		confirm();
		assertEquals("套餐尚未點完:尚有套餐內容未點完，請先點選完畢後再進行送出。", lastAlert());
		assertFalse(o.isFinishing());
		// The server's orders map has no entry for A1, showing the send stopped before anything
		// was delivered.
		assertEquals(null, server.orders.get("A1"));
	}

	@Test
	public void rePickReopensTheComboScreenOnlyForAComboLine() throws Exception {
		Combine_Text_Activity c = orderCombo();
		click(c, R.id.btnCombineDone);
		back(o, c);
		click(o, R.id.btnCombineRetrieve);
		Combine_Text_Activity again = child(o, Combine_Text_Activity.class);
		// Reopening from a combo line starts the same screen in Reset mode, with kind 1 again
		// showing its seven choices.
		assertEquals("Reset", again.getIntent().getStringExtra("Mode"));
		assertEquals(7, rows(again, R.id.lvKind1));
		// Adds the first item of group 0, a plain line, so the same button then shows an error
		// dialog instead of reopening the combo screen.
		tap(o, R.id.lvMMenu, 0, 0);
		tap(o, R.id.lvDMenu, 0, 0);
		click(o, R.id.btnCombineRetrieve);
		assertEquals("選擇錯誤", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void flavorOfAComboPartLandsOnThatPart() throws Exception {
		Combine_Text_Activity c = orderCombo();
		tap(c, R.id.lvKind1, 0, R.id.txtCombineName);
		click(c, R.id.btnCombineDone);
		back(o, c);
		int part = 0;
		// Looks for the part whose element 2 is "1"; if no part matched, the loop would run past
		// the list's end and throw.
		while (!o.SaleDCombine.get(part)[2].equals("1"))
			part++;
		tap(o, R.id.lvSaleDCombine, part, R.id.txtSaleDName);
		assertEquals(3, rows(o, R.id.lvFlavor));
		tap(o, R.id.lvFlavor, 0, R.id.txtFName);
		// The flavor goes onto the kind-1 part: its PDA_Combine row gets the memo, and the flavor
		// row carries SubBarcode 1001, the choice tapped at row 0. The line's own flavor text,
		// element 6, stays empty.
		assertEquals(1, count(o, "SELECT COUNT(*) FROM PDA_Combine WHERE Kind = 1 AND Memo1 = '不辣'"));
		assertEquals(1, count(o, "SELECT COUNT(*) FROM PDA_SaleFlavor WHERE Kind = 1 AND SubBarcode = '1001'"));
		assertEquals("", o.SaleDData.get(0)[6]);
	}

	@Test
	public void comboScreenOnItsOwnLayoutRecordsAChoiceAndReturnsDoneOrCancel() throws Exception {
		// Called only so that o exists for combo(); the screen under test is built directly from
		// its own intent.
		orderCombo();
		Intent i = new Intent(o, Combine_Activity.class).putExtra("Barcode", "3001");
		Combine_Activity c = Robolectric.buildActivity(Combine_Activity.class, i).setup().get();
		assertEquals(7, rows(c, R.id.lv1));
		assertEquals(1, rows(c, R.id.lv5));
		tap(c, R.id.lv2, 1, R.id.txtCombineName);
		assertEquals("2002", combo(2));
		click(c, R.id.btnCombineDone);
		assertEquals("Done", shadowOf(c).getResultIntent().getStringExtra("Status"));
		// A second instance is built from a copy of the intent, so the cancel path starts from the
		// same Barcode. Its result code is 2, and Status reads Cancel.
		Combine_Activity cancel = Robolectric.buildActivity(Combine_Activity.class, new Intent(i)).setup().get();
		click(cancel, R.id.btnCombineCancel);
		assertEquals("Cancel", shadowOf(cancel).getResultIntent().getStringExtra("Status"));
		assertEquals(2, shadowOf(cancel).getResultCode());
	}

	@Test
	public void openGridShowsAKindsChoicesAndReturnsTheTappedOne() throws Exception {
		orderCombo();
		// BCode 1002 is passed in as the current pick for kind 1, and MCode 3001 as the combo
		// item.
		Intent i = new Intent(o, Combine_Open_Activity.class).putExtra("Kind", "1").putExtra("BCode", "1002").putExtra("MCode", "3001");
		Combine_Open_Activity g = Robolectric.buildActivity(Combine_Open_Activity.class, i).setup().get();
		assertEquals("牛肉麵  ", text(g, R.id.txt0));
		assertEquals("雞腿飯  10 ", text(g, R.id.txt2));
		// Kind 1 has seven choices, in grid cells txt0 to txt6, so txt7 is left blank.
		assertEquals("", text(g, R.id.txt7));
		// txt1 is khaki because 1002, the BCode passed in, is the second choice.
		assertEquals(AppGlobal.C_KHAKI, background(g.findViewById(R.id.txt1)));
		click(g, R.id.txt3);
		click(g, R.id.btnDoneSelect);
		// Tapping the fourth cell, txt3, and confirming records 1004 for kind 1 and also returns
		// it in the result's BCode.
		assertEquals("1004", combo(1));
		assertEquals("OK", shadowOf(g).getResultIntent().getStringExtra("Status"));
		assertEquals("1004", shadowOf(g).getResultIntent().getStringExtra("BCode"));
	}
}
