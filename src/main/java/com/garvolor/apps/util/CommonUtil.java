/*
 * Static helpers used across the app: money, unit and screen-size conversions, resource and
 * manifest lookups, URL completion, bitmap decoding and saving, and date formatting, parsing and
 * comparison. The methods share no state, and each date method builds its own SimpleDateFormat.
 */
package com.garvolor.apps.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 通用工具类 */
public class CommonUtil {

	/**
	 * 金额由分转换为元，保留两位小数
	 * @param fen 金额(单位：分)
	 * @return 如 1990 → "19.90"
	 */
	public static String currencyFormatToYuan(double fen) {
		// Dividing a double by 100 keeps the fraction, and the CHINA symbols fix "." as the
		// decimal point whatever the device locale. For example, 1990 gives 19.9, printed "19.90",
		// and 5 gives "0.05".
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINA)).format(fen / 100);
	}

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 10dp at
		// density 1.5 is 15.5 → 15, and 3dp at density 2.75 is 8.75 → 9.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * px转dp
	 */
	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 15px at density 1.5 gives 10 + 0.5 → 10.
		return (int) (px / density + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills a fresh DisplayMetrics from the default display of the Activity's window;
		// getHeightPixels does the same and reads the height instead.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getHeightPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 根据资源名称取资源ID，如 ("life_5", "drawable")；没有该资源时返回0
	 */
	public static int getResIdByName(Context context, String name, String type) {
		// getIdentifier searches only this app's own package, so resources of other packages are
		// not found.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 读取AndroidManifest.xml中application下的meta-data值；没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application has no meta-data at all. A missing key also
			// yields null, and so does a non-string value such as a number, since getString
			// returns only strings.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设备标识(ANDROID_ID)
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 判断字符串类型：全为数字时返回"NUM"，否则返回"STR"
	 */
	public static String getStrType(String str) {
		// "+" needs at least one digit, so both "" and null give "STR". Signs and decimal points
		// also give "STR", e.g. "-12" or "1.5".
		if (str != null && str.matches("[0-9]+")) {
			return "NUM";
		}
		return "STR";
	}

	/**
	 * 补全链接地址：没有http://或https://开头的加上http://
	 */
	public static String getUrl(String url) {
		if (url == null || "".equals(url.trim())) {
			return url;
		}
		url = url.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * 读取本地图片，按宽高缩放为位图；文件无法解码时返回null
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the size into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the next halving would still be at least w×h on both sides, so
		// the decoded image is never smaller than the target. For 4000×3000 to 500×500: 2 gives
		// 2000×1500, 4 gives 1000×750, and 8 would give 500×375, which fails because 375 < 500, so
		// the sample stays 4.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// The final step stretches the bitmap to exactly w×h, ignoring its aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable already owns a bitmap, and that bitmap is returned itself.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a ColorDrawable, report -1, so each side is
		// clamped to at least 1 for createBitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 将位图以PNG保存到上传目录
	 * @param fileName 文件名
	 * @param bitmap 位图
	 * @return 保存后的文件路径；保存失败时返回null
	 */
	public static String saveBitmapToSD(String fileName, Bitmap bitmap) {
		// mkdirs also creates missing parents. Its result is not checked: if the folder cannot be
		// made, opening the stream throws an IOException and the method returns null.
		File dir = new File(Constants.UPLODAD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// The path is returned only after flush; the finally block closes the stream on both
			// success and failure.
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按类型格式化日期；date为null时返回""
	 * <br>1: yyyy-MM-dd HH:mm  2: yyyy-MM-dd HH:mm:ss  4: yyyy-MM-dd  5: yyyy-MM-dd
	 * <br>6: MM月dd日 HH点  7: HH:mm
	 */
	public static String formatDateByType(Date date, int type) {
		if (date == null) {
			return "";
		}
		String pattern;
		// Types not listed here, including 4, 5 and any unknown value, fall to the default
		// "yyyy-MM-dd".
		switch (type) {
		case 1:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case 2:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		case 6:
			pattern = "MM月dd日 HH点";
			break;
		case 7:
			pattern = "HH:mm";
			break;
		default:
			pattern = "yyyy-MM-dd";
			break;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 将"yyyy-MM-dd"格式的字符串转为日期
	 */
	public static Date StrToDate(String str) {
		// Delegates with the day-only pattern, so failed parsing likewise returns null.
		return StrToDate(str, "yyyy-MM-dd");
	}

	/**
	 * 按格式将字符串转为日期；无法解析时返回null
	 */
	public static Date StrToDate(String str, String pattern) {
		try {
			// parse reads from the start of the text and may stop before its end, so extra
			// characters after a valid date are ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 与当前时间比较
	 * @return -1：已早于当前时间；1：晚于当前时间；0：相同
	 */
	public static int compareDate(Date date) {
		long now = System.currentTimeMillis();
		// date must not be null. The comparison is in milliseconds, so 0 is returned only when
		// both instants match exactly.
		if (date.getTime() < now) {
			return -1;
		} else if (date.getTime() > now) {
			return 1;
		}
		return 0;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm:ss"格式的时间串规范后返回，用于提交给服务器；无法解析时原样返回
	 */
	public static String dateFormat(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// Parsing and then formatting again normalises the text: a time part written 9:5:0
			// comes back as 09:05:00. Lenient parsing also rolls out-of-range fields forward into
			// the next unit.
			return format.format(format.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
	}
}
