/*
 * Shows the current order as a read-only list: AppGlobal.getOrderList fills mData, a
 * CustListAdapter displays it, and the list jumps to the last row. CustExit returns the starting
 * intent under result code I_SEATS; Back, Home and Camera are swallowed so that button is the way
 * out.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class CustList_Activity extends Activity {
	public ArrayList<String[]> mData = new ArrayList<String[]>();
	private CustListAdapter aAdapter = null;
	private AppGlobal gs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_list);

		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		gs = ((AppGlobal) getApplicationContext());

		// Setup the adapter
		mData.clear();
		// getOrderList fills the given list in place, and the adapter below keeps that same list.
		gs.getOrderList(mData);
		ListView lvAllList = (ListView) findViewById(R.id.lvAllList);
		aAdapter = new CustListAdapter(this, mData);
		lvAllList.setAdapter(aAdapter);
		// Jumps to the last row; on an empty list the index passed is -1.
		lvAllList.setSelection(mData.size() - 1);

	}

	public void CustExit(View cvView)
	{
		// No extras are added; the intent returned is the one that started the screen.
		Intent intent = getIntent();
		setResult(AppGlobal.I_SEATS, intent);
		finish();	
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
