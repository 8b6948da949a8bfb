/*
 * Static helpers for a card app on Android. Storage helpers pick folders on external storage and
 * fall back to the app cache or files folder when no medium is mounted. On first run, OCR resource
 * folders and database files are copied out of the APK assets. Camera bytes or picked image files
 * become resized, cropped or aligned JPEGs, and the JPEG quality depends on the mobile network
 * type and the input size. Other helpers build alert dialogs and notifications, inspect the
 * signed-in user's own card record to decide which prompt or screen to show, and rewrite strings
 * and image paths. The mutable shared state is the cached photo folder and the mb_replaceMycard
 * status set by checkAndUpdateCard.
 */
package com.pellezo.card.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pellezo.card.CheckImageActivity;
import com.pellezo.card.FailCheckImageActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardImage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.ocr.JwLocalOCR;
import com.pellezo.card.util.Setting;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.file.FileUtil;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
	/**
	 * Cached photo folder. It stays null while no external medium is mounted, so each call to
	 * getPhotoDir checks again until it succeeds once.
	 */
	private static File dir = null;
	/**
	 * Returns null when nothing is cached and no external medium is mounted. After the first
	 * success it returns the same cached File without checking storage again. The result of mkdirs
	 * is not checked.
	 */
	public static File getPhotoDir() {
		if (dir == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(PictureStorage.ARECORD_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * Unlike getPhotoDir this never returns null: without a mounted medium it returns the cache
	 * folder's path. Nothing is cached, so the state is checked on every call.
	 */
	public static String getQRCodeImageDir() {
		String dir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = new File(PictureStorage.QRCODE_IMAGE_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			dir = file.getAbsolutePath();
		} else {
			File file = JwApplication.mContext.getCacheDir();
			dir = file.getAbsolutePath();
		}

		return dir;
	}
	
	
	/**
	 * Returns the absolute folder path with no trailing separator. Without a mounted medium it
	 * shows the nosdcard toast and returns null, so callers must handle null.
	 */
	public static String getTargetCardPath(Context context){
		
		String strPath = null;
		
		 if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			 
			 File dir = new File(PictureStorage.ARECORD_DIR);			 		
			 if(!dir.exists()) {
				 dir.mkdirs();
			 }
			 strPath = dir.getAbsolutePath();
			 
         }else {
        	 ToastUtil.showMessage(context, context.getString(R.string.nosdcard));        	 
        	 return null;
         }
		 		 
		 return strPath;
	}
	
	public static File getPhotoFile(Context context) {
		// Only a File object is built and nothing is created on disk. The name depends solely on
		// Tool.nowTime(), so two calls that get the same value return the same path.
		String file_name = Tool.nowTime() + ".jpg";
		File file;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(PictureStorage.ARECORD_DIR);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, file_name);
			DebugLog.logd("context= "+context.toString() +" fileName="+file.getAbsolutePath());
         }else {
        	 ToastUtil.showMessage(context, context.getString(R.string.nosdcard));        	 
        	 return null;
         }
		
		return file;
	}
	
	public static void initJwOcrResFile(Context context){
		// ddpath ends with a separator because copyDir appends child names to it directly.
		String ddpath = PictureStorage.JWOCR_RES_DIR+"ocr_data"+File.separator;
		// The marker's name comes from CurrentOCRVersion, so version 1 checks for "1.version"
		// inside ocr_data. Nothing here writes that marker; it exists only if the asset folder
		// ships it. Raising the constant forces a fresh copy over the existing files.
		String versionfile = ddpath + CurrentOCRVersion + ".version";
		String sdpath = "ocr_data";
		File dfile = new File(ddpath);
		// The copy runs again whenever the folder or the marker is missing, so a copy that stopped
		// halfway and left no marker is redone on the next call.
		if(!dfile.exists() || !( new File(versionfile).exists())){
			try{
				copyDir(sdpath, ddpath, context);
			} catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Copies an asset folder tree recursively onto disk. ddpath must end with a separator. A
	 * non-empty AssetManager.list result marks a directory. An empty listing can be either a file
	 * or an empty folder, so the code tries to open the entry to tell them apart.
	 */
	public static void copyDir(String sdpath, String ddpath, Context context) throws Exception {
        File dfile = new File(ddpath);
        if (!dfile.exists()) {
            dfile.mkdirs();
        }
        
        String[] flist = context.getAssets().list(sdpath);
        for (int i = 0; i < flist.length; i++) {
            String srcpath = sdpath + File.separator + flist[i];
            
            // Entries that have children are descended into with a destination path that keeps the
            // trailing separator the next level expects.
            if( context.getAssets().list(srcpath).length > 0)  {
                String dstpath = ddpath + flist[i] + File.separator;
                copyDir(srcpath, dstpath, context);
            }else {
                boolean isDir = false;
                try {
                    // open fails for a directory, so an exception here marks the entry as an empty
                    // folder. The recursive call then creates only the matching empty destination
                    // folder.
                    InputStream ins = context.getAssets().open(srcpath);
                    ins.close();
                } catch (Exception e) {
                    isDir = true;
                }
                if (isDir) {
                    String dstpath = ddpath + flist[i] + File.separator;
                    copyDir(srcpath, dstpath, context);
                } else {
                    String dstpath = ddpath + flist[i];
                    copyBinary(srcpath, dstpath, context);
                }
            }
        }
    }
	
	public static final int CurrentOCRVersion = 1;
	
	/**
	 * Ensures three OCR database files exist in one folder. With a mounted medium that is
	 * OCR_DB_DIR; otherwise it is files/ARECORD_NAME/ocrdb/ under the app's private files folder.
	 * If any one file is missing, all three are copied again and the ones already present are
	 * overwritten.
	 */
	public static void initOcrDBFile(Context context){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			 
			 File dir = new File(PictureStorage.OCR_DB_DIR);			 		
			 if(!dir.exists()) {
				 dir.mkdirs();
				 
				 // A newly created folder is empty, so the copy runs without checking the
				 // individual files.
				 copyOcrDBFile(context, PictureStorage.OCR_DB_DIR);
			 }else{
				 File destfile1 = new File(dir, "ENWList.db");
				 File destfile2 = new File(dir, "HWCardreader.db");
				 File destfile3 = new File(dir, "hweng20.db");
				 boolean getres1 = destfile1.exists();
				 boolean getres2 = destfile2.exists();
				 boolean getres3 = destfile3.exists();
				 if(!getres1 || !getres2 || !getres3){
					 copyOcrDBFile(context, PictureStorage.OCR_DB_DIR); 
				 }
			 }
         }else {
        	 // The path ends with a separator because copyOcrDBFile appends file names to it
        	 // directly.
        	 String path = context.getFilesDir() + File.separator + PictureStorage.ARECORD_NAME 
        			 + File.separator + "ocrdb" + File.separator;	
			 File dir = new File(path);			 		
			 if(!dir.exists()) {
				 dir.mkdirs();
				 
				 copyOcrDBFile(context, path);
			 }else{
				 File destfile1 = new File(dir, "ENWList.db");
				 File destfile2 = new File(dir, "HWCardreader.db");
				 File destfile3 = new File(dir, "hweng20.db");
				 boolean getres1 = destfile1.exists();
				 boolean getres2 = destfile2.exists();
				 boolean getres3 = destfile3.exists();
				 if(!getres1 || !getres2 || !getres3){
					 copyOcrDBFile(context, path); 
				 }
			 }
         }
	}
	
	/**
	 * path must end with a separator. Each asset is read from ocrdb/<name> and written to path +
	 * <name>.
	 */
	public static void copyOcrDBFile(Context context, String path){
		String dstpath = path + "ENWList.db";
		copyBinary("ocrdb"+File.separator+"ENWList.db", dstpath, context);
		dstpath = path + "HWCardreader.db";
		copyBinary("ocrdb"+File.separator+"HWCardreader.db", dstpath, context);
		dstpath = path + "hweng20.db";
		copyBinary("ocrdb"+File.separator+"hweng20.db", dstpath, context);		
	}
	
	
	
	/**
	 * Copies one asset into a single buffer sized by available() and writes it in one call. Errors
	 * are printed and swallowed, so callers cannot tell whether the copy succeeded. The finally
	 * block closes both streams again, which has no effect on streams that are already closed.
	 */
	public static void copyBinary(String srcPath, String path, Context context){
		InputStream ins = null;
		FileOutputStream fos = null;
		try {				        	
			ins  = context.getAssets().open(srcPath);
			int size = ins.available();     
			byte[] buffer = new byte[size];  
			ins.read(buffer);
			ins.close();
			fos = new FileOutputStream(path);
			fos.write(buffer);
			fos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			try { if (ins != null) ins.close(); } catch (IOException e) { }
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Deletes depth first: children go before their parent because File.delete does not remove a
	 * non-empty directory. A path that is neither a file nor a directory, such as a missing one,
	 * is left alone. Exceptions are swallowed.
	 */
	public static void RecursionDeleteFile(String filename) {
		try {
			File file = new File(filename);
			if ( file.isFile() ) {
				file.delete();
			} else if ( file.isDirectory() ) {
				File[] childFile = file.listFiles();
				if ( childFile == null || childFile.length == 0 ) {
					file.delete();
				} else {
					for ( File cFile : childFile ) {
						RecursionDeleteFile(cFile.getAbsolutePath());
					}
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static final int PREVIEW_IMAGE = 1105;
	
	public static File prepareMyPhoto(Context context, File file) {
		// Uses a 1024 by 1024 bound for decoding.
		return prepareMyPhoto(context, file, 1024, 1024);
	}
	
	/**
	 * Decodes the source file within width by height, retries at half size if decoding returns
	 * null, and writes a JPEG with a new timestamp name into the photo folder. On success the
	 * source file is deleted, so this acts as a resizing move. Returns null when there is no
	 * storage or both decodes fail. After an IOException the exception is printed and the planned
	 * File is still returned.
	 */
	public static File prepareMyPhoto(Context context, File file, int width, int height){
		DebugLog.logd("prepareMyPhoto()");
		Bitmap bitmap = null;
		File myFile = null;
		long start = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto start");
		try {
			File dir = getPhotoDir();
			if(dir == null) {
				ToastUtil.showMessage(context, context.getString(R.string.nosdcard));
				return null;
			}
			String file_name = Tool.nowTime() + ".jpg";
			myFile = new File(dir, file_name);
			/**
			 * Start to resize bitmap
			 */
			bitmap = Tool.optimizeBitmapByFile(file, width, height);
			if (bitmap == null) {
				bitmap = Tool.optimizeBitmapByFile(file, width / 2, height / 2);
			} 		
			// The size is read from the source file before it is deleted, and it drives the
			// quality ladder below.
			long length = file.length();
			DebugLog.logd("test", "****####length ="+ length);
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(myFile.getAbsolutePath());
				if (is2GNetwork()) {
					int quality = 80;
					// Quality ladder on 2G: more than 1,024,000 bytes gives 20, more than 819,200
					// gives 30, more than 512,000 gives 40, more than 204,800 gives 60, and
					// anything else keeps 80. For example, a 614,400-byte photo on EDGE is written
					// at quality 40. Other networks always use 80.
					if(length > 1024 * 1000){
						quality = 20;
					}else if(length > 800 * 1024){
						quality = 30;
					}else if(length > 500 * 1024){
						quality = 40	;
					}else if(length > 200 * 1024){
						quality = 60;
					}
					
					DebugLog.logd("test", "****####quality ="+ quality);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);					
				}else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				}
				out.close();
				// The source is deleted only after the compressed copy has been written and
				// closed.
				file.delete();
				
				bitmap.recycle();
			} else {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on the exception path as well. The isRecycled check skips bitmaps already
			// recycled after a successful write.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		long endTime = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto costs:" + (endTime - start));
		DebugLog.logd("myFile="+myFile.getAbsolutePath());
		return myFile;
	}
	
	/**
	 * Same steps and quality ladder as prepareMyPhoto(Context, File, int, int), except that the
	 * source file is kept. The log tags still read prepareMyPhoto.
	 */
	public static File prepareDICM_Image(Context context, File file, int width, int height){
		DebugLog.logd("prepareMyPhoto()");
		Bitmap bitmap = null;
		File myFile = null;
		long start = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto start");
		try {
			File dir = getPhotoDir();
			if(dir == null) {
				ToastUtil.showMessage(context, context.getString(R.string.nosdcard));
				return null;
			}
			String file_name = Tool.nowTime() + ".jpg";
			myFile = new File(dir, file_name);
			/**
			 * Start to resize bitmap
			 */
			bitmap = Tool.optimizeBitmapByFile(file, width, height);
			if (bitmap == null) {
				bitmap = Tool.optimizeBitmapByFile(file, width / 2, height / 2);
			} 		
			long length = file.length();
			DebugLog.logd("test", "****####length ="+ length);
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(myFile.getAbsolutePath());
				if (is2GNetwork()) {
					int quality = 80;
					if(length > 1024 * 1000){
						quality = 20;
					}else if(length > 800 * 1024){
						quality = 30;
					}else if(length > 500 * 1024){
						quality = 40	;
					}else if(length > 200 * 1024){
						quality = 60;
					}
					
					DebugLog.logd("test", "****####quality ="+ quality);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);					
				}else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				}
				out.close();
				bitmap.recycle();
			} else {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		long endTime = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto costs:" + (endTime - start));
		DebugLog.logd("myFile="+myFile.getAbsolutePath());
		return myFile;
	}
	
	/**
	 * 拍照头像保存处理图像 裁剪
	 */
	public static File saveTailoringImage(Context mContext,byte[] bytes) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); // 位图
		// Index 1 of tailoringImage's result is the cropped bitmap, or the original bitmap when
		// cropping failed.
		bitmap = tailoringImage(mContext,bitmap, 1)[1]; // 裁剪
		File dir = getPhotoDir();
		if (dir == null) {
			ToastUtil.showMessage(mContext, mContext.getString(R.string.nosdcard));
			return null;
		}
		String path = FileUtil.saveBitmapInFile(dir.getAbsolutePath() + "/", Tool.nowTime() + ".jpg", bitmap);
		return new File(path);
	}
	
	/**
	 * 裁剪图像
	 */
	public static Bitmap[] tailoringImage(Context mContext,Bitmap bitmap) {
		// A factor of 1 uses the full crop size derived from the screen.
		return tailoringImage(mContext,bitmap, 1);
	}

	/**
	 * 裁剪图像
	 */
	public static Bitmap[] tailoringImage(Context mContext,Bitmap bitmap, float h) {
		SystemUtil.printlnInfo("bitmap = " + bitmap.getHeight() + "   " + bitmap.getWidth());
		int dis=40; //竖屏的时候offset_x =dis
		int dis2=80;//宽度额外减去的值
		Bitmap[] bts = null;
		try {
			// The crop starts at pixel (40, 40). Its width is (first screen value − 160) × h and
			// its height is (second screen value − 80) × h. For example, values 1080 and 1920 with
			// h = 1 give a 920 by 1840 crop. If that rectangle does not fit inside the bitmap,
			// createBitmap throws, and the catch block returns the original bitmap in both slots.
			int[] wh = SystemUtil.getPhoneScreenWH(mContext);
			int intPicWidth = (int) ((wh[0] - 80 - dis2) * h);
			int intPicHeight = (int) ((wh[1] - 80) * h);
			int offset_y = dis;
			int offset_X = dis;
			bts = new Bitmap[2];
			// Slot 0 always holds the uncropped input, whichever path is taken.
			bts[0] = bitmap;
			bts[1] = Bitmap.createBitmap(bitmap, offset_X, offset_y,intPicWidth, intPicHeight); // 裁剪图片的头像
		} catch (Exception e) {
			e.printStackTrace();
			bts = new Bitmap[2];
			bts[0] = bitmap;
			bts[1] = bitmap;
		}
		return bts;
	}
	
	/**
	 * Writes the raw camera bytes to "<stamp>.jpgo.jpg" and asks the OCR engine to write an
	 * aligned copy to "<stamp>.jpg" using angle and margin fractions. Returns the aligned file on
	 * success. On failure it returns the original, renamed to the aligned name if that works.
	 * Returns null on any exception.
	 */
	public static File prepareMyPhotoNew(Context context, byte[] data, float angle, int width, int height){
		File alignFile = null;
		try {
			File dir = getPhotoDir();
			if(dir == null) {
				ToastUtil.showMessage(context, context.getString(R.string.nosdcard));
				return null;
			}
			
			alignFile = new File(dir, Tool.nowTime() + ".jpg");  //校正后的图片
			
			// getName() already ends in ".jpg", so the original is stored as "<stamp>.jpgo.jpg".
			String file_name = alignFile.getName() + "o.jpg";
			File myFile = new File(dir, file_name);    //原始图片
		
			
			float topGene = 0.f;
			float leftGene = 0.f;
			float rightGene = 0.f;
			float bottomGene = 0.f;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				
				float modeLeft;
				float modeTop;
				float modeMiddle;
				if(SystemUtil.getAndroidApi()>=Build.VERSION_CODES.LOLLIPOP)
				{
					// Margins are converted from dp to pixels. The middle margin is 30 dp on
					// Lollipop and later and 80 dp on earlier versions.
					modeTop = DensityUtil.getInstance(context).dip2px(30);
					modeLeft = DensityUtil.getInstance(context).dip2px(30);
					modeMiddle = DensityUtil.getInstance(context).dip2px(30);
				}
				else
				{
					modeTop = DensityUtil.getInstance(context).dip2px(30);
					modeLeft = DensityUtil.getInstance(context).dip2px(30);
					modeMiddle = DensityUtil.getInstance(context).dip2px(80);
				}
				
				// Margins become fractions of the frame. For a 1000 by 600 frame with 90 px for 30
				// dp and 240 px for 80 dp: topGene = 0.15, leftGene = 0.09, rightGene = 1 − 0.24 −
				// 0.18 = 0.58 and bottomGene = 1 − 0.3 = 0.7. With a 90 px middle margin,
				// rightGene becomes 0.73.
				topGene = modeTop / height;
				leftGene = modeLeft / width;
				rightGene =  modeMiddle/ width;
				
				rightGene = 1.f - rightGene - leftGene - leftGene;
				bottomGene = 1.f - topGene - topGene;
				
				FileOutputStream output = new FileOutputStream(myFile.getAbsolutePath());
				output.write(data);	
				output.close();
			}else {
				// Below GINGERBREAD_MR1 all four fractions stay 0 and only the raw bytes are
				// saved.
				FileOutputStream output = new FileOutputStream(myFile.getAbsolutePath());
				output.write(data);	
				output.close();
			}
			
			// The engine is started with the same folder that initJwOcrResFile fills, and it is
			// stopped again after this single alignment.
			JwLocalOCR.startORC(PictureStorage.JWOCR_RES_DIR+"ocr_data"+File.separator);
			boolean issave = JwLocalOCR.getJpgAlignment(myFile.getAbsolutePath(), alignFile.getAbsolutePath(), 
					angle, topGene, leftGene, rightGene, bottomGene);
			JwLocalOCR.stopORC();
			if(issave) {
				// On success the original is renamed through modifyPath, so "<stamp>.jpg" becomes
				// "<stamp>_jwor.jpg". The original is then kept beside the aligned file under that
				// suffix.
				File f = new File(modifyPath(alignFile.getAbsolutePath()));
				myFile.renameTo(f);  //原图改为带 _jwor 标识的文件名
			}else{
				// Without alignment the original takes the expected name. If the rename fails, the
				// caller gets the file under its "o.jpg" name instead.
				if (!myFile.renameTo(alignFile)) {
					alignFile = myFile;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			alignFile = null;
		}

		return alignFile;
	}
	
	
	/**
	 * Decodes camera bytes within width by height and crops the central card region. That region
	 * is then passed to the local OCR's processImage. If the result's sign is 1, the processed
	 * pixels replace the crop and the crop itself is saved under the "_jwor" name. The final image
	 * is written at quality 80 to a new timestamp file in the photo folder.
	 */
	public static File prepareMyPhoto(Context context, byte[] data, int width, int height){
		DebugLog.logd("prepareMyPhoto()");
		long start = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto start");
		Bitmap mMycardSmallBitmap = null;
		File myFile = null;
		try {
			File dir = getPhotoDir();
			if(dir == null) {
				ToastUtil.showMessage(context, context.getString(R.string.nosdcard));
				return null;
			}
			String file_name = Tool.nowTime() + ".jpg";
			
			myFile = new File(dir, file_name);		
			/**
			 * Start to resize bitmap
			 */
			try {
				mMycardSmallBitmap = Tool.optimizeBitmap(data, width, height);
				if (mMycardSmallBitmap == null) {
					// When the first decode returns null, the half-size decode is used as it is,
					// without the crop or OCR step.
					mMycardSmallBitmap = Tool.optimizeBitmap(data, width / 2, height / 2);
				} else {
					int[] pixels = new int[mMycardSmallBitmap.getWidth() * mMycardSmallBitmap.getHeight()];
					// Crop region for a W by H bitmap: origin (W·3/80, H·3/32), size W·53/64 by
					// H·13/16. For a 1280 by 960 bitmap that is origin (48, 90) and size 1060 by
					// 780, which ends at 1108 and 870, inside the bitmap.
					int offx= mMycardSmallBitmap.getWidth()*53/64;
					int offy= mMycardSmallBitmap.getHeight()*13/16;
					// The stride equals the crop width and the offset is 0, so the crop rows are
					// packed tightly at the start of the array, as processImage expects for pw by
					// ph pixels.
					mMycardSmallBitmap.getPixels(pixels, 0, mMycardSmallBitmap.getWidth() * 53/64,
							mMycardSmallBitmap.getWidth() * 3/80,
							mMycardSmallBitmap.getHeight() * 3/32,
							offx, offy);
			        int pw = mMycardSmallBitmap.getWidth() * 53/64;
			        int ph = mMycardSmallBitmap.getHeight() * 13/16;
					CardImage cardimage = JwLocalOCR.processImage(pw, ph, pixels);
					// When sign is 1, the bitmap is rebuilt from cardimage.img using
					// cardimage.width and cardimage.height.
					if (cardimage.sign == 1) {
						Bitmap orBitmap = Bitmap.createBitmap(mMycardSmallBitmap, 
								mMycardSmallBitmap.getWidth() * 3/80,
								mMycardSmallBitmap.getHeight() * 3/32,
								mMycardSmallBitmap.getWidth() * 53/64,
								mMycardSmallBitmap.getHeight() * 13/16);
						String path = Common.modifyPath(myFile.getAbsolutePath());
						// The byte length of the camera data, not the crop's size, selects the
						// JPEG quality inside saveOriginalPicture.
						saveOriginalPicture(path, orBitmap, data.length);
						orBitmap.recycle();
						mMycardSmallBitmap = Bitmap.createBitmap(cardimage.width, cardimage.height, Bitmap.Config.ARGB_8888);
						mMycardSmallBitmap.setPixels(cardimage.img, 0, cardimage.width, 0, 0,cardimage.width , cardimage.height);
					} else {
						mMycardSmallBitmap = Bitmap.createBitmap(mMycardSmallBitmap, 
								mMycardSmallBitmap.getWidth() * 3/80,
								mMycardSmallBitmap.getHeight() * 3/32,
								mMycardSmallBitmap.getWidth() * 53/64,
								mMycardSmallBitmap.getHeight() * 13/16);
					}
				}
			} catch (OutOfMemoryError error) {
				// After an out-of-memory error, any partial bitmap is freed and a half-size decode
				// is used without the crop or OCR step.
				System.gc();
				if (mMycardSmallBitmap != null && !mMycardSmallBitmap.isRecycled()) {
					mMycardSmallBitmap.recycle();
					mMycardSmallBitmap = null;
				}
				mMycardSmallBitmap = Tool.optimizeBitmap(data, width / 2, height / 2);
				error.printStackTrace();
			}
			long length = data.length;
			DebugLog.logd("test", "****####length ="+ length);
			if (mMycardSmallBitmap != null) {
				FileOutputStream output = new FileOutputStream(myFile.getAbsolutePath());
				// This path always writes at quality 80, whatever the network type.
				mMycardSmallBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);					
				output.close();
				mMycardSmallBitmap.recycle();
			} else {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mMycardSmallBitmap != null && !mMycardSmallBitmap.isRecycled()) {
				mMycardSmallBitmap.recycle();
				mMycardSmallBitmap = null;
			}
		}
		long endTime = System.currentTimeMillis();
		DebugLog.logd("Cost time", "prepareMyPhoto costs:" + (endTime - start));
		DebugLog.logd("myFile="+myFile.getAbsolutePath());
		return myFile;
	}
	
	/**
	 * Writes orBitmap with the same network-dependent quality ladder as prepareMyPhoto, then
	 * recycles it. Every exception is swallowed, so a failed write leaves no trace.
	 */
	private static void saveOriginalPicture(String path, Bitmap orBitmap, int length) {
		
		try {				
			FileOutputStream out = new FileOutputStream(path);
			if (is2GNetwork()) {
				int quality = 80;
				if(length > 1024 * 1000){
					quality = 20;
				}else if(length > 800 * 1024){
					quality = 30;
				}else if(length > 500 * 1024){
					quality = 40	;
				}else if(length > 200 * 1024){
					quality = 60;
				}
				
				DebugLog.logd("test", "****####quality ="+ quality);
				orBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);					
			}else {
				orBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			out.close();
			orBitmap.recycle();
			
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text before the last "o.jpg" followed by ".jpg", so "a/123o.jpg" gives
	 * "a/123.jpg". Returns "" when the marker is absent.
	 */
	public static String getOCRString(String patch){
		String strPath = "" ;
		int index = patch.lastIndexOf("o.jpg");
		
		if ( index != -1 ) {
			strPath = patch.substring(0, index) + ".jpg";
		}
		return strPath;
	}
	
	/**
	 * Replaces the last ".jpg" with "_jwor.jpg", so "/p/123.jpg" gives "/p/123_jwor.jpg". Null
	 * input, or a path without ".jpg", is returned unchanged.
	 */
	public static String modifyPath(String orPath) {
		String path = orPath;
		if ( orPath != null &&orPath.contains(".jpg")) {
			path = orPath.substring(0, orPath.lastIndexOf(".jpg")) + "_jwor.jpg";
		}
		return path;
	}
	
	/**
	 * Only paths containing ".jpg" are rewritten. Each "_back" becomes "_jwor.jpg", and whatever
	 * followed "_back" is kept.
	 */
	public static String modifyBackPath(String orPath) {
		String path = orPath;
		if ( orPath != null &&orPath.contains(".jpg")) {
			path = orPath.replace("_back", "_jwor.jpg");
		}
		return path;
	}
	
	/**
	 * Removes every "_jwor" in a ".jpg" path, so "/p/123_jwor.jpg" gives "/p/123.jpg", which
	 * undoes modifyPath.
	 */
	public static String modifyOrPath(String orPath) {
		String path = orPath;
		if ( orPath != null &&orPath.contains(".jpg")) {
			path = orPath.replace("_jwor", "");
		}
		return path;
	}
	
	/**
	 * 去除字符串的全角空格
	 */
	public static String quanjiaoSpaceTrim(String checkString) {
		char[] src = checkString.trim().toCharArray();
		StringBuffer stringBuffer = new StringBuffer(20);
		int i;
		int start = -1, end = 0;
		for (i = 0; i < src.length; i++) {
			if (src[i] == ' ' || src[i] == '　' || src[i] == '\r' || src[i] == '\n')
				continue;
			start = i;
			break;
		}

		if (start == -1)
			return "";

		// The scan stops at start at the latest, and that character is known not to be blank, so
		// end is always set to a valid index.
		for (i = src.length - 1; i >= start; i--) {
			if (src[i] == ' ' || src[i] == '　' || src[i] == '\r' || src[i] == '\n')
				continue;
			end = i;
			break;
		}
		for (i = start; i <= end; i++) {
			if (src[i] != '\r' && src[i] != '\n') {
				stringBuffer.append(src[i]);
			}
		}
		return stringBuffer.toString();
	}

	public static String m_strSaveRecord = "saveRecord";

	public static void createDialog(final Activity currentActivity,
			String noticeString, String title, int id) {
		// Nothing is shown for an activity that is finishing, so no dialog gets attached to a
		// window that is going away.
		if (!currentActivity.isFinishing()) {
			new JwAlertDialog.Builder(currentActivity)
					.setTitle(title)
					.setMessage(noticeString)
					.setPositiveButton(id,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
	
	public static void createInfoInCompletDialog(final Activity currentActivity){
		if (!currentActivity.isFinishing()) {
			// The message names the fields that unCompleteFields reports as empty on the user's
			// own card.
			String msg = currentActivity.getString(R.string.tip_complete_info,unCompleteFields(currentActivity));
			new JwAlertDialog.Builder(currentActivity)
				.setTitle(R.string.prompt)
				.setMessage(msg)
				.setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current activity is finished before NavigatTabActivity is opened
						// through startActivityAndClosePre.
						currentActivity.finish();
						NavigatTabActivity.startActivityAndClosePre(currentActivity, null);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		}
	}

	public static void createGotoCompileDialog(final Activity currentActivity){
		if (!currentActivity.isFinishing()) {
			String msg = currentActivity.getString(R.string.tip_complete_info,unCompleteFields(currentActivity));
			new JwAlertDialog.Builder(currentActivity)
				.setTitle(R.string.prompt)
				.setMessage(msg)
				.setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The editor opens only when isMyCardBeingRecoginzed returns false. A true
						// result means that method has already shown a prompt or another screen.
						if(!isMyCardBeingRecoginzed(currentActivity)){
							Card mCard = Cards.returnMyCard(currentActivity,UserSharePreferences.getId());
							EditCardActivity.open(currentActivity, mCard.cardID, true);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		}
	}
	
	
	/**
	 * 试用扫描名片达到上限时弹出
	 */
	public static void showTrialScanLimitDialog(final Activity act) {
		if (!act.isFinishing()) {
		}
	}
	
	public static String unCompleteFields(Context context){
		// Loads the own card (cardtype=1) for the stored userID, whose default is "0". The context
		// argument is used only to read the label strings.
		Card card = Cards.queryCard(JwApplication.mContext, "userid=" + PreferenceWrapper.get("userID", "0") + " AND cardtype=1");
		StringBuilder sb = new StringBuilder();
		// A name counts as missing only when all five name fields are empty. Contact info counts
		// as missing only when both mobile and email are empty.
		if(TextUtils.isEmpty(card.firstName) && TextUtils.isEmpty(card.lastName) && 
				TextUtils.isEmpty(card.enFirstName) && TextUtils.isEmpty(card.enMiddleName) && TextUtils.isEmpty(card.enLastName)){
			sb.append(context.getString(R.string.Name)).append("、");
		}
		if(TextUtils.isEmpty(card.mobile) && TextUtils.isEmpty(card.email)){
			sb.append(context.getString(R.string.contactinfo)).append("、");
		}
		if(TextUtils.isEmpty(card.position)){
			sb.append(context.getString(R.string.Title)).append("、");
		}
		if(TextUtils.isEmpty(card.company)){
			sb.append(context.getString(R.string.Company)).append("、");
		}
		
		// The len > 0 check keeps charAt in range. Only the single trailing "、" is removed, so
		// missing title and company give "<Title>、<Company>".
		int len = sb.length();
		if(len > 0)
			if(sb.charAt(len - 1) == '、'){
				sb.deleteCharAt(len - 1);
			}
		return sb.toString();
	}
	
	public static boolean isApplicationBroughtToBackground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task. The result is true when that task's top activity
		// belongs to another package, and false when the list is null or empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks != null && !tasks.isEmpty()){
			ComponentName topActivity = tasks.get(0).topActivity;
			if(!topActivity.getPackageName().equals(context.getPackageName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true only for a mobile-type active network whose subtype is GPRS, EDGE, CDMA, 1xRTT
	 * or iDEN. Wi-Fi, 3G and later subtypes, or no active network, give false. The image writers
	 * use this to pick a lower JPEG quality.
	 */
	public static boolean is2GNetwork(){
		boolean is2GNetwork = false;
		ConnectivityManager manager = (ConnectivityManager) JwApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null && manager.getActiveNetworkInfo() != null){
			NetworkInfo netinfo = manager.getActiveNetworkInfo();
			if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE 
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
				int telephonyType = netinfo.getSubtype();
				//2G: GPRS|EDGE|CDMA|1xRTT|IDEN
				//3G: UMTS|HSDPA|HSUPA|HSPA|EVDO |EHRPD|HSPAP
				if (TelephonyManager.NETWORK_TYPE_GPRS == telephonyType
						|| TelephonyManager.NETWORK_TYPE_EDGE == telephonyType
						|| TelephonyManager.NETWORK_TYPE_CDMA == telephonyType
						|| TelephonyManager.NETWORK_TYPE_1xRTT == telephonyType
						|| TelephonyManager.NETWORK_TYPE_IDEN == telephonyType) {
					is2GNetwork = true; 
				}else {
					is2GNetwork = false;
				}
			}
		}
		return is2GNetwork;
	}
	
	public static boolean isWiFiNetwork(){
		if(!Tool.hasInternet(JwApplication.getAppContext()));
			
		// Returns true when the active network's type name equals "WIFI", ignoring case. With no
		// active network it returns false.
		ConnectivityManager manager = (ConnectivityManager) JwApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = manager.getActiveNetworkInfo();	
		boolean iswifi = false;
		if (netinfo != null) {
			String type = netinfo.getTypeName();
			DebugLog.logd("type =" + type);
			
			if (type.equalsIgnoreCase("WIFI")) {
				iswifi = true;
			}
		}
		return iswifi;
	}
	
	public static String getMySignature(){
		String signature ;
		Card card = JwApplication.getMyCard();
		// Prefers lastName followed directly by firstName when both are set, then enFirstName, and
		// otherwise enMiddleName + " " + enLastName.
		if(!TextUtils.isEmpty(card.lastName) && !TextUtils.isEmpty(card.firstName))
			signature = card.lastName + card.firstName;
		else if(!TextUtils.isEmpty(card.enFirstName))
			signature = card.enFirstName;
		else
			signature = card.enMiddleName + " " + card.enLastName;
		return signature;
	}
	 
	public static final String UPDATE_CARD_ACTION = "com.pellezo.updatecard";
	public static final int REQUEST_GROUP = 1001;
	public static final int REQUEST_REMARK = 1002;
	public static final String ADD_GROUP_ACTION = "com.pellezo.addgroup";
	
	/**
	 * Mutable static status that starts at MYCARD_REPLACE_INIT and is changed only by
	 * checkAndUpdateCard.
	 */
	public static int mb_replaceMycard = SysConstants.MYCARD_REPLACE_INIT;
	
	/**
	 * Checks whether a scanned card belongs to the signed-in user. Company-type cards return true
	 * at once. On a match with no own card stored, the card becomes the own card, is uploaded and
	 * is saved, and the method returns false. On a match when an own card already exists, the flag
	 * asks for a confirmation. A non-match returns true and leaves the flag unchanged.
	 */
	public static boolean checkAndUpdateCard(String inUserName, Context context, Card card) {
		if (card != null && card.getCompanyType())
			return true;
		
		boolean bResult = false;
		boolean needMore = true;
		String userName = inUserName;
		String mobile = card.mobile;
		String email = card.email;
		
		
		 // Multiple values are stored joined by "@@@". A mobile entry matches when it contains
		 // userName as a substring, so "+86 13800000000" matches "13800000000". Emails must match
		 // exactly.
		 String mobiles[] = mobile.split("@@@");
		 String emails[] = email.split("@@@");
		 
		 int mLen = mobiles.length;
		 int eLen = emails.length;
		 
		 for (int i = 0; i < mLen; i++) {
			 if (!TextUtils.isEmpty(userName) &&  mobiles[i].indexOf(userName) != -1) {
				 bResult = true;
				 break;
			 }
		 }
		 
		 if (!bResult) {
			 for (int i = 0; i < eLen; i++) {
				 if (!TextUtils.isEmpty(userName) && userName.equals(emails[i])) {
					 bResult = true;
					 break;
				 }
			 }
		 }

		 if(bResult){
			 int counts = Cards.getMycardCount(context, card.userID);
			 DebugLog.logd("replace", "myCardCount=" + counts);
			 if (counts == 0) { //没有我的名片
				 	/**
					 * 先删除数据库里的识别信息，再换名片
					 */
					Cards.deleteCardByImageID(context, card.userID, card.getImageID());
					// Both the card row and the image row keyed by this image ID are removed
					// before the card is re-saved as the own card.
					Images.deleteImageByImageId(context, card.userID, card.getImageID());
	                card.cardType = "1";  //设置为我的名片
					JwApplication.setMyCard(card);				
					
					NetMethods netMethods = NetMethods.getInstance(context);
					// The server's ID is stored in cardID before the local insert, so the local
					// row carries that ID.
					int mycardId = netMethods.setMycard(JwApplication.getMyCard());
					JwApplication.getMyCard().cardID = String.valueOf(mycardId);
					DebugLog.logd("replace", "inserted card =" + JwApplication.getMyCard());
					long id = Cards.insertCard(context, JwApplication.getMyCard());
					DebugLog.logd("inserted id="+ id);
					
					mb_replaceMycard = SysConstants.MYCARD_REPLACED;
					needMore = false;
			}else { //已经有我的名片了，弹出对话框，确定是否替换我的名片
				mb_replaceMycard = SysConstants.MYCARD_REPLACE_CHECK;
			}
			
			// The card is kept in s_gReplacecard for both match outcomes. The posted
			// MainUpdateEvent tells subscribers to read the new replace status.
			JwApplication.s_gReplacecard = card;
			EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_REPLACE_STATUS));
			
			 
		 }
		 DebugLog.logd("replace", "Common.mb_replaceMycard=" + mb_replaceMycard);
		 DebugLog.logd("replace", "needMore=" + needMore);
		 DebugLog.logd("replace", "replaceMycard=" + bResult);
	        
	        return needMore;
	}

	/**
	 * Never returns null: without a mounted medium the file goes in the cache folder. Only a path
	 * is built; the file is not created.
	 */
	public static File getAudioFile(Context context) {
		String file_name = Tool.nowTime() + ".spx";
		File dir = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(PictureStorage.ARECORD_AUDIO_DIR);
			if(!dir.exists())
				dir.mkdirs();
         }else {
        	 File file = context.getCacheDir();
        	 dir = new File(file.getAbsolutePath());
         }
		
		File file = new File(dir, file_name);
		DebugLog.logd("context= "+context.toString() +" fileName="+file.getAbsolutePath());
		return file;
	}
	
	/**
	 * The file name comes from the URL with every "/" and ":" removed, plus ".spx", so "a/b:c"
	 * gives "abc.spx" and the same URL always maps to the same cache file. Returns null for a null
	 * or empty URL.
	 */
	public static File getAudioCacheFile(Context context, String mediaUrl) {
		File file = null;
		
		if ( !TextUtils.isEmpty(mediaUrl)) {
			String url = mediaUrl;
			url = url.replaceAll("/", "").replaceAll(":", "");
			String file_name = url + ".spx";
			File dir = null;
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dir = new File(PictureStorage.ARECORD_AUDIO_DIR);
				if(!dir.exists())
					dir.mkdirs();
	         }else {
	        	 File tmpFile = context.getCacheDir();
	        	 dir = new File(tmpFile.getAbsolutePath());
	         }
			
			file = new File(dir, file_name);
			DebugLog.logd("context= "+ context.toString() +" fileName="+ file.getAbsolutePath());
		}
		
		return file;
	}
	
	/**
	 * 发短信
	 * 
	 */
	public static void sendInviteSms(Activity context, String myName, String cardId, String mobile) {
		try {
			// smsto: with ACTION_SENDTO opens a compose screen for that number. The body fills the
			// smsbody string with myName, cardId and the user's signature. Failures such as having
			// no SMS app are printed and swallowed.
			Uri uri = Uri.parse("smsto:" + mobile );  
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);    
			String body = "";
			String mysinature = getMySignature();
			body = context.getString(R.string.smsbody, myName,cardId, mysinature);
			it.putExtra("sms_body", body + "");
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 判断字符串为中文或英文
	 */
	public static boolean isCnOrEn(String str){
		String converted = null;
		try{
			// GBK encodes ASCII in one byte and characters such as Chinese in two. Reading the
			// bytes back as ISO-8859-1 yields one character per byte, so the length grows only
			// when a multi-byte character is present. "abc" gives 3 against 3, so false; "中a"
			// gives 3 against 2, so true.
			converted = new String(str.getBytes("GBK"),"ISO8859_1");
		}catch(UnsupportedEncodingException e){
		}
		return !(str.length() == converted.length());
	}
	
	public static String getDate(){
		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so a
		// single-digit month or day appears as one digit.
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		return String.valueOf(mYear) + "-" + String.valueOf(mMonth) + "-" + String.valueOf(mDay);
	}
	
	public static int returnAllCardCount(Context context,String userID){
		// Adds the user's count from Cards to the countable image count from Images.
		return Cards.returnCardCount(context, userID) + Images.returnCountableImageCount(context, userID);
	}
	
	public static int returnAllCardExcepSecretaryCount(Context context,String userID){
		return Cards.returnCardExcepSecretaryCount(context, userID) + Images.returnCountableImageCount(context, userID);
	}
	
	public static boolean isStartWithABC(String name){
		// True only when the first character is an ASCII capital A to Z. Lowercase, digits, other
		// scripts, null and empty all give false.
		return (TextUtils.isEmpty(name))? false : ((name.charAt(0) >= 'A' && name.charAt(0) <= 'Z')? true : false);
	}
		
	/**
	 * Returns true when it has already acted: it has shown a dialog, opened another screen, or
	 * closed the activity. It returns false when the own card is in a final state and the caller
	 * may go on. The card is filled from Images if an own-card image exists, otherwise from Cards,
	 * and is cleared when neither exists.
	 */
	public static Boolean isMyCardBeingRecoginzed(Activity activity){
		Card card = Cards.queryCard(JwApplication.mContext, "userid="+PreferenceWrapper.get("userID", "0")+" AND cardtype=1");
		String userid = PreferenceWrapper.get("userID", "0");
		int imagemycard = Images.returnMyCardCount(activity, card.userID);
		
		if(imagemycard>0){
			Images.queryMycard(activity, card);//如果queryMycard后返回的card或!=null,则说明存在我的名片的识别信息.
		}else if(Cards.returnMyCardCount(activity, userid)>0){
			Cards.queryMycard(activity, card);
		}else{
			card.allClean();
		}
		
		// Stores the card's remote photo path in preferences unless the photo has been changed
		// locally.
		if(!card.isPhoto_Changed()){
			PreferenceWrapper.put("photoRemotePath", card.photoRemotePath);
			PreferenceWrapper.commit();
		}
		
		Boolean handled = null;
		
		// With no own card in either store, judgeExist runs and the activity is finished.
		if(Cards.returnMyCardCount(activity, userid)==0 && imagemycard==0){
			MyContactDetailActivityNew.judgeExist(activity);
			activity.finish();
			handled = true;
		}else if(!card.isupload.equals("0") && !card.isupload.equals("4")){
			if(card.isupload.equals("1") && card.issuccess.equals("0")){
				Common.createDialog(activity, activity.getString(R.string.mycardcarding), activity.getString(R.string.prompt),R.string.i_know);
				handled = true;
			}else if(card.isupload.equals("2") && card.issuccess.equals("0")){
				Intent intent = new Intent(activity, FailCheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", card.imageID);
				bundle.putString("path", card.imageSmallPath);
				bundle.putString("cardID", card.cardID);
				bundle.putString("cardType", "1");
				bundle.putString("time", card.getDateLine());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 0);
				handled = true;
			}else if(card.isupload.equals("1") && card.issuccess.equals("2")){
				Intent intent = new Intent(activity, CheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", card.getImageID());
				bundle.putString("time", card.getDateLine());
				bundle.putString("path", card.imageSmallPath);
				bundle.putString("errormsg", card.remark);
				bundle.putString("cardID", card.cardID);
				bundle.putString("cardType", "1");
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 0);
				handled = true;
			}else{
				handled = false;
			}
		}else{
			Common.createDialog(activity, activity.getString(R.string.mycarduploading), activity.getString(R.string.prompt),R.string.i_know);
			handled = true;
		}
		return handled;
	}
	
	public static Boolean isTrailMode(){
		// A missing preference defaults to "5", so a user who has never stored a login mode counts
		// as being in trial mode.
		String loginMode = PreferenceWrapper.get("loginMode", "5");
		if("5".equals(loginMode)){
			return true;
		}
		return false;
	}
	
	public static String replaceIlegal(String originalStr, String newChar){
		String newStr = originalStr;
		// Each run of whitespace becomes one newChar, so "a  b\tc" with "_" gives "a_b_c". newChar
		// is a Matcher replacement string, so "$" and "\" in it are treated as special. Null or
		// empty input is returned unchanged.
		Pattern pat = Pattern.compile("\\s+|\t|\r|\n");
		if(!TextUtils.isEmpty(originalStr)){
			Matcher m = pat.matcher(originalStr);
			if(m != null)
			if(m.find())
				newStr = m.replaceAll(newChar);
		}
		return newStr;
	}
	
	public static Notification getCommonNotification(
			Context context, String ticker,String contentTitle,String content, PendingIntent intent) {

		Drawable drawable = context.getResources().getDrawable(R.drawable.jvicon);
		// The cast works only if jvicon resolves to a BitmapDrawable.
		Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
		// 创建通知
		Notification mNotification = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				// 点击后主动取消自已
				.setContentTitle(contentTitle)
				.setTicker(ticker)
				.setContentText(content)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setLights(0x00FF00, 500, 500)
				.setSmallIcon(R.drawable.jvicon)
				.setLargeIcon(bmp)
				.getNotification();
		
		// Sound and vibration are each added only when the Setting switch and the stored
		// preference ("ring" or "shake", default "1") are both on. Otherwise the defaults stay
		// unset.
		if(Setting.isSound() && PreferenceWrapper.get("ring", "1").equals("1")) { //响铃？
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}

		if(Setting.isShock() && PreferenceWrapper.get("shake", "1").equals("1")) {//震动？
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		return mNotification;
		
	}
	
	public static String formatCityNum(String num){
		// Prefixes "+" and drops the last character, so "861" gives "+86". Null or empty input
		// gives "".
		return TextUtils.isEmpty(num) ? "" : "+"+num.substring(0,  num.length() - 1);
	}
}
