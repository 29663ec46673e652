/*
 * Maps a book id and chapter id to a cached chapter text file under a fixed external-storage
 * folder. It also checks for files and folders, creates folders, writes a string in a chosen
 * charset and deletes folders recursively.
 */
package com.p1001.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 章节缓存文件：/mnt/sdcard/1001P/book/书籍id/章节id.txt
 */
public class FileManager {

	public static final String BOOK_DIR = "/mnt/sdcard/1001P/book/";

	public static String getFileName(String bk_id, String chapter_id) {
		return BOOK_DIR + bk_id + "/" + chapter_id + ".txt";
	}

	public static boolean existFile(String path) {
		return new File(path).isFile();
	}

	public static boolean existDir(String path) {
		return new File(path).isDirectory();
	}

	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Overwrites any existing file. An IOException, including one for an unknown charset name, is
	 * only printed, so the caller gets no sign of failure.
	 */
	public static void write(String content, String path, String charset) {
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), charset);
			out.write(content);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Children are deleted first because a directory must be empty before it can go. listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	public static void delDirectory(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delDirectory(child);
			}
		}
		file.delete();
	}
}
