/*
 * Schema for SMB.db at version 2: account, file and statistics tables, each created only if
 * absent. Upgrades run one step per version, from the old version up to the new one. A version 1
 * database therefore gets step 1, which adds the suffix and pcname columns.
 */
package com.valvolio.filexpert.plugins.smb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.db.BaseDatabaseHelper;

public class SmbDatabase extends BaseDatabaseHelper {
	private static String fileTableName = "smb_file";
	private static String accountTableName = "smb_account";

	/**
	 * pcname holds the NetBIOS name SmbScanner finds; isscan and islogin hold the text "true" or
	 * "false".
	 */
	private static final String CREATE_ACCOUNT_TABLE_SQL = "create table if not exists " + accountTableName
			+ "(_id integer primary key,domainname TEXT,serveraddress TEXT,account TEXT,password TEXT,byname TEXT,anonymous TEXT,"
			+ "isscan TEXT,islogin TEXT,loginTime INTEGER,pcname TEXT)";

	/**
	 * title compares case-insensitively.
	 */
	private static final String CREATE_FILE_TABLE_SQL = "create table if not exists " + fileTableName
			+ "(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,"
			+ "mime_type TEXT,date_modified TEXT,is_file INTEGER,parent INTEGER,accountId INTEGER,suffix TEXT)";

	private static final String DROP_FILE_TABLE_SQL = "drop table " + fileTableName;
	private static final String DROP_ACCOUNT_TABLE_SQL = "drop table " + accountTableName;

	protected SmbDatabase(Context context) {
		super(context, "SMB.db", 2);
	}

	@Override
	protected List<String> getCreateStatements() {
		List<String> createSqls = new ArrayList<String>();
		createSqls.add(CREATE_ACCOUNT_TABLE_SQL);
		createSqls.add(CREATE_FILE_TABLE_SQL);
		createSqls.add("create table if not exists statistics(_id INTEGER PRIMARY KEY,keyName CHAR,value CHAR,time CHAR,flag CHAR)");
		return createSqls;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: going from 1 to 2 runs upgradeStep(db, 1) once; a version with no case does
		// nothing.
		for (int ver = oldVersion; ver < newVersion; ver++)
			upgradeStep(db, ver);
	}

	private void upgradeStep(SQLiteDatabase db, int version) {
		switch (version) {
		case 1:
			try {
				// 升级数据库
				db.execSQL("ALTER TABLE  smb_file ADD COLUMN suffix");
				db.execSQL("ALTER TABLE smb_account ADD COLUMN pcname");
			} catch (Exception e) {
				// On any failure the whole database file is deleted.
				context.deleteDatabase("SMB.db");
				new SmbDatabase(context);
			}
			break;
		}
	}

}
