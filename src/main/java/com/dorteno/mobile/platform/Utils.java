/*
 * Small helpers used by the platform code. One builds a path under the app's internal or external
 * files directory, one reads a whole file and turns any failure into null, and one gives the MD5
 * of a string's UTF-8 bytes in hex.
 */
package com.dorteno.mobile.platform;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;

public class Utils {

	/**
	 * 文件保存路径, external: 外部存储
	 */
	public static String getFileSavePath(Context context, String name, boolean external)
	{
		// getExternalFilesDir can return null when external storage is unavailable, and File then
		// treats the name as a relative path.
		File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * 读取文件内容, 失败时返回 null
	 */
	public static String getFileText(String path, String charset)
	{
		try
		{
			return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String MD5Hexdigest(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				// Masking with 0xff keeps negative bytes from sign-extending, and %02x pads to two
				// digits, so the result is always 32 lowercase hex digits; a byte 0x0a gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
