/*
 * Static helpers shared across the app, grouped around timestamps, media file paths, view cleanup,
 * bitmap cropping, video codec checks, zip archives and firmware update checks. Every local-time
 * string comes from the same steps: format an instant in UTC, reparse that text as UTC, then
 * format it again in the device zone. The convertToLocal* overloads all end in the
 * String-and-format overload. Storage locations come from the "AppDataDirectory" value read
 * through CMDataSaveUtil, falling back to internal storage, and the firmware path and update check
 * build on that same root. The class holds no mutable fields.
 */
package jp.co.galrotra.daction360s.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;

public class CMUtil {
	private static final String TAG = "CMUtil";

	/**
	 * Chunk size for the copy loops in unzipFile and zipFile; each call allocates its own buffer
	 * of this size.
	 */
	private static final int BUFFER_SIZE = 10240;

	/**
	 * The extensions are upper case and the isXxxFile checks use endsWith, which is
	 * case-sensitive, so a name ending in ".mov" is not treated as a movie.
	 */
	public static final String ImageFileExtension = ".JPG";
	public static final String MovieFileExtension = ".MOV";
	public static final String LogFileExtension = ".LOG";

	/**
	 * Current time as year-month-day digits in the device time zone, produced through the UTC
	 * round trip in convertToLocalTimezoneString.
	 */
	public static final String getDate() {
		return convertToLocalTimezoneString(System.currentTimeMillis(), "yyyyMMdd");
	}

	public static final String getDate(String format) {
		return convertToLocalTimezoneString(System.currentTimeMillis(), format);
	}

	public static final String getTimestamp() {
		return convertToLocalTimezoneString(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	public static final String getTimestampForLog() {
		return convertToLocalTimezoneString(System.currentTimeMillis(), "HH:mm:ss.SSS");
	}

	public static final String getAppName() {
		Context context = App.getContext();

		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static boolean isMovieFile(@NonNull String path) {
		return path.endsWith(MovieFileExtension);
	}

	public static boolean isImageFile(@NonNull String path) {
		return path.endsWith(ImageFileExtension);
	}

	public static boolean isLogFile(@NonNull String path) {
		return path.endsWith(LogFileExtension);
	}

	/**
	 * Every slash is removed from both parts before they are joined, so the result has exactly one
	 * folder level; for example ("DCIM/100", "a.MOV") gives "/DCIM100/a.MOV".
	 */
	public static String createFilePath(@NonNull String folder, @NonNull String fileName) {
		String path = "";
		path += "/" + folder.replace("/", "");
		path += "/" + fileName.replace("/", "");
		return path;
	}

	/**
	 * Takes the text before the last slash and removes all slashes, so "/DCIM/a.MOV" gives "DCIM"
	 * and "/x/y/a.MOV" gives "xy"; the path must contain a slash, since lastIndexOf returning -1
	 * makes substring throw.
	 */
	public static String getFolderName(@NonNull String path) {
		return path.substring(0, path.lastIndexOf("/")).replace("/", "");
	}

	/**
	 * Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
	 * string is returned.
	 */
	public static String getFileName(@NonNull String path) {
		return path.substring(path.lastIndexOf("/") + 1).replace("/", "");
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Compares only the language code, so any Japanese-language locale matches regardless of
	 * region.
	 */
	public static final boolean isJapaneseLocale() {
		return Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage());
	}

	/**
	 * Only TextView instances are resized, and children of a ViewGroup are not visited.
	 */
	public static final void resizeFont(Context context, View view) {
		if (view == null)
			return;

		if (view instanceof TextView) {
			TextView textView = (TextView)view;
			float  fontSize = textView.getTextSize();
			float  scale = context.getResources().getDisplayMetrics().scaledDensity;

			float fontSizeScaleFactor;
			float baseDensity = 2.55f;
			float density = context.getResources().getDisplayMetrics().density;

			// The current pixel size is turned back into sp by dividing by scaledDensity, then
			// multiplied by the smaller of density and 2.55 over the larger, so the factor is at
			// most 1. Example: 42 px at density 3.0 and scaledDensity 3.0 gives 14 sp times 0.85 =
			// 11.9, rounded to 12 and applied as dip.
			if (density >= baseDensity) {
				float densityScaleFactor = baseDensity / density;
				fontSizeScaleFactor = (fontSize / scale) * densityScaleFactor;
			} else {
				float densityScaleFactor = density / baseDensity;
				fontSizeScaleFactor = (fontSize / scale) * densityScaleFactor;
			}

			// Rounding to a whole unit happens before setTextSize; a size under 0.5 becomes 0.
			fontSizeScaleFactor = Math.round(fontSizeScaleFactor);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeScaleFactor);
		}
		else if (view instanceof Button) {
			Button button = (Button)view;
			float  fontSize = button.getTextSize();
			float  scale = context.getResources().getDisplayMetrics().scaledDensity;

			float fontSizeScaleFactor;
			float baseDensity = 2.55f;
			float density = context.getResources().getDisplayMetrics().density;

			if (density >= baseDensity) {
				float densityScaleFactor = baseDensity / density;
				fontSizeScaleFactor = (fontSize / scale) * densityScaleFactor;
			} else {
				float densityScaleFactor = density / baseDensity;
				fontSizeScaleFactor = (fontSize / scale) * densityScaleFactor;
			}

			fontSizeScaleFactor = Math.round(fontSizeScaleFactor);

			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeScaleFactor);
		}
	}

	/**
	 * Clears images and backgrounds on the view and, through recursion, on its whole subtree.
	 */
	public static final void cleanupView(View view) {
		if (view == null)
			return;

		// ImageButton is a subclass of ImageView, and both branches drop the image drawable.
		if (view instanceof ImageButton) {
			ImageButton imageButton = (ImageButton)view;

			imageButton.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView imageView = (ImageView)view;

			imageView.setImageDrawable(null);
		}
		else if (view instanceof SeekBar) {
			// The progress is reset before its drawable and thumb are removed.
			SeekBar seekBar = (SeekBar)view;
			seekBar.setProgress(0);
			seekBar.setProgressDrawable(null);
			seekBar.setThumb(null);
		}

		// Runs for every non-null view, containers included, before their children are visited.
		view.setBackground(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			int size = vg.getChildCount();
			for(int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}

	// 指定の View に対して、すべての子 View (Sub tree) を取得する
	public static ArrayList<View> getAllChildren(View view) {
		// Builds a pre-order list: the view itself first, then each child's full subtree
		// depth-first in child order; a view that is not a ViewGroup yields a one-element list,
		// and null yields a list holding null.
		ArrayList<View> viewList = new ArrayList<View>();

		if (!(view instanceof ViewGroup)) {
			viewList.add(view);
			return viewList;
		}

		ViewGroup vg = (ViewGroup) view;
		viewList.add(view);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View target = vg.getChildAt(i);
			ArrayList<View> childList = new ArrayList<View>();
			childList.addAll(getAllChildren(target));
			viewList.addAll(childList);
		}

		return viewList;
	}

	public static String getSuffix(String fname){
		if (fname == null){
			return null;
		}
		// Uses the last dot, so "a.b.MOV" gives "MOV", "name." gives an empty string, and a name
		// without a dot gives null.
		int point = fname.lastIndexOf(".");
		if (point != -1) {
			return fname.substring(point + 1);
		}
		return null;
	}

	/**
	 * With no suffix the new one is appended after a dot, so ("clip", "LOG") gives "clip.LOG";
	 * otherwise the old suffix text is substituted with String.replace.
	 */
	public static String convertSuffix(String fname, @NonNull String suffix){
		String orgSuffix = CMUtil.getSuffix(fname);

		if (orgSuffix == null) {
			return fname + "." + suffix;
		}

		return fname.replace(orgSuffix, suffix);
	}

	/**
	 * String.replace swaps every ".MOV" in the path for ".LOG", folder names included.
	 */
	public static String convertLogFilePath(@NonNull String path) {
		return path.replace(MovieFileExtension, LogFileExtension);
	}

	/**
	 * Turns "/S0" after a slash into "/00"; convertCenterRecFilePath does the reverse, so the two
	 * undo each other on a path holding only one of these markers.
	 */
	public static String convertRecFilePath(@NonNull String path) {
		return path.replace("/S0", "/00");
	}
	public static String convertCenterRecFilePath(@NonNull String path) {
		return path.replace("/00", "/S0");
	}

	/**
	 * mkdirs returns true only when it creates the directory now, so the log appears once, on
	 * creation; the File is returned whether or not the directory exists.
	 */
	public static File getFolderStorageDir(Context context) {
		File file = new File(CMDataSaveUtil.loadString(context, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(context)));
		if (file.mkdirs()) {
			Log.e("", "Made directory: " + file.getAbsolutePath());
		}
		return file;
	}

	public static File getFolderStorageDir(Context context, String albumName) {
		// Same stored root as the overload above, with albumName as a child directory created on
		// demand.
		String ddd = CMDataSaveUtil.loadString(context, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(context));
		File file = new File(ddd, "/" + albumName);

		if (file.mkdirs()) {

			Log.e("", "Made directory: " + file.getAbsolutePath());
		}
		return file;
	}

	/**
	 * Builds the path under the stored data root without creating the FIRMWARE directory.
	 */
	public static String getFirmwareFilePath() {
		return String.format("%s/%s/%s",
				CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(App.getContext())),
				"FIRMWARE",
				"firmware.bin");
	}

	/**
	 * A newer version counts only for a connected firmware in the "GALROTRA" series, and the
	 * comparison is numeric on the stored longs.
	 */
	public static boolean isNewFirmwareReleased() {
		long releasedFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "NewFirmwareVersion");
		long connectedFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "ConnectedFirmwareVersion");

		return FwVersionParser.includeSeries("GALROTRA", connectedFirmwareVersion) &&
				releasedFirmwareVersion > connectedFirmwareVersion;
	}

	/**
	 * Needs both a newer stored release and a downloaded file at getFirmwareFilePath.
	 */
	public static boolean firmwareUpdateRequired() {
		boolean newFirmwareReleased = isNewFirmwareReleased();
		File file = new File(getFirmwareFilePath());
		return newFirmwareReleased && file.exists();
	}

	/**
	 * タイムゾーンの変換
	 * フォーマットを変えずに変換
     */
	public static long convertToLocalTimezone(long time) {
		// Passes through a "yyyyMMddHHmmss" string, so the instant is kept but cut to whole
		// seconds: 1500 ms in gives 1000 ms out.
		Date date = convertToLocalTimezoneDate(time, "yyyyMMddHHmmss");

		return date.getTime();
	}

	/**
	 * タイムゾーンの変換
     */
	public static Date convertToLocalTimezoneDate(long time, String format) {
		Date date = new Date(time);
		return convertToLocalTimezoneDate(date, format);
	}

	/**
	 * タイムゾーンの変換
     */
	public static Date convertToLocalTimezoneDate(String str, String format) {
		// Reads str as a UTC wall time before the shared round trip.
		Date date = stringToDateWithUtcTimezone(str, format);
		return convertToLocalTimezoneDate(date, format);
	}

	/**
	 * タイムゾーンの変換
     */
	public static Date convertToLocalTimezoneDate(Date date, String format) {
		// Formats the instant in the device zone, then parses that text in the same zone, so the
		// result is the same instant reduced to the fields the format holds; parse with a
		// ParsePosition returns null instead of throwing when the text does not match.
		String timezoneString = convertToLocalTimezoneString(date, format);

		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());	// デバイスのタイムゾーン

		sdf2.setTimeZone(TimeZone.getDefault());
		return sdf2.parse(timezoneString, new ParsePosition(0));
	}

	/**
	 * タイムゾーンの変換
     */
	public static String convertToLocalTimezoneString(long time, String format) {
		Date date = new Date(time);
		return convertToLocalTimezoneString(date, format);
	}

	/**
	 * タイムゾーンの変換
     */
	public static String convertToLocalTimezoneString(String str, String format) {
		// Reads str as a UTC wall time and writes the same instant as device wall time; with the
		// device at UTC+9 and format "HH:mm", "00:00" becomes "09:00".
		String timezoneString;

		Date date = stringToDateWithUtcTimezone(str, format);

		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());	// デバイスのタイムゾーン
		sdf2.setTimeZone(TimeZone.getDefault());
		timezoneString = sdf2.format(date);
		return timezoneString;
	}

	/**
	 * タイムゾーンの変換
     */
	public static String convertToLocalTimezoneString(Date date, String format) {
		// Formats in UTC and hands the text to the String overload, which reads it back as UTC, so
		// the output is the date written in the device zone.
		String strTmp = dateToStringWithUtcTimezone(date, format);

		String timezoneString;

		timezoneString = convertToLocalTimezoneString(strTmp, format);

		return timezoneString;
	}

	public static Date convertToUtcTimezoneDate(String str, String format) {
		return stringToDateWithUtcTimezone(str, format);
	}
	/**
	 * Reverse of the local conversion: with the device at UTC+9, "09:00" under "HH:mm" becomes
	 * "00:00".
	 */
	public static String convertToUtcTimezoneString(String str, String format) {
		Date date = stringToDateWithLocalTimezone(str, format);
		return dateToStringWithUtcTimezone(date, format);
	}


	/**
	 * Scales down, keeping the aspect ratio, so the result fits inside width by height. It uses
	 * the smaller of the two ratios, which is at most 1 once either side reaches its limit.
	 * Example: 4000×2000 into 1000×1000 gives ratios 0.25 and 0.5, so 0.25 and a 1000×500 result.
	 */
	public static Bitmap getResizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}

		Bitmap destBmp = null;
		int destW = bitmap.getWidth();
		int destH = bitmap.getHeight();

		if(destW >= width || destH >= height) {
			float sclW = (float)width / destW;
			float sclH = (float)height / destH;
			float scl = (sclW > sclH) ? sclH : sclW;

			Matrix matrix = new Matrix();
			matrix.postScale(scl, scl);

			// createBitmap can hand back the source itself, and the input is recycled only when a
			// new object was made, so callers must use only the returned bitmap afterwards.
			destBmp = Bitmap.createBitmap(bitmap, 0, 0, destW, destH, matrix, false);
			// 不要になったbitmapを開放
			if (destBmp != bitmap) {
				bitmap.recycle();
			}

		}
		else {
			// Smaller images are returned as they are, not enlarged.
			destBmp = bitmap;
		}

		return destBmp;
	}

	public static Bitmap getCircleCroppedBitmap(Bitmap bitmap, CameraOperationMode mode, CameraOrientation orientation) {
		if (bitmap == null) {
			return null;
		}

		if (orientation == null)
			orientation = CameraOrientation.Up;

		// Drive, circuit and parking modes use the left square, action mode the right, and any
		// other mode, null included, the center.
		CropArea cropArea = CropArea.CropAreaCenter;

		if (mode == CameraOperationMode.DriveRecMode || mode == CameraOperationMode.CircuitRecMode || mode == CameraOperationMode.ParkingRecMode) {
			cropArea = CropArea.CropAreaLeft;
		}
		else if (mode == CameraOperationMode.ActionRecMode) {
			cropArea = CropArea.CropAreaRight;
		}

		return getCircleCroppedBitmap(bitmap, cropArea, orientation);
	}

	/**
	 * Selects which square of a wide frame the circle is cut from.
	 */
	private enum CropArea {
		CropAreaLeft,
		CropAreaCenter,
		CropAreaRight
	}

	/**
	 * For a frame wider than tall, s is half the width: the frame is first cut to a band s high,
	 * centered vertically, then one s×s square is taken. Example 1920×1080: s=960 and y=60 give a
	 * 1920×960 band, then x is 0 for left, 480 for center and 960 for right. Otherwise s stays the
	 * height and nothing is cropped.
	 */
	private static Bitmap getCircleCroppedBitmap(@NonNull Bitmap bitmap, @NonNull CropArea cropArea, @NonNull CameraOrientation orientation) {
		Bitmap sbmp = bitmap;

		int s = sbmp.getHeight();
		if(sbmp.getWidth() > sbmp.getHeight()) {
			s = sbmp.getWidth() / 2;
			if (s != sbmp.getHeight()) {
				s = (int) Math.floor(sbmp.getWidth() / 2d);   // 正方形のサイズ
				int x = 0;
				int y = (int) Math.floor((sbmp.getHeight() - s) / 2d);
				// Each crop runs only when its region fits, so a wide frame shorter than s keeps
				// its full size and the circle is drawn on it uncropped.
				if (x >= 0 && sbmp.getWidth() >= x + s && sbmp.getHeight() >= y + s) {
					sbmp = Bitmap.createBitmap(sbmp, x, y, sbmp.getWidth(), s, null, true);
				}
			}

			// 中央部分を正方形(a)に切り抜き
			int x = (int) Math.floor((sbmp.getWidth() - s) / 2d);
			// Starts at the centered offset; the switch overrides it for the left and right areas.
			int y = 0;
			switch(cropArea) {
				case CropAreaLeft:
					x = 0;
					break;
				case CropAreaCenter:
					//ignore
					break;
				case CropAreaRight:
					x = sbmp.getWidth() - s;
					break;
				default:
					//ignore
					break;
			}

			if (x >= 0 && sbmp.getWidth() >= x + s && sbmp.getHeight() >= y + s) {
				sbmp = Bitmap.createBitmap(sbmp, x, y, s, s, null, true);
			}
		}

		// 描画先 円形Bmp (A)
		Bitmap distM = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		// The circle is centered at s/2 with radius s/2 on a fresh ARGB_8888 bitmap, so pixels
		// outside it stay transparent.
		BitmapShader shader = new BitmapShader(sbmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setShader(shader);
		Canvas canvas = new Canvas(distM);
		canvas.drawCircle(s/2f, s/2f, s/2f, pt);

		// Down rotates 180 for every area. For Right or Left orientation the left and right areas
		// turn in opposite directions, and the center area turns only for Down.
		int rotation = 0;
		if(orientation == CameraOrientation.Down) {
			rotation = 180;
		}
		else {
			switch (cropArea) {
				case CropAreaLeft:
					if (orientation == CameraOrientation.Right) {
						rotation = 90;
					} else if (orientation == CameraOrientation.Left) {
						rotation = -90;
					}
					break;
				case CropAreaCenter:
					//ignore
					break;
				case CropAreaRight:
					if (orientation == CameraOrientation.Right) {
						rotation = -90;
					} else if (orientation == CameraOrientation.Left) {
						rotation = 90;
					}
					break;
				default:
					//ignore
					break;
			}
		}

		// (A)から回転
		Matrix mtx = new Matrix();
		// Rotates around the bitmap center, so a square result keeps its size for 90, -90 and 180.
		mtx.setRotate(rotation, distM.getWidth()/2f, distM.getHeight()/2f);
		return Bitmap.createBitmap(distM, 0, 0, distM.getWidth(), distM.getHeight(), mtx, true);
	}

	public static Date stringToDateWithLocalTimezone(String str, String format) {

		Date date;

		// A new formatter per call means no SimpleDateFormat state is shared between calls;
		// parsing returns null when the text does not match the format.
		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());	// デバイスのタイムゾーン
		sdf2.setTimeZone(TimeZone.getDefault());
		date = sdf2.parse(str, new ParsePosition(0));

		return date;
	}

	public static String dateToStringWithLocalTimezone(Date date, String format) {
		String strTmp;

		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());	// デバイスのタイムゾーン
		sdf2.setTimeZone(TimeZone.getDefault());
		strTmp = sdf2.format(date);

		return strTmp;
	}

	public static Date stringToDateWithUtcTimezone(String str, String format) {
		Date date;

		// Same as the local-zone parser but with the zone fixed to UTC.
		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		date = sdf2.parse(str, new ParsePosition(0));

		return date;
	}

	public static String dateToStringWithUtcTimezone(Date date, String format) {
		String strTmp;

		SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.getDefault());
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));	//UTC
		strTmp = sdf2.format(date);

		return strTmp;
	}

	public static final Point getDisplaySize(Activity activity) {
		WindowManager manager = activity.getWindowManager();
		Display disp = manager.getDefaultDisplay();
		Point point = new Point();
		disp.getSize(point);

		return point;
	}

	/**
	 * Multiplies by density, so 10 dp at density 2.0 is 20 px; convertPx2Dp divides by the same
	 * value.
	 */
	public static float convertDp2Px(float dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (dp * scale);
	}

	public static float convertPx2Dp(float px, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (px / scale);
	}

	public static int getStatusBarHeight(Activity activity) {
		int result = 0;
		// Looks up the platform dimension by name; the result stays 0 when it is not defined.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getPopupHeight(Activity activity) {
		// Below API 23 the height is the display height minus the status bar, in pixels; from API
		// 23 on, MATCH_PARENT is returned for the caller's layout parameters.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Display disp = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			disp.getSize(point);

			int statusBarHeight = getStatusBarHeight(activity);       // メインウィンドウのない領域の取得

			return point.y - statusBarHeight;
		}
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Draws the pixel array into a new bitmap of the given config with red and blue swapped and
	 * the rows flipped vertically; argbData must hold at least width×height values, read with a
	 * stride of width.
	 */
	public static Bitmap createBitmap(int[] argbData, int width, int height, Bitmap.Config config){
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The first row takes its value from the third channel and the third row from the first,
		// swapping red and blue while green and alpha pass through.
		ColorMatrix cmatrix = new ColorMatrix(new float[] {
				0, 0, 1, 0, 0,
				0, 1, 0, 0, 0,
				1, 0, 0, 0, 0,
				0, 0, 0, 1, 0});
		paint.setColorFilter(new ColorMatrixColorFilter(cmatrix));
		Bitmap result = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(result);
		Matrix matrix = new Matrix();
		// Scaling y by -1 and then moving down by height places the first data row at the bottom
		// of the bitmap.
		matrix.postScale(1, -1);
		matrix.postTranslate(0, height);
		c.concat(matrix);
		c.drawBitmap(argbData, 0, width, 0, 0, width, height, false, paint);
		return result;
	}

	public static boolean isSupportedDecodeVideoSizeAndFrameRate(int width, int height, double frameRate){
		// Only the first decoder listed for video/avc is asked; with none found the answer is
		// false, and the result is logged either way.
		MediaCodecInfo videoCodecInfo = selectDecoderCodec("video/avc");

		boolean isSupported = false;
		if (videoCodecInfo != null) {
			MediaCodecInfo.CodecCapabilities caps = videoCodecInfo.getCapabilitiesForType("video/avc");
			isSupported = caps.getVideoCapabilities().areSizeAndRateSupported(width, height, frameRate);
		}

		if (isSupported) {
			CMLog.e(TAG, "SupportedDecodeVideoSizeAndFrameRate: " + width + " × " + height + " ( " + frameRate + " fps )");
		}
		else {
			CMLog.e(TAG, "UnsupportedDecodeVideoSizeAndFrameRate: " + width + " × " + height + " ( " + frameRate + " fps )");
		}

		return isSupported;
	}

	/**
	 * Same check as the decoder version, against the first AVC encoder found.
	 */
	public static boolean isSupportedEncodeVideoSizeAndFrameRate(int width, int height, double frameRate){
		MediaCodecInfo videoCodecInfo = selectEncoderCodec("video/avc");

		boolean isSupported = false;
		if (videoCodecInfo != null) {
			MediaCodecInfo.CodecCapabilities caps = videoCodecInfo.getCapabilitiesForType("video/avc");
			isSupported = caps.getVideoCapabilities().areSizeAndRateSupported(width, height, frameRate);
		}

		if (isSupported) {
			CMLog.e(TAG, "SupportedEncodeVideoSizeAndFrameRate: " + width + " × " + height + " ( " + frameRate + " fps )");
		}
		else {
			CMLog.e(TAG, "UnsupportedEncodeVideoSizeAndFrameRate: " + width + " × " + height + " ( " + frameRate + " fps )");
		}

		return isSupported;
	}

	/**
	 * Walks all codecs in list order and returns the first non-encoder whose supported types match
	 * mimeType ignoring case, or null.
	 */
	private static MediaCodecInfo selectDecoderCodec(String mimeType) {
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
		for (int i = 0; i < mediaCodecList.getCodecInfos().length; i++) {
			MediaCodecInfo codecInfo = mediaCodecList.getCodecInfos()[i];

			// skip encoders
			if (codecInfo.isEncoder()) {
				continue;
			}

			// check supported type
			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Mirror of selectDecoderCodec that keeps encoders instead.
	 */
	private static MediaCodecInfo selectEncoderCodec(String mimeType) {
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
		for (int i = 0; i < mediaCodecList.getCodecInfos().length; i++) {
			MediaCodecInfo codecInfo = mediaCodecList.getCodecInfos()[i];

			// encoder
			if (codecInfo.isEncoder() == false) {
				continue;
			}

			// check supported type
			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Extracts every entry flat into the folder holding the zip, keeping only the last name
	 * component of each entry. Returns the written paths in entry order, or null on any
	 * IOException, which can leave files already written.
	 */
	public static List<String> unzipFile(String zipFilePath) {
		List<String> unZipFilePath = new ArrayList<String>();

		ZipInputStream zipStream = null;
		try {
			zipStream = new ZipInputStream(new FileInputStream(zipFilePath));

			String paths[] = zipFilePath.split("/");

			// Removes "/" plus the zip's own file name, so "/a/b/x.zip" gives "/a/b".
			String DIR = zipFilePath.replace("/" + paths[paths.length - 1], "");
			ZipEntry ze;
			while ((ze = zipStream.getNextEntry()) != null) {
				File file = new File(ze.getName());
				if (file.exists()) {
					file.delete();
				}
				// get file name
				FileOutputStream fos = new FileOutputStream(DIR + "/" + file.getName());
				// New BufferdOutputStream
				BufferedOutputStream dest = new BufferedOutputStream(fos);

				String unZipPath = DIR + "/" + file.getName();

				/*
				 * Read zipFileInputStream, write it in BufferedOutputStream
				 * using array to improve copy performance.
				 */
				byte[] buff = new byte[BUFFER_SIZE];
				int size;
				// The inner finally closes the output file even when reading the entry fails; an
				// existing file of the same name is overwritten.
				try {
					while ((size = zipStream.read(buff)) != -1) {
						dest.write(buff, 0, size);
					}

					zipStream.closeEntry();
				} finally {
					dest.close();
				}
				unZipFilePath.add(unZipPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (zipStream != null) {
					zipStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return unZipFilePath;
	}

	/**
	 * Each file is stored under its name after the last slash, so two inputs with the same name
	 * make putNextEntry throw and the method return false; any failure returns false and may leave
	 * a partial zip.
	 */
	public static boolean zipFile(List<String> filePaths, String zipFilePath) {
		byte[] buffer = new byte[BUFFER_SIZE];
		ZipOutputStream zipStream = null;
		try {
			zipStream = new ZipOutputStream(new FileOutputStream(zipFilePath));

			for (int i = 0; i < filePaths.size(); i++) {
				InputStream in = new FileInputStream(filePaths.get(i));
				String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
				try {
					zipStream.putNextEntry(new ZipEntry(fileName));
					int len;
					while ((len = in.read(buffer)) != -1) {
						zipStream.write(buffer, 0, len);
					}
				} finally {
					// The input is closed in finally even when writing fails.
					in.close();
				}
				zipStream.closeEntry();
			}
			zipStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zipStream != null) {
					zipStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Treats a position as unknown when either coordinate is within 1e-7 of zero, so (35.0, 0.0)
	 * is reported as disabled.
	 */
	public static boolean isEnabledLocation(double lat, double lng){
		boolean isEnabled = false;

		// 座標取得不可 0,0 判定
		if(Math.abs(lat) >= 1e-7f && Math.abs(lng) >= 1e-7f){
			 isEnabled = true;
		}

		return isEnabled;
	}

	/**
	 * Returns the package name from PackageInfo, or an empty string when the lookup fails.
	 */
	public static String getPackageName(Context context) {
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Converts hex to byte array
	 */
	public static byte[] hexToByteArray(String hex) {
		// An odd length gets a leading zero, so "abc" becomes "0abc" and yields {0x0a, (byte)
		// 0xbc}.
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}

		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			// Each pair is parsed in base 16 and narrowed to a byte, so "ff" gives -1; a non-hex
			// pair throws NumberFormatException, and an empty string gives an empty array.
			int v = Integer.parseInt(hex.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}
}
