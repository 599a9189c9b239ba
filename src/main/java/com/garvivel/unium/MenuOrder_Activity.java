/*
 * Runs the order screen for one table. Five list views show main categories, sub-items, ordered
 * items, combo picks and flavors, each through an adapter over one of this activity's lists, while
 * the order itself lives in the application-wide AppGlobal object held in gs. User actions ask gs
 * to change the order, then reload the affected list and notify its adapter, so the screen follows
 * gs. Combo choices are made in Combine_Text_Activity and merged back in onActivityResult. Sending
 * runs a fixed chain of socket messages through gs.SendMsg and stops at the first reply whose
 * iStatus is not 1; cancelling unlocks the table, and both finish with result code I_MENU once
 * they succeed.
 */
package com.garvivel.unium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class MenuOrder_Activity extends Activity
{
	// 主類別清單
	private ArrayList<String> MMenuData = new ArrayList<String>();  
    // 次類別清單
	private ArrayList<String[]> DMenuData = new ArrayList<String[]>();
	// 已點餐點清單
	public  ArrayList<String[]> SaleDData = new ArrayList<String[]>();
	// 已點套餐清單
	public  ArrayList<String[]> SaleDCombine = new ArrayList<String[]>();
	// 已點風味清單
	public  ArrayList<String[]> FlavorData = new ArrayList<String[]>();  
    
    public  AlertDialog MyAlertDialog;  
    /**
     * Each adapter is built in onCreate over the list field of the same kind and keeps that list
     * object, so refreshes must fill the existing list in place and then call
     * notifyDataSetChanged; assigning a new list to the field afterwards would leave the adapter
     * showing the old one.
     */
    public  MMenuAdapter mMMenuAdapter = null;  
    public  DMenuAdapter mDMenuAdapter = null;  
    public  SaleDAdapter mSaleDAdapter = null;
    public  FlavorAdapter mFlavorAdapter = null;
    public  SaleDCombineAdapter mSaleDCombineAdapter = null;
    
    // 目前座位
    public String mCurrentSeat = ""; 
    // 變更座位狀態 (按下變更座位鈕之後，下次按到新的座位鈕，將重新讀出桌號的所有資料)
    public boolean bChangeSeat = false;
    
    public EditText edSeatNum;
  	
  	/**
  	 * Application-wide state holder; several handlers re-read it from getApplicationContext, which
  	 * returns the same Application object stored here in onCreate, before checking whether the
  	 * sale is already sent.
  	 */
  	private AppGlobal gs;
    
    /** Called when the activity is first created. */
    @Override  
    public void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.menu_order);

        // Installs a CustomExceptionHandler built with the global log path as the default for
        // uncaught exceptions on every thread of the process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AppGlobal.mLogPath));
        
        // 設定Activity為直向(Portrait)
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        
        gs = (AppGlobal) this.getApplicationContext();

        MMenuData.clear();
        DMenuData.clear();
        SaleDData.clear();
        SaleDCombine.clear();
        FlavorData.clear();
        
        // 自 Global 內取出已讀出之主類別資料
        MMenuData = gs.getMMenuArray();
        
        GFuncs.LogToHRFile("Menu Status:" + gs.getStatus());
        
        // 依狀態取出已點資料
        if (gs.getStatus().equals("E") || gs.getStatus().equals("" + (gs.mServerPort - 8237)))
        {
        	GFuncs.LogToHRFile("Menu Equals!!");
        	// Earlier ordered items are loaded into SaleDData only when the status is "E" or
        	// equals the server port minus 8237 written as a string; for any other status the
        	// order list starts empty.
        	gs.getSaleD(SaleDData);
        }
        
        // MainMenu Adapter
        ListView lvM = (ListView) this.findViewById(R.id.lvMMenu);  
        // The field was reassigned to the list returned by gs just above, so this adapter wraps
        // that list rather than the one cleared earlier.
        mMMenuAdapter = new MMenuAdapter(this, MMenuData);  
        lvM.setAdapter(mMMenuAdapter);  
        
        // DMenu Adapter
        ListView lvD = (ListView) this.findViewById(R.id.lvDMenu);  
        mDMenuAdapter = new DMenuAdapter(this, DMenuData);  
        lvD.setAdapter(mDMenuAdapter);

        // Order (SaleD) Adapter
        ListView lvO = (ListView) this.findViewById(R.id.lvOrder);
        mSaleDAdapter = new SaleDAdapter(this, SaleDData);
        lvO.setAdapter(mSaleDAdapter);
        
        // Flavor Adapter
        ListView lvF = (ListView) this.findViewById(R.id.lvFlavor);
        mFlavorAdapter = new FlavorAdapter(this, FlavorData);
        lvF.setAdapter(mFlavorAdapter);
        
        // Combine (Main) Adapter
        ListView lvC = (ListView) this.findViewById(R.id.lvSaleDCombine);
        mSaleDCombineAdapter = new SaleDCombineAdapter(this, SaleDCombine);
        lvC.setAdapter(mSaleDCombineAdapter);
        
        // 客數
        TextView tv1 = (TextView) this.findViewById(R.id.txtMCust);
        // Customer number, table number and head count are copied once from gs into these labels;
        // later changes in gs do not update them.
        tv1.setText(gs.getCust());
        // 桌號
        TextView tv2 = (TextView) this.findViewById(R.id.txtMTable);
        tv2.setText(gs.getTableNo());
        // 人數
        TextView tv3 = (TextView) this.findViewById(R.id.txtMCount);
        tv3.setText(gs.getCustCount());

        // 初始化時，不設定修改座位
        bChangeSeat = false;
        // All seat buttons are reset to their default colours first and button 1 is then painted
        // yellow, so seat 1 starts as both the highlighted seat and the current seat in gs.
        ReSetSeatColor();
        gs.setSeat(1);
        TextView txtCurrentSeat = (TextView) this.findViewById(R.id.txtCurrentSeat);
        txtCurrentSeat.setText("1");
        
    	Button btn01 = (Button)this.findViewById(R.id.btnSeat1);
    	btn01.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * Paints seat buttons 1 to 5 light green and 6 to 10 salmon red through a colour filter;
     * callers run it before painting one button yellow, so only one seat shows as selected.
     */
    public void ReSetSeatColor()
    {
        Button btn01 = (Button)this.findViewById(R.id.btnSeat1);
        btn01.getBackground().setColorFilter(Color.rgb(144, 238, 144), PorterDuff.Mode.SRC_IN);
        Button btn02 = (Button)this.findViewById(R.id.btnSeat2);
        btn02.getBackground().setColorFilter(Color.rgb(144, 238, 144), PorterDuff.Mode.SRC_IN);
        Button btn03 = (Button)this.findViewById(R.id.btnSeat3);
        btn03.getBackground().setColorFilter(Color.rgb(144, 238, 144), PorterDuff.Mode.SRC_IN);
        Button btn04 = (Button)this.findViewById(R.id.btnSeat4);
        btn04.getBackground().setColorFilter(Color.rgb(144, 238, 144), PorterDuff.Mode.SRC_IN);
        Button btn05 = (Button)this.findViewById(R.id.btnSeat5);
        btn05.getBackground().setColorFilter(Color.rgb(144, 238, 144), PorterDuff.Mode.SRC_IN);
        Button btn06 = (Button)this.findViewById(R.id.btnSeat6);
        btn06.getBackground().setColorFilter(Color.rgb(255, 128, 102), PorterDuff.Mode.SRC_IN);
        Button btn07 = (Button)this.findViewById(R.id.btnSeat7);
        btn07.getBackground().setColorFilter(Color.rgb(255, 128, 102), PorterDuff.Mode.SRC_IN);
        Button btn08 = (Button)this.findViewById(R.id.btnSeat8);
        btn08.getBackground().setColorFilter(Color.rgb(255, 128, 102), PorterDuff.Mode.SRC_IN);
        Button btn09 = (Button)this.findViewById(R.id.btnSeat9);
        btn09.getBackground().setColorFilter(Color.rgb(255, 128, 102), PorterDuff.Mode.SRC_IN);
        Button btn010 = (Button)this.findViewById(R.id.btnSeat10);
        btn010.getBackground().setColorFilter(Color.rgb(255, 128, 102), PorterDuff.Mode.SRC_IN);
    }
    
    // 座位代號按下之後，變更座位代號
    public void SeatNumClick(View cvView)
    {
        ReSetSeatColor();
        
        Button btnNum = (Button)cvView;
        btnNum.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
        
        // The seat number comes from the button label: every "L" is removed and every "R" becomes
        // "10", so "L4" gives 4 and "R" gives 10; anything left that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        mCurrentSeat = btnNum.getText().toString();
        mCurrentSeat = mCurrentSeat.replace("L", "");
        mCurrentSeat = mCurrentSeat.replace("R", "10");
        gs.setSeat(Integer.valueOf(mCurrentSeat));
        
        TextView txtCurrentSeat = (TextView) this.findViewById(R.id.txtCurrentSeat);
        txtCurrentSeat.setText(mCurrentSeat);
                
        // When OnSeatChange armed a seat change, this click names the target seat: gs.UpdateCustNo
        // runs, the order list is reloaded and scrolled, and the flag is cleared so later clicks
        // only switch the current seat.
        if (bChangeSeat)
        {
        	// 重新讀取切換完座位後的資料
        	gs.UpdateCustNo();
        	gs.getSaleD(SaleDData);
            mSaleDAdapter.notifyDataSetChanged();
            mSaleDAdapter.ShowPosition();
            
            bChangeSeat = false;
        }
    }
    
    // 變更座位按鈕
    public void OnSeatChange(View cvView)
    {    	
    	gs = (AppGlobal) this.getApplicationContext();

    	// Seat changes are refused once gs reports the loaded sale detail as sent; otherwise the
    	// change is only armed here and carried out by the next SeatNumClick.
    	if (gs.getSaleD_IsLoad())
    	{
  		  	AppGlobal.ShowAlertDialog(this, "無法更換",
					"無法修改已經送出的品項。", "確認");    		
    	}
    	else
    	{
            bChangeSeat = true;
    	}
    }

    // 數字按鈕
    public void NumClick(View cvView)
    {
    }

    // 數字退後按鈕
    public void NumBClick(View cvView)
    {
    }

    // 清除按鈕
    public void ClearClick(View cvView)
    {
    }

    // 完成按鈕
    public void DoneClick(View cvView)
    {
    }

    /**
     * Opens Combine_Text_Activity in "First" mode for the given barcode with eight empty selection
     * slots, the same shape CombineRetrieveClick sends prefilled; the result returns to
     * onActivityResult under I_COMBINE.
     */
    public void gotoCombine(String BCode)
    {
		Intent intent = new Intent(MenuOrder_Activity.this, Combine_Text_Activity.class);
		Bundle bundle = new Bundle();	
		
		// 首次呼叫
		bundle.putString("Barcode", BCode); 
		bundle.putString("Mode", "First"); 

		String[] tmp = {"", "", "", "", "", "", "", ""};
		bundle.putStringArray("Selected", tmp);

		intent.putExtras(bundle);
		startActivityForResult(intent, AppGlobal.I_COMBINE);
    }
    
    /**
     * Handles a non-combo item: the current combo index in gs is reset to 0, the flavors for this
     * barcode and the current combo picks are loaded into their lists, and both adapters refresh.
     */
    public void gotoSingle(String BCode)
    {
    	gs.setCurrentCombine(0);
    	  	
    	// 取得已點風味清單
    	gs.getFlavor(BCode, FlavorData);
        mFlavorAdapter.notifyDataSetChanged();
        
        // 取得已點套餐清單
        gs.getSaleCombine(SaleDCombine);
        mSaleDCombineAdapter.notifyDataSetChanged();
    }
    
    // 清除特殊訂單設定
    public void SpecialClearClick(View cvView)
    {
    	gs = (AppGlobal) this.getApplicationContext();
    	
   		// Same sent-sale guard as the seat change; when allowed, gs clears the special flavor
   		// settings and the order and combo lists are reloaded to show the result.
   		if (gs.getSaleD_IsLoad())
    	{
  		  	AppGlobal.ShowAlertDialog(this, "無法清空",
					"無法修改已經送出的品項。", "確認");    		
    	}
    	else
    	{
    	// 清除特殊訂購設定
    	gs.ClearSaleDFlavor();
    	gs.getSaleD(SaleDData);
        mSaleDAdapter.notifyDataSetChanged();
        
        gs.getSaleCombine(SaleDCombine);
        mSaleDCombineAdapter.notifyDataSetChanged();
    	}
    }
    
    // 刪除訂單按鈕
    public void OrderDeleteClick(View cvView) throws UnknownHostException, IOException
    {
    	GFuncs.LogToHRFile("===[Order Item Delete]===");
    	
    	gs = (AppGlobal) this.getApplicationContext();
    	GFuncs.LogToHRFile("Load : " + gs.GetLoad() + ", IsLoad : " + gs.getSaleD_IsLoad());
    	if (gs.getSaleD_IsLoad())
    	{
    		AppGlobal.ShowAlertDialog(this, "無法刪除",
					"無法刪除已經送出的品項。", "確認");
    	}
    	else
    	{
        	GFuncs.LogToHRFile("===[Order Item Delete Start]===");
        	
            // 刪除風味設定
            gs.DeleteSaleFlavor();
            // Flavors, combo picks and then the item itself are removed, each followed by a
            // refresh of its list; the flavor list is emptied locally rather than reloaded from
            // gs.
            FlavorData.clear();
            mFlavorAdapter.notifyDataSetChanged();
            
            // 清除所有套餐，已點
            gs.ClearSaleCombine();        
            gs.getSaleCombine(SaleDCombine);
            mSaleDCombineAdapter.notifyDataSetChanged();
     
            // 刪除餐點設定
            gs.DeleteSaleD();
            gs.getSaleD(SaleDData);
            // Marks no item as current with -1, the kind of negative index CombineRetrieveClick's
            // check skips.
            gs.setCurrentSaleD(-1);
            mSaleDAdapter.notifyDataSetChanged();
    	}
    }
    
    // 重選套餐按鈕
    public void CombineRetrieveClick(View cvView)
    {
    	gs = (AppGlobal) this.getApplicationContext();

    	if (gs.getSaleD_IsLoad())
    	{
    		AppGlobal.ShowAlertDialog(this, "無法更換",
					"無法修改已經送出的品項。", "確認");
    	}
    	else
    	{
        	// 取出目前已經點選的套餐設定
        	int iSID = gs.getCurrentSaleD();
        	// A negative current-item index means no item is selected, and the click then does
        	// nothing, with no dialog.
        	if (iSID >= 0)
        	{
            	ArrayList<String[]> SaleCombineData = new ArrayList<String[]>(); 
            	gs.getSaleCombine(SaleCombineData);
            	
            	// An empty combo list for the selected item is reported with a dialog instead of
            	// opening the combo screen.
            	if (SaleCombineData.size() !=0)
            	{
            		String[] tmp = {"", "", "", "", "", "", "", ""};

                	for (int i = 0;i < SaleCombineData.size();i++)
                	{
                        String[] Row = SaleCombineData.get(i);
                        
                        // Each combo row puts its column 3 value into slot (column 2 minus 1), so
                        // a row whose kind is "3" fills tmp[2]; a kind outside 1 to 8 throws
                        // ArrayIndexOutOfBoundsException and a non-numeric kind throws
                        // NumberFormatException.
                        int iKind = Integer.valueOf(Row[2]);
                       	tmp[iKind-1] = Row[3].toString();
                	}
                    
                	String sBCode = gs.getSaleD_Barcode();
            		
                	Intent intent = new Intent(MenuOrder_Activity.this, Combine_Text_Activity.class);
            		Bundle bundle = new Bundle();	
            		
            		// 重選呼叫
            		bundle.putString("Barcode", sBCode); 
            		// "Reset" mode with the prefilled slots reopens the combo choice for the
            		// current item's barcode; its result also comes back under I_COMBINE.
            		bundle.putString("Mode", "Reset"); 

            		bundle.putStringArray("Selected", tmp);

            		intent.putExtras(bundle);
            		startActivityForResult(intent, AppGlobal.I_COMBINE);
            	}
            	else
            	{
					AppGlobal.ShowAlertDialog(this, "選擇錯誤",
							"所選到的選項不是套餐，無法顯示套餐明細。", "確定");
            	}
        	}
    	}
    } 
    
    // 整單取消按鈕
    public void OrderCancelClick(View cvView)
    {
    	GFuncs.LogToHRFile("===[Order ALL Cancel]===");   
    	
		// This guard uses GetLoad, the whole-order flag, rather than the item flag getSaleD_IsLoad
		// used by the edit buttons.
		if (gs.GetLoad())
	    {
			 AppGlobal.ShowAlertDialog(this, "無法取消",
						"無法取消已經送出的單據。", "確認");
	    }
		else
		{
		    AlertDialog.Builder builder=new AlertDialog.Builder(this);
		    builder.setTitle("是否確定要取消此交易，若確定則此交易之內容將會全部被刪除。");
		    builder.setIcon(android.R.drawable.ic_dialog_info);
		    builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener()
		     {
				public void onClick(DialogInterface dialog, int which)
				{
					String mTableNo = gs.getTableNo();
	    			AppGlobal.SocketReturn sr;
			      		
					// 已送出
					if (gs.GetLoad())
					{ 
						// 解除訂單的鎖定
						String sCon = "UpdateTable:" + mTableNo.substring(0, 1) + "," + mTableNo.substring(1,mTableNo.length());
						// The table number is split after its first character, so "A12" sends
						// "UpdateTable:A,12"; a zero-length table number makes substring throw.
						sr = gs.SendMsg(sCon);
	    				if (sr.iStatus != 1)
	    				{
							AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "錯誤訊息", 
									"桌次" + gs.getTableNo() + "解除鎖定失敗!!" + 
									GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!", "確定");
							return;
	    				}	
					}	
					// 未送出
					else
					{
						// 解除訂單的鎖定
						String sCon = "UpdateTable:" + mTableNo.substring(0, 1) + "," + mTableNo.substring(1, mTableNo.length()) + ",N";
						// The unsent branch adds ",N" to the same message, as in
						// "UpdateTable:A,12,N"; in both branches a reply with iStatus other than 1
						// shows the server text and returns, keeping local data and the screen
						// open.
						sr = gs.SendMsg(sCon);
	    				if (sr.iStatus != 1)
	    				{
							AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "錯誤訊息", 
									"桌次" + gs.getTableNo() + "解除鎖定失敗!!" + 
									GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!", "確定");
	    					return;
	    				}
					}
	    				
		    		GFuncs.LogToHRFile("===[Order ALL Cancel Start]===");   
					// Local sale data is cleared only after the unlock succeeds, and the activity
					// finishes with Status "Cancel" added to the intent that started it, using
					// I_MENU as the result code.
					gs.ClearAllSaleData();

					Intent intent = getIntent();
			        Bundle data = new Bundle();
			      
			        data.putString("Status", "Cancel");
					intent.putExtras(data);
					setResult(AppGlobal.I_MENU, intent);
					finish();
				}
		     });
		 
		     builder.setNegativeButton(R.string.sCombineCancel, new DialogInterface.OnClickListener()
		     {
				public void onClick(DialogInterface dialog, int which) {

				}
		     });
		     builder.create().show();
		}
    } 
    
	// 單據客數明細
	public void CustListClick(View cvView)
	{
	   Intent intent = new Intent(this, CustList_Activity.class);
	  			
	   // Opens the customer list with request code I_SEATS; onActivityResult has no branch for
	   // that code, so its result causes no change here.
	   startActivityForResult(intent, AppGlobal.I_SEATS);
	}
    
    // 送單按鈕
    public void OrderSendClick(View cvView) throws UnknownHostException, IOException
    {
    	GFuncs.LogToHRFile("===[Order Complete]===");
 
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    builder.setTitle("是否確定要送出單據，若確定則此交易之內容將會全部送出。");
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener()
	     {
			public void onClick(DialogInterface dialog, int which)
			{		
				// Both local checks below run before any message is sent, so a refused send leaves
				// the server untouched.
				GFuncs.LogToHRFile("===[Order Complete Start]===");
				
				// 檢查當前選擇之套餐是否全部完成點選，如果未點選完畢，則發出警告訊息，請先點選完畢後再進行
				if (!gs.IsCombineFinish())
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "套餐尚未點完", 
							"尚有套餐內容未點完，請先點選完畢後再進行送出。", "確定");
					return;
				}
				
				// 如果沒有任何點菜明細，則依然顯示警告訊息，不送出訂單
				if (SaleDData.size() == 0)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "沒有點餐", 
							"尚未點選任何餐點，請先點選完畢後再進行送出。", "確定");
					return;
				}
				
				String mTableNo = gs.getTableNo();
    			AppGlobal.SocketReturn sr;
    			
    			// 先將原有SaleD資料清除
    			sr = gs.SendMsg("ClearSale:" + gs.mCashNo + "," + gs.getTableNo() + "," + gs.getTableNo());
				// ClearSale carries gs.mCashNo and the table number twice; since it runs first,
				// pressing send again after any later failure repeats this request before
				// everything is sent again.
				if (sr.iStatus != 1)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "錯誤訊息", 
							"桌次" + gs.getTableNo() + "舊資料清除失敗!!" + 
							GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!", "確定");
					return;
				}
    			
				// 解除所有訂單的鎖定
				String sCon = "UpdateTable:" + mTableNo.substring(0, 1) + "," + mTableNo.substring(1,mTableNo.length());
				// The table is then unlocked with the form that has no ",N", the same message
				// cancelling a sent order uses.
				sr = gs.SendMsg(sCon);
				if (sr.iStatus != 1)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "錯誤訊息", 
							"桌次" + gs.getTableNo() + "狀態修改失敗!!" + 
							GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!", "確定");
					return;
				}
					
				// 送出 SaleM
	    		String sPDA_SaleM = gs.getSaleM();
	    		// SaleM and then SaleD are sent as strings built by gs; on failure the dialog
	    		// shows the payload, with SaleD's ";" separators turned into line breaks for
	    		// reading.
	    		sr = gs.SendMsg("AddSaleM:" + sPDA_SaleM);
				if (sr.iStatus != 1)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "錯誤訊息", 
							"送出  SaleM 失敗!!" + 
							GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!" + sPDA_SaleM, "確定");
					return;
				}
					
	    		// 送出 SaleD
	    		String sPDA_SaleD = gs.getSaleD();
	    		sr = gs.SendMsg("AddSaleD:" + sPDA_SaleD);
				if (sr.iStatus != 1)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "網路斷線", 
							"送出  SaleD 失敗!!" + 
							GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!" + sPDA_SaleD.replace(";", "\n"), "確定");
					return;
				}
					
	    		// 送出套餐
	    		String sPDA_Combine = gs.getSaleCombine();
	    		// Combo and flavor messages are sent only when their payload is longer than one
	    		// character, so an order without them skips these steps; the AddLocalHot message
	    		// below is always sent.
	    		if (sPDA_Combine.length() > 1)
	    		{
	    			sr = gs.SendMsg("AddCombine:" + sPDA_Combine);
	    			if (sr.iStatus != 1)
	    			{
						AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "網路斷線", 
								"送出  Combine 失敗!!" + 
								GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!" + sPDA_Combine.replace(";", "\n"), "確定");
						return;
	    			}
	    		}

	    		// 送出 Flavor
	    		String sPDA_SaleFlavor = gs.getSaleFlavor();
	    		if (sPDA_SaleFlavor.length() > 1)
	    		{
	    			sr = gs.SendMsg("AddFlavor:" + sPDA_SaleFlavor);
	    			if (sr.iStatus != 1)
					{
						AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "網路斷線", 
								"送出  Flavor 失敗!!" + 
								GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!" + sPDA_SaleFlavor.replace(";", "\n"), "確定");
						return;
					}
	    		}
	    		
	    		// 送出 PLocalHot
	    		String sPLocalHot = gs.getPLocalHot(gs.getPrintHot());
	    		// The PLocalHot payload is built from gs.getPrintHot(); once it succeeds, all
	    		// local sale data is cleared and the activity finishes.
	    		sr = gs.SendMsg("AddLocalHot:" + sPLocalHot);
				if (sr.iStatus != 1)
				{
					AppGlobal.ShowAlertDialog(MenuOrder_Activity.this, "網路斷線", 
							"送出  PLocalHot 失敗!!" + 
							GFuncs.UnicodeToChinese(sr.sContent) + "，請稍後再試!" + sPLocalHot.replace(";", "\n"), "確定");
					return;
				}
	    		
				// 將所有的單據清空
				gs.ClearAllSaleData();
				
				// As in the cancel path, the result rides on the starting intent with I_MENU as
				// the result code, and Status "Done" tells it apart from the cancel path's
				// "Cancel".
				Intent intent = getIntent();
		        Bundle bundle = new Bundle();
		      
		    	bundle.putString("Status", "Done");
				intent.putExtras(bundle);
				setResult(AppGlobal.I_MENU, intent);
				finish();
			}
	     });
	 
	     builder.setNegativeButton(R.string.sCombineCancel, new DialogInterface.OnClickListener()
	     {
			public void onClick(DialogInterface dialog, int which) {

			}
	     });
	     builder.create().show();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every handled request reads extras from the returned intent, and the I_MENU and
        // I_COMBINE branches call equals on Status, so the returned intent must carry extras and,
        // for those codes, a Status string.
        Bundle bundle = data.getExtras();
        
        gs= (AppGlobal) this.getApplicationContext();
        
        // 桌號選擇
        if (requestCode == AppGlobal.I_TABLE)
        {
        	// A table choice stores the new number in gs and shows it in the edTable field.
        	String sTable = bundle.getString("TableNo");
            gs.setTableNo(sTable);
            EditText edTable = (EditText) this.findViewById(R.id.edTable);
            edTable.setText(sTable);
        }
        // 已送出後主程式的動作
        else if(requestCode == AppGlobal.I_MENU)
        {
        	// An I_MENU result with Status "OK" is matched but takes no action.
        	if (bundle.getString("Status").equals("OK"))
        	{        		
        	}
        }
        else if(requestCode == AppGlobal.I_COMBINE)
        {
        	// 已點選套餐
        	String sStatus = bundle.getString("Status");
        	// On "Done", the combo and order lists are reloaded from gs and the flavor list is
        	// emptied; no flavors are loaded for the new item here.
        	if (sStatus.equals("Done"))
        	{
        		// 取得已點套餐清單
        		gs.getSaleCombine(SaleDCombine);
        		mSaleDCombineAdapter.notifyDataSetChanged();
        		
        		// 更新已點餐點資訊
	    		FlavorData.clear();
	    		mFlavorAdapter.notifyDataSetChanged();
	    		
        		gs.getSaleD(SaleDData);
        		mSaleDAdapter.notifyDataSetChanged();
        	}
        	// 取消套餐點選
        	else if (sStatus.equals("Cancel"))
        	{
        		// 清除所有套餐，已點
        		gs.ClearSaleCombine();        		
                // On "Cancel", the combo picks and the pending item are deleted from gs and all
                // three lists refresh; any other status changes nothing.
                gs.getSaleCombine(SaleDCombine);
                mSaleDCombineAdapter.notifyDataSetChanged();
                
                // 刪除餐點設定
                gs.DeleteSaleD();
        		gs.getSaleD(SaleDData);
        		mSaleDAdapter.notifyDataSetChanged();
        		
        		FlavorData.clear();
	    		mFlavorAdapter.notifyDataSetChanged();
        	}
        }     
    }   
    
    
    // 按鍵註冊
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts true, so any key not passed on below counts as handled: volume up and down, menu
        // and D-pad down go to the default handling, while back, home, search, D-pad center and
        // all other keys are swallowed.
        boolean result = true;
        
        if (keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
        	result = super.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
        	result = super.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            /*
             滅掉退键的聆聽器
            */
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            /*
             滅掉Home的聆聽器
            */
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
        	result = super.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            /*
              滅掉搜尋enter的聆聽器
            */
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            /*
              滅掉中间键盤的聆聽器
            */
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
        	result = super.onKeyDown(keyCode, event);
        }
    	
    	return result;
    }
    
    
}
