// Stand-in for ActiveAndroid (not served): only initialize(Context), which opens the app's SQLite
// database through a SQLiteOpenHelper, and getDatabase(). As the app gives it: the name and version
// come from the manifest's <meta-data> AA_DB_NAME and AA_DB_VERSION, and a new database runs the
// app's assets/migrations/1.sql .. <version>.sql, statements separated by ";".
// com.net.sordy.utils.DBUtils reads and writes the tables through getDatabase().
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ActiveAndroid {

	private static SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	/**
	 * Opens (creating when missing) the app's database for this application. A later call, e.g.
	 * from a new Application instance, closes the previous helper and opens the database again.
	 */
	public static synchronized void initialize(Context context) {
		// A second call closes and reopens the database; ActiveAndroid itself returns at once when
		// it is already initialized.
		if (sHelper != null) {
			sHelper.close();
		}
		Bundle meta;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		sHelper = new OpenHelper(context, meta.getString("AA_DB_NAME"), meta.getInt("AA_DB_VERSION"));
		sHelper.getWritableDatabase();
	}

	/** The writable database; initialize(Context) must have run first. */
	public static synchronized SQLiteDatabase getDatabase() {
		return sHelper.getWritableDatabase();
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		private final Context context;
		private final int version;

		OpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
			this.context = context;
			this.version = version;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			migrate(db, 0, version);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			migrate(db, oldVersion, newVersion);
		}

		/** Runs assets/migrations/(from + 1).sql .. to.sql. */
		private void migrate(SQLiteDatabase db, int from, int to) {
			for (int v = from + 1; v <= to; v++) {
				// Every version from from + 1 to to needs its .sql asset or readAsset throws;
				// ActiveAndroid runs only the files it finds and also makes tables from its model
				// classes.
				for (String statement : readAsset("migrations/" + v + ".sql").split(";")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
			}
		}

		private String readAsset(String path) {
			try {
				InputStream in = context.getAssets().open(path);
				try {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int n;
					while ((n = in.read(chunk)) != -1) {
						buf.write(chunk, 0, n);
					}
					return buf.toString("UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
