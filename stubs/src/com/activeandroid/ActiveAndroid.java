// Stand-in for ActiveAndroid (not served): only initialize(Context), which opens the app's SQLite
// database through a SQLiteOpenHelper, and getDatabase(). The app's tables are created here;
// com.net.sordy.utils.DBUtils reads and writes them through getDatabase().
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

	private static final String DATABASE_NAME = "gouwu.db";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	/**
	 * Opens (creating when missing) the app's database for this application. A later call, e.g.
	 * from a new Application instance, closes the previous helper and opens the database again.
	 */
	public static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
		}
		sHelper = new OpenHelper(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
		sHelper.getWritableDatabase();
	}

	/** The writable database; initialize(Context) must have run first. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
		}
		return sHelper.getWritableDatabase();
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The saved account: at most one row (DBUtils.saveUserInfo replaces it).
			db.execSQL("CREATE TABLE user_info ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "username TEXT NOT NULL, "
					+ "pwd TEXT)");
			// Cart lines: one row per account and goods, count is the quantity.
			db.execSQL("CREATE TABLE cart ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "username TEXT NOT NULL, "
					+ "goods_id TEXT NOT NULL, "
					+ "name TEXT, "
					+ "img TEXT, "
					+ "price REAL NOT NULL DEFAULT 0, "
					+ "saleprice TEXT, "
					+ "count INTEGER NOT NULL DEFAULT 1, "
					+ "UNIQUE (username, goods_id))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS user_info");
			db.execSQL("DROP TABLE IF EXISTS cart");
			onCreate(db);
		}
	}
}
