/*
 * Lists flavor choices as numbered rows and records a chosen flavor against the current sale
 * detail and combine. Each row array holds a barcode at index 0, an encoded name at 1 and a number
 * at 2. Clicking either text moves focus to the sequence view. When a row gains focus it is
 * highlighted and, unless a sale detail is loading, AppGlobal is asked to apply the flavor and the
 * activity's sale lists are refreshed.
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

public class FlavorAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private Context mContext;

	private ArrayList<String[]> mData;
	
	private AppGlobal gs;

	public FlavorAdapter(Context c, ArrayList<String[]> sIn) {
		mContext = c;
		mData = sIn;
		myInflater = LayoutInflater.from(mContext);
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

	public View getView(int position, View v, ViewGroup parent) {

		View rowview = v;
		// A fresh holder is made on each call, but for a recycled view it is replaced by the
		// holder tagged on that row.
		AppGlobal.TextViewFlavorHolder holder = new AppGlobal.TextViewFlavorHolder();
		
		if (rowview == null) {
			rowview = myInflater.inflate(R.layout.flavor, null);

			holder.tSeq = (TextView) rowview.findViewById(R.id.txtFSeq);
			holder.tName = (TextView) rowview.findViewById(R.id.txtFName);
			holder.tNo = (TextView) rowview.findViewById(R.id.txtFNo);

			rowview.setTag(holder);
		} else {
			holder = (AppGlobal.TextViewFlavorHolder) rowview.getTag();
		}

		// Sequence numbers are shown 1-based, and the barcode rides on the sequence view's tag for
		// the focus handler.
		String sSeq = "" + (position + 1);
		
		String[] stmp = mData.get(position);
		
		String sText = gs.UnicodeToChinese(stmp[1]);
		// Spaces are stripped from the number and the name, so the name later passed to
		// SetSaleDFlavor has none.
		String sNo = stmp[2].replaceAll(" ", ""); 

		sText = sText.replaceAll(" ", ""); // Remove spaces

		holder.tSeq.setTextColor(Color.BLACK);
		holder.tName.setTextColor(Color.BLACK);

		holder.tSeq.setText(sSeq);
		holder.tSeq.setTag(stmp[0]);
		holder.tName.setText(sText);
		holder.tNo.setText(sNo);
		
		holder.tSeq.setOnClickListener(txtFlavorClick);
		holder.tSeq.setOnFocusChangeListener(txtFlavorFocus);
		holder.tName.setOnClickListener(txtFlavorClick);
		holder.tName.setOnFocusChangeListener(txtFlavorFocus);
				
		return rowview;
	}

	public View.OnClickListener txtFlavorClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The holder is tagged on the row, which is the parent of either text view.
			View parent = (View) v.getParent();
			AppGlobal.TextViewFlavorHolder holder = (AppGlobal.TextViewFlavorHolder) parent.getTag();
			holder.tSeq.requestFocus();
		}
	};

	public View.OnFocusChangeListener txtFlavorFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			AppGlobal.TextViewFlavorHolder holder;
			View parent = (View) v.getParent();
			holder = (AppGlobal.TextViewFlavorHolder) parent.getTag();
			
			parent.setBackgroundColor(Color.WHITE);
						
			if (hasFocus) {
				holder.tSeq.setTextColor(Color.RED);
				holder.tName.setTextColor(Color.RED);
				holder.tSeq.setBackgroundColor(Color.YELLOW);
				holder.tName.setBackgroundColor(Color.YELLOW);
				
				// AddSaleD_Flavor
				gs = ((AppGlobal) mContext.getApplicationContext());
				
				// Skipped while getSaleD_IsLoad reports true, so flavor rows focused during a load
				// add nothing.
				if(!gs.getSaleD_IsLoad()){

				MenuOrder_Activity at = (MenuOrder_Activity) mContext;
				String[] ftmp;
				
				int iSID = gs.getCurrentSaleD();
				int iCID = gs.getCurrentCombine();
				String sName = holder.tName.getText().toString();
				String sBCode = holder.tSeq.getTag().toString();
				String sNo = holder.tNo.getText().toString();
				
				// The flavor record is added, and both sale lists are refilled, only when
				// SetSaleDFlavor returns true. The record holds the current sale detail id,
				// current combine id, barcode, number and name.
				boolean bFind = gs.SetSaleDFlavor(sName, at);

				if (bFind) {
					ftmp = new String[] { "" + iSID, "" + iCID, sBCode, sNo,
							sName, };

					gs.AddSaleFlavor(ftmp);
					gs.getSaleD(at.SaleDData);
					at.mSaleDAdapter.notifyDataSetChanged();

					gs.getSaleCombine(at.SaleDCombine);
					at.mSaleDCombineAdapter.notifyDataSetChanged();
				}
				
				}
			} else {
				holder.tSeq.setTextColor(Color.BLACK);
				holder.tName.setTextColor(Color.BLACK);
				holder.tSeq.setBackgroundColor(Color.WHITE);
				holder.tName.setBackgroundColor(Color.WHITE);
			}
		}
	};
}
