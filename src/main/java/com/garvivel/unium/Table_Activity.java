/*
 * Shows a portrait grid of table buttons and returns the chosen table number to the activity that
 * started it. onCreate asks AppGlobal for 126 table slots and configures the buttons btnI1 to
 * btnI126, found by resource name, with text, seat count, status tag and status colour; unused
 * slots are hidden, as are all 18 btnO buttons. TableSelect queries the server for the tapped
 * table's status. When the status allows it, TableSelect saves the status in AppGlobal, puts the
 * table number in the result Intent, and finishes with result code AppGlobal.I_TABLE. onKeyDown
 * swallows Back, so only a successful TableSelect closes the screen from here.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;

public class Table_Activity extends Activity {
    private AppGlobal gs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tables);
        // Replaces the process-wide default uncaught-exception handler with one that logs to
        // AppGlobal.mLogPath, and does so again each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler( new CustomExceptionHandler(AppGlobal.mLogPath));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gs = (AppGlobal)getApplicationContext();

        ArrayList<String> mData = null;
        // Slots are 0-based for getTableData while button names are 1-based, so slot 0 fills
        // btnI1; an IOException skips the slot and leaves its button as the layout defines it.
        for (int i = 0; i < 126; ++i) {//更新桌號及狀態
            try{
                if (mData!=null) mData.clear();
                mData = gs.getTableData(i);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            String sBtnName = "btnI" + (i + 1);
            // Every name from btnI1 to btnI126 must exist as an id in the tables layout, because
            // the lookup result is used without a check.
            int resID = getResources().getIdentifier(sBtnName, "id", getPackageName());
            Button btnTmp = (Button) findViewById(resID);
            if (mData.isEmpty())
                btnTmp.setVisibility(View.INVISIBLE);
            else {
                // The returned list is read positionally: name at 0, seat count at 1, status at 2.
                String sName = mData.get(0);	//桌號名稱
                String sSeat = mData.get(1);	//桌位數
                String sStatus = mData.get(2);	//桌位狀態
                // A name of exactly two spaces marks an unused slot; it is hidden and its text,
                // hint and tag are blanked.
                if (!sName.equals("  ")) {
                    btnTmp.setVisibility(View.VISIBLE);
                    btnTmp.setText(sName);
                    // The seat count goes into the hint and the status into the tag, so the button
                    // carries all three values.
                    btnTmp.setHint(sSeat);
                    btnTmp.setTag(sStatus);
                    // The code compared with a table's status is mServerPort minus 8237; for
                    // example port 8240 gives "3".
                    GFuncs.LogToHRFile("ServerPort:"+(gs.mServerPort-8237));
                    GFuncs.LogToHRFile("Table:"+sName+",Status:"+sStatus);
                    // 桌位狀態: N-綠色，E或本機代號-青色，其他-紅色
                    if (sStatus.equals("N"))
                        btnTmp.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                    else if (sStatus.equals("E"))
                        btnTmp.getBackground().setColorFilter(Color.parseColor("#00FFFF"), PorterDuff.Mode.SRC_IN);
                    else if (sStatus.equals(""+(gs.mServerPort-8237)))
                        btnTmp.getBackground().setColorFilter(Color.parseColor("#00FFFF"), PorterDuff.Mode.SRC_IN);
                    else
                        btnTmp.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                } else {
                    btnTmp.setVisibility(View.INVISIBLE);
                    btnTmp.setText("   ");
                    btnTmp.setHint(" ");
                    btnTmp.setTag(" ");
                }
            }
        }
        // The 18 btnO buttons are always hidden here, whatever the table data holds.
        for (int i = 0; i < 18; ++i) {
            String sBtnName = "btnO" + (i + 1);
            int resID = getResources().getIdentifier(sBtnName, "id", getPackageName());
            Button btnTmp = (Button) findViewById(resID);
            btnTmp.setVisibility(View.INVISIBLE);
        }
    }
    public void TableSelect(View cvView) {
        Button btnTable = (Button)cvView;
        // The button text is the table name, and only the part before the first newline is
        // returned below.
        String sTableNo = btnTable.getText().toString();

        // iStatus 1 means success and sContent then holds the status; for -1 sContent is shown as
        // is, and for any other value it is first passed through UnicodeToChinese.
        AppGlobal.SocketReturn sr = gs.SendMsg( "GetTableStatus:"+sTableNo );
        if (sr.iStatus != 1) {
            GFuncs.LogToHRFile("Table_Act Error!!");
            if (sr.iStatus == -1) {//錯誤，後面為錯誤訊息
                AppGlobal.ShowAlertDialog(this,"錯誤訊息", sr.sContent, "確定");
                GFuncs.LogToHRFile(sr.sContent);
            }
            else{
                AppGlobal.ShowAlertDialog(this,"錯誤訊息", GFuncs.UnicodeToChinese(sr.sContent), "確定");
                GFuncs.LogToHRFile(GFuncs.UnicodeToChinese(sr.sContent));
            }
            // A failed query tints the tapped button light green (RGB 0x90, 0xEE, 0x90) and the
            // screen stays open.
            btnTable.getBackground().setColorFilter(Color.rgb(0x90,0xEE,0x90),PorterDuff.Mode.SRC_IN);
        } else {
            String sTableStatus = sr.sContent;
            if (!sTableNo.trim().equals("")) {//如果不為沒桌號
                // Only "E", "N" or this device's own code let the table be chosen; any other
                // status is ignored silently.
                if (sTableStatus.equals("E") || sTableStatus.equals("N") || sTableStatus.equals(""+(gs.mServerPort-8237))) {
                    gs = (AppGlobal) getApplicationContext();
                    gs.setStatus(sTableStatus);

                    //simulate click exit button
                    Intent intent = getIntent();    //取得啟動此畫面的intent
                    //設定intent要傳回的參數
                    Bundle data = new Bundle();//宣告一個Bundle的物件
                    // For text "A1\nextra" the returned TableNo is "A1".
                    data.putString("TableNo", sTableNo.split("\n")[0]);//在Bundle上傳入桌號
                    if (data != null) {//可以testing看看是否有傳到資料
                        intent.putExtras(data);
                        //使用setResult方法回傳Intent，
                        //包含了資料data的Intent則是以字串型態回傳
                        setResult(AppGlobal.I_TABLE, intent);
                        finish();
                    } else
                        GFuncs.LogToHRFile("data is null!!");
                }
            }
        }
    }

    // 只有音量、選單及方向下鍵交給系統處理，其餘按鍵皆攔截
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting at true marks every key not passed to super as handled; Back and Home fall into
        // the empty branch and keep that value, so Back cannot close this screen.
        boolean tReturn =  true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            tReturn =  super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            tReturn =  super.onKeyDown(keyCode, event);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            tReturn =  super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            tReturn =  super.onKeyDown(keyCode, event);
        }
        return tReturn;
    }
}
