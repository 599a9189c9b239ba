/*
 * Builds the same eight-group combo screen as Combine_Activity, on the combine_listview layout
 * with lists lvKind1 to lvKind8, filled by AppGlobal.getAllBom for the "Barcode" extra. Each list
 * gets a CombineAdapter numbered 1 to 8, and those adapters add combine entries to the shared sale
 * state as rows gain focus. OK closes at once with status "Done". Cancel first opens a dialog
 * warning that the combo's contents will all be deleted, and only its positive button closes with
 * status "Cancel". Both use result code I_COMBINE, and Back, Home and Camera are swallowed.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class Combine_Text_Activity extends Activity {
	private String mBCode = "";
	private AppGlobal gs;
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
		setContentView(R.layout.combine_listview);

		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = getIntent().getExtras();
		mBCode = bundle.getString("Barcode");

		gs = ((AppGlobal) getApplicationContext());
		// The lists are filled in place and are the same objects given to the adapters below.
		gs.getAllBom(this, mBCode, mL1, mL2, mL3, mL4, mL5, mL6, mL7, mL8);

		// Setup 8 adapters
		ListView lv1 = (ListView) findViewById(R.id.lvKind1);
		// The number argument is the group written into each combine entry and checked when
		// colouring, 1 to 8 in list order.
		aL1 = new CombineAdapter(this, mL1, true,1);
		lv1.setAdapter(aL1);

		ListView lv2 = (ListView) findViewById(R.id.lvKind2);
		aL2 = new CombineAdapter(this, mL2, false,2);
		lv2.setAdapter(aL2);

		ListView lv3 = (ListView) findViewById(R.id.lvKind3);
		aL3 = new CombineAdapter(this, mL3, true,3);
		lv3.setAdapter(aL3);

		ListView lv4 = (ListView) findViewById(R.id.lvKind4);
		aL4 = new CombineAdapter(this, mL4, false,4);
		lv4.setAdapter(aL4);

		ListView lv5 = (ListView) findViewById(R.id.lvKind5);
		aL5 = new CombineAdapter(this, mL5, true,5);
		lv5.setAdapter(aL5);

		ListView lv6 = (ListView) findViewById(R.id.lvKind6);
		aL6 = new CombineAdapter(this, mL6, false,6);
		lv6.setAdapter(aL6);

		ListView lv7 = (ListView) findViewById(R.id.lvKind7);
		aL7 = new CombineAdapter(this, mL7, true,7);
		lv7.setAdapter(aL7);

		ListView lv8 = (ListView) findViewById(R.id.lvKind8);
		aL8 = new CombineAdapter(this, mL8, false,8);
		lv8.setAdapter(aL8);
	}

	/**
	 * Only shows the dialog; the result is set and the screen closed solely from the positive
	 * button.
	 */
	public void CombineCancelClick(View cvView) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否確定要取消此套餐，若確定則此套餐之內容將會全部被刪除。");

		builder.setIcon (android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.sOK, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = getIntent();
				Bundle data = new Bundle();
				data.putString("Status", "Cancel");
				intent.putExtras(data);
				setResult(AppGlobal.I_COMBINE, intent);
				finish();
			}
		});
		// The negative handler does nothing, so the dialog just closes and the screen stays open
		// with its choices intact.
		builder.setNegativeButton(R.string.sCombineCancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();	
	}

	public void CombineOKClick(View cvView)
	{
		// Unlike Cancel, OK asks for no confirmation.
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
