/*
 * Routes log messages to Android logcat and can also append them to a log file in the cache log
 * directory. Each level method (e, w, i, d, v) returns at once when IS_SECURITY_LOG is set, swaps
 * in LOG_TAG if it is set, and prefixes the caller's file and line. It then prints to logcat when
 * IS_DEBUG and DEBUG_LEVEL allow it, and calls saveLog when that level's save flag is on or the
 * caller's source file is in logClasses. saveLog gets its target from getLogFile, which checks
 * free space and creates the file if needed. logClasses is filled from a string-array resource or
 * by addLogClass and written to SharedPref after each change.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.sdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UetLog {
	public static String		LOG_TAG			= null;

	public static final int		LEVEL_V			= 1;
	public static final int		LEVEL_D			= 2;
	public static final int		LEVEL_I			= 3;
	public static final int		LEVEL_W			= 4;
	public static final int		LEVEL_E			= 5;

	public static final int		SAVE_MODE_1		= 1;
	private static final int	SAVE_MODE_2		= 2;

	private static final String	TAG				= UetLog.class.getSimpleName();
	/**
	 * Nothing in this class assigns SAVE_MODE, so getLogFile always takes the one-file-per-day
	 * branch.
	 */
	private static int			SAVE_MODE		= SAVE_MODE_2;

	private static String		LOG_PRE			= "";
	private static boolean		IS_SECURITY_LOG	= false;
	private static boolean		IS_DEBUG		= true;

	/**
	 * A lower value lets more through: at LEVEL_V (1) every level reaches logcat, while LEVEL_W
	 * (4) keeps only w and e. It does not affect saving to file.
	 */
	public static int			DEBUG_LEVEL		= UetLog.LEVEL_V;
	public static boolean		IS_LOG_POSITION	= true;
	public static boolean		IS_SAVE_LOG_E	= true;
	public static boolean		IS_SAVE_LOG_W	= false;
	public static boolean		IS_SAVE_LOG_I	= false;
	public static boolean		IS_SAVE_LOG_D	= false;
	public static boolean		IS_SAVE_LOG_V	= false;

	public static String		LOG_DIR			= "LogDir";
	private static String		LOG_ABS_PATH	= null;
	public static String		LOG_FILE_SUFFIX	= ".log";
	public static String		LOG_FILE_NAME	= "android";
	private static SimpleDateFormat	LOG_TIME_FORMAT	= new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	public static SimpleDateFormat	LOG_FILE_FORMAT	= new SimpleDateFormat("yyyy-MM-dd");

	private static final String	LOG_SPLIT		= "  \t<||>  ";

	/**
	 * Holds source file names as StackTraceElement.getFileName reports them, e.g. "Foo.java".
	 * Calls made from these files are saved at every level, whatever the IS_SAVE_LOG flags say.
	 */
	private static Set<String> logClasses = new HashSet<String>();

	private static final String LOG_CLASSESS_KEY = "logClassess";

	/**
	 * Entries are merged into the existing set and never removed, and the whole set is stored
	 * after each merge.
	 */
	public static synchronized void initLogClasses(Context mContext) {
		String[] logClasses = mContext.getResources().getStringArray(R.array.logclasses);
		if (logClasses != null) {
			for (String logClass : logClasses) {
				UetLog.logClasses.add(logClass);
			}
		}
		SharedPref.putStringSet(mContext, LOG_CLASSESS_KEY, UetLog.logClasses);
		Log.i("zz", "logclasses==" + UetLog.logClasses.toString());
	}

	public static synchronized void addLogClass(Context context, String addClass) {
		logClasses.add(addClass);
		SharedPref.putStringSet(context, LOG_CLASSESS_KEY, logClasses);
	}

	/**
	 * The steps run in a fixed order: a null LOG becomes "" before the position prefix is added.
	 * getPositionInfo is called directly here so that stack index 2 is this method's caller.
	 * saveLog receives TAG without LOG_PRE.
	 */
	public static void e(String TAG, String LOG) {
		if (IS_SECURITY_LOG) {
			return;
		}

		if (LOG_TAG != null) {
			TAG = LOG_TAG;
		}

		if (LOG == null) {
			LOG = "";
		}

		if (IS_LOG_POSITION) {
			LOG = getPositionInfo() + LOG_SPLIT + LOG;
		}

		if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_E) {
			Log.e(LOG_PRE + TAG, LOG);
		}

		// When IS_SAVE_LOG_E is true, the stack walk in isCanWriteLog is skipped.
		if (IS_SAVE_LOG_E || isCanWriteLog()) {
			saveLog(TAG, LOG, "E");
		}
	}

	/**
	 * This adds one stack frame, so the position prefix and the logClasses lookup see this method
	 * in UetLog.java rather than the code that called error.
	 */
	public static void error(String TAG, String LOG) {
		e(TAG, LOG);
	}

	public static void w(String TAG, String LOG) {
		if (IS_SECURITY_LOG) {
			return;
		}

		if (LOG_TAG != null) {
			TAG = LOG_TAG;
		}

		if (LOG == null) {
			LOG = "";
		}

		if (IS_LOG_POSITION) {
			LOG = getPositionInfo() + LOG_SPLIT + LOG;
		}

		if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_W) {
			Log.w(LOG_PRE + TAG, LOG);
		}

		if (IS_SAVE_LOG_W || isCanWriteLog()) {
			saveLog(TAG, LOG, "W");
		}
	}

	public static void i(String TAG, String LOG) {
		if (IS_SECURITY_LOG) {
			return;
		}

		if (LOG_TAG != null) {
			TAG = LOG_TAG;
		}

		if (LOG == null) {
			LOG = "";
		}

		if (IS_LOG_POSITION) {
			LOG = getPositionInfo() + LOG_SPLIT + LOG;
		}

		if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_I) {
			Log.i(LOG_PRE + TAG, LOG);
		}

		if (IS_SAVE_LOG_I || isCanWriteLog()) {
			saveLog(TAG, LOG, "I");
		}
	}

	public static void d(String TAG, String LOG) {
		if (IS_SECURITY_LOG) {
			return;
		}

		if (LOG_TAG != null) {
			TAG = LOG_TAG;
		}

		if (LOG == null) {
			LOG = "";
		}

		if (IS_LOG_POSITION) {
			LOG = getPositionInfo() + LOG_SPLIT + LOG;
		}

		if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_D) {
			Log.d(LOG_PRE + TAG, LOG);
		}

		if (IS_SAVE_LOG_D || isCanWriteLog()) {
			saveLog(TAG, LOG, "D");
		}
	}

	public static void v(String TAG, String LOG) {
		if (IS_SECURITY_LOG) {
			return;
		}

		if (LOG_TAG != null) {
			TAG = LOG_TAG;
		}

		if (LOG == null) {
			LOG = "";
		}

		if (IS_LOG_POSITION) {
			LOG = getPositionInfo() + LOG_SPLIT + LOG;
		}

		if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_V) {
			Log.v(LOG_PRE + TAG, LOG);
		}

		if (IS_SAVE_LOG_V || isCanWriteLog()) {
			saveLog(TAG, LOG, "V");
		}
	}


	/**
	 * Stack frames: [0] is this method, [1] is the level method, and [2] is the code that called
	 * it. If no file name is recorded for that frame, the call is not saved.
	 */
	private static boolean isCanWriteLog() {
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		StackTraceElement ste = stackTrace[2];
		String fileName = ste.getFileName();
		if (fileName != null) {
			return logClasses.contains(fileName);
		}
		return false;
	}

	private static String getPositionInfo() {
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		StackTraceElement ste = stackTrace[2];

		return ste.getFileName() + " : " + "Line " + ste.getLineNumber();
	}

	/**
	 * Each line looks like "<yyyy-MM-dd_HH-mm-ss> : E / Tag<split>message" followed by CRLF, and
	 * it is appended to the day's file. The method is synchronized, so lines from different
	 * threads do not interleave and the shared SimpleDateFormat instances are never used by two
	 * threads at once.
	 */
	private synchronized static void saveLog(String TAG, String LOG, String DEBUG_LEVEL) {
		Date date = new Date(System.currentTimeMillis());
		String curTime = LOG_TIME_FORMAT.format(date);
		String curFormateTime = LOG_FILE_FORMAT.format(date);

		File logFile = getLogFile(curFormateTime);
		FileWriter out = null;
		try {
			if (logFile == null) {
				return;
			}

			if (logFile.isFile()) {
				LOG = curTime + " : " + DEBUG_LEVEL + " / " + TAG + LOG_SPLIT + LOG + "\r\n";
				out = new FileWriter(logFile, true);
				out.append(LOG);
				out.flush();
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_PRE + UetLog.TAG, e.toString());
		} catch (IOException e) {
			Log.e(LOG_PRE + UetLog.TAG, e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(LOG_PRE + UetLog.TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Returns null when free space is 2 MiB or less, when the directory is blank, when the fixed
	 * file name is blank, when the file cannot be created, or when the path is not a regular file.
	 */
	private synchronized static File getLogFile(String curFormateTime) {
		File logFile = null;
		try {
			String logDir = CacheDirectoryManager.getInstance().getNormalLogPath();

			if (!isEnoughFreeSize(logDir)) {
				Log.e(LOG_PRE + UetLog.TAG, "SDCard 不可用 或者 SDCard 空间不足2MB");
				return logFile;
			}

			if (logDir == null || logDir.trim().equals("")) {
				return logFile;
			}

			String tempLogFilePath = null;
			// With mode 2 the name comes from the date, e.g. "<dir>/yyyy-MM-dd.log", so a new file
			// starts each day. Otherwise every message goes to LOG_FILE_NAME plus the suffix,
			// which is "android.log" by default.
			if (SAVE_MODE == SAVE_MODE_2) {
				tempLogFilePath = logDir + File.separator + curFormateTime + LOG_FILE_SUFFIX;
			} else {
				if (LOG_FILE_NAME == null || LOG_FILE_NAME.trim().equals("")) {
					return logFile;
				}

				tempLogFilePath = logDir + File.separator + LOG_FILE_NAME + LOG_FILE_SUFFIX;
			}

			if (tempLogFilePath == null) {
				return logFile;
			}

			logFile = new File(tempLogFilePath);
			if (logFile == null || !logFile.exists()) {
				// If createNewFile returns false, this message is dropped rather than written.
				if (!logFile.createNewFile()) {
					return null;
				}
			}

			if (logFile != null && !logFile.isFile()) {
				logFile = null;
			}

		} catch (IOException e) {
			Log.e(LOG_PRE + UetLog.TAG, e.toString());
			logFile = null;
		}

		return logFile;
	}

	/**
	 * Free bytes are computed as available blocks times block size, in long arithmetic. For
	 * example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which would overflow an int.
	 */
	private static long getSDFreeSize(String filePath) {
		// 取得sdcard文件路径
		StatFs statfs = new StatFs(filePath);
		// 获取block的SIZE
		long nBlocSize = statfs.getBlockSize();
		// 获取BLOCK数量
		long nAvailaBlock = statfs.getAvailableBlocks();
		// 空闲的Byte
		long nSDFreeSize = nAvailaBlock * nBlocSize;
		return nSDFreeSize;
	}

	private static boolean isEnoughFreeSize(String path) {
		boolean bEnough = true;
		// An exception from StatFs leaves bEnough true, so writing is still attempted.
		try{
			long nSDFreeSize = getSDFreeSize(path);
			// 2097152 is 2 × 1024 × 1024, so nothing is written once free space drops to 2 MiB or
			// less.
			if (nSDFreeSize <= 2097152) { // 只有2M了,那就不存了,存点关键的吧
				bEnough = false;
			}
		}catch (Exception e){
			Log.i(TAG, "path:" + path);
		}

		return bEnough;
	}

	/**
	 * Turns on saving for the given level and every more severe level. For example, LEVEL_I (3)
	 * enables I, W and E and clears V and D. Any value outside 1..5 clears all five flags, but
	 * files in logClasses are still saved.
	 */
	public static void setLogSaveLevel(int LOG_LEVEL){
		if(LOG_LEVEL == LEVEL_V){
			IS_SAVE_LOG_V = true;
			IS_SAVE_LOG_D = true;
			IS_SAVE_LOG_I = true;
			IS_SAVE_LOG_W = true;
			IS_SAVE_LOG_E = true;
		}else if(LOG_LEVEL == LEVEL_D){
			IS_SAVE_LOG_V = false;
			IS_SAVE_LOG_D = true;
			IS_SAVE_LOG_I = true;
			IS_SAVE_LOG_W = true;
			IS_SAVE_LOG_E = true;
		}else if(LOG_LEVEL == LEVEL_I){
			IS_SAVE_LOG_V = false;
			IS_SAVE_LOG_D = false;
			IS_SAVE_LOG_I = true;
			IS_SAVE_LOG_W = true;
			IS_SAVE_LOG_E = true;
		}else if(LOG_LEVEL == LEVEL_W){
			IS_SAVE_LOG_V = false;
			IS_SAVE_LOG_D = false;
			IS_SAVE_LOG_I = false;
			IS_SAVE_LOG_W = true;
			IS_SAVE_LOG_E = true;
		}else if(LOG_LEVEL == LEVEL_E){
			IS_SAVE_LOG_V = false;
			IS_SAVE_LOG_D = false;
			IS_SAVE_LOG_I = false;
			IS_SAVE_LOG_W = false;
			IS_SAVE_LOG_E = true;
		}else{
			IS_SAVE_LOG_V = false;
			IS_SAVE_LOG_D = false;
			IS_SAVE_LOG_I = false;
			IS_SAVE_LOG_W = false;
			IS_SAVE_LOG_E = false;
		}
	}
}
