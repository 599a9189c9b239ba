/*
 * Renders order lines from String[] rows: seat at index 5, kind at 1, item name at 3, memo at 6.
 * Kind "0" rows show a seat label and hide the spacer; other rows show a blank seat with the
 * spacer visible, which indents them. Each bound row is also written to a log through
 * GFuncs.LogToHRFile.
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

public class CustListAdapter extends BaseAdapter {
	private ArrayList<String[]> mData;

	private Context mContext;
	private LayoutInflater myInflater;

	public CustListAdapter(Context c, ArrayList<String[]> sIn) {
		mContext = c;
		mData = sIn;
		myInflater = LayoutInflater.from(mContext);
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		AppGlobal.CustListDetailHolder holder = new AppGlobal.CustListDetailHolder();
		if (rowview == null) {
			rowview = myInflater.inflate(R.layout.cust_list_detail, null);

			holder.tNo = (TextView) rowview.findViewById(R.id.txtSeatNo);
			holder.tSpace = (TextView) rowview.findViewById(R.id.txtSpace);
			holder.tItemName = (TextView) rowview.findViewById(R.id.txtItemName);
			holder.tItemCust = (TextView) rowview.findViewById(R.id.txtItemCust);
			rowview.setTag(holder);
		} else {
			holder = (AppGlobal.CustListDetailHolder) rowview.getTag();
		}

		String[] stmp = mData.get(position);
		String sSeatNo = "";
		// Seat labels: a value shorter than two characters gets "L" in front, so "3" becomes "L3";
		// otherwise every "10" is replaced by "R", so "10" becomes "R" and "12" stays "12".
		if (stmp[5].length() < 2)
			sSeatNo = "L" + stmp[5];
		else
			sSeatNo = stmp[5].replace("10", "R");
		String sKind = stmp[1];
		String sItemName = stmp[3];
		String sMemo = stmp[6];

		if (sKind.equals("0")) {
			holder.tNo.setText(sSeatNo);
			holder.tSpace.setVisibility(View.GONE);
		} else {
			holder.tNo.setText("");
			holder.tSpace.setVisibility(View.VISIBLE);
		}
		holder.tItemName.setText(sItemName);
		holder.tItemCust.setText(sMemo);
		// Log the row shown
		String sLogData = holder.tNo.getText().toString() + holder.tItemName.getText().toString()
				+ holder.tItemCust.getText().toString();
		// Runs on each getView call, so scrolling logs the same rows again.
		GFuncs.LogToHRFile(sLogData);

		// Colours are set on every bind because recycled rows keep their old colours.
		holder.tNo.setTextColor(Color.WHITE);
		holder.tItemCust.setTextColor(Color.WHITE);

		
		// A name equal to the fixed "not selected" marker is shown in red.
		if (sItemName.equals("未選取")) {
			holder.tItemName.setTextColor(Color.RED);
		}
		else
			holder.tItemName.setTextColor(Color.WHITE);

		return rowview;
	}

}
