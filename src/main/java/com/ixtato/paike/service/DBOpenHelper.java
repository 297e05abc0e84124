/*
 * Declares the schema of paike.db as three tables whose columns are all TEXT except the
 * autoincrement _id. SQLiteOpenHelper runs onCreate only when the file does not exist yet.
 */
package com.ixtato.paike.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite file: videos watched while logged out (VideoService), pending uploads and
 * failed uploads (FileService).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "paike.db";
	/**
	 * Raising VERSION makes SQLiteOpenHelper call onUpgrade on existing files instead of onCreate,
	 * so schema changes would have to be written there.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS unloginscanvideo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uuid TEXT, iid TEXT, uid TEXT, title TEXT, actitle TEXT, username TEXT, img TEXT, "
				+ "time_span TEXT, user_img TEXT, state TEXT)");
		// uuid carries no UNIQUE constraint, so saving the same uuid twice gives two rows, and
		// FileService's updates and deletes by uuid touch both.
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uuid TEXT, uploadFilepath TEXT, currentProgress TEXT, uploadToken TEXT, eid TEXT, "
				+ "video_duration TEXT, pic_url TEXT, upload_state TEXT, form_state TEXT, title TEXT, actitle TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS uploaderrorinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uuid TEXT, uploadErrorTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
