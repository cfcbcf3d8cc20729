package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database, creating it on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "print_io_sdk.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * @param context any context of the app
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The database holds no tables yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * There is only version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
