package com.pellezo.card.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.pellezo.card.app.JwApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's general helpers: network state, input checks, text, dates, files, bitmaps and
 * dialogs. Times are epoch milliseconds unless said otherwise.
 */
public class Tool {

	/** Characters taken out of search text before it goes into a query: quotes, %, _ and \. */
	public static final String SQL_REPLACE_PATTER = "['\"%_\\\\]";

	/** A valid group name: letters, digits, Chinese characters, spaces, '_' and '-' only. */
	public static final String ILLEGAL_INPUT_PATTER = "^[a-zA-Z0-9\\u4e00-\\u9fa5 _\\-]+$";

	public static final SimpleDateFormat dateNoYearsFormat = new SimpleDateFormat("MM-dd", Locale.US);

	/**
	 * After a trial user logs in: "trial_id" is the id the trial used, "official_id" the id of the
	 * account logged in to.
	 */
	public static final Map<String, String> mLoginIdMap = new HashMap<String, String>();

	/**
	 * The salt the server also appends before hashing registration and login secrets.
	 */
	private static final String KEY = "YOUR_SECRET_SALT";

	private static final int DOUBLE_CLICK_TIME = 1000;
	private static final int DUPLICATE_TIME = 2000;
	private static long sLastClickTime;
	private static long sLastDuplicateTime;

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern FOREIGN_MOBILE = Pattern.compile("^\\d{5,15}$");

	public static String getKey() {
		return KEY;
	}

	public static void saveLoginIdMap(String trialId, String officialId) {
		mLoginIdMap.put("trial_id", trialId);
		mLoginIdMap.put("official_id", officialId);
	}

	// ---- network ----

	public static boolean hasInternet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when a network is there, connected or still connecting.
	 */
	public static boolean isNetworkServiceAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	/**
	 * "wifi", the mobile network's kind (such as "LTE" or "EDGE"), another network's type name,
	 * or "none".
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
			return info.getSubtypeName();
		}
		return info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	// ---- repeated actions ----

	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(DOUBLE_CLICK_TIME);
	}

	/**
	 * True when the last click that was let through lies less than interval ms back; otherwise
	 * this click is let through and remembered.
	 */
	public static synchronized boolean isFastDoubleClick(int interval) {
		long now = System.currentTimeMillis();
		if (now - sLastClickTime < interval) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	/**
	 * Like isFastDoubleClick, for repeated system broadcasts, with its own clock.
	 */
	public static synchronized boolean isFastDuplicate() {
		long now = System.currentTimeMillis();
		if (now - sLastDuplicateTime < DUPLICATE_TIME) {
			return true;
		}
		sLastDuplicateTime = now;
		return false;
	}

	// ---- input checks ----

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 1.
	 */
	public static boolean validateMoblie(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * Checks a mobile number for the country code chosen beside it ("+86" or "86"): China's
	 * numbers by validateMoblie, others as 5 to 15 digits.
	 */
	public static boolean validateMoblie4City(String mobile, String countryCode) {
		if (mobile == null) {
			return false;
		}
		String code = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
		if ("86".equals(code)) {
			return validateMoblie(mobile);
		}
		return FOREIGN_MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	/**
	 * True when the text is not empty and every character is Chinese.
	 */
	public static boolean checkChinese(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
				return false;
			}
		}
		return true;
	}

	// ---- text ----

	/**
	 * The length as GBK counts it: two for every character beyond ASCII, one for the others.
	 * Null counts 0.
	 */
	public static int length(String text) {
		int length = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				length += text.charAt(i) > 0x7f ? 2 : 1;
			}
		}
		return length;
	}

	/**
	 * The longest start of the text whose length (as length() counts) is at most maxLength,
	 * followed by suffix when something was cut off.
	 */
	public static String splitString(String text, int maxLength, String suffix) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) > 0x7f ? 2 : 1;
			if (length > maxLength) {
				return text.substring(0, i) + suffix;
			}
		}
		return text;
	}

	/**
	 * The text split at every occurrence of the separator, taken literally.
	 */
	public static String[] split(String separator, String text) {
		return text.split(Pattern.quote(separator));
	}

	/**
	 * The text with every match of the regular expression removed.
	 */
	public static String stringFilter(String regex, String text) {
		return Pattern.compile(regex).matcher(text).replaceAll("");
	}

	/**
	 * The parts one after the other; null parts are left out.
	 */
	public static String combineStrings(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * The values without repeats, in the order they first occur.
	 */
	public static String[] deduplicateArray(String[] values) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String value : values) {
			set.add(value);
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Full-width characters to their half-width forms (the ideographic space to a space), so
	 * that a TextView wraps the text evenly.
	 */
	public static String ToDBC(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
				chars[i] = (char) (chars[i] - 0xfee0);
			}
		}
		return new String(chars);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	// ---- dates ----

	/**
	 * The current time in milliseconds, as text; used for datelines and file names.
	 */
	public static String nowTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The current time as "yyyyMMddHHmmss".
	 */
	public static String time() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String parseDatelongToString(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * "HH:mm".
	 */
	public static String parseDateTime(long time) {
		return format("HH:mm", time);
	}

	/**
	 * The day as "yyyy-MM-dd" of a time given as text; "" when it is not a number.
	 */
	public static String TimeGetDay(String time) {
		try {
			return format("yyyy-MM-dd", Long.parseLong(time.trim()));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * The same day format as TimeGetDay, for the last-active day.
	 */
	public static String formatTime(String time) {
		return TimeGetDay(time);
	}

	/**
	 * A time given as text as "yyyy-MM-dd HH:mm", or without the year as "MM-dd HH:mm"; "" when
	 * it is not a number.
	 */
	public static String TimeStampDate(String time, boolean withYear) {
		try {
			return format(withYear ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm", Long.parseLong(time.trim()));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * A message time as the server or the database gives it, as milliseconds text: a number of
	 * up to ten digits is taken as seconds, a longer one as milliseconds, and
	 * "yyyy-MM-dd HH:mm:ss" is parsed in the local time zone. Anything else is returned as it is.
	 */
	public static String parseDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return date;
		}
		String text = date.trim();
		if (TextUtils.isDigitsOnly(text)) {
			return text.length() <= 10 ? String.valueOf(Long.parseLong(text) * 1000) : text;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * The weekday's name in the language the app shows.
	 */
	public static String parseDateWeek(Context context, long time) {
		return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(new Date(time));
	}

	/**
	 * True when the time falls in the current week, the week starting on the locale's first day.
	 */
	public static boolean isThisWeek(Context context, long time) {
		Calendar start = Calendar.getInstance(context.getResources().getConfiguration().locale);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
			start.add(Calendar.DAY_OF_MONTH, -1);
		}
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 7);
		return time >= start.getTimeInMillis() && time < end.getTimeInMillis();
	}

	/**
	 * The first time after the given one at which the clock shows hour:minute.
	 */
	public static long getNextTimeMinus(long time, int hour, int minute) {
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(time);
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= time) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis();
	}

	// ---- screen and dialogs ----

	public static int dip2px(Context context, int dip) {
		return DensityUtil.getInstance(context).dip2px(dip);
	}

	public static int getScreenWidth(Context context) {
		return DensityUtil.getInstance(context).getScreenWidth();
	}

	/**
	 * Shows the dialog unless the activity is gone or finishing.
	 */
	public static void showDialog(Activity activity, Dialog dialog) {
		if (activity != null && !activity.isFinishing() && dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Dismisses the dialog if it shows, unless its activity is already destroyed (its window is
	 * gone then).
	 */
	public static void dismissDialog(Activity activity, Dialog dialog) {
		if (dialog == null || !dialog.isShowing() || (activity != null && activity.isDestroyed())) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			DebugLog.logd("Tool", "dismissDialog", e);
		}
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// ---- the user's own card ----

	/**
	 * True when the user's own card has every field that Common.unCompleteFields asks for.
	 */
	public static boolean isMycardComplete() {
		return TextUtils.isEmpty(Common.unCompleteFields(JwApplication.getAppContext()));
	}

	/**
	 * The fields the user's own card still lacks, as Common.unCompleteFields lists them.
	 */
	public static String returnMyCardColumn(Context context) {
		return Common.unCompleteFields(context);
	}

	public static boolean isTrialUser() {
		return Common.isTrailMode();
	}

	// ---- files ----

	public static boolean isMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The back side's picture path that belongs to a front picture: "a/1.jpg" gives
	 * "a/1_back.jpg".
	 */
	public static String changeFile(String frontPath) {
		int dot = frontPath.lastIndexOf(".jpg");
		return dot < 0 ? frontPath + "_back" : frontPath.substring(0, dot) + "_back.jpg";
	}

	/**
	 * Renames the file and returns the new path, or the old one when it could not be renamed.
	 */
	public static String renameFile(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath)) ? newPath : oldPath;
	}

	/**
	 * Packs the file into "<name>.zip" in its folder and returns the zip, or null on failure.
	 */
	public static File zipFile(File file, String name) {
		File zip = new File(file.getParentFile(), name + ".zip");
		return newzipFiles(zip.getAbsolutePath(), new String[] { file.getAbsolutePath() }) ? zip : null;
	}

	/**
	 * Packs the files, each under its own name, into a new zip at zipPath; files that do not
	 * exist are left out. False when the zip cannot be written.
	 */
	public static boolean newzipFiles(String zipPath, String[] files) {
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(zipPath));
			byte[] buffer = new byte[8192];
			for (String path : files) {
				File file = new File(path);
				if (!file.isFile()) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						zip.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
			zip.close();
			zip = null;
			return true;
		} catch (IOException e) {
			DebugLog.logd("Tool", "newzipFiles failed: " + zipPath, e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The file path of a picked picture: a file Uri's path, or the media store's data column.
	 * Null when neither gives one.
	 */
	public static String getPath(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Opens the file in the app that handles its type (an .apk in the installer).
	 */
	public static void openFile(Context context, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
		if (type == null) {
			type = "apk".equalsIgnoreCase(extension) ? "application/vnd.android.package-archive" : "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.logd("Tool", "no app opens " + file, e);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when some activity handles the action.
	 */
	public static boolean canActionHandlable(Context context, String action) {
		return !context.getPackageManager()
				.queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * A chat picture's full-size URL: the thumbnail folder "/img/" becomes "/largepic/", the rule
	 * PhotoViewActivity also uses; other URLs stay as they are.
	 */
	public static String getChatLargeImage(String url) {
		return url == null ? null : url.replace("/img/", "/largepic/");
	}

	/**
	 * A news picture's full-size URL, by the same rule as getChatLargeImage.
	 */
	public static String getNewsLargeImage(String url) {
		return getChatLargeImage(url);
	}

	// ---- bitmaps ----

	/**
	 * The power of two by which a width x height picture is scaled down to fit maxWidth x
	 * maxHeight.
	 */
	private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		while (width / sample > maxWidth || height / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The JPEG data decoded to fit width x height, or null when it does not decode or memory
	 * runs out.
	 */
	public static Bitmap optimizeBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Like optimizeBitmap, for a picture file.
	 */
	public static Bitmap optimizeBitmapByFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The picture file decoded with at most maxNumOfPixels pixels, or null when it does not
	 * decode or memory runs out.
	 */
	public static Bitmap makeBitmap(String path, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The bitmap stretched to width x height with rounded corners; radii holds an x and a y
	 * radius per corner, clockwise from top left, as Path.addRoundRect takes them. Null when
	 * there is no bitmap, no size or no radii.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, int width, int height, float[] radii) {
		if (bitmap == null || width <= 0 || height <= 0 || radii == null || radii.length < 8) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
		new Canvas(output).drawPath(path, paint);
		return output;
	}
}
