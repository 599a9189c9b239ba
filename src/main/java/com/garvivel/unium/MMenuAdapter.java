/*
 * Shows the main menu groups as focusable, colored text rows. When a group gains focus, its detail
 * items are loaded into the activity's DMenuAdapter. Each item is a "groupId,encodedName" string.
 */
package com.garvivel.unium;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MMenuAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<String> mData;

	private AppGlobal gs;

	public MMenuAdapter(Context context, ArrayList<String> sIn) {
		// Installs CustomExceptionHandler, built with the log path, as the default handler for
		// uncaught exceptions in threads that have no handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
		mContext = context;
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

		TextView tMenuM;

		if (v == null) {
			tMenuM = new TextView(mContext);

			tMenuM.setFocusable(true);
			tMenuM.setFocusableInTouchMode(true);
		} else {
			tMenuM = (TextView) v;
		}

		gs = ((AppGlobal) mContext.getApplicationContext());

		// Index 0 is the group id kept in the tag; index 1 is the encoded name used for both the
		// color lookup and the shown text.
		String[] stmp1 = mData.get(position).split(",");

		int[] iColor = gs.getMenuColor(stmp1[1]);

		String sText = gs.UnicodeToChinese(stmp1[1]);

		tMenuM.setTag(stmp1[0]); // Group ID
		tMenuM.setTextSize(26); // Both Chinese & English
		tMenuM.setHeight(72);
		tMenuM.setText(sText);

		// A zero color counts as unset and gives a cyan background or black text.
		if (iColor[0] != 0)
			tMenuM.setBackgroundColor(iColor[0]);
		else
			tMenuM.setBackgroundColor(Color.CYAN);
		if (iColor[1] != 0)
			tMenuM.setTextColor(iColor[1]);
		else
			tMenuM.setTextColor(Color.BLACK);

		tMenuM.setOnClickListener(txtMMenuClick);
		tMenuM.setOnFocusChangeListener(txtMMenuFocus);
		return tMenuM;
	}

	public View.OnClickListener txtMMenuClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.requestFocus();
		}
	};

	public View.OnFocusChangeListener txtMMenuFocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			gs = ((AppGlobal) mContext.getApplicationContext());

			TextView tmpView = (TextView) v;
			// The tag carries the group id used below to fetch that group's detail menu.
			String sTag = tmpView.getTag().toString().trim();
			String sText = tmpView.getText().toString().trim();
			// The trimmed visible text is re-encoded to look up the row's colors again when focus
			// leaves.
			String sCText = gs.ChineseToUnicode(sText);

			int[] iColor = gs.getMenuColor(sCText);

			if (hasFocus) {
				tmpView.setTextColor(Color.RED);
				tmpView.setBackgroundColor(Color.YELLOW);
			} else {
				tmpView.setTextColor(Color.BLACK);
				tmpView.setBackgroundColor(Color.CYAN);

				if (iColor[0] != 0)
					tmpView.setBackgroundColor(iColor[0]);
				else
					tmpView.setBackgroundColor(Color.CYAN);

				if (iColor[1] != 0)
					tmpView.setTextColor(iColor[1]);
				else
					tmpView.setTextColor(Color.BLACK);
			}

			if (hasFocus) {
				// The detail list is replaced and redrawn only when focus is gained; losing focus
				// leaves it as it is.
				MenuOrder_Activity at = (MenuOrder_Activity) mContext;

				// Change DMenu
				at.mDMenuAdapter.setData(gs.getDMenu(sTag));
				at.mDMenuAdapter.notifyDataSetChanged();
			}
		}
	};
}
