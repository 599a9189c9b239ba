/*
 * Runs the main order-entry screen of a point-of-sale tablet. On creation it opens the shared
 * AppGlobal database, tints the customer-type, purpose and keypad buttons, and reads server
 * settings from SharedPreferences. It then starts a background thread that pulls table, menu, user
 * and other data from the server through gs.SendMsg. Button handlers let a staff member log in,
 * pick a customer type, purpose and table, and type a head count on the keypad; once the server
 * locks the table, the menu order screen opens. Results from the table and menu screens return
 * through onActivityResult, which restores or resets the selections held in gs. Worker threads
 * reach the views only through three Handlers, and the update flags they set decide whether the
 * update control is shown.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvivel.unium.AppGlobal.SocketReturn;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RH_POS_VActivity extends Activity 
{
    /**
     * Application-wide AppGlobal object that holds the database, the connection settings and the
     * sale being built. Most handlers fetch it again from the application context before use.
     */
    private AppGlobal gs = null;
    
	/**
	 * Digits typed on the keypad so far. The same text goes into edUser while no user is logged in
	 * and into edCount afterwards. It is reset on login, logout, Clear and when a sale finishes.
	 */
	private String mTempCount = "";
	
	//是否有菜單資料更新
    private boolean bDMenuUpdate = false;
    /**
     * Rows from the last GetDMenu reply, split on ';', kept so DataUpdate can write them again
     * when bDMenuUpdate is true.
     */
    private String[] sDMenuStr = null;
    //是否有BOM更新
    private boolean bBomUpdate = false;
    /**
     * BOM rows received at startup but not yet written; DataUpdate passes them to gs.setBom when
     * bBomUpdate is true.
     */
    private String[] sBomStr = null;
    //是否有Flavor更新
    private boolean bFlavorUpdate = false;
    /**
     * Flavor rows received at startup but not yet written; DataUpdate passes them to gs.setFlavor
     * when bFlavorUpdate is true.
     */
    private String[] sFlavorStr = null;


	//客別Buttons
	private ArrayList<Button> mBtnCusts = null;
	//用餐目的Buttons
	private ArrayList<Button> mBtnPurposes = null;
	//數字Buttons
	private ArrayList<Button> mBtnNums = null;
	/**
	 * Opens table selection. It is disabled while Table_Activity is open and enabled again when
	 * that screen's result arrives.
	 */
	private Button btnTable = null;
	/**
	 * Shows the print-hot state stored in gs: default background with the sPrintHot label, or red
	 * with sNotPrintHot.
	 */
	private Button btnPrintSet = null;
	/**
	 * Head-count field. It receives keypad input once a user is logged in and is restored from gs
	 * when a reopened table loads.
	 */
	private EditText edCount = null;
	private EditText edTable = null;
	private EditText edUser = null;
	
	//連線中畫面的Dialog
	private ProgressDialog mStartLoadingDlg = null;
	
	//資料更新畫面的Dialog
	private ProgressDialog mUpdateDlg = null;
	
	//資料重灌畫面的Dialog
	private ProgressDialog mReSetDlg = null;
	
	/**
	 * Created while the activity is built, so handleMessage runs on the main thread. The startup
	 * thread sends one empty message here after its work ends, whether it succeeded or stopped
	 * early.
	 */
	private Handler lHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Shows the update control only when startup found pending DMenu, BOM or Flavor data;
			// otherwise the control keeps its layout visibility.
			if(bDMenuUpdate || bBomUpdate || bFlavorUpdate)
			{
				TextView btnUpdate = (TextView)findViewById(R.id.btnUpdate);
				btnUpdate.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Receives progress text from the DataUpdate thread under the key "ShowText" and writes it to
	 * txtLoadingMsg, because the worker thread cannot touch views itself.
	 */
	private Handler mUpdateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			String ShowText = b.getString("ShowText");
			TextView tv = (TextView)findViewById(R.id.txtLoadingMsg);
			tv.setText(ShowText);
		}
	};
	
	/**
	 * Same role as mUpdateHandler, but fed by the DataReload thread.
	 */
	private Handler mReSetHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			String ShowText = b.getString("ShowText");
			TextView tv = (TextView)findViewById(R.id.txtLoadingMsg);
			tv.setText(ShowText);
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.main);
        
        // Installs a process-wide handler for uncaught exceptions on any thread, given the log
        // path held in AppGlobal.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
        
        //設定螢幕為縱向
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // gs must be assigned before InitDBMgr and before every later use in this method.
        gs = (AppGlobal)getApplicationContext();
        
        //開啟資料庫
        gs.InitDBMgr();
        
        //將所有Buttons seeding於 ButtonsArrary variable.
        InitButtons();
        
        //服務人員欄為黃色
        edUser.setBackgroundColor(Color.YELLOW);

        //客別色彩初始化
        CustColorINI();
        
		//目的色彩初始化
        PurposesColorINI();
        
		//數字色彩初始化
        NumColorINI();
        
        //桌次色彩初始化
        btnTable.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
        
        // 讀取初始化設定值
		if(ReadINI() == false)	
		{
			// Startup continues after this alert. The connection thread still runs with the empty
			// or zero settings that ReadINI stored.
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "讀取設定失敗", "請先使用RH_Setup設定連線資料。", "關閉");
		}
		
		// 取得日期與目前時間並存入gs
		Date now = new Date();
		// Date and time are both formatted from one Date, so the two labels agree. The sale time
		// in gs is refreshed again when a table is chosen.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String sDate = sdf.format(now);
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String sTime = sdf1.format(now);
		// Printing starts switched on at every launch, and btnPrintSet's label is set to match.
		gs.setPrintHot(true);
		//版面按鈕設定(出單按鈕)
		btnPrintSet = (Button)findViewById(R.id.btnPrintSet);
		btnPrintSet.setText(getString(R.string.sPrintHot));
		
		//set sTime to gs
		gs.setSaleTime(sTime);
		
		//日期時間設定
		TextView tDate = (TextView)findViewById(R.id.txtDate);
		TextView tTime = (TextView)findViewById(R.id.txtTime);
		tDate.setText(sDate);
		tTime.setText(sTime);

		//set Store and Cash labels
		TextView tStore = (TextView)findViewById(R.id.txtStore);
		TextView tCash = (TextView)findViewById(R.id.txtCash);
		// Shows the store and cash numbers that ReadINI loaded; these are empty strings when the
		// preferences were missing.
		tStore.setText(gs.mStoreNo);
		tCash.setText(gs.mCashNo);
		
		TextView tVerNo = (TextView)findViewById(R.id.txtVerNo);
		tVerNo.setText(AppGlobal.mVerNo);
		
		TextView tWifi = (TextView)findViewById(R.id.txtWifi);
		WifiManager wifiManager=(WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info=wifiManager.getConnectionInfo();
        // Shows the SSID of the Wi-Fi connection the device currently has.
        tWifi.setText(info.getSSID());

		// Modal dialog that stays open until the startup thread's finally block dismisses it.
		mStartLoadingDlg = ProgressDialog.show(RH_POS_VActivity.this, "連線中", "連線檢查更新資料中，請稍候。");
		
		// 開啟網路連線緒 (啟動作業)
        Thread t1 = new Thread(){
      		// Sends requests in a fixed order: table map, menu colours, MMenu, DMenu, BOM, Flavor,
      		// user list. Any reply whose iStatus is not 1 stops the whole sequence, so later data
      		// is not fetched.
      		public void run()
      		{
              try 
              {
            	//Get Table Map
            	SocketReturn sr = gs.SendMsg("GetTableMap");
          		if(sr.iStatus!=1)	return;
          		String[] rows = sr.sContent.split(";");
          		// The table map is stored from whatever the split returns, with no length check,
          		// unlike the steps below.
          		gs.setTables(rows);
          		
          		//Get Menu Color
          		sr = gs.SendMsg("GetMenuColor");
          		if(sr.iStatus!=1)	return;
          		String txt = sr.sContent;
          		// Replies of four characters or fewer count as no data. For example, "a;b" is
          		// ignored, and only longer text is split on ';' and stored.
          		if(txt.length() > 4)
          		{
          			rows = txt.split(";");
          			gs.setMenuColor(rows);
          		}
          		
          		//Check MMenu
          		int iMaxDate = gs.getMaxDate("MMenu");
          		sr = gs.SendMsg("GetMMenu:"+iMaxDate);
          		if(sr.iStatus!=1)	return;
          		txt = sr.sContent;
          		if(txt.length() > 4)
          		{
          			rows = txt.split(";");
          			gs.setMMenu(rows);
          		}

          		//Check DMenu
          		iMaxDate = gs.getMaxDate("DMenu");
          		sr = gs.SendMsg("GetDMenu:"+iMaxDate);
          		if(sr.iStatus!=1)	return;
          		txt = sr.sContent;
          		if(txt.length() > 4)
          		{
          			// DMenu rows are written at once. The BOM and Flavor rows below are only held
          			// until DataUpdate runs.
          			sDMenuStr = txt.split(";");
          			gs.setDMenu(sDMenuStr);
          		}
          		
          		//Check BOM
          		String sMaxDate = gs.getsMaxDate("PDA_bom");
          		sr = gs.SendMsg("GetBom:"+sMaxDate);
          		if(sr.iStatus!=1)	return;
          		txt = sr.sContent;
          		if(txt.length() > 4)
          		{
          			// Only sets the flag and keeps the rows; gs.setBom is not called until
          			// DataUpdate.
          			bBomUpdate = true;
          			sBomStr = txt.split(";");
          		}
 
          		//Check FLavor
          		iMaxDate = gs.getMaxDate("Flavor","UpdDate");
          		sr = gs.SendMsg("GetFlavor:"+iMaxDate);
          		if(sr.iStatus!=1)	return;
          		txt = sr.sContent;
          		if(txt.length() > 4)
          		{
          			bFlavorUpdate = true;
          			sFlavorStr = txt.split(";");
          		}
          		
          		//Get UserList
          		sr = gs.SendMsg("GetUserList");
          		if(sr.iStatus!=1)	return;
          		txt = sr.sContent;
          		// The raw user-list reply is written to the log file before it is parsed.
          		GFuncs.LogToHRFile("GetUserList => "+txt);
          		if(txt.length() > 4)
          		{
          			rows = txt.split(";");
          			gs.setUserList(rows);
          		}
              } 
       		  catch (Exception e) 
       		  {
       			// Any exception, such as a null reply content, ends the sequence; only the stack
       			// trace is printed.
       			e.printStackTrace();
       			return;
       		  }
       		  finally
       		  {
       			// The finally block runs on every path, including the early returns on a bad
       			// status. So the dialog is always dismissed and lHandler always notified.
       			mStartLoadingDlg.dismiss();
       			
       			Message msg = lHandler.obtainMessage();
            	lHandler.sendMessage(msg);
       		  }
      		}
        };
        // The thread runs alongside the rest of onCreate, so the resend check and default customer
        // selection below happen before any server data arrives.
        t1.start();
        
        // If gs reports an order that was never sent, the user chooses between resending and
        // clearing it; otherwise sale data is cleared at once.
        if(gs.IsResend())
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("目前仍有單據尚未送出成功，是否需要重新送出。");
        	builder.setIcon(android.R.drawable.ic_dialog_info);
        	builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() 
        	{
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				try 
    				{
						// SendOrder runs on the UI thread inside the click. Exactly "OK" means
						// success, and any other text is shown as the failure reason. Sale data is
						// cleared only on success, so a failed resend leaves it in place.
						String sReturn = gs.SendOrder();
				    	if(!sReturn.equals("OK"))
				    	{
				    		AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "重送失敗", sReturn, "確定");
				    	}
				    	else
				    	{
				    		AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "重送成功", "單據已送出成功。", "確定");
				    		gs.ClearAllSaleData();
				    	}
    				} 
    				catch (UnknownHostException e) 
    				{
    					e.printStackTrace();
    					//顯示錯誤訊息
    					AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "重送失敗", "請確認Server是否正常運作中，系統將自動在2秒後關閉。", "確定");
    					
    					//關閉系統
    					Timer timer = new Timer();
    			        // The Timer thread calls System.exit after 2000 ms, giving the alert time
    			        // to appear first.
    			        TimerTask tast = new TimerTask() 
    			        {
    			            public void run() 
    			            {
    			               System.exit(0);
    			            }
    			        };
    			        timer.schedule(tast, 2000);
    				}
    				catch (IOException e) 
    				{
    					e.printStackTrace();
    					//顯示錯誤訊息
    					AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "重送失敗", "請確認Server是否正常運作中，系統將自動在2秒後關閉。", "確定");
    					
    					//關閉系統
    					Timer timer = new Timer();
    			        TimerTask tast = new TimerTask() 
    			        {
    			            public void run() 
    			            {
    			               System.exit(0);
    			            }
    			        };
    			        timer.schedule(tast, 2000);
    				}
    			}
    		});
    		
        	builder.setNegativeButton(R.string.sDataClear, new DialogInterface.OnClickListener() 
            {
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				// Discards the unsent sale data without trying to send it.
    				gs.ClearAllSaleData();	//清空銷售資料
    			}
    		});
        	
    		builder.create().show();
    	}
    	else
    	{
    		gs.ClearAllSaleData();	//清空銷售資料
    	}
        
    	//餐別內定為第一個客別
        Button btnCust1 = (Button)findViewById(R.id.btnCust1);
        CustSelect(btnCust1);
	}
	public void DeleteOldLog()
	{
	}
	public void onDestroy()
	{
		// Closes the database, then dismisses the startup dialog and any dialog held in
		// AppGlobal.tmpDialog so none is left attached to a finished activity.
		gs.DBClose();
		
		if(mStartLoadingDlg != null)
		{
			mStartLoadingDlg.dismiss();
		}
		if(AppGlobal.tmpDialog != null)
		{
			AppGlobal.tmpDialog.dismiss();
		}
		
		super.onDestroy();
	}
    //讀取初始化值
   	private boolean ReadINI()
   	{
   		// Settings come from the private preferences file "RH_UniumPOSV_INI", and missing keys
   		// default to empty strings.
   		SharedPreferences sharedPreferences = getSharedPreferences("RH_UniumPOSV_INI", MODE_PRIVATE);
		
		gs.mServerIP = sharedPreferences.getString("ServerIP", "");		
		String sPort = sharedPreferences.getString("ServerPort", "");
		// An empty port becomes "0" so parseInt does not throw. Any other non-numeric stored text
		// would still throw NumberFormatException.
		if(sPort.equals(""))	sPort = "0";
		
		gs.mServerPort = Integer.parseInt(sPort);
		gs.mStoreNo = sharedPreferences.getString("StoreNo", "");
		gs.mCashNo = sharedPreferences.getString("CashNo", "");
		
		// Returns false when any of the four settings is missing, and a port of 0 counts as
		// missing. The values are still written to gs before this check.
		if((gs.mServerIP.equals("")) || (gs.mServerPort==0) || (gs.mStoreNo.equals("")) || (gs.mCashNo.equals("")))	return false;
		
		return true;
   	}
    //將所有Buttons seeding於 ButtonsArrary variable.
	public void InitButtons()
	{
		// List order matters: onActivityResult reads mBtnCusts by index 0 to 3 and mBtnPurposes by
		// index 0 to 9, so these lists must keep four and ten buttons.
		btnTable = (Button)findViewById(R.id.btnTable);
		//客別
		mBtnCusts = new ArrayList<Button>();
		Button btnCust1 = (Button)findViewById(R.id.btnCust1);
		mBtnCusts.add(btnCust1);
        Button btnCust2 = (Button)findViewById(R.id.btnCust2);
        mBtnCusts.add(btnCust2);
        Button btnCust3 = (Button)findViewById(R.id.btnCust3);
        mBtnCusts.add(btnCust3);
        Button btnCust4 = (Button)findViewById(R.id.btnCust4);
        mBtnCusts.add(btnCust4);
        //用餐目的
        mBtnPurposes = new ArrayList<Button>();
        Button btnPur1 = (Button)findViewById(R.id.btnPurposes1);
        mBtnPurposes.add(btnPur1);
        Button btnPur2 = (Button)findViewById(R.id.btnPurposes2);
        mBtnPurposes.add(btnPur2);
        Button btnPur3 = (Button)findViewById(R.id.btnPurposes3);
        mBtnPurposes.add(btnPur3);
        Button btnPur4 = (Button)findViewById(R.id.btnPurposes4);
        mBtnPurposes.add(btnPur4);
        Button btnPur5 = (Button)findViewById(R.id.btnPurposes5);
        mBtnPurposes.add(btnPur5);
        Button btnPur6 = (Button)findViewById(R.id.btnPurposes6);
        mBtnPurposes.add(btnPur6);
        Button btnPur7 = (Button)findViewById(R.id.btnPurposes7);
        mBtnPurposes.add(btnPur7);
        Button btnPur8 = (Button)findViewById(R.id.btnPurposes8);
        mBtnPurposes.add(btnPur8);
        Button btnPur9 = (Button)findViewById(R.id.btnPurposes9);
        mBtnPurposes.add(btnPur9);
        Button btnPur10 = (Button)findViewById(R.id.btnPurposes10);
        mBtnPurposes.add(btnPur10);
        //數字
        mBtnNums = new ArrayList<Button>();
        // mBtnNums also holds the 00, back, clear and done buttons, so NumColorINI tints them as
        // well.
        Button Num0 = (Button)findViewById(R.id.btn0);
        mBtnNums.add(Num0);
        Button Num1 = (Button)findViewById(R.id.btn1);
        mBtnNums.add(Num1);
        Button Num2 = (Button)findViewById(R.id.btn2);
        mBtnNums.add(Num2);
        Button Num3 = (Button)findViewById(R.id.btn3);
        mBtnNums.add(Num3);
        Button Num4 = (Button)findViewById(R.id.btn4);
        mBtnNums.add(Num4);
        Button Num5 = (Button)findViewById(R.id.btn5);
        mBtnNums.add(Num5);
        Button Num6 = (Button)findViewById(R.id.btn6);
        mBtnNums.add(Num6);
        Button Num7 = (Button)findViewById(R.id.btn7);
        mBtnNums.add(Num7);
        Button Num8 = (Button)findViewById(R.id.btn8);
        mBtnNums.add(Num8);
        Button Num9 = (Button)findViewById(R.id.btn9);
        mBtnNums.add(Num9);
        Button Num00 = (Button)findViewById(R.id.btn00);
        mBtnNums.add(Num00);
        Button NumB = (Button)findViewById(R.id.btnB);
        mBtnNums.add(NumB);
        Button btnClear = (Button)findViewById(R.id.btnClear);
        mBtnNums.add(btnClear);
        Button btnOK = (Button)findViewById(R.id.btnDone);
        mBtnNums.add(btnOK);
        
        //用餐人數與服務人員欄
        edCount = (EditText)findViewById(R.id.edCustNum);
        edTable = (EditText)findViewById(R.id.edTable);
        edUser = (EditText)findViewById(R.id.edUser);
        
	}
	//============================================================================================================================
	public void ExitApp(View cvView)
	{
	    // Ends the whole process at once instead of finishing the activity.
	    System.exit(0);
	}
	//============================================================================================================================
	public void OnConnTest(View cvView)
	{
		// Network type and SSID stay empty when unavailable; they only decorate the messages, and
		// the real check is the CheckConnection request sent on the UI thread.
		String netType = "";
		String wifiName = "";
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if(info != null)
		{
			netType = info.getTypeName();
		}
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifiManager.getConnectionInfo();
		if(winfo != null)
		{
			wifiName = winfo.getSSID();
		}
		
		String infoString = "[網路類型 : "+netType+", 無線基地台 : "+wifiName+"]";
		
		gs = (AppGlobal)getApplicationContext();
		SocketReturn sr = gs.SendMsg("CheckConnection");
    	if(sr.iStatus!=1)
    	{
    		// When the device itself has no active connection, this dialog is shown in addition to
    		// the server error below, so two alerts can appear.
    		if((info == null) || (info.isConnected() == false))
    		{
    			String sText = infoString+"網路斷線。";
    			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", sText, "確定");
    			GFuncs.LogToHRFile(sText);
    		}
    		// Status -1 content is shown as it is. Other failure statuses first pass the content
    		// through UnicodeToChinese.
    		if(sr.iStatus==-1)	
    		{
    			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", infoString+sr.sContent, "確定");
    			GFuncs.LogToHRFile(infoString+sr.sContent);
    		}
    		else
    		{
    			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", GFuncs.UnicodeToChinese(infoString+sr.sContent), "確定");
    			GFuncs.LogToHRFile(GFuncs.UnicodeToChinese(infoString+sr.sContent));
    		}
    	}
    	else
    	{
    		AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "連線正常", infoString+"後台平板 Server 連線正常", "確定");
    		GFuncs.LogToHRFile(infoString+"連線正常");
    	}
	}
	//============================================================================================================================
	//資料更新
	public void DataUpdate(View cvView)
	{
		// The update control is looked up as a TextView and turned yellow on every press.
		TextView btnUpdate = (TextView)findViewById(R.id.btnUpdate);
		btnUpdate.setBackgroundColor(Color.YELLOW);
		
		// With no pending data, the control is hidden and nothing is written.
		if(bDMenuUpdate==false && bBomUpdate==false && bFlavorUpdate==false)
		{
			btnUpdate.setVisibility(View.INVISIBLE);
			
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "無需更新", "沒有任何需要更新的資料。", "關閉");
			return;
		}

        mUpdateDlg = ProgressDialog.show(RH_POS_VActivity.this, "資料更新", "目前正在資料更新中，請稍候。");
		// 開啟資料更新緒
        Thread t2 = new Thread(){
      		public void run()
      		{
              // Stays true unless an exception is caught; the finally block posts the completion
              // text only in that case.
              boolean bOK = true;
              try
              {
          		// Each step posts its progress text before writing, so the label names the step
          		// under way. The fixed order is DMenu, BOM, Flavor.
          		if(bDMenuUpdate)
          		{
          			Message msg = mUpdateHandler.obtainMessage();
              		Bundle b = new Bundle();
              		b.putString("ShowText", "更新菜單細項資料中。");
              		msg.setData(b);
              		mUpdateHandler.sendMessage(msg);
              		
          			gs.setDMenu(sDMenuStr);
          		}
          		if(bBomUpdate)
          		{
          			Message msg = mUpdateHandler.obtainMessage();
              		Bundle b = new Bundle();
              		b.putString("ShowText", "更新套餐組合資料中。");
              		msg.setData(b);
              		mUpdateHandler.sendMessage(msg);
              		
              		gs.setBom(sBomStr);
          		}
          		if(bFlavorUpdate)
          		{
          			Message msg = mUpdateHandler.obtainMessage();
              		Bundle b = new Bundle();
              		b.putString("ShowText", "更新特製資料中。");
              		msg.setData(b);
              		mUpdateHandler.sendMessage(msg);
              		
          			gs.setFlavor(sFlavorStr);
          		}
              } 
       		  catch (Exception e) 
       		  {
       			e.printStackTrace();
           		Message msg = mUpdateHandler.obtainMessage();
           		Bundle b = new Bundle();
           		b.putString("ShowText", "更新失敗。"+e.getMessage());
           		msg.setData(b);
           		mUpdateHandler.sendMessage(msg);
           		// The error text and e.getMessage are already posted, so the finally block adds
           		// nothing more.
           		bOK = false;
       		  }
       		  finally
       		  {
       			if(bOK)
       			{
           			Message msg = mUpdateHandler.obtainMessage();
           			Bundle b = new Bundle();
           			b.putString("ShowText", "全部更新完成。");
           			msg.setData(b);
           			mUpdateHandler.sendMessage(msg);
       			}
           		// Dismissed on every path, after any final progress message has been queued.
           		mUpdateDlg.dismiss();
           		
       		  }
      		}
        };
        t2.start();

		// The control is hidden as soon as the thread starts, not when it ends.
		btnUpdate.setVisibility(View.INVISIBLE);
	}
	//============================================================================================================================
	//出單狀態設定
	public void PrintSetClick(View cvView) 
	{
		gs = (AppGlobal)getApplicationContext();
		
		boolean bPrint = false;
		// Flips the flag stored in gs: a true value becomes false and false becomes true.
		if(gs.getPrintHot()==false)	bPrint = true;
		
		gs.setPrintHot(bPrint);
		
		if(bPrint==true)
		{
			// Printing on restores the platform's default button drawable; printing off paints the
			// button red.
			btnPrintSet.setBackgroundResource(android.R.drawable.btn_default);
			btnPrintSet.setText(getString(R.string.sPrintHot));
		}
		else
		{
			btnPrintSet.setBackgroundColor(Color.RED);
			btnPrintSet.setText(getString(R.string.sNotPrintHot));
		}
	}
	//============================================================================================================================
	//客別色彩初始化
	private void CustColorINI()
	{
		for(Button btn : mBtnCusts)
		{
			// SRC_IN recolours the button's background drawable to pink, which also clears any
			// earlier yellow highlight; invalidate forces a redraw.
			btn.getBackground().setColorFilter(Color.rgb(255, 0xC0, 0xCB), android.graphics.PorterDuff.Mode.SRC_IN);
			btn.invalidate();
		}
	}
	//============================================================================================================================
	//目的色彩初始化
	private void PurposesColorINI()
	{
		for(Button btn : mBtnPurposes)
		{
			// Same reset for purpose buttons, using light cyan.
			btn.getBackground().setColorFilter(Color.rgb(178, 255, 255), android.graphics.PorterDuff.Mode.SRC_IN);
			btn.invalidate();
		}
	}
	//============================================================================================================================
	//數字色彩初始化
	private void NumColorINI()
	{
		for(Button btn : mBtnNums)
		{
			// Same reset for keypad buttons, using the light green also used for btnTable.
			btn.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
			btn.invalidate();
		}
	}
	//============================================================================================================================
	//客別Buttons按下事件
	public void CustSelect(View cvView)
	{
		// All customer buttons are reset first, so only the pressed one ends up yellow.
		CustColorINI();
		
		Button btnCust = (Button)cvView;
		String mCust = btnCust.getText().toString();

		gs = (AppGlobal)getApplicationContext();
		// The button's visible text is what gets stored as the customer type, so the layout label
		// is the value passed on.
		gs.setCust(mCust);
		
		btnCust.getBackground().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
	}
	//============================================================================================================================
	//用餐目的Buttons按下事件
	public void PurposesSelect(View cvView)
	{
		// All purpose buttons are reset first, and the pressed button's text is stored in gs.
		PurposesColorINI();

		Button btnPur = (Button)cvView;
		String mPurposes = btnPur.getText().toString();

		gs = (AppGlobal)getApplicationContext();
		gs.setPurposes(mPurposes);
		
		btnPur.getBackground().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
	}
	//============================================================================================================================
	//桌次Buttons按下事件
	public void TableClick(View cvView)
	{
		// Turns yellow while the GetTableStatus request runs synchronously on the UI thread, and
		// turns back to green if it fails.
		btnTable.getBackground().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);

		gs = (AppGlobal)getApplicationContext();
		//check實體桌次有沒有被其他POS鎖定
		SocketReturn sr = gs.SendMsg("GetTableStatus");
		if(sr.iStatus!=1)
		{
			// Status -1 content is shown unchanged; other failures go through UnicodeToChinese
			// first.
			if(sr.iStatus==-1)
			{
				AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", sr.sContent, "確定");
				GFuncs.LogToHRFile(sr.sContent);
			}
			else
			{
				AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", GFuncs.UnicodeToChinese(sr.sContent), "確定");
				GFuncs.LogToHRFile(GFuncs.UnicodeToChinese(sr.sContent));
			}
			btnTable.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		else
		{
			// Disabled so a second tap cannot open another table screen; the I_TABLE branch of
			// onActivityResult enables it again.
			btnTable.setClickable(false);
			btnTable.setEnabled(false);

			//將桌次資料儲存至gs
			gs.updateTableStatus(sr.sContent);
			
			Intent intent = new Intent(this, Table_Activity.class);
			// data資料新增到bundle內
			Bundle b = new Bundle();
			// Table_Activity is started with an empty TableNo.
			b.putString("TableNo", "");
			// 將bundle添加到intent中
			intent.putExtras(b);
	        // Its result arrives in onActivityResult under AppGlobal.I_TABLE.
	        startActivityForResult(intent,AppGlobal.I_TABLE);
	        
	        // The sale time is reset to the moment the table screen opens, and the label is
	        // updated to match.
	        Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String sTime = sdf.format(now);
			gs.setSaleTime(sTime);
	        TextView tTime = (TextView)findViewById(R.id.txtTime);
			tTime.setText(sTime);
	        
		}
	}
	//============================================================================================================================
	//數字Buttons按下事件 = Back
	public void NumBClick(View cvView)
	{
		// An empty buffer returns early, which avoids substring(0, -1). Otherwise the last
		// character is dropped; for example, "123" becomes "12".
		if(mTempCount.equals(""))	return;
		
		mTempCount = mTempCount.substring(0, mTempCount.length()-1);
		// The target field follows login state: edUser while no user number is stored, edCount
		// after.
		if(gs.getUserNo().equals(""))
		{
			edUser.setText(mTempCount);
		}
		else
		{
			edCount.setText(mTempCount);
		}
	}
	//============================================================================================================================
	//數字Buttons按下事件
	public void NumClick(View cvView)
	{
		Button btnNum = (Button)cvView;
		// Appends the button's text, so the 00 key adds two zeros: "5" followed by 00 gives "500".
		mTempCount = mTempCount + btnNum.getText().toString();
		gs = (AppGlobal)getApplicationContext();
		if(gs.getUserNo().equals(""))
		{
			edUser.setText(mTempCount);
		}
		else
		{
			edCount.setText(mTempCount);
		}
	}
	//============================================================================================================================
	//數字Buttons按下事件 = Clear
	public void ClearClick(View cvView)
	{
		// Empties the buffer and whichever field the keypad currently feeds.
		mTempCount = "";
		if(gs.getUserNo().equals(""))
		{
			edUser.setText(mTempCount);
		}
		else
		{
			edCount.setText(mTempCount);
		}
	}
	//============================================================================================================================
	//登入
	public void LoginClick(View cvView)
	{
		String sUser = edUser.getText().toString();
		Button btn = (Button)findViewById(R.id.btnLogin);
		// The mode is chosen by comparing the current button label with the sLogin and sLogOut
		// strings. A label matching neither does nothing.
		String sBtn = btn.getText().toString().trim();
		
		gs = (AppGlobal)getApplicationContext();
		if(sBtn.equals(getString(R.string.sLogin)))
		{
			// The buffer is cleared whether the login succeeds or fails, so the next digit starts
			// a new number.
			mTempCount = "";
			if(sUser.equals(""))
			{
				AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "服務人員未輸入。", "確定");
			}
			else if(gs.CheckUser(sUser)==false)
			{
				AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "服務人員不存在。", "確定");
			}
			else
			{
				gs.setUser(sUser);
				btn.setText(getString(R.string.sLogOut));
				// On success the user field is locked and the yellow highlight moves to the
				// head-count field, where the keypad now types.
				edUser.setEnabled(false);
				edCount.setBackgroundColor(Color.YELLOW);
				edUser.setBackgroundColor(Color.WHITE);
			}
		}
		else if(sBtn.equals(getString(R.string.sLogOut)))
		{
			mTempCount = "";
			// Logout empties the user in gs, so keypad input goes back to edUser.
			edUser.setText("");
			gs.setUser("");
			btn.setText(getString(R.string.sLogin));
			edUser.setEnabled(true);
			edCount.setBackgroundColor(Color.WHITE);
			edUser.setBackgroundColor(Color.YELLOW);
		}
	}
	//============================================================================================================================
	//完成
	public void DoneClick(View cvView)
	{
		gs = (AppGlobal)getApplicationContext();
		
		String mCount = edCount.getText().toString();
		
		//Check user
		if(gs.getUserNo().equals(""))
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "服務人員未輸入。", "確定");
		}
		//Check Cust
		else if(gs.getCust().equals(""))
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "用餐別未輸入。", "確定");
		}
		//Check Purpose
		else if(gs.getPurposes().equals(""))
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "用餐目的未輸入。", "確定");
		}
		//Check TableNo
		else if(gs.getTableNo().equals(""))
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "桌次未輸入。", "確定");
		}
		//Check 用餐人數
		else if(mCount.equals(""))
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "用餐人數未輸入。", "確定");
		}
		else if(Integer.valueOf(mCount) > 9999)
		{
			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "用餐人數輸入過大(超過9999)。", "確定");
		}
		else
		{
			//檢查該桌是否已被他人鎖定
			SocketReturn sr = gs.SendMsg("GetTableStatus:"+gs.getTableNo());
	    	if(sr.iStatus!=1)
	    	{
	    		AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", GFuncs.UnicodeToChinese(sr.sContent), "確定");
	    		GFuncs.LogToHRFile(GFuncs.UnicodeToChinese(sr.sContent));
	    		btnTable.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
	    	}
	    	else if(sr.sContent.equals("E") || sr.sContent.equals("N") || sr.sContent.equals(""+(gs.mServerPort-8237)))
	    	{
	    		//Send command to server to lock the table
	    		String sCon = "UpdateTable:"+gs.getTableNo().substring(0, 1)+","+gs.getTableNo().substring(1, gs.getTableNo().length())+","+(gs.mServerPort-8237);
	    		sr = gs.SendMsg(sCon);
	    		if(sr.iStatus!=1)
	    		{
	    			AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "桌次鎖定失敗，請確認Server是否正常運作或稍待片刻後再重試一次。", "確定");
	    			return;
	    		}
	    		
	    		//Save 用餐人數 to gs
	    		gs.setCustCount(mCount);
	    		
	    		//將用餐資訊寫入資料庫
	    		gs.addSaleM();
	    		
				//呼叫點餐主畫面
				Intent intent = new Intent(this, MenuOrder_Activity.class);
				// data資料新增到bundle內
				Bundle b = new Bundle();
				b.putString("Status", "");
				// 將bundle添加到intent中
				intent.putExtras(b);
		        // Its result arrives in onActivityResult under AppGlobal.I_MENU.
		        startActivityForResult(intent,AppGlobal.I_MENU);	
	    	}
	    	else
	    	{
	    		AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "錯誤訊息", "桌次已被他人鎖住。("+sr.sContent+")", "確定");
	    	}
		}
	}
	//============================================================================================================================
	//資料重灌
	public void DataReload(View cvView)
	{
		gs = (AppGlobal)getApplicationContext();
		
    	// Asks for confirmation first; only the positive button starts the reload thread.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("將會重置所有資料庫的資料，執行需要較長的時間，是否確定要執行?");
    	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int which) 
			{
		    	GFuncs.LogToHRFile("資料重匯啟動!!");
		    	
                mReSetDlg = ProgressDialog.show(RH_POS_VActivity.this, "資料更新", "目前正在資料更新中，請稍候。");
                // 開啟網路連線緒 (啟動作業)
                Thread t3 = new Thread(){
              		// Reloads every table with the fixed value 18000101 instead of the stored
              		// maximum dates used at startup. Progress and errors go through mReSetHandler.
              		// A failing stage returns early, and data written by earlier stages stays in
              		// place.
              		public void run()
              		{
                  boolean bOK = true;
                  try 
                  {
                  	//Check BOM count
                  	int iRCount = 0;
                  	// The BOM row count is checked before anything is replaced. Zero rows, or more
                  	// than 10000, stop the reload.
                  	SocketReturn sr = gs.SendMsg("BomCheck:18000101");
                  	if(sr.iStatus!=1)
                  	{
                  		Message msg = mReSetHandler.obtainMessage();
                  		Bundle b = new Bundle();
                  		b.putString("ShowText", "[BOM比數檢查]"+sr.sContent);
                  		msg.setData(b);
                  		mReSetHandler.sendMessage(msg);
                  		bOK = false;
                  		return;
                  	}
                  	String txt = sr.sContent;
                  	// An empty reply leaves the count at 0 and so stops the reload. Non-numeric
                  	// text throws and ends in the catch block below.
                  	if(txt.length() > 0)	iRCount = Integer.valueOf(txt);
                  	if(iRCount == 0)
                  	{
                  		Message msg = mReSetHandler.obtainMessage();
                  		Bundle b = new Bundle();
                  		b.putString("ShowText", "套餐明細資料筆數為0。"+iRCount);
                  		msg.setData(b);
                  		mReSetHandler.sendMessage(msg);
                  		bOK = false;
                  		return;
                  	}
                  	if(iRCount > 10000)
                  	{
                  		Message msg = mReSetHandler.obtainMessage();
                  		Bundle b = new Bundle();
                  		b.putString("ShowText", "套餐明細資料超過一萬筆。"+iRCount);
                  		msg.setData(b);
                  		mReSetHandler.sendMessage(msg);
                  		bOK = false;
                  		return;
                  	}
                  	
                  	//Reset UserList
              		Message msg = mReSetHandler.obtainMessage();
                	Bundle b = new Bundle();
                	b.putString("ShowText", "匯入員工資料中。");
                	msg.setData(b);
                	mReSetHandler.sendMessage(msg);
              		
              		//GetUserList
              		sr = gs.SendMsg("GetUserList");
              		if(sr.iStatus!=1)
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得員工清單]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
	            	txt = sr.sContent;
	            	GFuncs.LogToHRFile("GetUserList => "+txt);
	            	if(txt.length() > 4)
	            	{
	            		String[] rows = txt.split(";");
	            		gs.setUserList(rows);
	            	}
	            	
              		//Reset TableMap
	            	msg = mReSetHandler.obtainMessage();
	            	b = new Bundle();
	            	b.putString("ShowText", "匯入桌次資料中。");
	            	msg.setData(b);
	            	mReSetHandler.sendMessage(msg);
              		
              		//Get Table Map
              		sr = gs.SendMsg("GetTableMap");
              		if(sr.iStatus!=1)	
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得桌次清單]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
              		else
              		{
              			// The table map is replaced with the split reply without a length check.
              			String[] rows = sr.sContent.split(";");
                  		gs.setTables(rows);
              		}
              		
              		//Reset MMenu
                	msg = mReSetHandler.obtainMessage();
                	b = new Bundle();
                	b.putString("ShowText", "匯入主菜單資料中。");
                	msg.setData(b);
                	mReSetHandler.sendMessage(msg);
              		
              		//Get MMenu
              		sr = gs.SendMsg("GetMMenu:18000101");
              		if(sr.iStatus!=1)	
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得主Menu]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
              		txt = sr.sContent;
              		if(txt.length() > 4)
              		{
              			String[] rows = txt.split(";");
              			gs.setMMenu(rows);
              		}

                	//Reset DMenu
              		msg = mReSetHandler.obtainMessage();
                	b = new Bundle();
                	b.putString("ShowText", "匯入菜單明細資料中。");
                	msg.setData(b);
                	mReSetHandler.sendMessage(msg);
                	
              		//Get DMenu
              		sr = gs.SendMsg("GetDMenu:18000101");
              		if(sr.iStatus!=1)	
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得子Menu]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
              		txt = sr.sContent;
              		if(txt.length() > 4)
              		{
          				String[] rows = txt.split(";");
          	    		gs.setDMenu(rows);
              		}

                	//Reset BOM
              		msg = mReSetHandler.obtainMessage();
                	b = new Bundle();
                	b.putString("ShowText", "匯入套餐明細資料中。");
                	msg.setData(b);
                	mReSetHandler.sendMessage(msg);
              		
              		//Get Bom
              		sr = gs.SendMsg("GetBom:18000101");
              		if(sr.iStatus!=1)	
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得BOM]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
              		txt = sr.sContent;
              		if(txt.length() > 4)
              		{
              			String[] rows = txt.split(";");
              			int iLen = rows.length;
              			//set run status to gs
              			gs.setResetRun(true);
              			//Clean data in table
              			gs.cleanBom();
              			//載入bom資料, 每次100筆
              			for(int i=0; i<iLen; i+=100)
              			{
                    		msg = mReSetHandler.obtainMessage();
                        	b = new Bundle();
                        	b.putString("ShowText", "匯入套餐明細["+i+"]中。");
                        	msg.setData(b);
                        	mReSetHandler.sendMessage(msg);

              				String[] row_s;
              				// When fewer than 100 rows remain, the chunk is sized iLen - i so
              				// arraycopy stays within rows.
              				if((iLen-i) < 100)
              				{
              					int itmp = iLen-i;
              					row_s = new String[itmp];
                  				System.arraycopy(rows, i, row_s, 0, itmp);
              				}
              				else
              				{
              					row_s = new String[100];
                  				System.arraycopy(rows, i, row_s, 0, 100);
                  				
              				}
              				gs.setBom(row_s);
              			}
              			//clean run status in gs
              			gs.setResetRun(false);
              		}
              		
                	//Reset Flavor
              		GFuncs.LogToHRFile("Start Flavor!!");
              		msg = mReSetHandler.obtainMessage();
                	b = new Bundle();
                	b.putString("ShowText", "匯入特製資料中。");
                	msg.setData(b);
                	mReSetHandler.sendMessage(msg);
                	
              		//Get Flavor
              		sr = gs.SendMsg("GetFlavor:18000101");
              		// The Flavor reply content is logged before its status is checked.
              		GFuncs.LogToHRFile(sr.sContent);
              		if(sr.iStatus!=1)	
              		{
              			msg = mReSetHandler.obtainMessage();
                    	b = new Bundle();
                    	b.putString("ShowText", "[取得特製清單]"+sr.sContent);
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
                    	bOK = false;
                    	return;
              		}
          			String txt1 = sr.sContent;
          			if(txt1.length() > 4)
          			{
          				String[] rows1 = txt1.split(";");
          	    		gs.setFlavor(rows1);
          			}
                  } 
           		  catch (Exception e) 
           		  {
           			e.printStackTrace();
           			// Clears the reset-run flag here too, so an exception during the BOM load does
           			// not leave it set.
           			gs.setResetRun(false);
           			Message msg = mReSetHandler.obtainMessage();
           			Bundle b = new Bundle();
           			b.putString("ShowText", "資料重匯失敗。"+e.getMessage());
           			msg.setData(b);
           			mReSetHandler.sendMessage(msg);
           			bOK = false;
           		  }
           		  finally
           		  {
           			// The dialog is dismissed first; the completion text is posted only when no
           			// stage failed.
           			mReSetDlg.dismiss();
           			
           			if(bOK)
           			{
           				Message msg = mReSetHandler.obtainMessage();
                    	Bundle b = new Bundle();
                    	b.putString("ShowText", "全部重匯完成。");
                    	msg.setData(b);
                    	mReSetHandler.sendMessage(msg);
           			}
           		  }
              		}
                };
                t3.start();

			}
		});
    	// Cancel only closes the dialog.
    	builder.setNegativeButton(R.string.sCombineCancel, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		
		builder.create().show();

	}
	//============================================================================================================================
	//子程序完成後的分析
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 取得bundle物件
		Bundle b = data.getExtras();
		// Only I_TABLE and I_MENU are handled; any other request code leaves the screen unchanged.
		gs = (AppGlobal)getApplicationContext();
		
		if(requestCode==AppGlobal.I_TABLE) // 桌次設定
		{
			String sTable = b.getString("TableNo");
			// The chosen table is stored and shown. Sale detail, flavor and combine rows from any
			// previous table are cleared before deciding whether to reload.
			gs.setTableNo(sTable);
			edTable.setText(sTable);
			
			// remove all Sale_D data
			gs.ClearAllSaleD();
			
			// remove all Sale_Flavor data
			gs.ClearAllSaleFlavor();
			
			// remove all Sale_Combine data
			gs.ClearAllSaleCombine();
			
			//該桌次已開桌則重新載入桌次資料
			if((gs.getStatus().equals("E")) || (gs.getStatus().equals(""+(gs.mServerPort-8237))))
			{
				if(gs.ReloadTable(this)==false)
				{
					// On a failed reload the method returns before the code that re-enables
					// btnTable.
					AppGlobal.ShowAlertDialog(RH_POS_VActivity.this, "讀取桌次資料失敗", sTable+"該桌資料異常，請離開系統後再重新登入。", "確認");
					btnTable.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
					return;
				}
				else
				{
					//set load status
					gs.SetLoad(true);
					
					//客別色彩初始化
					CustColorINI();
					
					//標示該桌的客別
					int iLen = 4;
					// The bounds 4 and 10 match the list sizes built in InitButtons. The first
					// button whose text equals the stored value is highlighted.
					for(int i=0; i<iLen; i++)
					{
						Button btn = mBtnCusts.get(i);
						if(btn.getText().equals(gs.getCust()))
						{
							btn.getBackground().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
							btn.invalidate();
							break;
						}
					}
					//將客別disable
					iLen = 4;
					// The customer type is locked for a reopened table. It is unlocked when the
					// menu screen returns Done or Cancel.
					for(int i=0; i<iLen; i++)
					{
						Button btn = mBtnCusts.get(i);
						btn.setEnabled(false);
					}
					
					//目的色彩初始化
			        PurposesColorINI();
			        
			        //標示該桌的用餐目的
					iLen = 10;
					// Only highlighted here; purpose buttons stay enabled.
					for(int i=0; i<iLen; i++)
					{
						Button btn = mBtnPurposes.get(i);
						if(btn.getText().equals(gs.getPurposes()))
						{
							btn.getBackground().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
							btn.invalidate();
							break;
						}
					}
					
					//將用餐人數回建
					edCount.setText(gs.getCustCount());
					// The keypad buffer takes the restored count, so further digits append to it.
					mTempCount = gs.getCustCount();
				}
			}
			else
			{
				gs.SetLoad(false);
			}
			// Back to green and usable again after a new table or a successful reload.
			btnTable.getBackground().setColorFilter(Color.rgb(0x90, 0xEE, 0x90), android.graphics.PorterDuff.Mode.SRC_IN);
			
			btnTable.setEnabled(true);
			btnTable.setClickable(true);
		}
		else if(requestCode==AppGlobal.I_MENU)	// 點餐
		{
			String sStatus = b.getString("Status");
			// "Done" and "Cancel" reset the form the same way: colours, customer, count, purpose
			// and keypad buffer are cleared and printing is turned back on. Any other status
			// leaves everything as it was.
			if(sStatus.equals("Done"))
			{
				//客別色彩初始化
				CustColorINI();
				
				//將客別enable
				int iLen = 4;
				for(int i=0; i<iLen; i++)
				{
					Button btn = mBtnCusts.get(i);
					btn.setEnabled(true);
				}

				//目的色彩初始化
		        PurposesColorINI();
		        
		        //數字色彩初始化
		        NumColorINI();
				
				gs.setCust("");
		    	gs.setCustCount("");
		    	gs.setPurposes("");
		    	mTempCount = "";
		    	edTable.setText("");
		    	edCount.setText("");

		    	gs.setPrintHot(true);
		    	//版面按鈕設定(出單按鈕)
				Button btnCust1 = (Button)findViewById(R.id.btnCust1);
				// The first customer button is selected again as the default.
				CustSelect(btnCust1);
				btnPrintSet.setBackgroundResource(android.R.drawable.btn_default);
				btnPrintSet.setText(getString(R.string.sPrintHot));
			}
			else if(sStatus.equals("Cancel"))
			{
				//客別色彩初始化
				CustColorINI();
				
				//將客別enable
				int iLen = 4;
				for(int i=0; i<iLen; i++)
				{
					Button btn = mBtnCusts.get(i);
					btn.setEnabled(true);
				}

				//目的色彩初始化
		        PurposesColorINI();
		        
		        //數字色彩初始化
		        NumColorINI();
				
				gs.setCust("");
		    	gs.setCustCount("");
		    	gs.setPurposes("");
		    	mTempCount = "";
		    	edTable.setText("");
		    	edCount.setText("");

		    	gs.setPrintHot(true);
		    	//版面按鈕設定(出單按鈕)
				Button btnCust1 = (Button)findViewById(R.id.btnCust1);
				CustSelect(btnCust1);
				btnPrintSet.setBackgroundResource(android.R.drawable.btn_default);
				btnPrintSet.setText(getString(R.string.sPrintHot));
			}
		}
	 }

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true marks the key as handled. Back, Home, Camera, Search and Star keep true
		// and do nothing, so they are swallowed.
		boolean bRet = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)			// "音量UP" 建
		{
			// Volume up and down, Menu and D-pad down are passed to the default handling.
			bRet = super.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)	// "音量DOWN" 建
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)			// "Back" 建, 不處理
		{
		}
		else if(keyCode == KeyEvent.KEYCODE_HOME)			// "Home" 建, 不處理
		{
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)			// "Menu" 建
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_CAMERA)			// "Camera" 建, 不處理
		{
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)			// "搜尋" 建, 不處理
		{
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)		// "向下鍵" 建
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_STAR)			// "*" 建, 不處理
		{
		}
		else
		{
			// Any other key is logged with its code and still reported as handled.
			GFuncs.LogToHRFile("[KeyCode Error] KeyCode 值 : ("+keyCode+")");
		}
		
		return bRet;
	}
}
