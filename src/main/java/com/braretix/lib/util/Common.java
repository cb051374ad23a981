/*
 * Holds static helpers: rewriting image addresses into resize-service form, converting between dp
 * and px, formatting how long ago a time was, building MD5 hex strings, loading asset bitmaps and
 * closing streams. formatImageURL sends relative paths through getFullImgUrl, and the string
 * GetDateFormart parses its input and calls the long version. getLoacalBitmapByAssets uses
 * closeStream to release its asset stream.
 */
package com.braretix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ Common 公用静态方法类
 */
public class Common {

	/**
	 * 获取图片按照尺寸调整后的地址
	 * 
	 * @param imageUrl
	 * @param dp
	 * @return
	 */
	public static String formatImageURL(String imageUrl, int dp) {
		if (imageUrl.startsWith("http://resize.images.example/")) {
			// replaceAll treats "_1." as a regex in which the dot matches any character. Every
			// match is rewritten, so "abc_1.jpg" with dp 200 becomes "abc_200x1_3.jpg".
			imageUrl = imageUrl.replaceAll("_1.", "_" + dp + "x1_3.");
		} else if (imageUrl.startsWith("http://origin.images.example")) {
			imageUrl = imageUrl.replaceAll("http://origin.images.example", "http://resize.images.example");

			Pattern p = Pattern.compile("/\\w{2}/\\w{2}/\\w{2}/");
			Matcher m = p.matcher(imageUrl);
			String s0 = "";
			// Keeps only the last "/xx/xx/xx/" match. Its slashes are then stripped, and every
			// such segment is replaced with "/" plus those six characters, so "/ab/cd/ef/n.jpg"
			// becomes "/abcdefn.jpg".
			while (m.find()) {
				s0 = m.group();
			}
			s0 = s0.replaceAll("/", "");
			imageUrl = imageUrl.replaceAll("/\\w{2}/\\w{2}/\\w{2}/", "/" + s0);

			String extName = imageUrl.substring(imageUrl.lastIndexOf("."));
			// extName includes the dot, and replace changes every occurrence, so ".jpg" with dp
			// 200 becomes "_200x1_3_0_50.jpg".
			imageUrl = imageUrl.replace(extName, "_" + dp + "x1_3_0_50" + extName);
		} else if (!imageUrl.startsWith("http:")) {
			imageUrl = getFullImgUrl("dichanren_res", imageUrl, dp, 1, "3");
		}
		System.out.println(imageUrl);
		return imageUrl;
	}

	/**
	 * "/a/b/c.jpg" with root "r", 200, 1 and "3" gives the resize host plus
	 * "r/abc_200x1_3_0_50.jpg". Null or empty input returns "". A name without a dot makes
	 * substring(-1) throw.
	 */
	public static String getFullImgUrl(String rootFoler, String photoUrl, int width, int height, String type) {
		String newUrl = "";
		String photoResizePath = "http://resize.images.example/";

		if (null != photoUrl && !"".equals(photoUrl)) {
			String extName = photoUrl.substring(photoUrl.lastIndexOf("."));
			String s = photoUrl.replace("/", "").replace(extName, "");

			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(photoResizePath).append(rootFoler).append("/").append(s).append("_").append(width)
					.append("x").append(height);
			sbUrl.append("_").append(type).append("_0_50").append(extName);

			newUrl = sbUrl.toString();
		}

		return newUrl;
	}

	/**
	 * dip转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dipTopx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest integer. At density
		// 1.5, 11dp gives 16.5 + 0.5 = 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int pxTodip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 格式化日期时间
	 * 
	 * @param lDate
	 * @return 刚刚，x分钟前，x小时前，yyyy/MM/dd HH:mm
	 */
	public static String GetDateFormart(Long lDate) {
		Date date = new Date();
		// Compares against now. A span of 10 minutes or less, including a future time, gives "刚刚".
		// Up to an hour gives whole minutes, and up to a day gives truncated hours, so 90 minutes
		// shows as 1小时前. Anything older uses the absolute format.
		long lTimeSpan = date.getTime() - lDate;

		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		if (lTimeSpan <= 10 * 60 * 1000) {
			return "刚刚";
		} else if (lTimeSpan <= 1 * 60 * 60 * 1000 && lTimeSpan > 10 * 60 * 1000) {
			return String.format("%s分钟前", lTimeSpan / (60 * 1000));
		} else if (1 * 60 * 60 * 1000 < lTimeSpan && lTimeSpan <= 24*60*60*1000) {
			return String.format("%s小时前", lTimeSpan / (60 * 60 * 1000));
		}
		
		return sd.format(new Date(lDate));
	}

	public static String GetDateFormart(String strDate) {
		// Strips a "/Date(…)/" wrapper, so "/Date(123)/" parses as 123. A remainder that is not a
		// plain long throws NumberFormatException.
		String strTemp = strDate.replace("/Date(", "").replace(")/", "");
		long lDate = Long.valueOf(strTemp);

		return GetDateFormart(lDate);
	}

	/**
	 * 进行MD5摘要处理
	 * 
	 * @param str
	 *            摘要的内容
	 * @return 十六进制摘要字符串，内容为空时返回null
	 */
	public static String toMd5(String str) {
		String md5Str = null;

		if (null != str && !"".equals(str)) {
			// getBytes uses the platform default charset, so the digest depends on it for
			// non-ASCII text.
			byte[] bytes = str.getBytes();
			md5Str = toMd5(bytes);
		}

		return md5Str;
	}

	/**
	 * Computes the digested form of the message.
	 * 
	 * @param bytes
	 *            the message to be digested
	 * @return the hex digested form of the message
	 */
	public static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();

			algorithm.update(bytes);
			byte[] digestedBytes = algorithm.digest();
			// Produces lowercase hex, two characters per byte, so an MD5 digest gives 32
			// characters.
			return toHexString(digestedBytes, "");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private static String toHexString(byte[] bts, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte bt : bts) {
			// For a byte, %02x prints the unsigned value, so -1 becomes "ff".
			hexString.append(String.format("%02x", bt)).append(separator);
		}
		return hexString.toString();
	}

	public static Bitmap getLoacalBitmapByAssets(Context c, String url) {
		// Returns null when the asset cannot be opened; the stream is closed in either case.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = c.getResources().getAssets().open(url);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(in, null);
		}
		return bitmap;
	}

	/**
	 * Either argument may be null; close failures are printed, not thrown.
	 */
	public static void closeStream(InputStream in, OutputStream out) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
