/*
 * Backs one list of combo choices: each row shows a name, an extra and a code taken from a
 * String[] row, coloured by whether AppGlobal records that code as chosen for this adapter's group
 * number. Tapping the name or extra only gives it focus; gaining focus reads the code and name
 * back from the row's holder, adds a combine entry for the current sale detail through AppGlobal,
 * then redraws so the colours follow the new state. The adapter keeps the list reference it is
 * given, so the caller's list and mData are the same object.
 */
package com.garvivel.unium;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CombineAdapter extends BaseAdapter {
	private ArrayList<String[]> mData;
	private Context mContext;
	private LayoutInflater myInflater;
	private AppGlobal gs;
	/**
	 * Group number of this list; it is written as the second element of every combine entry and
	 * passed to IsCombineSelected when colouring rows.
	 */
	private int iSeq;

	public CombineAdapter(Context c, ArrayList<String[]> sIn, boolean iKind, int iIn) {
		mContext = c;
		mData = sIn;
		myInflater = LayoutInflater.from(mContext);
		iSeq = iIn;
	}

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(ArrayList<String[]> sIn) {
		mData = sIn;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A click only moves focus, so the entry is added by the focus listener; clicking a view that
	 * already has focus fires no focus change and adds nothing.
	 */
	public View.OnClickListener txtCombineClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.requestFocus();
		}
	};

	public View.OnFocusChangeListener txtCombineFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Assumes the text view sits directly inside the row view, whose tag holds the holder
			// set in getView.
			View rowview = (View) v.getParent();
			AppGlobal.TextViewCombineHolder holder = (AppGlobal.TextViewCombineHolder) rowview.getTag();
			gs = (AppGlobal) mContext.getApplicationContext();
			int iSID = gs.getCurrentSaleD();
			if (hasFocus == true) {
				String sCode = holder.tCode.getText().toString();
				String sSpec = holder.tName.getText().toString();
				// Entry layout is sale detail id, group number, code, "1", empty, name; for
				// example sale detail 5, group 3 and code "A01" give
				// {"5","3","A01","1","","name"}.
				String[] sIn = { "" + iSID, "" + iSeq, sCode, "1", "", sSpec };
				gs.addSaleCombine(sIn);
				// Redraws so getView asks IsCombineSelected again and recolours the rows.
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		AppGlobal.TextViewCombineHolder holder = new AppGlobal.TextViewCombineHolder();
		if (rowview == null) {
			rowview = myInflater.inflate(R.layout.combine_list, null);
			holder.tName = (TextView) rowview.findViewById(R.id.txtCombineName);
			holder.tExtra = (TextView) rowview.findViewById(R.id.txtCombineExtra);
			holder.tCode = (TextView) rowview.findViewById(R.id.txtCombineCode);
			rowview.setTag(holder);
		} else {
			holder = (AppGlobal.TextViewCombineHolder) rowview.getTag();
		}
		// Row layout: index 0 is the code, 1 the extra, 2 the encoded name passed through
		// UnicodeToChinese. All spaces are stripped and the extra gets one trailing space, so " 10
		// " shows as "10 ".
		String[] stmp = mData.get(position);
		String sSpec = AppGlobal.UnicodeToChinese(stmp[2]);
		String sBodyCode = stmp[0].replaceAll(" ", "");
		String sExtra = stmp[1].replaceAll(" ", "") + " ";
		sSpec = sSpec.replaceAll(" ", "");

		// Check if the bom is selected
		gs = (AppGlobal) mContext.getApplicationContext();

		// Both colour branches are set on every bind because recycled rows keep whatever colours
		// they had before.
		if (gs.IsCombineSelected(iSeq, sBodyCode) == false) {
			holder.tName.setTextColor(Color.BLACK);
			holder.tExtra.setTextColor(Color.BLACK);
			holder.tName.setBackgroundColor(AppGlobal.C_MINTCREAM);
			holder.tExtra.setBackgroundColor(AppGlobal.C_MINTCREAM);
		} else {
			holder.tName.setTextColor(Color.BLUE);
			holder.tExtra.setTextColor(Color.BLUE);
			holder.tName.setBackgroundColor(AppGlobal.C_KHAKI);
			holder.tExtra.setBackgroundColor(AppGlobal.C_KHAKI);
		}
		holder.tName.setText(sSpec);
		holder.tExtra.setText(sExtra);
		holder.tCode.setText(sBodyCode);
		
		holder.tName.setOnClickListener(txtCombineClick);
		holder.tName.setOnFocusChangeListener(txtCombineFocus);
		holder.tExtra.setOnClickListener(txtCombineClick);
		holder.tExtra.setOnFocusChangeListener(txtCombineFocus);
		return rowview;
	}
}
