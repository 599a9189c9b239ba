/*
 * Shows every combo group of one product at once: AppGlobal.getAllBom fills eight lists for the
 * "Barcode" extra, and each list backs its own ListView through a CombineAdapter numbered 1 to 8.
 * Choices reach the shared sale state through the adapters as rows gain focus, so OK and Cancel
 * only report "Done" or "Cancel" under result code I_COMBINE and close. Back, Home and Camera are
 * swallowed, leaving the two buttons as the way out.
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

public class Combine_Activity extends Activity {
	private String mBCode = "";
	private AppGlobal gs;
	/**
	 * The eight lists are filled in place by getAllBom and are the same objects later handed to
	 * the adapters, so they must exist before that call.
	 */
	private ArrayList<String[]> mL1 = new ArrayList<String[]>();
	private ArrayList<String[]> mL2 = new ArrayList<String[]>();
	private ArrayList<String[]> mL3 = new ArrayList<String[]>();
	private ArrayList<String[]> mL4 = new ArrayList<String[]>();
	private ArrayList<String[]> mL5 = new ArrayList<String[]>();
	private ArrayList<String[]> mL6 = new ArrayList<String[]>();
	private ArrayList<String[]> mL7 = new ArrayList<String[]>();
	private ArrayList<String[]> mL8 = new ArrayList<String[]>();

	private CombineAdapter aL1 = null;
	private CombineAdapter aL2 = null;
	private CombineAdapter aL3 = null;
	private CombineAdapter aL4 = null;
	private CombineAdapter aL5 = null;
	private CombineAdapter aL6 = null;
	private CombineAdapter aL7 = null;
	private CombineAdapter aL8 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combine);

		// Replaces the process-wide default handler for uncaught exceptions with one built on
		// AppGlobal.mLogPath.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = getIntent().getExtras();
		// getExtras gives null when the starting intent carries no extras, so callers must always
		// put "Barcode".
		mBCode = bundle.getString("Barcode");

		gs = ((AppGlobal) getApplicationContext());
		gs.getAllBom(this, mBCode, mL1, mL2, mL3, mL4, mL5, mL6, mL7, mL8);
		// Setup 8 adapters
		ListView lv1 = (ListView) findViewById(R.id.lv1);
		// The number argument is the group each adapter writes into its combine entries and checks
		// when colouring; lists 1 to 8 map to groups 1 to 8.
		aL1 = new CombineAdapter(this, mL1, true,1);
		lv1.setAdapter(aL1);

		ListView lv2 = (ListView) findViewById(R.id.lv2);
		aL2 = new CombineAdapter(this, mL2, false,2);
		lv2.setAdapter(aL2);

		ListView lv3 = (ListView) findViewById(R.id.lv3);
		aL3 = new CombineAdapter(this, mL3, true,3);
		lv3.setAdapter(aL3);

		ListView lv4 = (ListView) findViewById(R.id.lv4);
		aL4 = new CombineAdapter(this, mL4, false,4);
		lv4.setAdapter(aL4);

		ListView lv5 = (ListView) findViewById(R.id.lv5);
		aL5 = new CombineAdapter(this, mL5, true,5);
		lv5.setAdapter(aL5);

		ListView lv6 = (ListView) findViewById(R.id.lv6);
		aL6 = new CombineAdapter(this, mL6, false,6);
		lv6.setAdapter(aL6);

		ListView lv7 = (ListView) findViewById(R.id.lv7);
		aL7 = new CombineAdapter(this, mL7, true,7);
		lv7.setAdapter(aL7);

		ListView lv8 = (ListView) findViewById(R.id.lv8);
		aL8 = new CombineAdapter(this, mL8, false,8);
		lv8.setAdapter(aL8);
	}

	/**
	 * Leaves the shared sale state as it is and only reports "Cancel"; what to do with entries
	 * already added is up to the caller.
	 */
	public void CombineCancelClick(View cvView) {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		data.putString("Status", "Cancel");
		intent.putExtras(data);
		// The result code is I_COMBINE rather than RESULT_OK, so the caller's onActivityResult has
		// to test for that value.
		setResult(AppGlobal.I_COMBINE, intent);
		finish();
	}

	public void CombineOKClick(View cvView)
	{
		Intent intent = getIntent();
		Bundle data = new Bundle();
		data.putString("Status", "Done");
		intent.putExtras(data);
		setResult(AppGlobal.I_COMBINE, intent);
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
