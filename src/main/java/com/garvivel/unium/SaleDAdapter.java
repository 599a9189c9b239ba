/*
 * Feeds sale-detail rows, each a String array in PDA_SaleD column order, into a list inside
 * MenuOrder_Activity, which must be the Context passed in. Each row shows its 1-based position,
 * item name, a seat label built from CustNo and the special memo, and it keeps the database id,
 * barcode and combine flag as view tags. Clicking a row's number or name moves focus to its number
 * field. Gaining focus highlights the row red, stores the detail id in AppGlobal, and refills the
 * activity's flavor and combo lists, while losing focus turns it white again. Focusing the memo
 * shows it in a dialog, and tapping the seat only selects the row.
 */
package com.garvivel.unium;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SaleDAdapter extends BaseAdapter {
    private Context mContext;						// 程式 Context
    private LayoutInflater myInflater;			// 自定布局 View
    /**
     * Held by reference; setData swaps the list but calls nothing, so the view refreshes only when
     * notifyDataSetChanged is called.
     */
    private ArrayList<String []> mData;
    /**
     * Fetched from the application context inside the listeners instead of in the constructor.
     */
    private AppGlobal gs;

    public SaleDAdapter(Context c, ArrayList<String []> sIn) {
        mContext = c;
        mData = sIn;
        myInflater = LayoutInflater.from(mContext);
    }
    public void setData(ArrayList<String []> sIn)
    {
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
        // A fresh holder is built on every call but replaced by the tagged one whenever a recycled
        // row is passed in.
        AppGlobal.TextViewSaleDHolder holder = new AppGlobal.TextViewSaleDHolder();
        if (rowview == null) {

            rowview = myInflater.inflate(R.layout.saled, null);
            holder.tSeq = (TextView)rowview.findViewById(R.id.txtSaleDID);
            holder.tName = (TextView)rowview.findViewById(R.id.txtSaleDName);
            holder.tSeat = (TextView)rowview.findViewById(R.id.txtSaleDSeat);
            holder.tSpecial = (TextView)rowview.findViewById(R.id.txtSaleDSpecial);

            rowview.setTag(holder);
        }
        else {
            holder = (AppGlobal.TextViewSaleDHolder)rowview.getTag();
        }
        String [] sRow = mData.get(position);
        // The number shown is the list position, so it stays 1..n after deletions; the real SeqNo
        // travels in the tag set below.
        String sSeq = "" + (position+1);
        /*
        0 SeqNo   INTEGER PRIMARY KEY,
        1 Barcode TEXT,
        2 Qty     INTEGER,
        3 Combine TEXT,
        4 HotPrintFlag TEXT,
        5 CustNo  INTEGER ,
        6 Memo1   TEXT ,
        7 ItemName TEXT ,
        8 Extend  TEXT,
        9 Status  TEXT NULL,
        10 IsLoad TEXT
        */
        String sDBID = sRow[0];
        String sName = sRow[7];
        String sBCode = sRow[1];
        String sSpecial = sRow[6];

        // These tags are how the listeners recover the row's data: the detail id on tSeq, the
        // barcode on tName and the combine flag on tSpecial.
        holder.tSeq.setTag(sDBID);
        holder.tSeq.setText(sSeq);
        // Seat label: a CustNo shorter than two characters gets an "L" prefix ("3" gives "L3", ""
        // gives "L"); longer values have every "10" replaced by "R" ("103" gives "R3").
        if (sRow[5].length()<2)
            holder.tSeat.setText("L" + sRow[5]);
        else
            holder.tSeat.setText(sRow[5].replace("10", "R"));
        holder.tName.setText(sName);
        holder.tName.setTag(sBCode);
        holder.tSpecial.setText(sSpecial);
        holder.tSpecial.setTag(sRow[3]);

        // Colours are reset on each bind because a recycled row may still be red from an earlier
        // selection.
        holder.tSeq.setTextColor(Color.WHITE);
        holder.tName.setTextColor(Color.WHITE);
        holder.tSeat.setTextColor(Color.WHITE);
        holder.tSpecial.setTextColor(Color.WHITE);


        holder.tSeq.setOnClickListener(txtSaleDClick);
        holder.tName.setOnClickListener(txtSaleDClick);
        // The seat text selects the row directly and has no focus listener, so tapping it does not
        // reload flavors or combo items.
        holder.tSeat.setOnClickListener(txtSeatClick);
        holder.tSpecial.setOnClickListener(txtSaleDClick);

        holder.tSeq.setOnFocusChangeListener(txtSaleDFocus);
        holder.tName.setOnFocusChangeListener(txtSaleDFocus);
        holder.tSpecial.setOnFocusChangeListener(txtSaleDFlavorFocus);
        return rowview;
    }
    public void ShowPosition() {
        // Casts the adapter's Context, so this works only when the adapter was built with a
        // MenuOrder_Activity; passing the list size asks for the position just past the last row
        // to scroll to the end.
        MenuOrder_Activity aty = (MenuOrder_Activity)mContext;
        ListView lv = (ListView)aty.findViewById(R.id.lvOrder);
        lv.setSelection(mData.size());
    }
    public View.OnClickListener txtSeatClick = new View.OnClickListener(){
        public void onClick(View v){
            // Every listener expects the tapped TextView's direct parent to be the row view
            // carrying the holder tag.
            View rowview = (View)v.getParent();
            AppGlobal.TextViewSaleDHolder holder = (AppGlobal.TextViewSaleDHolder)rowview.getTag();
            // Integer.valueOf throws if the SeqNo tag is not numeric.
            int iSID = Integer.valueOf(holder.tSeq.getTag().toString());
            gs = (AppGlobal)mContext.getApplicationContext();
            gs.setCurrentSaleD(iSID);
            holder.tSeq.setTextColor(Color.RED);
            holder.tName.setTextColor(Color.RED);
            holder.tSeat.setTextColor(Color.RED);
            holder.tSpecial.setTextColor(Color.RED);
        }
    };
    public View.OnClickListener txtSaleDClick = new View.OnClickListener(){
        public void onClick(View v){
            View rowview = (View)v.getParent();
            AppGlobal.TextViewSaleDHolder holder = (AppGlobal.TextViewSaleDHolder)rowview.getTag();
            // Routing focus this way makes the focus listeners do the work: the memo field opens
            // the dialog, and any other field goes to tSeq and runs txtSaleDFocus.
            if (v.getId() == R.id.txtSaleDSpecial)
                holder.tSpecial.requestFocus();
            else
                holder.tSeq.requestFocus();
        }
    };
    public View.OnFocusChangeListener txtSaleDFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View rowview = (View)v.getParent();
            AppGlobal.TextViewSaleDHolder holder = (AppGlobal.TextViewSaleDHolder)rowview.getTag();
            if (hasFocus) {
                gs = (AppGlobal)mContext.getApplicationContext();
                // Clearing the combo selection lets SaleDCombineAdapter draw all of its rows white
                // for the newly chosen detail.
                gs.setCComSeq("");
                holder.tSeq.setTextColor(Color.RED);
                holder.tName.setTextColor(Color.RED);
                holder.tSeat.setTextColor(Color.RED);
                holder.tSpecial.setTextColor(Color.RED);
                int iSID = Integer.valueOf(holder.tSeq.getTag().toString());
                // The detail id is stored before the combo list is reloaded further down in this
                // handler.
                gs.setCurrentSaleD(iSID);
                String sBCode = holder.tName.getTag().toString();
                String sCombine = holder.tSpecial.getTag().toString();

                //取得明細表的上一層 => 主選單
                MenuOrder_Activity aty = (MenuOrder_Activity)mContext;
                // Combine flag "N" loads flavors for the item's own barcode; for any other flag
                // the flavor list is emptied until a combo sub-item is focused.
                if (sCombine.equals("N"))
                    gs.getFlavor(sBCode, aty.FlavorData);
                else
                    aty.FlavorData.clear();
                aty.mFlavorAdapter.notifyDataSetChanged();
                // Both lists are shared with the activity, so each needs its own adapter notified
                // after it is refilled.
                gs.getSaleCombine(aty.SaleDCombine);
                aty.mSaleDCombineAdapter.notifyDataSetChanged();
            } else {
                holder.tSeq.setTextColor(Color.WHITE);
                holder.tName.setTextColor(Color.WHITE);
                holder.tSeat.setTextColor(Color.WHITE);
                holder.tSpecial.setTextColor(Color.WHITE);
            }
        }
    };
    public View.OnFocusChangeListener txtSaleDFlavorFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View rowview = (View)v.getParent();
            AppGlobal.TextViewSaleDHolder holder = (AppGlobal.TextViewSaleDHolder)rowview.getTag();
            if (hasFocus) {
                AppGlobal.ShowBigAlertDialog(mContext, "特製清單", holder.tSpecial.getText().toString(),"確定");
                // Dropping focus straight after the dialog lets the next tap on the same memo gain
                // focus and open it again.
                holder.tSpecial.clearFocus();
            }
        }
    };
    public void ChangeFocus(){
    }
};
