/*
 * Thin wrappers over java.nio.file.Files for callers that hold java.io.File: whole-file UTF-8 text
 * reads and writes, and copying.
 */
package org.seasar.eclipse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads, writes and copies files, as UTF-8 text where text is meant.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static String readText(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	public static void writeText(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text);
	}

	public static void copyFile(File src, File dest) throws IOException {
		// REPLACE_EXISTING makes a repeated copy overwrite dest instead of failing.
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
