/*
 * Stores video records in the unloginscanvideo SQLite table through DBOpenHelper: save inserts one
 * row, findAll reads every row back into VedioEntity objects, and delete and deleteAll remove
 * rows. Each method opens its own database handle and closes it before returning, so no connection
 * is held between calls.
 */
package com.ixtato.paike.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtato.paike.entity.VedioEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoService {
	
	/**
	 * Supplies the readable and writable database handles; one helper is created per service from
	 * the given Context.
	 */
	private DBOpenHelper openHelper;
	public VideoService(Context context){
		openHelper=new DBOpenHelper(context);
	}
	/**
	 * 查询数据
	 * @return 倒序排列的视频列表
	 */
	public  List<VedioEntity> findAll(){
		List<VedioEntity>list=null;
		SQLiteDatabase database=openHelper.getReadableDatabase();
		// No selection and no ordering, so every row comes back in whatever order SQLite yields
		// them.
		Cursor cursor=database.query("unloginscanvideo", null, null, null,null, null, null);
		if(cursor!=null){
			 list=new ArrayList<VedioEntity>();
			while(cursor.moveToNext()){
				VedioEntity vedioEntity=new VedioEntity();
				vedioEntity.setIid(cursor.getString(cursor.getColumnIndex("iid")));
				vedioEntity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				vedioEntity.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				vedioEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				// The actitle column maps to the active_title property; save writes it under the
				// same column name.
				vedioEntity.setActive_title(cursor.getString(cursor.getColumnIndex("actitle")));
				vedioEntity.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				vedioEntity.setImg(cursor.getString(cursor.getColumnIndex("img")));
				vedioEntity.setTime_span(cursor.getString(cursor.getColumnIndex("time_span")));
				vedioEntity.setUser_img(cursor.getString(cursor.getColumnIndex("user_img")));
				vedioEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
				list.add(vedioEntity);
			}
		}
		cursor.close();
		database.close();
		// Reversing puts the rows last-first relative to the order the query returned them.
		Collections.reverse(list);
		return list;
	}
	
	
	/**
	 * 添加数据
	 * @param vedioEntity
	 */
	public void save(VedioEntity vedioEntity){
		SQLiteDatabase database=openHelper.getWritableDatabase();
		try {
			
			ContentValues contentValues=new ContentValues();
			contentValues.put("uuid", vedioEntity.getUuid());
			contentValues.put("iid", vedioEntity.getIid());
			contentValues.put("uid", vedioEntity.getUid());
			contentValues.put("title", vedioEntity.getTitle());
			contentValues.put("actitle", vedioEntity.getActive_title());
			contentValues.put("username", vedioEntity.getUsername());
			contentValues.put("img", vedioEntity.getImg());
			contentValues.put("time_span", vedioEntity.getTime_span());
			contentValues.put("user_img", vedioEntity.getUser_img());
			contentValues.put("state", vedioEntity.getState());
			// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
			// the catch only sees other errors.
			database.insert("unloginscanvideo", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.close();
		}
	}
	
	/**
	 * 删除全部数据
	 */ 
	public void deleteAll(){
		SQLiteDatabase database=openHelper.getWritableDatabase();
		database.execSQL("delete from unloginscanvideo");
		database.close();
	}
	
	
	/**
	 * 删除数据
	 * @param uuid
	 */ 
	public void delete(String uuid){
		SQLiteDatabase database=openHelper.getWritableDatabase();
		// The uuid is passed as a bound argument, and every row carrying that uuid is removed, not
		// just one.
		database.execSQL("delete from unloginscanvideo where uuid=?", new Object[]{uuid});
		database.close();
		
	}
}
