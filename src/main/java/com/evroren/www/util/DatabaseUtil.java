/*
 * Stores the app's data in one SQLite database with five tables: cameras keyed by device id,
 * downloaded files grouped by task number, download tasks, local media entries and saved Wi-Fi
 * passwords. Callers get one process-wide instance from getInstance and must call open() before
 * anything else, because open builds the SQLiteOpenHelper and sets the mDb handle that every other
 * method uses. The helper creates all five tables the first time the database file is opened.
 * Insert methods return the new row id or -1. Update and delete methods report whether any row
 * matched. Methods that return a Cursor leave closing it to the caller. Download-file rows and
 * task rows are linked only by an equal taskNum value.
 */
package com.evroren.www.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evroren.www.entity.DownloadInfo;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.log.LogUtils;

public class DatabaseUtil {

	/**
	 * "id" is the autoincrement primary key of all five tables, and "pwd" is reused by the Wi-Fi
	 * table through KEY_WIFI_PWD.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_STATUS = "status";

	public static final String KEY_CAMERA_RESERVER1 = "reserver1";
	public static final String KEY_CAMERA_RESERVER2 = "reserver2";
	/*-------------- 本地数据表 --------------*/
	public static final String KEY_LOCAL_ORINGIN_NAME = "name";
	/**
	 * The local table's name column reuses the string "name"; queryLocalFile() and
	 * queryFirstLocalFile() sort on it.
	 */
	public static final String KEY_LOCAL_TIME = "time";
	public static final String KEY_LOCAL_DOWN_NAME = "downName";
	public static final String KEY_LOCAL_DOWN_URL = "downUrl";
	public static final String KEY_LOCAL_DOWN_SNAP = "downSnapUrl";

	/**
	 * createDownFile fills filePath from getDownloadUrl, and that column is the key for
	 * deleteDownFile and updateDownStatus(String, int); queryDownWithUrl searches fileSavePath
	 * instead.
	 */
	public static final String KEY_FILE_PATH = "filePath";
	public static final String KEY_FILE_TASKNUM = "taskNum";
	public static final String KEY_FILE_DOWNSTATUS = "downStatus";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_MD5 = "md5";
	public static final String KEY_FILE_LENGTH = "fileLength";
	public static final String KEY_FILE_DOWNNAME = "fileDownName";
	public static final String KEY_FILE_SNAPURL = "snapUrl";
	public static final String KEY_FILE_DURATION = "duration";
	public static final String KEY_FILE_PROGRESS = "progress";
	public static final String KEY_FILE_SAVEPATH = "fileSavePath";
	/*-------------- WIFI 数据表 --------------*/
	public static final String KEY_WIFI_SSID = "ssid";
	public static final String KEY_WIFI_PWD = "pwd";

	/*-------------- 任务数据表 --------------*/
	public static final String KEY_TASK_TASKNUM = "taskNum";
	/**
	 * The task table's taskNum holds the same value as the download table's taskNum, which is how
	 * a task's files are looked up.
	 */
	public static final String KEY_TASK_TASKURL = "taskUrl";
	public static final String KEY_TASK_TASKCOUNT = "taskCount";
	public static final String KEY_TASK_CURRENTCOUNT = "taskCurrentCount";
	public static final String KEY_TASK_TASKSTATUS = "taskStatus";
	public static final String KEY_TASK_TIME = "taskTime";
	public static final String KEY_TASK_MODE = "downMode";

	public static final String KEY_TASK_SHAREURL = "taskShareUrl";
	public static final String KEY_TASK_DOWNPLATFORM = "downPlatform";

	private static final String TAG = "DatabaseUtil";
	/*
	 * Database
	 */
	private static final String DATABASE_NAME = "p2p_evroren_database";
	/**
	 * All five tables live in the single database file named by DATABASE_NAME.
	 */
	private static final String DATABASE_TABLE = "cameralist";
	private static final String DATABASE_LOCAL_TABLE = "locallist";
	private static final String DATABASE_DOWNLOAD_TABLE = "downloadlist";
	private static final String DATABASE_WIFI_TABLE = "wifi_table";

	private static final String DATABASE_TASK_TABLE = "tasklist";

	/**
	 * onCreate runs only when the file does not exist yet, so editing the create statements alone
	 * does not change a database that is already installed; a raised version routes to onUpgrade
	 * instead.
	 */
	private static final int DATABASE_VERSION = 1;

	/*
	 * Database setup
	 */

	private static final String CREATE_CAMERA_TABLE = "create table " + DATABASE_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_NAME + " text not null, " + KEY_DID + " text not null, "
			+ KEY_USER + " text not null," + KEY_PWD + " text," + KEY_STATUS + " text," + KEY_CAMERA_RESERVER2
			+ " text);";
	/**
	 * Every data column is declared text, so ints written through ContentValues are stored as text
	 * by column affinity; for example, the camera status -1 is stored as "-1".
	 */
	private static final String CREATE_LOCAL_TABLE = "create table " + DATABASE_LOCAL_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_LOCAL_ORINGIN_NAME + " text not null, " + KEY_LOCAL_TIME
			+ " text not null, " + KEY_LOCAL_DOWN_NAME + " text not null," + KEY_LOCAL_DOWN_SNAP + " text,"
			+ KEY_LOCAL_DOWN_URL + " text not null)";
	/**
	 * Because of the not null columns, createDownFile returns -1 if the path, taskNum, status,
	 * name, down name, snap URL or progress value is null.
	 */
	private static final String CREATE_DOWNLOAD_TABLE = "create table " + DATABASE_DOWNLOAD_TABLE + "(" + KEY_ID
			+ " integer primary key autoincrement," + KEY_FILE_PATH + " text not null," + KEY_FILE_TASKNUM
			+ " text not null," + KEY_FILE_DOWNSTATUS + " text not null," + KEY_FILE_NAME + " text not null,"
			+ KEY_FILE_DOWNNAME + " text not null," + KEY_FILE_SNAPURL + " text not null," + KEY_FILE_DURATION
			+ " text," + KEY_FILE_SAVEPATH + " text," + KEY_FILE_PROGRESS + " text not null" + ")";

	private static final String CREATE_WIFI_TABLE = "create table " + DATABASE_WIFI_TABLE + "(" + KEY_ID
			+ " integer primary key autoincrement," + KEY_WIFI_SSID + " text not null," + KEY_WIFI_PWD
			+ " text not null" + ")";

	/**
	 * taskShareUrl is the only nullable data column, so createTaskMission needs every other
	 * TaskInfo value set, or the insert returns -1.
	 */
	private static final String CREATE_TASK_TABLE = "create table " + DATABASE_TASK_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_TASK_TASKNUM + " text not null, " + KEY_TASK_TASKURL
			+ " text not null, " + KEY_TASK_TASKCOUNT + " text not null," + KEY_TASK_CURRENTCOUNT + " text not null,"
			+ KEY_TASK_TIME + " text not null," + KEY_TASK_DOWNPLATFORM + " text not null," + KEY_TASK_MODE
			+ " text not null," + KEY_TASK_SHAREURL + " text," + KEY_TASK_TASKSTATUS + " text not null)";

	/**
	 * The context comes from the first getInstance call and is reused by every later open().
	 */
	private final Context mCtx;
	private static DatabaseUtil singleton;

	/**
	 * Creation uses double-checked locking, so the lock is taken only while no instance exists. A
	 * context passed on a later call is ignored. The database is not opened here.
	 */
	public static DatabaseUtil getInstance(Context ctx) {
		if (singleton == null) {
			synchronized (DatabaseUtil.class) {
				if (singleton == null) {
					singleton = new DatabaseUtil(ctx);
				}
			}
		}
		return singleton;
	}

	/**
	 * Opens the file, with a null CursorFactory for default cursors, and creates the schema on
	 * first use.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.INSTANCE.i(TAG, "++++++创建数据库++++", new Object[] {});
			// SQLiteOpenHelper runs onCreate inside a transaction, so if one statement throws,
			// none of the tables are kept and the next open tries onCreate again.
			db.execSQL(CREATE_DOWNLOAD_TABLE);
			db.execSQL(CREATE_CAMERA_TABLE);
			db.execSQL(CREATE_TASK_TABLE);
			db.execSQL(CREATE_LOCAL_TABLE);
			db.execSQL(CREATE_WIFI_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs; existing tables and rows are left as they are.
			LogUtils.INSTANCE.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion,
					new Object[0]);

		}
	}

	/**
	 * This helper is replaced on each open() and set to null by close().
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * This is the writable handle every query and update goes through; it stays null until the
	 * first open().
	 */
	private SQLiteDatabase mDb;

	private DatabaseUtil(Context ctx) {
		this.mCtx = ctx;
	}

	public DatabaseUtil open() throws SQLException {
		// Closing an earlier helper first lets open() be called repeatedly without leaving a
		// second connection behind.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		mDbHelper = new DatabaseHelper(mCtx);
		// This throws an SQLiteException, a subclass of the declared SQLException, if the file
		// cannot be opened for writing.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * After this, open() must be called again before any other method is used.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * The new row starts with status -1 until updateCameraStatus or updateCamera sets it. The
	 * method returns the row id, or -1 if name, did or user is null.
	 */
	public long createCamera(String name, String did, String user, String pwd) {
		LogUtils.INSTANCE.i(TAG, "createCamera:name:" + name + " did:" + did, new Object[] {});
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_DID, did);
		initialValues.put(KEY_USER, user);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_STATUS, -1);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * The numeric row id is written into the where clause, so this deletes at most one row.
	 */
	public boolean deleteCamera(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * This removes every camera row with that device id, so duplicates go together.
	 */
	public boolean deleteCamera(String did) {
		return mDb.delete(DATABASE_TABLE, KEY_DID + "=?", new String[] { String.valueOf(did) }) > 0;
	}

	/**
	 * The status column is not selected here; fetchSingleCameras returns it.
	 */
	public Cursor fetchAllCameras() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD }, null, null,
				null, null, null);
	}

	public Cursor fetchSingleCameras(String did) {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_STATUS },
				KEY_DID + "= ?", new String[] { String.valueOf(did) }, null, null, null);
	}

	/**
	 * The cursor is already moved to its first row, so callers can read columns directly. On no
	 * match, moveToFirst fails and the cursor holds no row.
	 */
	public Cursor fetchCamera(long id) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD },
				KEY_ID + "=" + id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Rows are matched on oldDID, so the device id itself can be changed. All five columns are
	 * overwritten, and the method reports whether any row matched.
	 */
	public boolean updateCamera(String oldDID, String name, String did, String user, String pwd, int status) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_DID, did);
		args.put(KEY_USER, user);
		args.put(KEY_PWD, pwd);
		args.put(KEY_STATUS, status);
		return mDb.update(DATABASE_TABLE, args, KEY_DID + "=?", new String[] { String.valueOf(oldDID) }) > 0;
	}

	/**
	 * This changes only the user and pwd columns of every row with this device id.
	 */
	public boolean updateCameraUser(String did, String username, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER, username);
		values.put(KEY_PWD, pwd);
		return mDb.update(DATABASE_TABLE, values, KEY_DID + "=?", new String[] { String.valueOf(did) }) > 0;
	}

	/**
	 * This overload changes only the name column.
	 */
	public boolean updateCameraUser(String did, String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		return mDb.update(DATABASE_TABLE, values, KEY_DID + "=?", new String[] { String.valueOf(did) }) > 0;
	}

	/**
	 * Status is an int stored as text, as with the -1 written by createCamera.
	 */
	public boolean updateCameraStatus(String did, int status) {
		LogUtils.INSTANCE.i(TAG, "updateCameraStatus:" + status, new Object[] {});
		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, status);
		return mDb.update(DATABASE_TABLE, values, KEY_DID + "=?", new String[] { String.valueOf(did) }) > 0;
	}

	// =================================DownFile

	public long createDownFile(DownloadInfo downloadInfo) {
		// The nullable duration and save path may be null; the other fields must not be.
		LogUtils.INSTANCE.d("tag", "createDownFile sql:" + downloadInfo.getTasknum(), new Object[] {});
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FILE_PATH, downloadInfo.getDownloadUrl());
		initialValues.put(KEY_FILE_TASKNUM, downloadInfo.getTasknum());
		initialValues.put(KEY_FILE_DOWNSTATUS, downloadInfo.getDownstatus());
		initialValues.put(KEY_FILE_NAME, downloadInfo.getFileName());
		initialValues.put(KEY_FILE_DOWNNAME, downloadInfo.getDownFileName());
		initialValues.put(KEY_FILE_PROGRESS, downloadInfo.getProgress());
		initialValues.put(KEY_FILE_SNAPURL, downloadInfo.getSnapUrl());
		initialValues.put(KEY_FILE_DURATION, downloadInfo.getDuration());
		initialValues.put(KEY_FILE_SAVEPATH, downloadInfo.getFileSavePath());
		return mDb.insert(DATABASE_DOWNLOAD_TABLE, null, initialValues);
	}

	/**
	 * The caller reads the column aliased maxtime. For example, rows with taskNum "3" and "12"
	 * give 12.
	 */
	public Cursor fetchMaxTask() {
		// On an empty table this still yields one row, whose maxtime is null. taskNum is stored as
		// text, so it is cast to a number first: as text "9" would rank above "10".
		String sql = "select max(cast(" + KEY_FILE_TASKNUM + " as integer)) as maxtime from " + DATABASE_DOWNLOAD_TABLE;
		LogUtils.INSTANCE.d("tag", "queryAllPictrue sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql, null);
	}

	/**
	 * The int is written unquoted, and SQLite applies the column's text affinity to it. So taskNum
	 * 5 matches rows storing "5".
	 */
	public Cursor queryAllDownFile(int taskNum) {
		String sql = "select * " + " from " + DATABASE_DOWNLOAD_TABLE + " where " + KEY_FILE_TASKNUM + " = " + taskNum;
		LogUtils.INSTANCE.d("tag", "queryAllDownFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * This matches fileSavePath, the local save location, not the download URL kept in filePath.
	 */
	public Cursor queryDownWithUrl(String url) {
		String sql = "select * " + " from " + DATABASE_DOWNLOAD_TABLE + " where " + KEY_FILE_SAVEPATH + " = ?";
		LogUtils.INSTANCE.d("tag", "queryAllDownFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql, new String[] { String.valueOf(url) });
	}

	/**
	 * The URL is compared with filePath, so every row from that download URL is removed.
	 */
	public boolean deleteDownFile(String url) {
		return mDb.delete(DATABASE_DOWNLOAD_TABLE, KEY_FILE_PATH + "=?", new String[] { String.valueOf(url) }) > 0;
	}

	// ============================================Task

	public long createTaskMission(TaskInfo taskInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TASK_TASKNUM, taskInfo.getTaskNum());
		initialValues.put(KEY_TASK_TASKURL, taskInfo.getTaskUrl());
		initialValues.put(KEY_TASK_TASKCOUNT, taskInfo.getTaskCount());
		initialValues.put(KEY_TASK_CURRENTCOUNT, taskInfo.getTaskCurrent());
		initialValues.put(KEY_TASK_TASKSTATUS, taskInfo.getTaskStatus());
		initialValues.put(KEY_TASK_TIME, taskInfo.getTaskTime());
		initialValues.put(KEY_TASK_MODE, taskInfo.getTaskMode());
		initialValues.put(KEY_TASK_SHAREURL, taskInfo.getTaskShareUrl());
		initialValues.put(KEY_TASK_DOWNPLATFORM, taskInfo.getTaskDownPlaform());

		return mDb.insert(DATABASE_TASK_TABLE, null, initialValues);
	}

	/**
	 * Every task is returned, ordered by taskTime compared as text.
	 */
	public Cursor queryTaskNum() {
		String sql = "select * from " + DATABASE_TASK_TABLE + " order by " + KEY_TASK_TIME;
		LogUtils.INSTANCE.d("tag", "queryTaskNum sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * The same text-affinity comparison as queryAllDownFile applies, so 7 matches "7".
	 */
	public Cursor queryTaskNum(int taskNum) {
		String sql = "select * from " + DATABASE_TASK_TABLE + " where " + KEY_TASK_TASKNUM + " = " + taskNum;
		LogUtils.INSTANCE.d("tag", "queryTaskNum sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * This is the same filter as queryAllDownFile; all returned rows share the one taskNum.
	 */
	public Cursor queryDownFileWithNum(int taskNum) {
		String sql = "select * from " + DATABASE_DOWNLOAD_TABLE + " where " + KEY_FILE_TASKNUM + "= " + taskNum
				+ " order by " + KEY_FILE_TASKNUM;
		LogUtils.INSTANCE.d("tag", "queryTaskNum sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * Here the number is quoted, so it is compared as text: 7 becomes '7' and matches stored "7".
	 */
	public boolean deleteDownFileWithNum(int taskNum) {
		return mDb.delete(DATABASE_DOWNLOAD_TABLE, KEY_FILE_TASKNUM + "='" + taskNum + "'", null) > 0;
	}

	/**
	 * This sets downStatus on every row whose filePath equals the URL.
	 */
	public boolean updateDownStatus(String url, int status) {
		ContentValues values = new ContentValues();
		values.put(KEY_FILE_DOWNSTATUS, status);
		return mDb.update(DATABASE_DOWNLOAD_TABLE, values, KEY_FILE_PATH + "=?", new String[] { String.valueOf(url) }) > 0;
	}

	/**
	 * This sets downStatus on all files of one task at once.
	 */
	public boolean updateDownStatus(int taskNum, int status) {
		ContentValues values = new ContentValues();
		values.put(KEY_FILE_DOWNSTATUS, status);
		return mDb.update(DATABASE_DOWNLOAD_TABLE, values, KEY_FILE_TASKNUM + "='" + taskNum + "'", null) > 0;
	}

	/**
	 * taskNum is matched unquoted, relying on text affinity as in queryTaskNum(int). The count and
	 * status overwrite the stored text values.
	 */
	public boolean updateTaskStatus(int taskNum, int status, int currentCount) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_TASKSTATUS, status);
		values.put(KEY_TASK_CURRENTCOUNT, currentCount);
		return mDb.update(DATABASE_TASK_TABLE, values, KEY_TASK_TASKNUM + "=" + taskNum, null) > 0;
	}

	/**
	 * This is the same as the three-argument form and also stores the share URL, which may be null
	 * because that column is nullable.
	 */
	public boolean updateTaskStatus(int taskNum, int status, int currentCount, String shareUrl) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_TASKSTATUS, status);
		values.put(KEY_TASK_SHAREURL, shareUrl);
		values.put(KEY_TASK_CURRENTCOUNT, currentCount);
		return mDb.update(DATABASE_TASK_TABLE, values, KEY_TASK_TASKNUM + "=" + taskNum, null) > 0;
	}

	/**
	 * This changes only the status and leaves the counts untouched.
	 */
	public boolean updateTaskStatus(int taskNum, int status) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_TASKSTATUS, status);
		return mDb.update(DATABASE_TASK_TABLE, values, KEY_TASK_TASKNUM + "=" + taskNum, null) > 0;
	}

	/**
	 * This replaces the total count, current count and task URL together for one task number.
	 */
	public boolean updateTaskProgress(int taskNum, int totalCount, int currentCount, String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_TASKCOUNT, totalCount);
		values.put(KEY_TASK_CURRENTCOUNT, currentCount);
		values.put(KEY_TASK_TASKURL, url);
		return mDb.update(DATABASE_TASK_TABLE, values, KEY_TASK_TASKNUM + "=" + taskNum, null) > 0;
	}

	/**
	 * Only the task row is deleted. Its download-file rows stay until deleteDownFileWithNum is
	 * called.
	 */
	public boolean deleteTaskWithNum(int taskNum) {
		return mDb.delete(DATABASE_TASK_TABLE, KEY_TASK_TASKNUM + "=" + taskNum, null) > 0;
	}

	// ===========================Local===========================

	public long createLocal(String name, String time, String downName, String downUrl, String snap) {
		// The name, time, downName and downUrl values are not null columns, so a null in any of
		// them makes the insert return -1; snap may be null.
		LogUtils.INSTANCE.i(TAG, "createLocal --downName: " + downName + " name:" + name + " downUrl:" + downUrl,
				new Object[] {});
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOCAL_ORINGIN_NAME, name);
		initialValues.put(KEY_LOCAL_TIME, time);
		initialValues.put(KEY_LOCAL_DOWN_NAME, downName);
		initialValues.put(KEY_LOCAL_DOWN_URL, downUrl);
		initialValues.put(KEY_LOCAL_DOWN_SNAP, snap);
		return mDb.insert(DATABASE_LOCAL_TABLE, null, initialValues);
	}

	/**
	 * Rows are sorted by name descending, compared as text.
	 */
	public Cursor queryLocalFile() {
		String sql = "select * from " + DATABASE_LOCAL_TABLE + " order by " + KEY_LOCAL_ORINGIN_NAME + " desc";
		LogUtils.INSTANCE.d("tag", "queryLocalFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * This returns at most one row; with no order by, which row comes back is left to SQLite.
	 */
	public Cursor queryLocalFile(int i) {
		String sql = "select * from " + DATABASE_LOCAL_TABLE + " limit 1";
		LogUtils.INSTANCE.d("tag", "queryLocalFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * This returns the row with the greatest name as text, the first row of queryLocalFile().
	 */
	public Cursor queryFirstLocalFile() {
		String sql = "select * from " + DATABASE_LOCAL_TABLE + " order by " + KEY_LOCAL_ORINGIN_NAME + " desc limit 1";
		LogUtils.INSTANCE.d("tag", "queryLocalFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql,null);
	}

	/**
	 * The lookup is by download URL, and every match is returned.
	 */
	public Cursor queryLocalFile(String downUrl) {
		String sql = "select * from " + DATABASE_LOCAL_TABLE + " where " + KEY_LOCAL_DOWN_URL + "= ?";
		LogUtils.INSTANCE.d("tag", "queryLocalFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql, new String[] { String.valueOf(downUrl) });
	}

	/**
	 * The lookup is by snapshot URL; snap is nullable, so rows without one never match here.
	 */
	public Cursor queryLocalSnapUrl(String snapUrl) {
		String sql = "select * from " + DATABASE_LOCAL_TABLE + " where " + KEY_LOCAL_DOWN_SNAP + "= ?";
		LogUtils.INSTANCE.d("tag", "queryLocalFile sql:" + sql, new Object[] {});
		return mDb.rawQuery(sql, new String[] { String.valueOf(snapUrl) });
	}

	/**
	 * This deletes every local row with this download URL.
	 */
	public boolean deleteLocalFileWithUrl(String Url) {
		return mDb.delete(DATABASE_LOCAL_TABLE, KEY_LOCAL_DOWN_URL + "=?", new String[] { String.valueOf(Url) }) > 0;
	}

	/**
	 * Rows are matched on the name column, and each row with that name gets the new time. Any
	 * exception is logged and reported as false.
	 */
	public boolean updateLocalTime(String fName, String time) {
		boolean res = false;
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_LOCAL_TIME, time);
			res = mDb.update(DATABASE_LOCAL_TABLE, values, KEY_LOCAL_ORINGIN_NAME + "=?", new String[] { fName }) > 0;

		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * Create a new WIFI entry. If it is successfully created return the new rowId
	 * for that entry, otherwise return a -1 to indicate failure.
	 */
	public long createWifi(String ssid, String pwd) {
		LogUtils.INSTANCE.i(TAG, "createWifi --ssid: " + ssid, new Object[] {});
		// If insert throws instead of returning -1, this starting value is what gets returned.
		long _id = -1;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_WIFI_SSID, ssid);
			initialValues.put(KEY_WIFI_PWD, pwd);
			_id = mDb.insert(DATABASE_WIFI_TABLE, null, initialValues);
		} catch (Exception e) {
		}
		return _id;
	}

	public WifiEntity queryWifi(String ssid) {
		WifiEntity wEntity = null;
		try {
			String sql = "select * from " + DATABASE_WIFI_TABLE + " WHERE " + KEY_WIFI_SSID + " =? "
					+ "ORDER BY " + KEY_ID + " desc";
			// Rows are ordered by id descending, so when an SSID was saved more than once, the
			// newest row's password is read.
			Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(ssid) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Only the first, newest row is used. The SSID in the result is the argument,
					// not the stored value.
					if (cursor.moveToNext()) {
						String pwd = cursor.getString(cursor.getColumnIndex(KEY_WIFI_PWD));
						wEntity = new WifiEntity();
						wEntity.setSSID(ssid);
						wEntity.setPwd(pwd);
					}
				} else {
					wEntity = null;
				}
				// The cursor is closed here, so callers get a plain entity or null: null when
				// there is no row or when the query threw.
				cursor.close();
			}
		} catch (Exception e) {
			LogUtils.INSTANCE.e(TAG, e.getMessage(), new Object[] {});
		}
		return wEntity;
	}

	public boolean deleteWifi(String ssid) {
		boolean isResult = false;
		try {
			// This removes every row for the SSID, including duplicates. An exception leaves the
			// result false.
			if (mDb.delete(DATABASE_WIFI_TABLE, KEY_WIFI_SSID + "=?", new String[] { String.valueOf(ssid) }) > 0) {
				isResult = true;
			} else {
				isResult = false;
			}
		} catch (Exception e) {

		}
		return isResult;
	}

	/**
	 * 返回该 SSID 唯一记录的 id；无记录返回 -100，有多条记录返回 -200
	 */
	public int checkWifiData(String ssid) {
		// An exception leaves this at -100, so a failed query looks the same as "no record".
		int _id = -100;
		try {
			String sql = "select * from " + DATABASE_WIFI_TABLE + " WHERE " + KEY_WIFI_SSID + " =? "
					+ "ORDER BY " + KEY_ID + " desc";
			Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(ssid) });
			if (cursor != null) {

				int count = cursor.getCount();
				switch (count) {
				case 0:
					_id = -100;
					break;
				case 1:
					// With exactly one match, moveToNext lands on it and the stored id is
					// returned.
					if (cursor.moveToNext()) {
						_id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					}
					break;
				default:
					// Two or more rows for the same SSID give -200 rather than any of their ids.
					_id = -200;
					break;
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return _id;
	}

	/**
	 * This returns the number of rows changed, 0 when no row has that id.
	 */
	public int updateWifi(String _id, String pwd) {
		ContentValues cValues = new ContentValues();
		cValues.put(KEY_WIFI_PWD, pwd);
		// The id string is compared with the integer key; the key's integer affinity converts it,
		// so "5" matches row 5.
		return mDb.update(DATABASE_WIFI_TABLE, cValues, KEY_ID + "=?", new String[] { String.valueOf(_id) });
	}
}
