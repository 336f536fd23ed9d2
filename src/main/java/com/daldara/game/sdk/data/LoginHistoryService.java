/*
 * Keeps one row per account in SQLite, storing the password exactly as the caller passes it; save
 * writes a row and getAll lists rows newest first. Both methods open the database and close the
 * helper in finally, so each call reopens it.
 */
package com.daldara.game.sdk.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录（SQLite），每个账号一行，最近登录的在前
 */
public class LoginHistoryService extends SQLiteOpenHelper {

	public LoginHistoryService(Activity activity) {
		super(activity, "br_login_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// account is the primary key, which is what makes REPLACE overwrite a row rather than add
		// one.
		db.execSQL("CREATE TABLE login_history (account TEXT PRIMARY KEY, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存账号；REPLACE 删除旧行并以新 rowid 插入，于是排到最前 */
	public void save(String account, String password) {
		try {
			getWritableDatabase().execSQL("REPLACE INTO login_history (account, password) VALUES (?, ?)", new Object[] { account, password });
		} finally {
			close();
		}
	}

	public List<LoginHistory> getAll() {
		List<LoginHistory> histories = new ArrayList<LoginHistory>();
		// Saving a, then b, then a again lists a before b.
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT account, password FROM login_history ORDER BY rowid DESC", null)) {
			while (cursor.moveToNext()) {
				histories.add(new LoginHistory(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			close();
		}
		return histories;
	}
}
