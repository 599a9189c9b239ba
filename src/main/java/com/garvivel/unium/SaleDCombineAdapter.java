/*
 * Shows the combo sub-items of the selected sale detail, one PDA_Combine column-ordered String
 * array per row, in a list owned by MenuOrder_Activity. Each row shows its 1-based position, item
 * name and memo, keeping Kind and barcode as tags. The row whose position string equals
 * AppGlobal's CComSeq is drawn red. Focusing a row's number or name stores that position and Kind
 * in AppGlobal, loads the barcode's flavors, and redraws the list so the highlight moves. Focusing
 * the memo shows it in a dialog.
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

public class SaleDCombineAdapter extends BaseAdapter {
    private Context mContext;						// 程式 Context
    private LayoutInflater myInflater;			// 自定布局 View
    private ArrayList<String []> mData;
    private AppGlobal gs;

    public SaleDCombineAdapter(Context c, ArrayList<String []> sIn) {
        mContext = c;
        mData = sIn;
        myInflater = LayoutInflater.from(mContext);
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
        // A new holder is made on every bind but replaced by the tagged one when convertView is
        // recycled.
        AppGlobal.TextView3Holder holder = new AppGlobal.TextView3Holder();
        if (rowview == null) {
            rowview = myInflater.inflate(R.layout.combinedetail, null);
            holder.tSeq = (TextView)rowview.findViewById(R.id.txtSaleDID);
            holder.tName = (TextView)rowview.findViewById(R.id.txtSaleDName);
            holder.tSpecial = (TextView)rowview.findViewById(R.id.txtSaleDSpecial);

            rowview.setTag(holder);
        }
        else {
            holder = (AppGlobal.TextView3Holder)rowview.getTag();
        }
        String [] sRow = mData.get(position);
        // The position string doubles as the selection key compared with getCComSeq; for example
        // the third row is "3", so selection follows list position and not the row's ID.
        String sSeq = "" + (position+1);
        /*
        0 ID        INTEGER PRIMARY KEY AUTOINCREMENT,
        1 SeqNo     INTEGER NOT NULL,
        2 Kind      TEXT NOT NULL,
        3 Barcode   TEXT NOT NULL,
        4 Qty       INTEGER NOT NULL,
        5 Memo1     TEXT NOT NULL,
        6 ItemName  TEXT NOT NULL,
        7 Extend    TEXT NULL
        */
        String sName = sRow[6];
        String sSpecial = sRow[5];
        String sCode = sRow[3];
        String sKind = sRow[2];

        // Both colour branches are set on every bind, because recycled rows may keep an earlier
        // highlight.
        gs = (AppGlobal)mContext.getApplicationContext();
        //目前選取的組合子項以紅字顯示
        if (sSeq.equals(gs.getCComSeq())) {
            holder.tSeq.setTextColor(Color.RED);
            holder.tName.setTextColor(Color.RED);
            holder.tSpecial.setTextColor(Color.RED);
        } else {
            holder.tSeq.setTextColor(Color.WHITE);
            holder.tName.setTextColor(Color.WHITE);
            holder.tSpecial.setTextColor(Color.WHITE);
        }

        holder.tSeq.setText(sSeq);
        // tSeq carries Kind and tName carries the barcode for txtSaleDCombineFocus to read back.
        holder.tSeq.setTag(sKind);
        holder.tName.setText(sName);
        holder.tName.setTag(sCode);
        holder.tSpecial.setText(sSpecial);

        holder.tSeq.setOnClickListener(txtSaleDCombineClick);
        holder.tName.setOnClickListener(txtSaleDCombineClick);
        holder.tSpecial.setOnClickListener(txtSaleDCombineClick);

        holder.tSeq.setOnFocusChangeListener(txtSaleDCombineFocus);
        holder.tName.setOnFocusChangeListener(txtSaleDCombineFocus);
        holder.tSpecial.setOnFocusChangeListener(txtSaleDCombineFlavorFocus);
        return rowview;
    }
    public View.OnClickListener txtSaleDCombineClick = new View.OnClickListener(){
        public void onClick(View v){
            View rowview = (View)v.getParent();
            AppGlobal.TextView3Holder holder = (AppGlobal.TextView3Holder)rowview.getTag();
            // Focus on the memo opens its dialog; focus on the number or name runs
            // txtSaleDCombineFocus.
            if (v.getId() == R.id.txtSaleDSpecial)
                holder.tSpecial.requestFocus();
            else
                holder.tSeq.requestFocus();
        }
    };
    public View.OnFocusChangeListener txtSaleDCombineFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View rowview = (View)v.getParent();
            AppGlobal.TextView3Holder holder = (AppGlobal.TextView3Holder)rowview.getTag();
            // The cast runs before the hasFocus check, so the context must be a MenuOrder_Activity
            // even when focus is lost.
            MenuOrder_Activity aty = (MenuOrder_Activity)mContext;
            if (hasFocus) {
                gs = (AppGlobal)mContext.getApplicationContext();
                gs.setCComSeq(holder.tSeq.getText().toString());
                String sBCode = holder.tName.getTag().toString();
                String sKind = holder.tSeq.getTag().toString();
                // An empty Kind skips setCurrentCombine and leaves the previous value;
                // Integer.valueOf still throws on any other non-numeric Kind.
                if (!sKind.equals("")) {
                    int iKind = Integer.valueOf(sKind);
                    gs.setCurrentCombine(iKind);
                }
                gs.getFlavor(sBCode,aty.FlavorData);
                aty.mFlavorAdapter.notifyDataSetChanged();

                // Redrawing this list makes getView compare every row with the new CComSeq; there
                // is no focus-loss branch, so this is the only place the red highlight moves.
                aty.mSaleDCombineAdapter.notifyDataSetChanged();
            }
        }
    };
    public View.OnFocusChangeListener txtSaleDCombineFlavorFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View rowview = (View)v.getParent();
            AppGlobal.TextView3Holder holder = (AppGlobal.TextView3Holder)rowview.getTag();
            if (hasFocus) {
                AppGlobal.ShowBigAlertDialog(mContext, "特製清單", holder.tSpecial.getText().toString(),"確定");
                // Clearing focus lets a later tap on the same memo trigger the dialog again.
                holder.tSpecial.clearFocus();
            }

        }
    };
};
