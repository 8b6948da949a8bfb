/*
 * Appends timestamped debug lines to date-named text files on external storage, with one file
 * series for single logs and one for continuous logs. The static logSingle and logContinues calls
 * go through a lazily created singleton. Each writer is opened in append mode on the first write
 * while DEBUG is true, and is reused until close() drops it. The date is read only when a file is
 * opened, so a writer keeps writing to the same day's file until close() is called and the next
 * write reopens it.
 */
package com.meltavex.mobile.rmsdk.locate.util;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 定位调试日志，在DEBUG开启时写入SD卡上的文本文件
 */
public class RenRenLog {

	private static final String TAG = "RenRenLOG";
	
	/**
	 * Compared against mCurrFileSize, which counts characters, not bytes.
	 */
	private static final long MAX_LOGFILE_SIZE = 2 * 1024 * 1024 ; // 本地日志文件存在的最大长度
	private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
	private static final String FILE_DATE_FORMAT = "yyyy_MM_dd";
	
	private static final String LOG_DIR_SINGLE = "/sdcard/renren_mobile/single";
	private static final String LOG_DIR_CONTINUES = "/sdcard/renren_mobile/continues";
	private static final String LOG_SINGLE_FILENAME = "single";
	private static final String LOG_CONTINUES_FILENAME = "continues";
	private static final String FILE_EXTENSE = ".txt";
	
	private static RenRenLog instance = null;

	/**
	 * Writes happen only while this is true; when it is false, both log methods return without
	 * touching the file system.
	 */
	private boolean DEBUG = false;

	private BufferedWriter mSingleOutWriter = null;
	private BufferedWriter mContinuesOutWriter = null;

	/**
	 * One running total fed by both writers, counting the characters of composed entries since the
	 * instance was created.
	 */
	private long mCurrFileSize = 0;

	/**
	 * The formatters and the Calendar are shared state. They are reached only from the
	 * synchronized write methods, so only one thread at a time uses them.
	 */
	private SimpleDateFormat mDateFormat;
	private SimpleDateFormat mFileFormat;
	private Calendar mCalendar;

	private RenRenLog() {
		mDateFormat = new SimpleDateFormat(LOG_DATE_FORMAT);
		mFileFormat = new SimpleDateFormat(FILE_DATE_FORMAT);
		mCalendar = Calendar.getInstance();
	}

	/**
	 * Synchronized so that concurrent first callers get the same instance.
	 */
	public static synchronized RenRenLog getInstance() {
		if (instance == null) {
			instance = new RenRenLog();
		}
		return instance;
	}
	
	public static void logSingle( String msg ){
		getInstance().writeSingleLog(msg);
	}
	
	public static void logContinues( String msg ){
		getInstance().writeContinuesleLog(msg);
	}

	private synchronized void writeSingleLog(String msg) {
		if (DEBUG) {
			// A failed open leaves the writer null, so this message is dropped and the next call
			// tries to open the file again.
			if ( mSingleOutWriter == null ) {
				boolean success = openSingleFile();
				if ( !success ) {
					return;
				}
			}

			StringBuffer log = composeLog(msg);
			mCurrFileSize += log.length();
			try {
				// The entry already ends with "\n" from composeLog. newLine then adds the platform
				// separator after the flush, so that separator reaches the file with the next
				// flush or close.
				mSingleOutWriter.write(log.toString());
				mSingleOutWriter.flush();
				mSingleOutWriter.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mCurrFileSize > MAX_LOGFILE_SIZE) { // 文件超过最大长度时暂不处理
			}
		}
	}

	private synchronized void writeContinuesleLog(String msg) {
		if (DEBUG) {
			// Same steps as writeSingleLog, but with the continuous writer and directory.
			if ( mContinuesOutWriter == null ) {
				boolean success = openContinuesFile();
				if ( !success ) {
					return;
				}
			}

			StringBuffer log = composeLog(msg);
			mCurrFileSize += log.length();
			try {
				mContinuesOutWriter.write(log.toString());
				mContinuesOutWriter.flush();
				mContinuesOutWriter.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mCurrFileSize > MAX_LOGFILE_SIZE) { // 文件超过最大长度时暂不处理
			}
		}
	}

	private boolean openSingleFile() {

		boolean result = false;
		// 判断目录是否存在,存在，创建新文件，不存在，创建目录
		boolean dirResult = true;
		File dirFile = new File(LOG_DIR_SINGLE);
		// mkdirs also creates the parent directory if needed. If it fails, the method returns
		// false without opening a file.
		if ( !dirFile.exists() ) {
			dirResult = dirFile.mkdirs();
		}

		if ( dirResult ) {
			// 以追加方式打开文件。文件名称：singleyyyy_MM_dd.txt
			File file = new File(LOG_DIR_SINGLE, LOG_SINGLE_FILENAME + comoseFile() + FILE_EXTENSE);
			mSingleOutWriter = null;
			try {
				// Append mode keeps entries already written to the same day's file.
				mSingleOutWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private boolean openContinuesFile() {
		boolean result = false;
		// 判断目录是否存在,存在，创建新文件，不存在，创建目录
		boolean dirResult = true;
		File dirFile = new File(LOG_DIR_CONTINUES);
		// When mkdirs fails, the method returns false and the caller drops its message.
		if ( !dirFile.exists() ) {
			dirResult = dirFile.mkdirs();
		}

		if ( dirResult ) {
			// 以追加方式打开文件。文件名称：continuesyyyy_MM_dd.txt
			File file = new File(LOG_DIR_CONTINUES, LOG_CONTINUES_FILENAME + comoseFile() + FILE_EXTENSE);
			mContinuesOutWriter = null;
			try {
				mContinuesOutWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Both writers are nulled even if close threw, so the next write reopens a file named for the
	 * date at that time.
	 */
	public void close(){
		if( mSingleOutWriter != null ){
			try {
				mSingleOutWriter.close();
			} catch (IOException e) {
				e.printStackTrace(); 
			}
		}
		mSingleOutWriter = null;
		
		if( mContinuesOutWriter != null ){
			try {
				mContinuesOutWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mContinuesOutWriter = null;
	}

	/**
	 * Builds "time,msg" followed by "\n"; a null or empty msg still yields the timestamp and the
	 * comma.
	 */
	private StringBuffer composeLog(String msg) {
		StringBuffer log = new StringBuffer();
		log.append(composeTime());
		log.append(",");
		
		if ( !TextUtils.isEmpty(msg) ) {
			log.append(msg);
		}
		
		log.append("\n");
		
		return log;
	}

	private String composeTime() {
		String result = "";
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		result = mDateFormat.format(mCalendar.getTime());
		return result;
	}

	private String comoseFile() {
		String result = "";
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		result = mFileFormat.format(mCalendar.getTime());
		return result;
	}

}
