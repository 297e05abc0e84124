/*
 * Stand-in for LitePal (org.litepal.crud.DataSupport): a small object-to-SQLite mapping written
 * from the app's calls. One database file (litepal.db in the app's database dir), one table per
 * entity class (its simple name), created on first use from the class's non-static fields,
 * superclass fields up to DataSupport included. Column names are the field names in lower case;
 * "id" is the integer primary key. String, number, boolean and byte[] fields are stored as they
 * are, Map and Collection fields as JSON; fields of other types (views, bitmaps) are not stored.
 * Conditions are given as LitePal takes them: the where clause with ? placeholders, then its
 * arguments. LitePal.initialize(Context) must have been called first.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataSupport {

	private static final String TAG = "LitePal";
	private static final String DB_NAME = "litepal.db";

	private static final int NONE = 0, INT = 1, LONG = 2, BOOL = 3, FLOAT = 4, DOUBLE = 5,
			STRING = 6, BLOB = 7, JSON = 8;

	private static SQLiteDatabase sDb;
	private static Context sDbContext;
	private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();
	private static final Set<Class<?>> sTables = new HashSet<>();
	private static final Gson sGson = new Gson();

	/**
	 * Row id of an entity that declares no id field of its own.
	 */
	private transient long baseObjId;

	/**
	 * Inserts the row, or updates the row with the entity's id when it has one (inserting it with
	 * that id when no such row exists). A new row's id is set on the entity.
	 */
	public boolean save() {
		synchronized (DataSupport.class) {
			try {
				Class<?> c = getClass();
				SQLiteDatabase db = table(c);
				ContentValues values = toValues(this);
				long id = idOf(this);
				if (id > 0) {
					values.put("id", id);
					if (db.update(tableName(c), values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
						db.insertOrThrow(tableName(c), null, values);
					}
				} else {
					id = db.insertOrThrow(tableName(c), null, values);
				}
				setIdOf(this, id);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "save failed", e);
				return false;
			}
		}
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/**
	 * All rows ordered by id, or only the rows with the given ids.
	 */
	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		if (ids == null || ids.length == 0) {
			return query(modelClass, null);
		}
		StringBuilder where = new StringBuilder("id in (");
		String[] conditions = new String[ids.length + 1];
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ", ?");
			conditions[i + 1] = String.valueOf(ids[i]);
		}
		conditions[0] = where.append(')').toString();
		return query(modelClass, conditions);
	}

	/**
	 * The row with this id, or null.
	 */
	public static <T> T find(Class<T> modelClass, long id) {
		List<T> list = query(modelClass, new String[]{"id = ?", String.valueOf(id)});
		return list.isEmpty() ? null : list.get(0);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		synchronized (DataSupport.class) {
			return table(modelClass).delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
		}
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		synchronized (DataSupport.class) {
			return table(modelClass).update(tableName(modelClass), values, whereClause(conditions), whereArgs(conditions));
		}
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		synchronized (DataSupport.class) {
			List<T> list = new ArrayList<>();
			Cursor cursor = table(modelClass).query(tableName(modelClass), null, whereClause(conditions),
					whereArgs(conditions), null, null, "id");
			try {
				while (cursor.moveToNext()) {
					list.add(fromCursor(modelClass, cursor));
				}
			} finally {
				cursor.close();
			}
			return list;
		}
	}

	private static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] whereArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String tableName(Class<?> c) {
		return c.getSimpleName().toLowerCase(Locale.US);
	}

	/**
	 * The open database, with the class's table made (or given its missing columns) on first use.
	 */
	private static SQLiteDatabase table(Class<?> c) {
		Context context = LitePal.getContext();
		if (sDb == null || sDbContext != context || !sDb.isOpen()) {
			if (sDb != null && sDb.isOpen()) {
				sDb.close();
			}
			sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			sDbContext = context;
			sTables.clear();
		}
		if (!sTables.contains(c)) {
			String table = tableName(c);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(c)) {
				if (!isId(f)) {
					sql.append(", ").append(columnName(f)).append(' ').append(sqlType(f));
				}
			}
			sDb.execSQL(sql.append(')').toString());
			Set<String> existing = new HashSet<>();
			Cursor cursor = sDb.rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				int name = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(name).toLowerCase(Locale.US));
				}
			} finally {
				cursor.close();
			}
			for (Field f : columns(c)) {
				if (!existing.contains(columnName(f))) {
					sDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName(f) + " " + sqlType(f));
				}
			}
			sTables.add(c);
		}
		return sDb;
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> list = sColumns.get(c);
		if (list == null) {
			list = new ArrayList<>();
			Set<String> names = new HashSet<>();
			for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || kind(f) == NONE) {
						continue;
					}
					// A subclass field hides a superclass field of the same name.
					if (names.add(columnName(f))) {
						f.setAccessible(true);
						list.add(f);
					}
				}
			}
			sColumns.put(c, list);
		}
		return list;
	}

	private static String columnName(Field f) {
		return f.getName().toLowerCase(Locale.US);
	}

	private static int kind(Field f) {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class || t == short.class || t == Short.class
				|| t == byte.class || t == Byte.class) {
			return INT;
		} else if (t == long.class || t == Long.class) {
			return LONG;
		} else if ("id".equals(columnName(f))) {
			// Only an integer id can be the primary key.
			return NONE;
		} else if (t == boolean.class || t == Boolean.class) {
			return BOOL;
		} else if (t == float.class || t == Float.class) {
			return FLOAT;
		} else if (t == double.class || t == Double.class) {
			return DOUBLE;
		} else if (t == String.class) {
			return STRING;
		} else if (t == byte[].class) {
			return BLOB;
		} else if (Map.class.isAssignableFrom(t) || Collection.class.isAssignableFrom(t)) {
			return JSON;
		}
		return NONE;
	}

	private static String sqlType(Field f) {
		switch (kind(f)) {
			case INT:
			case LONG:
			case BOOL:
				return "INTEGER";
			case FLOAT:
			case DOUBLE:
				return "REAL";
			case BLOB:
				return "BLOB";
			default:
				return "TEXT";
		}
	}

	private static boolean isId(Field f) {
		return "id".equals(columnName(f));
	}

	private static Field idField(Class<?> c) {
		for (Field f : columns(c)) {
			if (isId(f)) {
				return f;
			}
		}
		return null;
	}

	private static long idOf(DataSupport entity) throws IllegalAccessException {
		Field f = idField(entity.getClass());
		if (f == null) {
			return entity.baseObjId;
		}
		Object v = f.get(entity);
		return v == null ? 0 : ((Number) v).longValue();
	}

	private static void setIdOf(DataSupport entity, long id) throws IllegalAccessException {
		entity.baseObjId = id;
		Field f = idField(entity.getClass());
		if (f != null) {
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, (int) id);
			} else if (t == short.class || t == Short.class) {
				f.set(entity, (short) id);
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) id);
			} else {
				f.set(entity, id);
			}
		}
	}

	private static ContentValues toValues(DataSupport entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (isId(f)) {
				continue;
			}
			String name = columnName(f);
			Object v = f.get(entity);
			if (v == null) {
				values.putNull(name);
				continue;
			}
			switch (kind(f)) {
				case INT:
					values.put(name, ((Number) v).intValue());
					break;
				case LONG:
					values.put(name, (Long) v);
					break;
				case BOOL:
					values.put(name, (Boolean) v);
					break;
				case FLOAT:
					values.put(name, (Float) v);
					break;
				case DOUBLE:
					values.put(name, (Double) v);
					break;
				case STRING:
					values.put(name, (String) v);
					break;
				case BLOB:
					values.put(name, (byte[]) v);
					break;
				default:
					values.put(name, sGson.toJson(v));
					break;
			}
		}
		return values;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <T> T fromCursor(Class<T> c, Cursor cursor) {
		try {
			Constructor<T> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			T entity = ctor.newInstance();
			for (Field f : columns(c)) {
				int i = cursor.getColumnIndex(columnName(f));
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				switch (kind(f)) {
					case INT:
						if (t == short.class || t == Short.class) {
							f.set(entity, cursor.getShort(i));
						} else if (t == byte.class || t == Byte.class) {
							f.set(entity, (byte) cursor.getInt(i));
						} else {
							f.set(entity, cursor.getInt(i));
						}
						break;
					case LONG:
						f.set(entity, cursor.getLong(i));
						break;
					case BOOL:
						f.set(entity, cursor.getInt(i) != 0);
						break;
					case FLOAT:
						f.set(entity, cursor.getFloat(i));
						break;
					case DOUBLE:
						f.set(entity, cursor.getDouble(i));
						break;
					case STRING:
						f.set(entity, cursor.getString(i));
						break;
					case BLOB:
						f.set(entity, cursor.getBlob(i));
						break;
					default:
						Object v = sGson.fromJson(cursor.getString(i), f.getGenericType());
						// Gson's own map type is swapped for a HashMap when the field allows it.
						if (v instanceof Map && t.isAssignableFrom(HashMap.class)) {
							v = new HashMap((Map) v);
						}
						f.set(entity, v);
						break;
				}
			}
			if (entity instanceof DataSupport) {
				setIdOf((DataSupport) entity, cursor.getLong(cursor.getColumnIndex("id")));
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + c.getName() + " from the database", e);
		}
	}
}
