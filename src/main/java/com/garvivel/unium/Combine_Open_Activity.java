/*
 * Lets the user pick one option of a single modifier kind: it gathers the forty TextViews txt0 to
 * txt39, fills them in order from AppGlobal.getBom for the "MCode" and "Kind" extras, and
 * highlights each row whose code matches "BCode". ChangeSelect moves the highlight to a tapped
 * cell; Done writes the highlighted option as a combine entry for the current sale detail and
 * returns its code, while Cancel returns only the kind. Both replies use result code
 * I_COMBINEOPEN.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// This activity is for window for the combine
public class Combine_Open_Activity extends Activity {
	/**
	 * Static, so it is shared by every instance; each onCreate clears and refills it, leaving the
	 * views of the screen created last.
	 */
	private static ArrayList<TextView> txtArray = new ArrayList<TextView>();
	private AppGlobal gs;
	private String mKind = "";
	private String mBCode = "";
	private String mMCode = "";
	private ArrayList<String[]> mL = new ArrayList<String[]>();
	private TextView txtSelected = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combine_open);

		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = getIntent().getExtras();
		mKind = bundle.getString("Kind");
		mBCode = bundle.getString("BCode");
		mMCode = bundle.getString("MCode");
		gs = ((AppGlobal) getApplicationContext());

		txtArray.clear();
		// Views are found by resource name, so the layout must define txt0 to txt39; a missing
		// name gives id 0 and a null entry.
		for (int ii = 0; ii < 40; ii++) {
			String sName = "txt" + ii;
			int resID = getResources().getIdentifier(sName, "id", getPackageName());
			TextView txt = (TextView) findViewById(resID);
			txtArray.add(txt);
		}

		// Get the data for each kind of modifier
		mL = gs.getBom(mMCode, mKind);

		// Display the data onto the textview
		for (int jj = 0; jj < mL.size(); jj++) {
			// A kind with more than forty rows makes this get throw, as there are only forty
			// cells.
			TextView txt = txtArray.get(jj);
			// Row layout here: index 2 is the code, 3 the extra, 4 the encoded name.
			String[] stmp = mL.get(jj);
			String sSpec = AppGlobal.UnicodeToChinese(stmp[4]);
			sSpec = sSpec.replaceAll(" ", "");
			String sCode = stmp[2].replaceAll(" ", "");
			String sExtra = stmp[3].replaceAll(" ", "") + " ";
			String sShowExtra = "";
			// An extra of "0" becomes "0 " and is hidden, so the cell shows just the name; "15"
			// shows as "name  15 ".
			if (sExtra.equals("0 ") == true)
				sShowExtra = "";
			else
				sShowExtra = sExtra;
			txt.setText(sSpec + "  " + sShowExtra);
			// The tag keeps kind, code, extra with its trailing space, and name; Done reads the
			// code at 1 and the name at 3.
			String[] stag = { mKind, sCode, sExtra, sSpec };
			txt.setTag(stag);
			// This highlights the current choice passed in "BCode" and makes it the selected cell.
			if (sCode.equals(mBCode)) {
				// When several rows match, each is highlighted but the last one becomes the
				// selected cell.
				txtSelected = txt;
				txt.setTextColor(Color.BLUE);
				txt.setBackgroundColor(AppGlobal.C_KHAKI);
			}

		}
	}

	public void CancelSelectClick(View cvView) {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		data.putString("Status", "Cancel");
		data.putString("Kind", mKind);
		intent.putExtras(data);
		setResult(AppGlobal.I_COMBINEOPEN, intent);
		finish();
	}

	public void DoneSelectClick(View cvView) {
		gs = ((AppGlobal) getApplicationContext());
		int iSID = gs.getCurrentSaleD();
		// With no selected cell, Done does nothing and the screen stays open.
		if (txtSelected != null) {
			String[] stag = (String[]) txtSelected.getTag();
			// Same entry layout as CombineAdapter, with the kind in the group position.
			String[] sIn = { "" + iSID, "" + mKind, stag[1], "1", "", stag[3] };
			gs.addSaleCombine(sIn);

			Intent intent = getIntent();
			Bundle data = new Bundle();
			data.putString("Status", "OK");
			data.putString("Kind", mKind);
			data.putString("BCode", stag[1]);
			intent.putExtras(data);
			setResult(AppGlobal.I_COMBINEOPEN, intent);
			finish();

		}
	}

	public void ChangeSelect(View cvView) {
		TextView tv = (TextView) cvView;
		// Cells with empty text are ignored, so unfilled slots cannot be chosen.
		if (tv.getText().toString().equals(""))
			return;
		if (txtSelected != null) {
			// The previous cell is reset to white on black, which is taken as the unselected look.
			txtSelected.setTextColor(Color.WHITE);
			txtSelected.setBackgroundColor(Color.BLACK);
		}
		txtSelected = tv;
		tv.setTextColor(Color.BLUE);
		tv.setBackgroundColor(AppGlobal.C_KHAKI);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts at true so any key not passed to the default handler is reported as handled; only
		// volume, menu and D-pad down go through to it.
		boolean bIsRet = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			bIsRet = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			bIsRet = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// consumed
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			bIsRet = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			// consumed
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			bIsRet = super.onKeyDown(keyCode, event);
		}

		return bIsRet;
	}
}
