package org.seasar.eclipse;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the .jar and .zip files of a directory.
 */
public final class JarZipFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.endsWith(".jar") || name.endsWith(".zip");
	}

	/**
	 * Returns null when dir is not a readable directory, as File.listFiles does.
	 */
	public static File[] listFiles(File dir) {
		return dir.listFiles(new JarZipFilter());
	}
}
