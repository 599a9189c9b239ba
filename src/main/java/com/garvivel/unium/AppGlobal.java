/*
 * Keeps the state of the order being taken for one table and stores it in a local SQLite database.
 * It also exchanges that order, menus, tables, part lists and flavors with a server over a
 * one-line socket protocol. Server data arrives as comma-separated rows, and each setX method
 * replaces the matching local table inside a transaction. The order lives in PDA_SaleM, PDA_SaleD,
 * PDA_Combine and PDA_SaleFlavor, linked by SeqNo, and iCurrentSaleD picks the line that the
 * per-line methods act on. SendOrder turns these tables into comma/semicolon text and sends it,
 * while ReloadTable pulls the same data back. InitDBMgr must run before any method that touches
 * the database.
 */
package com.garvivel.unium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * As an Application subclass it has one instance per process, so every screen that reaches it sees
 * the same order fields; the database handles are static as well.
 */
public class AppGlobal extends Application {
    /**
     * Passed as the schema version to SQLLiteMgr in InitDBMgr.
     */
    public static final int DATABASE_VERSION = 25;
    public static final int I_TABLE = 0;
    public static final int I_MENU = 1;
    public static final int I_COMBINE = 2;
    public static final int I_COMBINEOPEN = 3;
    /**
     * Has the same value, 3, as I_COMBINEOPEN, so these two cannot be told apart by value.
     */
    public static final int I_SEATS = 3;

    public static final String mVerNo = "2019/04/10";

    public static final int C_MINTCREAM = Color.parseColor("#F5FFFA");
    public static final int C_KHAKI = Color.parseColor("#F0E68C");

    /**
     * Root of external storage; the database file and the log path both sit directly under it, so
     * DATABASE_NAME is an absolute path and not a name inside app-private storage.
     */
    public static final String mBasePath = Environment.getExternalStorageDirectory().getPath();
    public static final String mLogPath = mBasePath + "/";
    public static final String DATABASE_NAME = mBasePath + "/RH_POS_V.db";

    /**
     * Set by InitDBMgr and nulled by DBClose; table methods use mWDB and mRDB without a null
     * check, so calling them outside that window throws NullPointerException.
     */
    private static SQLLiteMgr mDB = null;
    private static SQLiteDatabase mRDB = null;
    private static SQLiteDatabase mWDB = null;

    public String[] SaleDtmp;
    /**
     * Endpoint used by every SendMsg call; the port stays 0 and the address empty until the caller
     * sets them.
     */
    public int mServerPort = 0;
    public String mServerIP = "";
    public String mStoreNo = "";
    /**
     * Cash register number that prefixes every row sent to the server.
     */
    public String mCashNo = "";
    /**
     * Doubles as SaleNo and WaitNo in uploads and as the key in every Get* request of ReloadTable.
     */
    private String mTableNo = "";
    private String mCust = "";
    private String mPurposes = "";
    private String mCustCount = "";
    private String mSaleTime = "";
    private String mStatus = "N";
    private String mUser = "";

    /**
     * Caches; mDMenu and mBom are handed back to callers and are cleared and refilled by the next
     * getDMenu or getBom call, so a list a caller still holds changes under it.
     */
    private ArrayList<String> aMMenu = null;
    private ArrayList<String[]> mDMenu = null;
    private ArrayList<String[]> mBom = null;

    /**
     * SeqNo of the selected PDA_SaleD line, or -1 for none; addSaleD numbers lines from 1, so
     * where a method does not check for -1, its WHERE clause just matches no row.
     */
    private int iCurrentSaleD = -1;
    /**
     * Kind (component slot, from 1) of the combo part being edited; flavor methods pair it with
     * iCurrentSaleD.
     */
    private int iCurrentCombine = 0;

    /**
     * MMenu SeqNo of the first row given to setMMenu; getDMenu uses it for an empty key.
     * getMMenuArray loading from the database does not set it, so it stays empty until setMMenu
     * runs.
     */
    private String sDefaultKey = "";
    /**
     * Chooses the final Y or N field that getPLocalHot sends during SendOrder.
     */
    private boolean bPrintHot = true;
    /**
     * SendSaleD_Del does nothing unless this is true.
     */
    private boolean bLoad = false;
    private String sCombineSeq = "";
    private int mSeat = 0;

    /**
     * When true, setBom keeps existing PDA_bom rows and does not delete them per main item.
     */
    private boolean bResetRun = false;

    public void setPrintHot(boolean bIn)
    {
        bPrintHot = bIn;
    }

    public boolean getPrintHot()
    {
        return bPrintHot;
    }

    /**
     * Read only by setBom, where true turns off the delete of each main item's old rows.
     */
    public void setResetRun(boolean bIn)
    {
        bResetRun = bIn;
    }

    public boolean getResetRun(){ return bResetRun; }

    /**
     * Seat number that UpdateCustNo writes into the current line.
     */
    public void setSeat(int iIn)
    {
        mSeat = iIn;
    }

    public int getSeat(){ return mSeat;}

    public void setCComSeq(String iIn)
    {
        sCombineSeq = iIn;
    }

    public String getCComSeq(){ return  sCombineSeq;}

    /**
     * Turns on SendSaleD_Del; no other method reads the flag.
     */
    public void SetLoad(boolean bIn)
    {
        bLoad = bIn;
    }

    public boolean GetLoad()
    {
        return bLoad;
    }

    /**
     * Must run before any table method and again after DBClose; both handles come from the same
     * helper instance.
     */
    public void InitDBMgr() {
        mDB = new SQLLiteMgr(this, DATABASE_NAME, null, DATABASE_VERSION);
        mWDB = mDB.getWritableDatabase();
        mRDB = mDB.getReadableDatabase();
    }

    /**
     * After this, getWriteDB and getReadDB return null and every table method throws until
     * InitDBMgr runs again.
     */
    public void DBClose() {
        mDB.close();
        mDB = null;
        mWDB = null;
        mRDB = null;
    }

    public void setCurrentSaleD(int iIn) {
        iCurrentSaleD = iIn;
    }

    public int getCurrentSaleD() {
        return iCurrentSaleD;
    }

    /**
     * Sets the Kind that SetSaleDFlavor and ClearSaleDFlavor act on; it should match a Kind that
     * has a PDA_Combine row for the current line.
     */
    public void setCurrentCombine(int iIn) {
        iCurrentCombine = iIn;
    }

    public int getCurrentCombine() {
        return iCurrentCombine;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String sIn) {
        this.mStatus = sIn;
    }

    public String getUserNo() {
        return this.mUser;
    }

    /**
     * Becomes UserNo in the saved and uploaded header.
     */
    public void setUser(String sIn) {
        mUser = sIn;
    }

    /////////////////////////SaleM////////////////////////////////////////
    public boolean IsResend() {
        // True once addSaleM has left a header row with a non-empty SaleNo; ClearSaleM deletes
        // those rows, which makes this false again.
        Cursor c = mWDB.query("PDA_SaleM", new String[]{"SaleNo"}, null, null, null, null, null);
        String stmp;
        while (c.moveToNext()) {
            stmp = c.getString(0);
            if (stmp.length() > 0) {
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Saves the in-memory header so getOldSaleM can restore it later. The table number fills both
     * SaleNo and WaitNo, and colons are removed from the time, so "12:30" is stored as "1230".
     */
    public void addSaleM() {
        ContentValues args = new ContentValues();
        args.put("CashNo", mCashNo);
        args.put("SaleNo", mTableNo);
        args.put("SaleTime", mSaleTime.replace(":", ""));
        args.put("UserNo", mUser);
        args.put("CustLevel", mPurposes);
        args.put("WaitNo", mTableNo);
        args.put("CustCount", mCustCount);
        args.put("CustKind", mCust);
        args.put("Status", "O");
        args.put("Extend", "");
        mWDB.insert("PDA_SaleM", null, args);
    }

    /**
     * Copies the header fields back from PDA_SaleM; with several rows the last one wins, and with
     * none the fields keep their current values. WaitNo, Status and Extend are read but not
     * assigned.
     */
    public void getOldSaleM() {
        Cursor c = mWDB.query("PDA_SaleM", new String[]{"CashNo", "SaleNo", "SaleTime", "UserNo", "CustLevel", "WaitNo", "CustCount", "CustKind", "Status", "Extend"}, null, null, null, null, null);
        while (c.moveToNext()) {
            mCashNo = c.getString(0);
            mTableNo = c.getString(1);
            mSaleTime = c.getString(2);
            mUser = c.getString(3);
            mPurposes = c.getString(4);
            mCustCount = c.getString(6);
            mCust = c.getString(7);
        }
    }

    /**
     * Builds the nine-field header line in addSaleM's column order without Extend. Purposes and
     * customer kind are hex-escaped, so a comma inside them cannot split the field.
     */
    public String getSaleM() {
        return this.mCashNo + "," +
                this.mTableNo + "," +
                this.mSaleTime.replace(":", "") + "," +
                this.mUser + "," +
                ChineseToUnicode(this.mPurposes) + "," +
                this.mTableNo + "," +
                this.mCustCount + "," +
                ChineseToUnicode(this.mCust) + "," +
                "O";
    }

    /**
     * Resets the per-order fields and the line selection but keeps cash number, user and sale
     * time; deleting the PDA_SaleM rows is what IsResend checks.
     */
    public void ClearSaleM() {
        mTableNo = "";
        mCust = "";
        mPurposes = "";
        mCustCount = "";
        iCurrentSaleD = -1;
        sDefaultKey = "";
        mWDB.delete("PDA_SaleM", null, null);
    }

    /**
     * Clears header, lines, flavors and combo parts; the flavor and combo clears also reset their
     * AUTOINCREMENT counters.
     */
    public void ClearAllSaleData() {
        ClearSaleM();
        ClearAllSaleD();
        ClearAllSaleFlavor();
        ClearAllSaleCombine();
    }

    public void getOrderList(ArrayList<String[]> aIn) {
        aIn.clear();
        // The first SELECT gives every line as a Kind 0 row named by the menu Spec. The second
        // adds the PDA_Combine parts of combo lines with their own Kind. Sorting by CustNo then
        // Kind puts all Kind 0 rows of a seat before that seat's parts, and UNION drops duplicate
        // rows.
        String sSQL = " SELECT S.SeqNo, 0 AS Kind,S.Barcode,D.Spec AS ItemName,S.Combine,S.CustNo,S.Memo1 FROM PDA_SALED S LEFT JOIN DMENU D ON S.Barcode = D.Barcode "
                + "UNION "
                + "SELECT D.SeqNo AS SeqNo, C.Kind AS Kind, C.Barcode AS Barcode, C.ItemName AS ItemName,D.Combine AS Combine, D.CustNo AS CustNo, C.Memo1 AS Memo1 FROM PDA_SALED D LEFT JOIN PDA_COMBINE C ON C.SeqNo = D.SeqNo WHERE D.Combine = 'Y'"
                + " ORDER BY CustNo, Kind ";

        Cursor c = mWDB.rawQuery(sSQL, null);
        int i = 0;
        while (c.moveToNext()) {
            String[] stmp = {
                    c.getString(0),     //Seq
                    c.getString(1),     //Kind
                    c.getString(2),     //Barcode
                    c.getString(3),     //ItemName
                    c.getString(4),     //Combine
                    c.getString(5),     //CustNo
                    c.getString(6),     //Memo
            };
            aIn.add(stmp);
            i++;
        }
        // Logs how many rows were read, which equals aIn's size.
        GFuncs.LogToHRFile("getOrderList => " + i);
    }

    ///////////////////////PDA_SaleD/////////////////////////////////////////
    public String getSaleD() {
        // Serializes every PDA_SaleD row by SeqNo, including lines marked X, as eleven fields
        // ending in ';'. The order is cash, table, SeqNo, Barcode, Qty, Combine, flag, CustNo,
        // memo, Extend, Status, which differs from the query's column order.
        String sR = "";
        String sStatus;
        Cursor c = mRDB.query("PDA_SaleD",
                new String[]{"Barcode", "Qty", "Combine", "HotPrintFlag", "CustNo", "Memo1", "Extend", "SeqNo", "Status"},
                null, null, null, null, "SeqNo");
        while (c.moveToNext()) {
            String sFlag = c.getString(3);
            // A flag stored as the literal text "NULL" is sent as "N".
            if (sFlag.equals("NULL"))
                sFlag = "N";
            String sMemo = c.getString(5);
            String sExtend = c.getString(6);
            sStatus = c.getString(8);
            // An empty memo goes out as the text "null"; otherwise it is hex-escaped so its commas
            // and semicolons cannot break the row.
            if (sMemo.equals(""))
                sMemo = "null";
            else
                sMemo = ChineseToUnicode(sMemo);

            if (sExtend.equals(""))
                sExtend = "null";

            sR += this.mCashNo + "," +
                    this.mTableNo + "," +
                    c.getString(7) + "," +
                    c.getString(0) + "," +
                    c.getString(1) + "," +
                    c.getString(2) + "," +
                    sFlag + "," +
                    c.getString(4) + "," +
                    sMemo + "," +
                    sExtend + ","+
                    sStatus + ";";
        }
        return sR;
    }

    // Fills aIn with SeqNo,Barcode,Qty,Combine,HotPrintFlag,CustNo,Memo1,ItemName,Extend,Status,IsLoad of rows not marked X
    public void getSaleD(ArrayList<String[]> aIn) {
        aIn.clear();
        // Only rows whose Status is not X are listed, so lines soft-deleted by
        // updateSaleDStatusToX vanish from lists but are still uploaded by getSaleD(); the CustNo
        // order groups lines by seat.
        Cursor c = mWDB.query("PDA_SaleD",
                new String[]{"SeqNo", "Barcode", "Qty", "Combine", "HotPrintFlag", "CustNo", "Memo1", "ItemName", "Extend","Status", "IsLoad"}, "Status != 'X'",
                null, null, null, "CustNo");
        while (c.moveToNext()) {
            String[] stmp = {
                    c.getString(0),     //Seq
                    c.getString(1),     //Barcode
                    c.getString(2),     //Qty
                    c.getString(3),     //Combine
                    c.getString(4),     //HotPrintFlag
                    c.getString(5),     //CustNo
                    c.getString(6),     //Memo
                    c.getString(7),     //Name
                    c.getString(8),     //Extend
                    c.getString(9),     //Status
                    c.getString(10)     //IsLoad
            };
            aIn.add(stmp);
        }
    }

    public int CountSaleD() {
        int iR = 0;
        // Counts only lines with Status C; COUNT returns one row even when none match, so the
        // result is 0.
        Cursor c = mRDB.query("PDA_SaleD", new String[]{"COUNT(SeqNo)"}, "Status = 'C'", null, null, null, null);
        while (c.moveToNext()) {
            iR = c.getInt(0);
        }
        return iR;
    }

    /**
     * Sends a deletion notice for the current line, but only for a loaded order (bLoad) with a
     * line selected.
     */
    public void SendSaleD_Del(Context owner) {
        if (!bLoad) {
            return;
        }
        if (iCurrentSaleD < 0) {
            return;
        }

        // The field order here puts CustNo right after SeqNo, unlike getSaleD(), and sends Extend
        // without the empty-to-"null" change.
        Cursor c = mWDB.query("PDA_SaleD",
                new String[]{"SeqNo", "Barcode", "Qty", "Combine", "HotPrintFlag", "CustNo", "Extend"}, "SeqNo = " + this.iCurrentSaleD,
                null, null, null, null);

        String stmp = "";
        while (c.moveToNext()) {
            stmp = this.mCashNo + "," +
                    this.mTableNo + "," +
                    c.getString(0) + "," +
                    c.getString(5) + "," +   //CustNo
                    c.getString(1) + "," +
                    c.getString(2) + "," +   //Qty
                    c.getString(3) + "," +
                    c.getString(4) + "," +
                    c.getString(6);          //Extend
        }

        // If no row matched, stmp is still empty and the command goes out with no fields; a status
        // other than 1 shows an alert with the server's content decoded.
        SocketReturn sr = SendMsg("AddSaleD_Del:" + stmp);
        if (sr.iStatus != 1) {
            ShowAlertDialog(owner,"連線失敗", GFuncs.UnicodeToChinese(sr.sContent), "確認");
        }
    }

    /**
     * Empty string when no line is selected or the SeqNo has no row.
     */
    public String getSaleD_Barcode() {
        Cursor c = mWDB.query("PDA_SaleD", new String[]{"Barcode"}, "SeqNo = " + this.iCurrentSaleD,
                null, null, null, null);
        String stmp = "";
        while (c.moveToNext())
            stmp = c.getString(0);
        return stmp;
    }

    /**
     * Soft delete: the row stays, so getSaleD() still uploads it with Status X. The hot-print flag
     * is reset to N as well.
     */
    public void updateSaleDStatusToX() {
        if (iCurrentSaleD < 0) {
            return;
        }

        ContentValues args = new ContentValues();
        args.put("Status", "X");
        args.put("HotPrintFlag","N");
        mWDB.update("PDA_SaleD", args, "SeqNo = " + iCurrentSaleD, null);
    }

    /**
     * IsLoad is "Y" for lines that ReloadTable brought from the server; the null and trim checks
     * let a missing or padded value count as not loaded.
     */
    public boolean getSaleD_IsLoad() {
        Cursor c = mWDB.query("PDA_SaleD", new String[]{"IsLoad"}, "SeqNo = " + this.iCurrentSaleD,
                null, null, null, null);
        String stmp = "";
        while (c.moveToNext())
            stmp = c.getString(0);

        boolean bRes=false;
        if ( stmp != null && !stmp.isEmpty() && stmp.trim().equals("Y") ) {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Only an exact "Y" counts; with no matching row stmp stays empty and the result is false.
     */
    public boolean getSaleD_IsCombine() {
        Cursor c = mWDB.query("PDA_SaleD", new String[]{"Combine"}, "SeqNo = " + this.iCurrentSaleD,
                null, null, null, null);
        String stmp = "";
        while (c.moveToNext())
            stmp = c.getString(0);

        boolean bRes=false;
        if ( stmp.equals("Y") ) {
            bRes = true;
        }
        return bRes;
    }

    /**
     * sIn holds Barcode, Qty, Combine, HotPrintFlag, CustNo, Memo1, ItemName, Extend, Status and
     * IsLoad, in that order. Qty must parse as an integer, and CustNo "NULL" leaves that column
     * unset.
     */
    public void addSaleD(String[] sIn) {
        String sID = "";

        Cursor c = mWDB.rawQuery("SELECT IFNULL(MAX(SeqNo), 0) + 1 FROM PDA_SaleD", null);
        while (c.moveToNext()) {
            sID = c.getString(0);
        }

        ContentValues args = new ContentValues();
        args.put("SeqNo", sID);
        args.put("Barcode", sIn[0]);
        args.put("Qty", Integer.valueOf(sIn[1]));
        args.put("Combine", sIn[2]);
        args.put("HotPrintFlag", sIn[3]);
        if (!sIn[4].equals("NULL"))
            args.put("CustNo", sIn[4]);
        args.put("Memo1", sIn[5]);
        args.put("ItemName", sIn[6]);
        args.put("Extend", sIn[7]);
        args.put("Status", sIn[8]);
        args.put("IsLoad", sIn[9]);
        mWDB.insert("PDA_SaleD", null, args);

        GFuncs.LogToHRFile("SaleD Inserted!!");
        // The new line becomes the current one, so the per-line calls that follow act on it.
        iCurrentSaleD = Integer.valueOf(sID);
    }

    /**
     * Any line on the seat, even one marked X, makes it unavailable; SeqNo starts at 1, so the
     * value 0 can only mean no matching row.
     */
    public boolean IsSeatAvailable(int iSeat) {
        int itmp = 0;

        Cursor c = mWDB.query("PDA_SaleD", new String[]{"SeqNo"}, " CustNo = " + iSeat, null, null, null, null);
        while (c.moveToNext()) {
            itmp = c.getInt(0);
        }
        return (itmp == 0);
    }

    /**
     * Writes mSeat, not a parameter, so setSeat must come first.
     */
    public void UpdateCustNo() {
        if (iCurrentSaleD < 0) {
            return;
        }

        ContentValues args = new ContentValues();
        args.put("CustNo", mSeat);
        mWDB.update("PDA_SaleD", args, "SeqNo = " + iCurrentSaleD, null);
    }

    /**
     * Hard delete of the current line only; its PDA_Combine and PDA_SaleFlavor rows are left in
     * place.
     */
    public void DeleteSaleD() {
        mWDB.delete("PDA_SaleD", "SeqNo = " + iCurrentSaleD, null);
    }

    public void ClearAllSaleD() {
        mWDB.delete("PDA_SaleD", null, null);
    }

    public int GetSeqNo() {
        return iCurrentSaleD;
    }

    /////////////////////////PDA_Combine////////////////////////////////////////////
    public String getSaleCombine() {
        // Serializes every combo part ordered by ID, SeqNo and Kind as seven fields per row.
        String sR = "";
        Cursor c = mRDB.query("PDA_Combine",
                new String[]{"SeqNo", "Kind", "Barcode", "Qty", "Memo1"}, null, null, null, null, "ID, SeqNo, Kind");
        while (c.moveToNext()) {
            String sMemo = c.getString(4);
            if (sMemo.equals(""))
                sMemo = " ";
            sR += this.mCashNo + "," +
                    this.mTableNo + "," +
                    c.getString(0) + "," +
                    c.getString(1) + "," +
                    c.getString(2) + "," +
                    c.getString(3) + "," +
                    ChineseToUnicode(sMemo) + ";";
        }
        return sR;
    }

    public void getSaleCombine(ArrayList<String[]> aIn) {
        aIn.clear();

        // Parts of the current line only, as ID, SeqNo, Kind, Barcode, Qty, Memo1 and ItemName.
        Cursor c = mRDB.query("PDA_Combine",
                new String[]{"ID", "SeqNo", "Kind", "Barcode", "Qty", "Memo1", "ItemName"}, "SeqNo = " + iCurrentSaleD,
                null, null, null, "ID, Kind");
        while (c.moveToNext()) {
            String[] stmp = {
                    c.getString(0),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3),
                    c.getString(4),
                    c.getString(5),
                    c.getString(6)
            };
            aIn.add(stmp);
        }
    }

    /**
     * Fills two columns of seat rows, each a nine-slot array with the seat number in slot 0 and
     * the chosen part names of Kinds 1 to 8 in slots 1 to 8. mCustCount must parse as an integer.
     */
    public void getSeatCombines(ArrayList<String[]> aLeft, ArrayList<String[]> aRight, Context con) {
        aLeft.clear();
        aRight.clear();

        // The seat count is rounded up to even so both columns have the same length.
        int iCount = Integer.valueOf(mCustCount);
        String sSQL = " SELECT D.CustNo AS CustNo, C.Kind AS Kind, D.ItemName AS DName,  C.ItemName AS CName, C.Memo1 AS Memo1  FROM PDA_SaleD D "
                + "LEFT JOIN  PDA_Combine C ON D.SeqNo = C.SeqNo ORDER BY D.CustNo DESC, C.Kind";
        Cursor c = mRDB.rawQuery(sSQL, null);

        //先做出所有Title並填入預設值。
        if (iCount % 2 != 0) iCount++;

        // Rows are added from the highest seat down, with even seats on the right and odd seats on
        // the left. For mCustCount "3" the count becomes 4: right gets seats 4 and 2, left gets
        // seats 3 and 1.
        for (int i = iCount - 1; i >= 0; i--) {
            String[] atmp = {"" + (i + 1), "", "", "", "", "", "", "", ""};
            if (i % 2 == 1)
                aRight.add(atmp);
            else
                aLeft.add(atmp);
        }

        while (c.moveToNext()) {
            // A null CustNo reads as 0 and is skipped, as is a line with no combo part (null
            // Kind).
            int iCustNo = c.getInt(0);
            if (iCustNo == 0 || c.isNull(1))
                continue;

            // Index into the chosen column: with a count of 4, seats 4 and 3 give (4-4)/2=0 and
            // (4-3)/2=0, and seats 2 and 1 give 1, matching the rows built above. CustNo must be
            // between 1 and the rounded count.
            int itmp = (iCount - iCustNo) / 2;

            String[] atmp;
            if (iCustNo % 2 == 0)
                atmp = aRight.get(itmp);
            else
                atmp = aLeft.get(itmp);

            //Kind 從1開始
            int iKind = c.getInt(1);

            // Kind is used as the slot index, so it must be 1 to 8; a second part of the same seat
            // and Kind overwrites the first.
            atmp[iKind] = c.getString(3);
        }
    }

    public boolean IsCombineFinish() {
        // False while any placeholder part with barcode 'None', as inserted by getAllBom, is left;
        // an empty table counts as finished.
        Cursor c = mRDB.query("PDA_Combine", new String[]{"ID"}, "Barcode  = 'None'", null, null, null, null);
        while (c.moveToNext()) {
            if (!c.getString(0).equals(""))
                return false;
        }
        return true;
    }

    public boolean IsCombineSelected(int iCID, String sBarcode) {
        boolean bRc;

        if (iCurrentSaleD < 0) {
            bRc = false;
        } else {
            // The barcode is matched as a prefix through LIKE with a trailing %, and only the
            // first matching row is checked.
            Cursor c = mRDB.query("PDA_Combine",
                    new String[]{"ID"}, "SeqNo = " + iCurrentSaleD + " AND Kind = " + iCID + " AND Barcode LIKE ?", new String[]{sBarcode + "%"}, null, null, null);

            if (c.moveToNext())
                bRc = !c.getString(0).equals("");
            else
                bRc = false;
        }

        return bRc;
    }

    /**
     * sIn holds SeqNo, Kind, Barcode, Qty, Memo1 and ItemName. Replaces the part in that slot, and
     * also deletes the slot's flavors, so choosing another item drops flavors set for the old one.
     */
    public void addSaleCombine(String[] sIn) {
        int iSID = Integer.valueOf(sIn[0]);
        int iCID = Integer.valueOf(sIn[1]);

        mWDB.delete("PDA_Combine", "SeqNo = " + iSID + " AND Kind = " + iCID, null);
        mWDB.delete("PDA_SaleFlavor", "SeqNo = " + iSID + " AND Kind = " + iCID, null);

        ContentValues args = new ContentValues();
        args.put("SeqNo", iSID);
        args.put("Kind", iCID);
        args.put("Barcode", sIn[2]);
        args.put("Qty", sIn[3]);
        args.put("Memo1", sIn[4]);
        args.put("ItemName", sIn[5]);
        mWDB.insert("PDA_Combine", null, args);
    }

    /**
     * Barcode of the current line's part for this Kind, or empty when the slot has no row;
     * getAllBom relies on the empty result.
     */
    public String getSaleCombine(int iCID) {
        String sBCode = "";

        Cursor c = mRDB.query("PDA_Combine", new String[]{"Barcode"}, "SeqNo = " + iCurrentSaleD + " AND Kind = " + iCID, null, null, null, null);
        while (c.moveToNext()) {
            sBCode = c.getString(0);
        }
        return sBCode;
    }

    public void ClearAllSaleCombine() {
        mWDB.delete("PDA_Combine", null, null);
        // Removing the sqlite_sequence entry restarts the AUTOINCREMENT IDs at 1, which the ID
        // ordering of the upload then follows.
        mWDB.delete("sqlite_sequence", "name = 'PDA_Combine'", null);
    }

    /**
     * Only parts of the current line are removed; their flavor rows stay.
     */
    public void ClearSaleCombine() {
        mWDB.delete("PDA_Combine", "SeqNo = " + iCurrentSaleD, null);
    }

    /////////////////////////PDA_SaleFlavor////////////////////////////////////////////////
    public String getSaleFlavor() {
        // Serializes all flavor rows ordered by SeqNo and Kind; only the flavor text is
        // hex-escaped.
        String sR = "";
        Cursor c = mRDB.query("PDA_SaleFlavor", new String[]{"SeqNo", "Kind", "SubBarcode", "FlavorNo", "Flavor"}, null, null, null, null, "SeqNo, Kind");
        while (c.moveToNext()) {
            sR += this.mCashNo + "," +
                    this.mTableNo + "," +
                    c.getString(0) + "," +
                    c.getString(1) + "," +
                    c.getString(2) + "," +
                    c.getString(3) + "," +
                    ChineseToUnicode(c.getString(4)) + ";";
        }
        return sR;
    }

    /**
     * sIn holds SeqNo, Kind, SubBarcode, FlavorNo and Flavor; SeqNo and Kind must parse as
     * integers, and no check for duplicates is made here.
     */
    public void AddSaleFlavor(String[] sIn) {
        ContentValues args = new ContentValues();
        args.put("SeqNo", Integer.valueOf(sIn[0]));
        args.put("Kind", Integer.valueOf(sIn[1]));
        args.put("SubBarcode", sIn[2]);
        args.put("FlavorNo", sIn[3]);
        args.put("Flavor", sIn[4]);
        mWDB.insert("PDA_SaleFlavor", null, args);
    }

    /**
     * Removes flavors of every Kind for the current line.
     */
    public void DeleteSaleFlavor() {
        mWDB.delete("PDA_SaleFlavor", "SeqNo = " + iCurrentSaleD, null);
    }

    /**
     * Appends a flavor text to the memo of the current combo part when Combine is Y, or of the
     * current line when it is N. Returns false for no selected line, a duplicate, or any other
     * Combine value.
     */
    public boolean SetSaleDFlavor(String sSpecial, Context con) {
        if (iCurrentSaleD < 0)
            return false;

        int iCount = 0;
        String sCombine = "";
        // The duplicate check looks in PDA_SaleFlavor, which this method does not write, so it
        // only catches flavors added through AddSaleFlavor.
        String sSQL = "SELECT COUNT(*) FROM PDA_SaleFlavor WHERE SeqNo = " + iCurrentSaleD + " AND Kind = " + iCurrentCombine + " AND Flavor = ?";
        Cursor c = mRDB.rawQuery(sSQL, new String[]{sSpecial});
        while (c.moveToNext()) {
            iCount = c.getInt(0);
        }

        if (iCount != 0)
            return false;
        else {
            sSQL = "SELECT Combine FROM PDA_SaleD WHERE SeqNo = " + iCurrentSaleD;
            c = mRDB.rawQuery(sSQL, null);
            while (c.moveToNext())
                sCombine = c.getString(0);

            ContentValues args = new ContentValues();
            String sTemp="";
            if (sCombine.equals("Y")) {
                sSQL = "SELECT Memo1 FROM PDA_Combine WHERE SeqNo = " + iCurrentSaleD + " AND Kind = " + iCurrentCombine;
                c = mRDB.rawQuery(sSQL, null);

                while (c.moveToNext()) {
                    if (c.getString(0).length()==0){
                        sTemp="";
                    }
                    else{
                        sTemp = c.getString(0);
                    }
                }

                // A stored memo shorter than two characters is replaced; otherwise the text is
                // appended after a space, so "Hot" plus "Large" gives "Hot Large". Only the old
                // part is trimmed in that case.
                if (sTemp.length() < 2) {
                    args.put("Memo1",sSpecial.trim());
                }
                else
                {
                    args.put("Memo1", sTemp.trim() + " " + sSpecial);
                }
                mWDB.update("PDA_Combine", args, "SeqNo = " + iCurrentSaleD + " AND Kind = " + iCurrentCombine, null);
                return true;
            } else if (sCombine.equals("N")) {
                sSQL = "SELECT Memo1 FROM PDA_SaleD WHERE SeqNo = " + iCurrentSaleD;
                c = mRDB.rawQuery(sSQL, null);
                sTemp="";
                while ( c.moveToNext() ) {
                    if (c.getString(0).length() != 0) {
                        sTemp = c.getString(0);
                    }
                }

                if ( sTemp.length()<2 ){
                    args.put("Memo1", sSpecial.trim());
                }
                else
                {
                    args.put("Memo1",sTemp.trim() + " " + sSpecial);
                }

                mWDB.update("PDA_SaleD", args, "SeqNo = " + iCurrentSaleD, null);
                return true;
            }

            return false;
        }
    }

    public void ClearSaleDFlavor() {  //清除目前銷售項目的規格
        String sCombine = "";

        // Does nothing with no selected line; otherwise it blanks the memo on the part or the
        // line, depending on Combine.
        if (iCurrentSaleD < 0)
            return;

        Cursor c = mRDB.rawQuery("SELECT Combine FROM PDA_SaleD WHERE SeqNo = " + iCurrentSaleD, null);
        while (c.moveToNext())
            sCombine = c.getString(0);

        if (sCombine.equals("Y")) {
            ContentValues args = new ContentValues();
            args.put("Memo1", "");
            mWDB.update("PDA_Combine", args, "SeqNo = " + iCurrentSaleD + " AND Kind = " + iCurrentCombine, null);
        } else if (sCombine.equals("N")) {
            ContentValues args = new ContentValues();
            args.put("Memo1", "");
            mWDB.update("PDA_SaleD", args, "SeqNo = " + iCurrentSaleD, null);
        }

        // Flavor rows go only for Kind iCurrentCombine, even when the line is not a combo.
        mWDB.delete("PDA_SaleFlavor", "SeqNo = " + iCurrentSaleD + " AND Kind = " + iCurrentCombine, null);
    }

    public void ClearAllSaleFlavor() {  //清除全部銷售項目的規格
        mWDB.delete("PDA_SaleFlavor", null, null);
        // Also restarts the AUTOINCREMENT counter of PDA_SaleFlavor.
        mWDB.delete("sqlite_sequence", "name = 'PDA_SaleFlavor'", null);
    }

    public String GetProdSpec(String sBCode) {
        String sRes = "";
        // Returns the server's content, or an empty string on any failure, without an alert.
        SocketReturn sr = SendMsg("GetItemSpec:" + sBCode);
        if (sr.iStatus != 1) {
            return sRes;
        }
        sRes = sr.sContent;
        return sRes;
    }

    public SQLiteDatabase getWriteDB() {
        // Asks the helper again instead of returning the cached handles; null after DBClose.
        return (mDB == null) ? null : mDB.getWritableDatabase();
    }

    public SQLiteDatabase getReadDB() {
        return (mDB == null) ? null : mDB.getReadableDatabase();
    }

    public void setTableNo(String sIn) {
        this.mTableNo = sIn;
    }

    public String getTableNo() {
        return this.mTableNo;
    }

    public void setCust(String sIn) {
        this.mCust = sIn;
    }

    public String getCust() {
        return this.mCust;
    }

    public void setPurposes(String sIn) {
        this.mPurposes = sIn;
    }

    public String getPurposes() {
        return this.mPurposes;
    }

    /**
     * Must be numeric text before getSeatCombines runs, because it is parsed there.
     */
    public void setCustCount(String sIn) {
        this.mCustCount = sIn;
    }

    public String getCustCount() {
        return this.mCustCount;
    }

    /**
     * Kept as given; colons are removed only when the header is saved or uploaded.
     */
    public void setSaleTime(String sIn) {
        this.mSaleTime = sIn;
    }

    /**
     * Each row is "Caption,BackR,BackG,BackB,FontR,FontG,FontB" and must have all seven fields;
     * the table is emptied and refilled inside one transaction.
     */
    public void setMenuColor(String[] sIn) {
        String[] stmp;
        mWDB.beginTransaction();

        mWDB.delete("PDA_MenuColor", null, null);
        for (int i = 0; i < sIn.length; i++) {
            stmp = sIn[i].split(",");

            ContentValues args = new ContentValues();
            args.put("Caption", stmp[0]);
            args.put("BackR", stmp[1]);
            args.put("BackG", stmp[2]);
            args.put("BackB", stmp[3]);
            args.put("FontR", stmp[4]);
            args.put("FontG", stmp[5]);
            args.put("FontB", stmp[6]);
            mWDB.insert("PDA_MenuColor", null, args);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public int[] getMenuColor(String sIn) {
        int BColor = 0;
        int FColor = 0;

        // RTRIM applies to the stored caption only, so trailing spaces in the table are ignored
        // but trailing spaces in sIn are not.
        Cursor c = mRDB.rawQuery("SELECT BackR, BackG, BackB, FontR, FontG, FontB FROM PDA_MenuColor WHERE RTRIM(Caption) = ?", new String[]{sIn});

        while (c.moveToNext()) {
            // Color.rgb sets full alpha, so 255,0,0 gives 0xFFFF0000. With no match both values
            // stay 0, the all-transparent colour, and with several matches the last one wins.
            BColor = Color.rgb(c.getInt(0), c.getInt(1), c.getInt(2));
            FColor = Color.rgb(c.getInt(3), c.getInt(4), c.getInt(5));
        }
        c.close();

        int[] iRes = {BColor, FColor};
        GFuncs.LogToHRFile("getMenuColor => " + BColor + "," + FColor + ", caption => " + sIn);
        return iRes;
    }

    /**
     * Each row is "UserNo,Name,UserPass"; the table is replaced as a whole.
     */
    public void setUserList(String[] sIn) {
        mWDB.beginTransaction();
        mWDB.delete("PDA_Users", null, null);
        for (int i = 0; i < sIn.length; i++) {
            String[] stmp = sIn[i].split(",");

            ContentValues args = new ContentValues();
            args.put("UserNo", stmp[0]);
            args.put("Name", stmp[1]);
            args.put("UserPass", stmp[2]);
            mWDB.insert("PDA_Users", null, args);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public boolean CheckUser(String sID) {
        String sRes = "";
        // True when some stored UserNo, with trailing spaces removed, equals sID.
        Cursor c = mRDB.rawQuery("SELECT UserNo FROM PDA_Users WHERE RTRIM(UserNo) = ?", new String[]{sID});
        while (c.moveToNext()) {
            sRes = c.getString(0);
        }
        c.close();
        return !sRes.equals("");
    }

    public String getsMaxDate(String sTable) {
        String sMaxDate = "0";
        // sTable is pasted into the SQL as is, so it must be a table name with a BDate column. MAX
        // compares values as stored, so text dates need the same width to sort right.
        String sSQL = "SELECT IFNULL(MAX(BDate),'0') AS MaxBDate FROM " + sTable;
        Cursor c = mRDB.rawQuery(sSQL, null);
        while (c.moveToNext()) {
            sMaxDate = c.getString(0);
        }
        // A result shorter than two characters, including the '0' given for an empty table, is
        // returned as "0".
        if (sMaxDate.length() < 2)
            sMaxDate = "0";

        return sMaxDate;
    }

    public int getMaxDate(String sTable) {
        int iMaxDate = 0;
        // MAX over an empty table is NULL, which getInt reads as 0, the same as the starting
        // value.
        String sSQL = "SELECT MAX(BDate) FROM " + sTable;
        Cursor c = mRDB.rawQuery(sSQL, null);
        while (c.moveToNext()) {
            iMaxDate = c.getInt(0);
        }
        return iMaxDate;
    }

    public int getMaxDate(String sTable, String sCol) {
        int iMaxDate = 0;
        // Like getMaxDate above, with the column name also pasted into the SQL.
        String sSQL = "SELECT MAX(" + sCol + ") FROM " + sTable;
        Cursor c = mRDB.rawQuery(sSQL, null);
        while (c.moveToNext()) {
            iMaxDate = c.getInt(0);
        }
        return iMaxDate;
    }

    public void setMMenu(String[] sIn) {
        // MainMenu 及 DefaultKey 的設定
        if (aMMenu == null)
            aMMenu = new ArrayList<>();
        // The cache is rebuilt together with the table, so getMMenuArray returns the new rows
        // without rereading them.
        aMMenu.clear();

        mWDB.beginTransaction();
        mWDB.delete("MMenu", null, null);

        ContentValues args = new ContentValues();
        for (int i = 0; i < sIn.length; i++) {
            // Each row is "BDate,SeqNo,Caption" with an integer SeqNo; the cache keeps
            // "SeqNo,Caption".
            String[] stmp = sIn[i].split(",");
            if (i == 0)
                sDefaultKey = stmp[1];

            // One ContentValues is reused, so it is cleared before each row.
            args.clear();
            args.put("BDate", stmp[0]);
            args.put("SeqNo", Integer.valueOf(stmp[1]));
            args.put("Caption", stmp[2]);
            mWDB.insert("MMenu", null, args);
            aMMenu.add(stmp[1] + "," + stmp[2]);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public ArrayList<String> getMMenuArray() {
        // Reads MMenu only when there is no cache yet; an empty result is cached too and is not
        // reread until setMMenu runs.
        if (aMMenu == null) {
            aMMenu = new ArrayList<>();

            Cursor c = mRDB.query("MMenu", new String[]{"SeqNo", "Caption"}, null, null, null, null, null);
            while (c.moveToNext()) {
                aMMenu.add(c.getString(0) + "," + c.getString(1));
            }
        }
        return aMMenu;
    }

    ///////////////////////////////////////////Tables//////////////////////////////////////////////
    public void setTables(String[] sT) {
        // Each row is "No,NamePart,NamePart,Seat,Status". TableNo is stored zero-based and the two
        // name parts are joined, so "3,A,01,4,N" becomes TableNo 2, TableName "A01" and Seat 4.
        mWDB.beginTransaction();

        mWDB.delete("Tables", null, null); //Table初始化
        for (int i = 0; i < sT.length; i++) {
            String[] stmp = sT[i].split(",");

            int iPos = Integer.valueOf(stmp[0]) - 1;

            ContentValues values = new ContentValues();
            values.put("TableNo", iPos);
            values.put("TableName", stmp[1] + stmp[2]);
            values.put("Seat", Integer.valueOf(stmp[3]));
            values.put("Status", stmp[4]);
            mWDB.insert("Tables", null, values);
        }

        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public void updateTableStatus(String sIn) {

        // Input is "No,Status" pairs separated by ';' with the same zero-based shift, so "5,O"
        // updates TableNo 4; a number with no table changes nothing.
        String[] sRow = sIn.split(";");

        mWDB.beginTransaction();

        for (int i = 0; i < sRow.length; i++) {
            String[] stmp = sRow[i].split(",");
            int iPos = Integer.valueOf(stmp[0]) - 1;
            ContentValues cv = new ContentValues();
            cv.put("Status", stmp[1]);
            mWDB.update("Tables", cv, "TableNo = " + iPos, null);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    /**
     * Loads the order of mTableNo from the server in four steps: header, lines, flavors, then
     * combo parts. Rows are inserted on top of what the local tables already hold. Each failed
     * step shows an alert, clears what the earlier steps loaded and returns false.
     */
    public boolean ReloadTable(Context ct) {
        String sResultTxt;

        SocketReturn sreturn = SendMsg("GetSaleM:" + this.mTableNo);
        if (sreturn.iStatus != 1) {
            ShowAlertDialog(ct,"錯誤訊息", "桌次 " + mTableNo +" SaleM 讀取失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + GFuncs.UnicodeToChinese(sreturn.sContent) + ")", "確認");
            return false;
        } else {
            sResultTxt = sreturn.sContent;
            // The last character of the reply is dropped before splitting; only fields 2, 4, 6 and
            // 7 are used.
            String[] sR = sResultTxt.substring(0, sResultTxt.length() - 1).split(",");

            mSaleTime = sR[2];
            // UnicodeToChinese puts a space in front, and removing all spaces drops it, together
            // with any space inside the text.
            mPurposes = UnicodeToChinese(sR[4]).replace(" ", "");
            mCustCount = sR[6];
            mCust = UnicodeToChinese(sR[7]).replace(" ", "");

            sreturn = SendMsg("GetSaleD:" + this.mTableNo);
            if (sreturn.iStatus != 1) {
                ShowAlertDialog(ct,"錯誤訊息", "桌次 " + mTableNo +" SaleD 讀取失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + GFuncs.UnicodeToChinese(sreturn.sContent) + ")", "確認");
                ClearSaleM();
                return false;
            } else {
                // Each line row is SeqNo, Barcode, Qty, Combine, HotPrintFlag, CustNo, escaped
                // memo, escaped name, Extend and Status.
                sR = sreturn.sContent.split(";");

                mWDB.beginTransaction();

                String[] sC;
                String sT;
                ContentValues args;
                for (int i = 0; i < sR.length; i++) {
                    sC = sR[i].split(",");
                    args = new ContentValues();

                    args.put("SeqNo", Integer.valueOf(sC[0]));
                    args.put("Barcode",sC[1]);     //品號
                    args.put("Qty", Integer.valueOf(sC[2]));  //數量
                    args.put("Combine", sC[3]);
                    args.put("HotPrintFlag", sC[4]);
                    // The text "null" leaves CustNo unset, as the "NULL" text does in addSaleD.
                    if (!sC[5].equals("null"))
                        args.put("CustNo", sC[5]);  //場位編號
                    // substring(1) removes the space that UnicodeToChinese puts in front; the item
                    // name below keeps that space.
                    sT = UnicodeToChinese(sC[6]).substring(1);
                    args.put("Memo1", sT);      //規格
                    args.put("ItemName", UnicodeToChinese(sC[7]));
                    args.put("Extend", sC[8]);
                    args.put("Status", sC[9]);
                    args.put("IsLoad", "Y");        //手機資料或下載資料
                    mWDB.insert("PDA_SaleD", null, args);
                }

                mWDB.setTransactionSuccessful();
                mWDB.endTransaction();

                // After the load the highest SeqNo becomes the current line.
                Cursor c = mRDB.rawQuery("SELECT MAX(SeqNo) FROM PDA_SaleD", null);
                while (c.moveToNext()) {
                    iCurrentSaleD = Integer.valueOf(c.getString(0));
                }

                sreturn = SendMsg("GetSaleFlavor:" + this.mTableNo);
                if (sreturn.iStatus != 1) {
                    ShowAlertDialog(ct,"錯誤訊息", "桌次 " + mTableNo +" 特製 讀取失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + GFuncs.UnicodeToChinese(sreturn.sContent) + ")", "確認");
                    ClearSaleM();
                    ClearAllSaleD();
                    return false;
                } else {
                    // An empty reply means no flavors, and the split and insert are skipped.
                    if (!sreturn.sContent.equals("")) {
                        sR = sreturn.sContent.split(";");
                        mWDB.beginTransaction();

                        for (int i = 0; i < sR.length; i++) {
                            sC = sR[i].split(",");
                            args = new ContentValues();

                            args.put("SeqNo", Integer.valueOf(sC[0]));
                            args.put("Kind", Integer.valueOf(sC[1]));
                            args.put("SubBarcode", sC[2]);
                            args.put("FlavorNo", sC[3]);
                            String sTmp = UnicodeToChinese(sC[4]).replace(" ", "");
                            args.put("Flavor", sTmp);
                            mRDB.insert("PDA_SaleFlavor", null, args);
                        }

                        mWDB.setTransactionSuccessful();
                        mWDB.endTransaction();
                    }
                }

                sreturn = SendMsg("GetSaleCombine:" + this.mTableNo);
                if (sreturn.iStatus != 1) {
                    ShowAlertDialog(ct,"錯誤訊息",
                            "桌次 " + mTableNo +" 套餐明細 讀取失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + GFuncs.UnicodeToChinese(sreturn.sContent) + ")",
                            "確認");
                    ClearSaleM();
                    ClearAllSaleD();
                    ClearAllSaleFlavor();
                    return false;

                } else {
                    String[] ss;

                    sResultTxt = sreturn.sContent;
                    if (!sResultTxt.equals("")) {
                        ss = sResultTxt.split(";");

                        mWDB.beginTransaction();

                        for (int i = 0; i < ss.length; i++) {
                            sC = ss[i].split(",");
                            args = new ContentValues();

                            args.put("SeqNo", Integer.valueOf(sC[0]));
                            args.put("Kind", Integer.valueOf(sC[1]));
                            args.put("Barcode", sC[2]);
                            args.put("Qty", Integer.valueOf(sC[3]));
                            // A memo sent back as one space, the placeholder getSaleCombine uses,
                            // is stored as empty.
                            if (sC[4].equals(" "))
                                args.put("Memo1", "");
                            else
                                args.put("Memo1", UnicodeToChinese(sC[4]));
                            args.put("ItemName", UnicodeToChinese(sC[5]));
                            mWDB.insert("PDA_Combine", null, args);
                        }

                        mWDB.setTransactionSuccessful();
                        mWDB.endTransaction();
                    }
                }
                return true;
            }
        }
    }

    /**
     * Returns name, seat and status of the zero-based table number, or an empty list when none
     * matches.
     */
    public ArrayList<String> getTableData(int ipos) throws IOException {
        ArrayList<String> mTableData = new ArrayList<>();

        String sStatus;
        Cursor c = mRDB.query("Tables", new String[]{"TableName", "Seat", "Status"},
                "TableNo = ?", new String[]{Integer.toString(ipos)}, null, null, null);
        while (c.moveToNext()) {
            sStatus = c.getString(2);
            mTableData.add(c.getString(0));
            mTableData.add(c.getString(1));
            mTableData.add(sStatus);
        }
        c.close();
        return mTableData;
    }

    /**
     * Empty string when the table number has no row.
     */
    public String getTableStatus(int ipos) {
        String sStatus = "";
        Cursor c = mRDB.query("Tables", new String[]{"Status"},
                "TableNo = ?", new String[]{Integer.toString(ipos)}, null, null, null);
        while (c.moveToNext()) {
            sStatus = c.getString(0);
        }
        c.close();
        return sStatus;
    }

    /**
     * Each row is "BDate,MSeqNo,SeqNo,Caption,Barcode,Combine,escapedSpec"; Spec is decoded and
     * keeps the space that UnicodeToChinese puts in front.
     */
    public void setDMenu(String[] sIn) {
        mWDB.beginTransaction();

        mWDB.delete("DMenu", null, null);
        for (int i = 0; i < sIn.length; i++) {
            String[] stmp = sIn[i].split(",");

            ContentValues args = new ContentValues();
            args.put("BDate", stmp[0]);
            args.put("MSeqNo", Integer.valueOf(stmp[1]));
            args.put("SeqNo", Integer.valueOf(stmp[2]));
            args.put("Caption", stmp[3]);
            args.put("Barcode", stmp[4]);
            args.put("Combine", stmp[5]);
            args.put("Spec", UnicodeToChinese(stmp[6]));
            mWDB.insert("DMenu", null, args);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public ArrayList<String[]> getDMenu(String sIn) {
        if (mDMenu == null) {
            mDMenu = new ArrayList<>();
        }
        mDMenu.clear();

        // An empty key falls back to sDefaultKey, the first main-menu entry given to setMMenu.
        if (sIn.equals(""))
            sIn = sDefaultKey;
        Cursor c = mRDB.query("DMenu",
                new String[]{"MSeqNo", "SeqNo", "Caption", "Barcode", "Combine", "Spec"},
                "MSeqNo = ?", new String[]{sIn}, null, null, null);
        while (c.moveToNext()) {
            String[] tmp = {
                    c.getString(0),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3),
                    c.getString(4),
                    c.getString(5)
            };
            mDMenu.add(tmp);
        }
        c.close();
        return mDMenu;
    }

    //////////////////////////////////Bom///////////////////////////////////////
    public void cleanBom() {
        mWDB.delete("PDA_bom", null, null);
    }

    /**
     * Each row is "BDate,MainItem,BodyItem,Kind,ExtraAmt,BodySpec,DelFlag"; Kind and ExtraAmt must
     * parse as integers.
     */
    public void setBom(String[] sIn) {

        if (sIn.length == 0)
            return;

        String sBCode, sItem = "";

        mWDB.beginTransaction();
        for (int i = 0; i < sIn.length; i++) {
            String[] stmp = sIn[i].split(",");

            sBCode = stmp[1];
            // The delete fires whenever MainItem differs from the row before, so rows must be
            // grouped by item. With A, B, A the second A group wipes the A rows added earlier in
            // the same call.
            if ( !sItem.equals(sBCode) && !bResetRun) {     //第一次遇到的MainItem先刪除，bResetRun代表是否有重新下載。
                sItem = sBCode;
                mWDB.delete("PDA_bom", "MainItem = ?", new String[]{sBCode});
            }

            // Rows without seven fields or with DelFlag Y insert nothing but still caused the
            // delete above, so one deletion row for an item removes all its parts.
            if (stmp.length != 7 || stmp[6].equals("Y"))    //DelFlag
                continue;

            ContentValues args = new ContentValues();
            args.put("BDate", stmp[0]);
            args.put("MainItem",sBCode);
            args.put("BodyItem", stmp[2]);
            args.put("Kind", Integer.valueOf(stmp[3]));
            args.put("ExtraAmt", Integer.valueOf(stmp[4]));
            args.put("BodySpec", stmp[5]);
            mWDB.insert("PDA_bom", null, args);
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public void getAllBom(
            Context ct, String sBCode,
            ArrayList<String[]> aKind1, ArrayList<String[]> aKind2, ArrayList<String[]> aKind3,
            ArrayList<String[]> aKind4, ArrayList<String[]> aKind5, ArrayList<String[]> aKind6,
            ArrayList<String[]> aKind7, ArrayList<String[]> aKind8)
    {
        //注意這裡的SeqNo是對應到PDA_SaleD及PDA_Combine中的SeqNo
        //再找出所有主項品號的內容

        aKind1.clear();
        aKind2.clear();
        aKind3.clear();
        aKind4.clear();
        aKind5.clear();
        aKind6.clear();
        aKind7.clear();
        aKind8.clear();

        // Spaces are removed from the barcode before the exact match; rows come sorted by Kind,
        // then BodyItem.
        Cursor c = mRDB.query("PDA_bom",
                new String[]{"MainItem", "BodyItem", "ExtraAmt", "BodySpec", "Kind"},
                "MainItem = ?", new String[]{sBCode.replaceAll(" ", "")},
                null, null, "Kind, BodyItem");

        int cKind = 0;
        while(c.moveToNext()){

            String sKind = c.getString(4);
            int iKind = Integer.valueOf(sKind);

            // Because rows are sorted by Kind, this runs once per Kind; cKind starts at 0, so Kind
            // 0 rows never reach it.
            if ( cKind != iKind ) {         //將此主項目的Kind做種類對照。
                cKind = iKind;

                String stmp = getSaleCombine(cKind);    //cKind從1開始
                // A Kind with no part yet for the current line gets a placeholder part with
                // barcode "None" and quantity 1, which keeps IsCombineFinish false until a real
                // part is chosen. iCurrentSaleD must be the combo line.
                if (stmp.length() == 0) {
                    String[] sCombine = {"" + this.iCurrentSaleD, sKind, "None", "1", "", "未選取"};
                    addSaleCombine(sCombine);
                }
            }

            String[] tmp = {
                    c.getString(1),
                    c.getString(2),
                    c.getString(3)
            };

            // Each entry is BodyItem, ExtraAmt and BodySpec; Kinds outside 1 to 8 are read but go
            // into no list.
            switch ( iKind ){
                case 1:
                    aKind1.add(tmp);
                    break;
                case 2:
                    aKind2.add(tmp);
                    break;
                case 3:
                    aKind3.add(tmp);
                    break;
                case 4:
                    aKind4.add(tmp);
                    break;
                case 5:
                    aKind5.add(tmp);
                    break;
                case 6:
                    aKind6.add(tmp);
                    break;
                case 7:
                    aKind7.add(tmp);
                    break;
                case 8:
                    aKind8.add(tmp);
                    break;
            }
        }
        c.close();
    }

    public ArrayList<String[]> getBom(String sIn, String sKind) {
        if (mBom == null) {
            mBom = new ArrayList<>();
        }
        mBom.clear();

        // MainItem is matched as a prefix and Kind exactly, both with spaces removed; the result
        // is a shared list that the next call reuses.
        Cursor c = mRDB.query("PDA_bom",
                new String[]{"MainItem", "BodyItem", "ExtraAmt", "BodySpec"},
                "MainItem LIKE ? AND Kind = ?",
                new String[]{sIn.replaceAll(" ", "") + "%", sKind.replaceAll(" ", "")},
                null, null, "BodyItem");
        int i = 0;
        while (c.moveToNext()) {
            // The first element is a running index in text, "0" for the first row, followed by the
            // four columns.
            String[] tmp = {
                    "" + i,
                    c.getString(0),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3)
            };
            mBom.add(tmp);
            i++;
        }
        c.close();
        return mBom;
    }

    /**
     * Each row is "Barcode,Flavor,FlavorNo,AddDate,UpdDate,DelFlag". As in setBom, each new
     * barcode group first deletes that barcode's rows, and only rows with DelFlag N are inserted.
     */
    public void setFlavor(String[] sIn) {
        if (sIn.length == 0)
            return;

        String sBCode = "";

        mWDB.beginTransaction();
        for (int i = 0; i < sIn.length; i++) {
            String[] stmp = sIn[i].split(",");

            if (!sBCode.equals(stmp[0])) {
                mWDB.delete("Flavor", "Barcode = ?", new String[]{stmp[0]});
                sBCode = stmp[0];
            }
            if (stmp[5].equals("N")) {    //DelFlag
                ContentValues args = new ContentValues();
                args.put("Barcode", stmp[0]);
                args.put("Flavor", stmp[1]);
                args.put("FlavorNo", stmp[2]);
                args.put("AddDate", stmp[3]);
                args.put("UpdDate", stmp[4]);
                mWDB.insert("Flavor", null, args);
            }
        }
        mWDB.setTransactionSuccessful();
        mWDB.endTransaction();
    }

    public void getFlavor(String sIn, ArrayList<String[]> mIn)
    {
        // A null mIn is replaced by a local list that the caller never sees, so results reach the
        // caller only through a non-null list.
        if (mIn == null)
            mIn = new ArrayList<>();
        mIn.clear();

        // An empty key returns the cleared list instead of matching every barcode through a bare
        // %.
        if (sIn.equals(""))
            return;

        Cursor c = mRDB.query("Flavor",
                new String[]{"Barcode", "Flavor", "FlavorNo"},
                "Barcode LIKE ?", new String[]{sIn + "%"},
                null, null, null);
        while (c.moveToNext()) {
            String[] tmp = {
                    c.getString(0),
                    c.getString(1),
                    c.getString(2)
            };
            mIn.add(tmp);
        }
        c.close();
    }

    public String getPLocalHot(boolean bPrint) {
        // The third field is a single space; the fourth is Y or N from bPrint.
        return (bPrint) ? this.mTableNo + "," + ChineseToUnicode(this.mCust) + ", ,Y" : this.mTableNo + "," + ChineseToUnicode(this.mCust) + ", ,N";
    }

    // Sends one Base64-encoded line to the server and parses the "status;content" reply
    public SocketReturn SendMsg(String msg) {
        Base64 base64 = new Base64();

        Socket socket = new Socket();
        BufferedWriter writer;
        BufferedReader reader;
        String txt, send;
        try {
            SocketAddress remoteaddr = new InetSocketAddress(this.mServerIP, this.mServerPort);
            // The connect timeout is 5000 ms; no read timeout is set, so readLine waits as long as
            // the server keeps the socket open without replying.
            socket.connect(remoteaddr, 5000);

            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            GFuncs.LogToHRFile(msg);

            // Newlines are removed and the bytes are Base64-encoded, so the whole request goes out
            // as one line ended by "\n".
            String s = msg.replace("\n", "");
            send = new String(base64.encode(s.getBytes()));

            writer.write(send + "\n");
            writer.flush();
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String txt1 = reader.readLine();
            if (txt1 == null)
                throw new IOException("No reply");
            txt = new String(base64.decode(txt1.getBytes()));
            // A reply must hold ';' between status and content; one without it is handled like a
            // broken connection.
            if (txt.indexOf(";") < 0)
                throw new IOException("Reply without status: " + txt);

        } catch (UnknownHostException e) {
            // Every network failure becomes status -1 with a fixed text, so callers only need to
            // test iStatus != 1.
            GFuncs.LogToHRFile(e.getMessage());
            e.printStackTrace();
            txt = "-1;無法與伺服器連線，請稍後再試。";   //可能找不到DB Server, 或發生連線問題
        } catch (IOException e) {
            GFuncs.LogToHRFile(e.getMessage());
            e.printStackTrace();
            txt = "-1;無法與伺服器連線，請稍後再試。";   //IOException,可能Server端未啟動。
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SocketReturn sr = new SocketReturn();
        // Splits at the first ';' only, so "1;a;b" gives status 1 and content "a;b"; a status that
        // is not an integer throws NumberFormatException.
        int ipos = txt.indexOf(";");
        sr.iStatus = Integer.valueOf(txt.substring(0, ipos));
        sr.sContent = txt.substring(ipos + 1);

        GFuncs.LogToHRFile("iStatus => " + sr.iStatus);
        GFuncs.LogToHRFile("sContent => " + sr.sContent);

        return sr;
    }

    public static String UnicodeToChinese(String string) {
        String[] s2 = string.replace("\\u", ",").split(",");
        String s1 = " ";
        for (int i = 1; i < s2.length; i++) {
            s1 = s1 + (char) Integer.parseInt(s2[i], 16);
        }
        return s1;
    }

    public static String ChineseToUnicode(String s) {
        String[] as = new String[s.length()];
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            as[i] = Integer.toHexString(s.charAt(i) & 0xffff);
            s1 += "\\u" + as[i];
        }
        return s1;
    }

    /**
     * Holds the one dialog on screen, so each new alert first dismisses the one before.
     */
    static public AlertDialog tmpDialog = null;
    static public void ShowAlertDialog(Context owner, String sTitle, String sContent, String sBtnText) {
        // The alert is logged before it is shown.
        GFuncs.LogToHRFile("[" + sTitle + "]" + sContent);

        if (tmpDialog != null)
            tmpDialog.dismiss();
        tmpDialog = new AlertDialog.Builder(owner).create();
        tmpDialog.setTitle(sTitle);
        tmpDialog.setMessage(sContent);

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tmpDialog.dismiss();
            }
        };
        tmpDialog.setButton(sBtnText, OkClick);
        tmpDialog.setCanceledOnTouchOutside(true);
        tmpDialog.show();
    }

    /**
     * Shows the content split on spaces, one piece per line in txtItem1 to txtItem8 of the
     * flavordialog layout, looked up by name. Pieces beyond the eighth are not shown, and unused
     * slots are hidden but keep their space.
     */
    static public void ShowBigAlertDialog(Context owner, String sTitle,String sContent,String sBtnText){
        LayoutInflater factory = LayoutInflater.from(owner);
        View v = factory.inflate(R.layout.flavordialog, null);
        if (tmpDialog!=null)
            tmpDialog.dismiss();
        tmpDialog = new AlertDialog.Builder(owner).create();
        tmpDialog.setTitle(sTitle);

        String[] sLines = sContent.split(" ");

        for (int i=1;i<9;i++){
            int id = v.getResources().getIdentifier("txtItem" + i, "id", owner.getPackageName());
            TextView vitem = (TextView)v.findViewById(id);

            if ( i <= sLines.length )
            {
                vitem.setText(sLines[i-1]);
                vitem.setVisibility(View.VISIBLE);
            }
            else{
                vitem.setVisibility(View.INVISIBLE);
            }
        }

        tmpDialog.setView(v);

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tmpDialog.dismiss();
            }
        };
        tmpDialog.setButton(sBtnText, OkClick);
        tmpDialog.show();
    }

    /**
     * Result of SendMsg: iStatus 1 means success and -1 a local connection failure; sContent holds
     * the text after the first ';'.
     */
    public class SocketReturn {
        int iStatus;
        String sContent;
    }

    /**
     * TextView groups with no behaviour of their own.
     */
    static class CustListDetailHolder {
        TextView tNo;
        TextView tItemName;
        TextView tItemCust;
        TextView tSpace;
    }

    static class TextViewCombineHolder {
        TextView tCode;
        TextView tName;
        TextView tExtra;
    }

    static class TextViewSaleDHolder {
        TextView tSeq;
        TextView tName;
        TextView tSpecial;
        TextView tSeat;
    }

    static class TextViewFlavorHolder {
        TextView tSeq;
        TextView tNo;
        TextView tName;
    }

    static class TextView3Holder {
        TextView tName;
        TextView tSeq;
        TextView tSpecial;
    }

    /**
     * Sends the saved order step by step and returns "OK", or a message naming the first step that
     * failed. Steps the server already took are not undone, and the local tables are left as they
     * are.
     */
    public String SendOrder() throws UnknownHostException, IOException {

        // Reloads the header from PDA_SaleM so the upload uses the saved values; with no saved row
        // the in-memory fields are used.
        getOldSaleM(); //Status 必須傳 O

        SocketReturn sreturn = SendMsg("ClearSale:" + this.mCashNo + "," + this.mTableNo + "," + this.mTableNo);
        if (sreturn.iStatus != 1) {
            return "清除舊點餐資料失敗，桌號為" + this.mTableNo + "，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + sreturn.sContent + ")";
        }

        // The table number is split after its first character, so "A12" is sent as "A,12";
        // mTableNo must not be empty.
        String sCon = "UpdateTable:" + this.mTableNo.substring(0, 1) + "," + this.mTableNo.substring(1, this.mTableNo.length());
        sreturn = SendMsg(sCon);
        if (sreturn.iStatus != 1) {
            return "桌次狀態修改失敗，桌號為" + this.mTableNo + "，請確認Server是否正常運作或稍待片刻後再重試一次。  (" + sreturn.sContent + ")";

        }

        String sPDA_SaleM = getSaleM();
        sreturn = SendMsg("AddSaleM:" + sPDA_SaleM);
        if (sreturn.iStatus != 1) {
            return "SaleM寫入失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (內容為" + sPDA_SaleM + "，" +  sreturn.sContent + ")";
        }

        String sPDA_SaleD = this.getSaleD();
        sreturn = SendMsg("AddSaleD:" + sPDA_SaleD);
        if (sreturn.iStatus != 1)
            return "SaleD寫入失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (內容為" + sPDA_SaleD + "，" + sreturn.sContent + ")";

        String sPDA_Combine = this.getSaleCombine();
        // Empty output from getSaleCombine() skips this step; any part row gives well over one
        // character.
        if (sPDA_Combine.length() > 1) {
            sreturn = SendMsg("AddCombine:" + sPDA_Combine);
            if (sreturn.iStatus != 1)
                return "Combine寫入失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (內容為" + sPDA_Combine + "，" + sreturn.sContent + ")";
        }

        String sPDA_SaleFlavor = this.getSaleFlavor();
        // Same rule as for combo parts: the step is sent only when at least one flavor row exists.
        if ( sPDA_SaleFlavor.length() > 1 ) {
            sreturn = SendMsg("AddFlavor:" + sPDA_SaleFlavor);
            if (sreturn.iStatus != 1)
                return "Flavor寫入失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (內容為" + sPDA_SaleFlavor + "，" + sreturn.sContent + ")";
        }

        // Always sent as the last step, with the hot flag taken from bPrintHot.
        String sPLocalHot = this.getPLocalHot(this.bPrintHot);
        sreturn = SendMsg("AddLocalHot:" + sPLocalHot);
        if (sreturn.iStatus != 1)
            return "PLocalHot寫入失敗，請確認Server是否正常運作或稍待片刻後再重試一次。  (內容為" + sPLocalHot + "，" + sreturn.sContent + ")";

        return "OK";
    }

}
