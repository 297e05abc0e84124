/*
 * Keeps the uploadinfo and uploaderrorinfo tables in step with uploads. save and saveError add
 * rows, and update and update_progress rewrite columns of the rows with a given uuid. delete and
 * deleteError drop those rows, and findAll and findAllError read every row back in _id order,
 * which is insertion order. All values go in and come out as strings, matching the TEXT columns.
 */
package com.ixtato.paike.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtato.paike.entity.UploadErrorInfo;
import com.ixtato.paike.entity.UploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the uploadinfo table (uploads not finished yet) and the uploaderrorinfo table
 * (failed uploads with their time). Like VideoService, each method opens its own database handle
 * and closes it before returning, and a null uuid matches no row.
 */
public class FileService {

	private DBOpenHelper openHelper;

	public FileService(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * 查询全部上传记录
	 * @return 按保存顺序排列的上传记录
	 */
	public List<UploadInfo> findAll() {
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		SQLiteDatabase database = openHelper.getReadableDatabase();
		// With no selection, every row comes back ordered by _id, oldest first; an empty table
		// gives an empty list, never null.
		Cursor cursor = database.query("uploadinfo", null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			// Columns are fetched by name, so the argument order here must follow UploadInfo's
			// constructor parameters; a column stored as NULL comes back as a null String.
			UploadInfo info = new UploadInfo(
					cursor.getString(cursor.getColumnIndex("uuid")),
					cursor.getString(cursor.getColumnIndex("uploadFilepath")),
					cursor.getString(cursor.getColumnIndex("currentProgress")),
					cursor.getString(cursor.getColumnIndex("uploadToken")),
					cursor.getString(cursor.getColumnIndex("eid")),
					cursor.getString(cursor.getColumnIndex("video_duration")),
					cursor.getString(cursor.getColumnIndex("pic_url")),
					cursor.getString(cursor.getColumnIndex("upload_state")),
					cursor.getString(cursor.getColumnIndex("form_state")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("actitle")));
			list.add(info);
		}
		cursor.close();
		database.close();
		return list;
	}

	/**
	 * 查询全部上传失败记录
	 */
	public List<UploadErrorInfo> findAllError() {
		List<UploadErrorInfo> list = new ArrayList<UploadErrorInfo>();
		SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = database.query("uploaderrorinfo", null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			list.add(new UploadErrorInfo(cursor.getString(cursor.getColumnIndex("uuid")),
					cursor.getString(cursor.getColumnIndex("uploadErrorTime"))));
		}
		cursor.close();
		database.close();
		return list;
	}

	/**
	 * 添加上传记录
	 */
	public void save(UploadInfo info) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// The finally block closes the handle even when building the values throws, for example
		// the NullPointerException raised when info is null.
		try {
			ContentValues values = new ContentValues();
			values.put("uuid", info.getUuid());
			values.put("uploadFilepath", info.getUploadFilepath());
			values.put("currentProgress", info.getCurrentProgress());
			values.put("uploadToken", info.getUploadToken());
			values.put("eid", info.getEid());
			values.put("video_duration", info.getVideo_duration());
			values.put("pic_url", info.getPic_url());
			values.put("upload_state", info.getUpload_state());
			values.put("form_state", info.getForm_state());
			values.put("title", info.getTitle());
			values.put("actitle", info.getActitle());
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
			// result is not checked here.
			database.insert("uploadinfo", null, values);
		} finally {
			database.close();
		}
	}

	/**
	 * 添加上传失败记录
	 */
	public void saveError(UploadErrorInfo info) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("uuid", info.getUuid());
			values.put("uploadErrorTime", info.getUploadErrorTime());
			// Each call adds one row, so saving the same uuid again adds a second row with its own
			// time rather than replacing the first.
			database.insert("uploaderrorinfo", null, values);
		} finally {
			database.close();
		}
	}

	/**
	 * 更新上传状态和表单状态
	 */
	public void update(String uuid, String uploadState, String formState) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// Values are bound as arguments, not spliced into the SQL text; a uuid with no row changes
		// nothing and raises no error.
		database.execSQL("update uploadinfo set upload_state=?, form_state=? where uuid=?",
				new Object[] { uploadState, formState, uuid });
		database.close();
	}

	/**
	 * 更新上传进度
	 */
	public void update_progress(String uuid, String progress) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// Progress is stored as whatever string the caller passes, with no range check here.
		database.execSQL("update uploadinfo set currentProgress=? where uuid=?", new Object[] { progress, uuid });
		database.close();
	}

	/**
	 * 删除上传记录
	 */
	public void delete(String uuid) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// Removes every uploadinfo row with this uuid; the matching uploaderrorinfo rows stay
		// until deleteError is called for it.
		database.execSQL("delete from uploadinfo where uuid=?", new Object[] { uuid });
		database.close();
	}

	/**
	 * 删除上传失败记录
	 */
	public void deleteError(String uuid) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.execSQL("delete from uploaderrorinfo where uuid=?", new Object[] { uuid });
		database.close();
	}
}
