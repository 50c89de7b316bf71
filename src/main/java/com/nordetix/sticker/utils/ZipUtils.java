/*
 * Unpacks every entry of a zip file into a destination folder, creating folders as it meets them
 * and copying each file entry through one reused 4 KB buffer; the zip itself is closed in a
 * finally block even when copying throws.
 */
package com.nordetix.sticker.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded sticker pack (used by both store libraries).
 */
public class ZipUtils {

	/**
	 * Extracts every entry of the zip into destDirPath, creating the folders it needs.
	 */
	public static void unZipFiles(File zipFile, String destDirPath) throws IOException {
		File destDir = new File(destDirPath);
		destDir.mkdirs();
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[4096];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may come with no entry for its folder, and FileOutputStream fails
				// when the folder is missing, so the parent is created first.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
