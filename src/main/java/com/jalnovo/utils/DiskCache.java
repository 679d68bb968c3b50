/*
 * Stores strings on disk, one UTF-8 file per key, in a named subdirectory of the app cache
 * directory. put writes the file and getAsString reads it back; both return quietly on failure,
 * with getAsString giving null.
 */
package com.jalnovo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字符串的磁盘缓存, 每个key一个文件, 放在缓存目录下的cacheName目录中
 */
public class DiskCache {
	private File dir;

	private DiskCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static DiskCache get(Context context, String cacheName) {
		return new DiskCache(new File(context.getCacheDir(), cacheName));
	}

	private File getFile(String key) {
		// The file name is the decimal hash code of the key, so the key "a" maps to the file "97".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		try {
			FileOutputStream out = new FileOutputStream(getFile(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回null */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			return MyUtils.fromInputStream2String(new FileInputStream(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
