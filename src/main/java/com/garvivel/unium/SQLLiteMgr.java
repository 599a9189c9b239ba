/*
 * Defines the local SQLite schema for the ordering app through Android's SQLiteOpenHelper,
 * covering tables and seats, menu headers and items, bill-of-material rows, sale headers and
 * details, deleted details, combo sub-items, flavors, a detail map, users and menu colours.
 * onCreate issues one CREATE TABLE per table, and the helper runs it when the database file is
 * first made. onUpgrade drops every table and then calls onCreate, so any version change rebuilds
 * the schema and discards all stored rows.
 */
package com.garvivel.unium;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLLiteMgr extends SQLiteOpenHelper {
	public SQLLiteMgr(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context,name,factory,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement runs through the one local string in turn; a failing statement throws out
		// of onCreate and stops the remaining tables from being created.
		String DATABASE_CREATE_TABLE = "CREATE TABLE Tables (TableNo INTEGER PRIMARY KEY, TableName TEXT NOT NULL,Seat INTEGER NOT NULL, Status TEXT NOT NULL, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE MMenu (BDate TEXT NOT NULL, SeqNo INTEGER NOT NULL,Caption TEXT, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE DMenu (BDate TEXT NOT NULL, MSeqNo INTEGER NOT NULL,SeqNo INTEGER NOT NULL, Caption TEXT, Barcode TEXT, Combine TEXT NOT NULL, Extend TEXT NULL, Spec TEXT );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_bom (BDate TEXT NOT NULL, MainItem TEXT NOT NULL,BodyItem TEXT NOT NULL, Kind INTEGER NOT NULL, ExtraAmt INTEGER NOT NULL, BodySpec TEXT NOT NULL, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);

		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_SaleM (CashNo TEXT NOT NULL, SaleNo TEXT NOT NULL,SaleTime TEXT, UserNo TEXT, CustLevel TEXT, WaitNo TEXT, CustCount INTEGER, CustKind TEXT, Status TEXT, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		// SeqNo is an INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and assigns the next
		// number when an insert leaves it out; the adapters later read this value back as the
		// detail's database id.
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_SaleD (SeqNo INTEGER PRIMARY KEY, Barcode TEXT NOT NULL, Qty INTEGER NOT NULL, Combine TEXT NOT NULL, HotPrintFlag TEXT NOT NULL, CustNo INTEGER, Memo1 TEXT, ItemName TEXT NOT NULL, Extend TEXT NULL, Status TEXT NULL, IsLoad TEXT );";
		db.execSQL(DATABASE_CREATE_TABLE);
		// Keeps the same leading columns as PDA_SaleD but has no Memo1, ItemName, Status or
		// IsLoad, so only those shared fields can be copied across.
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_SaleD_Del (SeqNo INTEGER PRIMARY KEY, Barcode TEXT NOT NULL, Qty INTEGER NOT NULL, Combine TEXT NOT NULL, HotPrintFlag TEXT NOT NULL, CustNo INTEGER, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		// AUTOINCREMENT keeps ID values from being reused after deletes; SeqNo links each sub-item
		// to its PDA_SaleD row.
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_Combine (ID INTEGER PRIMARY KEY AUTOINCREMENT, SeqNo INTEGER NOT NULL, Kind TEXT NOT NULL, Barcode TEXT NOT NULL, Qty INTEGER NOT NULL, Memo1 TEXT NOT NULL, ItemName TEXT NOT NULL, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_SaleFlavor (ID INTEGER PRIMARY KEY AUTOINCREMENT, SeqNo INTEGER NOT NULL, Kind INTEGER NOT NULL, SubBarcode TEXT NOT NULL, FlavorNo TEXT, Flavor TEXT, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE Flavor (Barcode TEXT NOT NULL, Flavor TEXT NOT NULL,FlavorNo TEXT NOT NULL, AddDate TEXT, UpdDate TEXT, Extend TEXT NULL );";
		db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "CREATE TABLE SaleDMap ("+
                "SaleD_ID INTEGER PRIMARY KEY, "+
                "SeqNo INTEGER NOT NULL, "+
                "Extend TEXT NULL);";
		db.execSQL(DATABASE_CREATE_TABLE);

		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_Users (UserNo TEXT PRIMARY KEY, Name TEXT, UserPass TEXT );";
		db.execSQL(DATABASE_CREATE_TABLE);
		DATABASE_CREATE_TABLE = "CREATE TABLE PDA_MenuColor (Caption TEXT PRIMARY KEY, BackR INTEGER, " +
				"BackG INTEGER, " +
				"BackB INTEGER, " +
				"FontR INTEGER, " +
				"FontG INTEGER, " +
				"FontB INTEGER );";
		db.execSQL(DATABASE_CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop list has to name every table created in onCreate, because a table left in place
		// would make its CREATE TABLE fail when onCreate runs again below.
		db.execSQL("DROP TABLE IF EXISTS Tables");
		db.execSQL("DROP TABLE IF EXISTS MMenu");
		db.execSQL("DROP TABLE IF EXISTS DMenu");
		db.execSQL("DROP TABLE IF EXISTS PDA_bom");
		db.execSQL("DROP TABLE IF EXISTS PDA_SaleM");
		db.execSQL("DROP TABLE IF EXISTS PDA_SaleD");
		db.execSQL("DROP TABLE IF EXISTS PDA_SaleD_Del");
		db.execSQL("DROP TABLE IF EXISTS PDA_Combine");
		db.execSQL("DROP TABLE IF EXISTS PDA_SaleFlavor");
		db.execSQL("DROP TABLE IF EXISTS Flavor");
        db.execSQL("DROP TABLE IF EXISTS SaleDMap");

		db.execSQL("DROP TABLE IF EXISTS PDA_Users");
		db.execSQL("DROP TABLE IF EXISTS PDA_MenuColor");
		// Recreates the whole schema empty; no rows carry over from the old version.
		onCreate(db);
	}	
}
