/*
 * Keeps the plug-in instance and resolves each Seasar file against the home stored in the
 * preference store, whose default comes from the SEASAR_HOME environment variable at start.
 * getHomeFile reads that preference on every call, so a changed home applies at once to all copy
 * and path methods. Copies land in a caller's directory under the source file's name;
 * getRefSeasarLibJars instead binds the SEASAR_HOME classpath variable and names the jetty/lib
 * jars through it.
 */
package org.seasar.eclipse;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class. It knows the Seasar home directory and its layout: lib/*.jar, src,
 * classes, etc/log4j.properties, etc/web.xml, jetty/etc/jetty.xml and jetty/lib/*.jar.
 */
public class SeasarPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.seasar.eclipse";

	/**
	 * The preference key of the Seasar home, also the environment variable that gives its
	 * default and the classpath variable that the referenced jars resolve through.
	 */
	private static final String SEASAR_HOME = "SEASAR_HOME";

	private static SeasarPlugin plugin;

	public SeasarPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Only the default is set; a value the user stored still wins in getSeasarHome.
		getPreferenceStore().setDefault(SEASAR_HOME, getDefaultSeasarHome());
	}

	public static SeasarPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		return ResourceBundle.getBundle("org.seasar.eclipse.SeasarPluginResources")
			.getString(key);
	}

	public String getSeasarHome() {
		return getPreferenceStore().getString(SEASAR_HOME);
	}

	public String getDefaultSeasarHome() {
		String home = System.getenv(SEASAR_HOME);
		// An unset variable yields an empty string, never null.
		return home == null ? "" : home;
	}

	public void copySeasarLibJarsToDir(File dir) throws IOException {
		copyFilesToDir(JarZipFilter.listFiles(getHomeFile("lib")), dir);
	}

	public void copySeasarClassesFilesToDir(File dir) throws IOException {
		// Every regular file in classes is copied whatever its extension; subdirectories are
		// skipped.
		copyFilesToDir(getHomeFile("classes").listFiles(), dir);
	}

	public void copyLog4jPropertiesToDir(File dir) throws IOException {
		copyFileToDir(getHomeFile("etc/log4j.properties"), dir);
	}

	public void copyWebXMLToDir(File dir) throws IOException {
		copyFileToDir(getHomeFile("etc/web.xml"), dir);
	}

	public IPath getSeasarSrcPath() {
		return new Path(getHomeFile("src").getAbsolutePath());
	}

	/**
	 * The jars of jetty/lib as paths through the SEASAR_HOME classpath variable, which is bound
	 * to the current Seasar home here.
	 */
	public IPath[] getRefSeasarLibJars() throws CoreException {
		// The variable is bound before the paths are built, so the returned entries resolve
		// against the home current now.
		JavaCore.setClasspathVariable(SEASAR_HOME, new Path(getSeasarHome()), null);
		File[] jars = JarZipFilter.listFiles(getHomeFile("jetty/lib"));
		IPath[] paths = new IPath[jars.length];
		for (int i = 0; i < jars.length; ++i) {
			// With home /opt/seasar and jetty.jar this gives SEASAR_HOME/jetty/lib/jetty.jar
			// rather than /opt/seasar/jetty/lib/jetty.jar.
			paths[i] = new Path(SEASAR_HOME).append("jetty/lib").append(jars[i].getName());
		}
		return paths;
	}

	public String getJettyXML() {
		return getHomeFile("jetty/etc/jetty.xml").getPath();
	}

	public static void handleException(String message) throws CoreException {
		// Always throws an ERROR CoreException carrying the message; it never returns normally.
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void handleException(IOException ex) {
		// Logs rather than throws, so the caller carries on after the I/O failure.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, ex.getMessage(), ex));
	}

	private File getHomeFile(String path) {
		return new File(getSeasarHome(), path);
	}

	private static void copyFileToDir(File file, File dir) throws IOException {
		FileUtil.copyFile(file, new File(dir, file.getName()));
	}

	private static void copyFilesToDir(File[] files, File dir) throws IOException {
		for (int i = 0; i < files.length; ++i) {
			if (files[i].isFile()) {
				copyFileToDir(files[i], dir);
			}
		}
	}
}
