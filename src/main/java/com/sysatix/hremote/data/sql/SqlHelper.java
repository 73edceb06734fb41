package com.sysatix.hremote.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.util.DialogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of hremote.db as model objects: each public field of a model is the column of that name.
 * The file is opened per call and closed after, because the library copy replaces it underneath.
 */
public class SqlHelper {
	/**
	 * Set by the constructor; open() needs it first.
	 */
	private static Context context;

	public SqlHelper(Context context) {
		SqlHelper.context = context;
	}

	/**
	 * Opened without CREATE, so a missing file throws, and readFromDb turns that into an empty
	 * list.
	 */
	private static SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath("hremote.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public static List<Base> readFromDb(Class<? extends Base> c) {
		return readFromDb(c, null, null, null, null);
	}

	/** Empty when nothing matches, and when there is no library yet. */
	public static List<Base> readFromDb(Class<? extends Base> c, String selection, String[] args,
			String groupBy, String orderBy) {
		List<Base> list = new ArrayList<Base>();
		SQLiteDatabase db = null;
		try {
			db = open();
			// A throw-away instance gives the table name, so models need a public no-argument
			// constructor.
			Cursor cursor = db.query(c.newInstance().table(), null, selection, args, groupBy, null, orderBy);
			while (cursor.moveToNext()) {
				Base row = c.newInstance();
				for (Field f : c.getFields()) {
					int i = cursor.getColumnIndex(f.getName());
					// Fields with no matching column keep their default; static fields are never
					// written.
					if (i < 0 || Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					// Only int and long get typed reads; every other field must be a String, or
					// set throws.
					if (f.getType() == int.class) {
						f.setInt(row, cursor.getInt(i));
					} else if (f.getType() == long.class) {
						f.setLong(row, cursor.getLong(i));
					} else {
						f.set(row, cursor.getString(i));
					}
				}
				list.add(row);
			}
			cursor.close();
		} catch (Exception e) {
			// A failure is only logged, and the caller gets the rows read before it.
			Log.e("SqlHelper", "read " + c.getSimpleName() + ": " + e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	private static ContentValues values(Base row) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : row.getClass().getFields()) {
			Object v = f.get(row);
			// A new row's _id (0) is left to the database.
			if (Modifier.isStatic(f.getModifiers()) || (f.getName().equals("_id") && v.equals(0))) {
				continue;
			}
			// Fields arrive boxed as Integer or Long; anything else is cast to String.
			if (v instanceof Integer) {
				cv.put(f.getName(), (Integer) v);
			} else if (v instanceof Long) {
				cv.put(f.getName(), (Long) v);
			} else {
				cv.put(f.getName(), (String) v);
			}
		}
		return cv;
	}

	private static String[] keyArgs(Base row) throws Exception {
		// The key's value as text bound to the "?", e.g. uid 7 gives "7".
		return new String[] { String.valueOf(row.getClass().getField(row.key()).get(row)) };
	}

	/**
	 * There is no transaction, so rows before one that throws stay inserted.
	 */
	public static void insertToDb(List<? extends Base> list) throws Exception {
		SQLiteDatabase db = open();
		try {
			for (Base row : list) {
				db.insertOrThrow(row.table(), null, values(row));
			}
		} finally {
			db.close();
		}
	}

	/** Rows are matched by their key column. */
	public static void updateDb(List<? extends Base> list) throws Exception {
		SQLiteDatabase db = open();
		try {
			for (Base row : list) {
				// A row whose key matches nothing changes nothing and raises no error.
				db.update(row.table(), values(row), row.key() + "=?", keyArgs(row));
			}
		} finally {
			db.close();
		}
	}

	public static void deleteFromDb(List<? extends Base> list) throws Exception {
		SQLiteDatabase db = open();
		try {
			for (Base row : list) {
				db.delete(row.table(), row.key() + "=?", keyArgs(row));
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Asks the code service for the brand's code count (cached after the first answer), then hands
	 * the rows of the query to callback as msg.obj on the main thread.
	 */
	public static void testNext(final Class<? extends Base> c, final String selection, final String[] args,
			final String groupBy, final String orderBy, int deviceType, int brandId, Context context,
			final Handler.Callback callback) {
		// The count answer itself is not read; its arrival only starts the query.
		DialogHelper.requestCodes(context, Brand.getBrand(brandId).name, -1, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message countMsg) {
				// Posted to the main looper so callback runs there, whatever thread the answer
				// came on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = readFromDb(c, selection, args, groupBy, orderBy);
						callback.handleMessage(msg);
					}
				});
				return false;
			}
		});
	}
}
