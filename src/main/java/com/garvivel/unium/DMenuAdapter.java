/*
 * Shows a group's detail menu items as focusable, colored text rows and turns a focused row into a
 * sale line. Each row array holds a key at index 1, an encoded name at 2, a barcode at 3 and a
 * combine flag at 4. When a row gains focus, a sale detail is appended through AppGlobal and the
 * host MenuOrder_Activity's sale list is refreshed. A "Y" item then prefills its set parts and
 * opens the combine screen, while an "N" item loads its flavors.
 */
package com.garvivel.unium;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class DMenuAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared with the caller by reference; setData swaps it without notifying, so callers must
	 * redraw afterwards.
	 */
	private ArrayList<String[]> mData;

	private AppGlobal gs;

	public DMenuAdapter(Context context, ArrayList<String[]> sIn) {
		mContext = context;
		mData = sIn;
	}

	public void setData(ArrayList<String[]> sIn) {
		mData = sIn;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row key goes into the tag, where the focus handler reads it back; a zero color from
	 * getMenuColor counts as unset and gives a magenta background or black text.
	 */
	public View getView(int position, View v, ViewGroup parent) {

		TextView tMenuD;

		if (v == null) {
			tMenuD = new TextView(mContext);

			tMenuD.setFocusable(true);
			tMenuD.setFocusableInTouchMode(true);
		} else {
			tMenuD = (TextView) v;
		}

		gs = ((AppGlobal) mContext.getApplicationContext());

		String[] stmp = mData.get(position);

		int[] iColor = gs.getMenuColor(stmp[2]);

		String sText = gs.UnicodeToChinese(stmp[2]);

		tMenuD.setTag(stmp[1]);
		tMenuD.setTextSize(26); // Both Chinese & English
		tMenuD.setHeight(72);
		tMenuD.setText(sText);
		
		if (iColor[0] != 0) // Background Color
			tMenuD.setBackgroundColor(iColor[0]);
		else
			tMenuD.setBackgroundColor(Color.MAGENTA);
		if (iColor[1] != 0) // Font Color
			tMenuD.setTextColor(iColor[1]);
		else
			tMenuD.setTextColor(Color.BLACK);

		tMenuD.setOnClickListener(txtDMenuClick);
		tMenuD.setOnFocusChangeListener(txtDMenuFocus);
		return tMenuD;
	}

	public View.OnClickListener txtDMenuClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.requestFocus();
		}
	};

	public View.OnFocusChangeListener txtDMenuFocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			TextView tmpView = (TextView) v;
			String sText = tmpView.getText().toString().trim();
			String cText = gs.ChineseToUnicode(sText);

			gs = ((AppGlobal) mContext.getApplicationContext());

			int[] iColor = gs.getMenuColor(cText);
			if (hasFocus) {
				tmpView.setTextColor(Color.RED);
				tmpView.setBackgroundColor(Color.YELLOW);
			} else {
				if (iColor[0] != 0) // Background Color
					tmpView.setBackgroundColor(iColor[0]);
				else
					tmpView.setBackgroundColor(Color.MAGENTA);

				if (iColor[1] != 0) // Font Color
					tmpView.setTextColor(iColor[1]);
				else
					tmpView.setTextColor(Color.BLACK);
			}

			if (hasFocus) {
				String sKey = tmpView.getTag().toString();
				MenuOrder_Activity at = (MenuOrder_Activity) mContext;
				String[] sRow = null;
				String BCode;
				String sCombine;
				String sSpec;

				// Keys are 1-based, so key "5" first tries index 4.
				int ipos = Integer.valueOf(sKey) - 1;

				// The tag may not match the list position; fall back to searching by key
				if (ipos >= mData.size()) {
					for (int i = 0; i < mData.size(); i++) {
						sRow = mData.get(i);

						if (sRow[1].equals(sKey)) {
							break;
						}
					}
				} else {
					sRow = mData.get(ipos);
				}

				// A direct hit is checked against the key; on a mismatch the scan stops at the
				// first row with that key.
				if (!sRow[1].equals(sKey)) {
					for (int i = 0; i < mData.size(); i++) {
						sRow = mData.get(i);

						if (sRow[1].equals(sKey)) {
							break;
						}
					}
				}

				BCode = sRow[3];
				sCombine = sRow[4];
				sSpec = sRow[2];

				// Add to SaleD
				String[] stmp = new String[10];
				// Record for addSaleD: barcode, the literal "1", combine flag, "NULL", seat
				// number, an empty field, the spec name without its first converted character,
				// then three fixed flags.
				stmp[0] = BCode;
				stmp[1] = "1";
				stmp[2] = sCombine;
				stmp[3] = "NULL";
				stmp[4] = "" + gs.getSeat();
				stmp[5] = "";
				stmp[6] = gs.UnicodeToChinese(sSpec).substring(1);
				stmp[7] = "S";
				stmp[8] = "C";
				stmp[9] = "N";
				gs.addSaleD(stmp);
				GFuncs.LogToHRFile("Added SaleD!!");
				GFuncs.LogToHRFile(Arrays.toString(stmp));
				gs.getSaleD(at.SaleDData);
				at.mSaleDAdapter.notifyDataSetChanged();
				at.mSaleDAdapter.ShowPosition();

				// Combine Set??
				if (sCombine.equals("Y")) {
					ArrayList<String[]> mData = new ArrayList<String[]>();

					// Kinds 0 to 8 are probed, and only a kind whose BOM lookup returns exactly
					// one row is prefilled as a combine entry tied to the current sale detail.
					for (int i = 0; i < 9; i++) {
						mData = gs.getBom(BCode, "" + i);
						int iSize = mData.size();
						if (iSize == 1) {
							String[] sT = mData.get(0);
							String[] sIn = {
									"" + gs.getCurrentSaleD(),
									"" + i,
									sT[2],
									"1",
									"",
									gs.UnicodeToChinese(sT[4])
									};

							gs.addSaleCombine(sIn);
						}
					}
					
					gotoCombine(BCode);
				} else if (sCombine.equals("N")) {
					gotoSingle(BCode);
				}

				// Clearing focus lets a later tap on the same row request focus and fire this
				// handler again.
				v.clearFocus();
			}
		}
	};

	public void ClearClick(View cv) {

	}

	public void DoneClick(View cv) {

	}

	/**
	 * Each combine entry stores its kind at index 2, counted from 1, so kind "3" puts the entry's
	 * index-3 value into slot 2 of the eight-slot Selected array. The result comes back to the
	 * activity under I_COMBINE.
	 */
	public void gotoCombine(String BCode) {
		MenuOrder_Activity at = (MenuOrder_Activity) mContext;

		Intent intent = new Intent(at, Combine_Text_Activity.class);

		Bundle bundle = new Bundle();
		bundle.putString("Barcode", BCode);

		ArrayList<String[]> items = new ArrayList<String[]>();
		gs.getSaleCombine(items);

		String[] tmp = { "", "", "", "", "", "", "", "", };

		for (int i = 0; i < items.size(); i++) {
			String[] item = items.get(i);
			int iKind = Integer.valueOf(item[2]);
			tmp[iKind - 1] = item[3].toString();
		}

		bundle.putString("Mode", "Reset");
		bundle.putStringArray("Selected", tmp);

		intent.putExtras(bundle);
		at.startActivityForResult(intent, AppGlobal.I_COMBINE);
	}

	/**
	 * Resets the combine index to 0, then refills the activity's flavor list and sale combine list
	 * in place and notifies each adapter, in that order.
	 */
	public void gotoSingle(String BCode) {
		gs = ((AppGlobal) mContext.getApplicationContext());
		MenuOrder_Activity at = (MenuOrder_Activity) mContext;

		// 1.Reset current combine to 0
		gs.setCurrentCombine(0);
		// 2.Getting associated flavor
		gs.getFlavor(BCode, at.FlavorData);
		at.mFlavorAdapter.notifyDataSetChanged();
		// 3.Reload sale combine
		gs.getSaleCombine(at.SaleDCombine);
		at.mSaleDCombineAdapter.notifyDataSetChanged();
	}

}
