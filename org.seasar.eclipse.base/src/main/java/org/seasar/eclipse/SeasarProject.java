/*
 * Marks Eclipse Java projects with a Seasar nature and turns them into web application projects. A
 * nature instance is fetched through getSeasarProject, which attaches the Java project and loads
 * per-project settings, such as the context path, from a properties file in the project's root
 * directory. configureAll then builds the WEB-INF layout, copies plugin-supplied jars, classes and
 * descriptors into it, rewrites the raw classpath and output folder, and registers the application
 * in the plugin's Jetty XML file. The Jetty file is edited as plain text by matching the exact
 * strings this class itself writes, so entries formatted differently are never recognized.
 */
package org.seasar.eclipse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class SeasarProject extends PlatformObject implements
		IProjectNature {

	public static final String NATURE_ID =
		"org.seasar.eclipse.seasarnature";

	private static final String PROPERTIES_FILENAME =
		".seasarproject";

	private static final String KEY_CONTEXT_PATH =
		"contextPath";

	private static final String CALL_START =
		"  <Call name=\"addWebApplication\">\n";

	private static final String CALL_END =
		"  </Call>\n";

	private static final String ARG_START =
		"    <Arg>";

	private static final String ARG_END =
		"</Arg>\n";

	private static final String CONFIGURE_END =
		"</Configure>";

	private static final String SET_CONTENTS =
		"    <Set name=\"extractWAR\">true</Set>\n" +
		"    <Set name=\"defaultsDescriptor\">webdefault.xml</Set>\n";

	private IJavaProject _javaProject;

	private IProject _project;

	private Properties _properties;

	public SeasarProject() {
		_properties = new Properties();
	}

	/**
	 * Adds the nature by appending its id after the existing ids and saving the description, with
	 * no progress monitor; it returns without change if the id is already present.
	 */
	public static void addSeasarNature(IJavaProject javaProject)
		throws CoreException {

		IProject project = javaProject.getProject();
		IProjectDescription description = project.getDescription();
		String[] prevNatureIds = description.getNatureIds();
		for (int i = 0; i < prevNatureIds.length; ++i) {
			if (prevNatureIds[i].equals(NATURE_ID)) {
				return;
			}
		}

		String[] newNatureIds = new String[prevNatureIds.length + 1];
		System.arraycopy(prevNatureIds, 0, newNatureIds, 0, prevNatureIds.length);
		newNatureIds[prevNatureIds.length] = NATURE_ID;
		description.setNatureIds(newNatureIds);
		project.setDescription(description, null);

	}

	public static void removeSeasarNature(IJavaProject javaProject) throws CoreException {
		IProject project = javaProject.getProject();
		IProjectDescription description = project.getDescription();
		String[] prevNatures = description.getNatureIds();
		// Every matching id is cut out with two array copies, e.g. [a, seasar, b] with i = 1
		// copies a, then b, giving [a, b].
		for (int i = 0; i < prevNatures.length; ++i) {
			if (prevNatures[i].equals(NATURE_ID)) {
				String[] newNatures = new String[prevNatures.length - 1];
				System.arraycopy(prevNatures, 0, newNatures, 0, i);
				System.arraycopy(prevNatures, i + 1, newNatures, i, prevNatures.length - (i + 1));
				description.setNatureIds(newNatures);
				project.setDescription(description, null);
			}
		}
	}

	/**
	 * Returns null when the project lacks the nature; otherwise each call reattaches the Java
	 * project and reloads the properties file into the instance.
	 */
	public static SeasarProject getSeasarProject(IJavaProject javaProject)
			throws CoreException {

		SeasarProject result =
			(SeasarProject) javaProject.getProject().getNature(NATURE_ID);
		if (result == null) {
			return null;
		}
		result.setJavaProject(javaProject);
		result.loadProperties();
		return result;
	}

	public static SeasarProject getSeasarProject(IProject project)
			throws CoreException {

		IJavaProject javaProject = JavaCore.create(project);
		return getSeasarProject(javaProject);
	}

	/**
	 * Reads the whole file and rewrites it: an existing block for the same root is replaced in
	 * place, and otherwise a new block is inserted before the closing Configure tag. For context
	 * path "/app" and root "/ws/demo", the block holds Arg "/app", Arg "/ws/demo" and the two Set
	 * lines.
	 */
	public static void updateWebApplicationInJettyXML(
			File jettyXMLFile, String contextPath, String root)
			throws CoreException, IOException {

		String text = FileUtil.readText(jettyXMLFile);
		StringBuffer buf = new StringBuffer(text.length());
		int webApplicationStartPos =
			findWebApplicationStartPos(text, root);
		if (webApplicationStartPos < 0) {
			appendWebApplicationWhenNotFound(
					buf, text, contextPath, root);
		} else {
			appendWebApplicationWhenFound(
					buf, text, webApplicationStartPos,
					contextPath, root);
		}
		FileUtil.writeText(jettyXMLFile, buf.toString());
	}

	public static void removeWebApplicationInJettyXML(
			File jettyXMLFile, String root) throws CoreException, IOException {

		String text = FileUtil.readText(jettyXMLFile);
		int webApplicationStartPos =
			findWebApplicationStartPos(text, root);
		if (webApplicationStartPos < 0) {
			return;
		}
		StringBuffer buf = new StringBuffer(text.length());
		// The cut point is the last newline before the block's start, and the kept text runs up to
		// but not including that newline; the tail resumes after the block's closing Call line.
		int pos = text.lastIndexOf('\n', webApplicationStartPos);
		buf.append(text.substring(0, pos));
		buf.append(getCallEndRemainText(text, webApplicationStartPos));
		FileUtil.writeText(jettyXMLFile, buf.toString());
	}

	/**
	 * The nature lifecycle hooks do nothing; project setup happens only when configureAll is
	 * called explicitly.
	 */
	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IJavaProject getJavaProject() {
		return _javaProject;
	}

	public void setJavaProject(IJavaProject javaProject) {
		_javaProject = javaProject;
	}

	public IProject getProject() {
		// Derived from the attached Java project, so setJavaProject must have been called first or
		// this throws a NullPointerException.
		return _javaProject.getProject();
	}

	public void setProject(IProject project) {
		_project = project;
	}

	public String getContextPath() {
		return getProperty(KEY_CONTEXT_PATH);
	}

	public void setContextPath(String contextPath) {
		setProperty(KEY_CONTEXT_PATH, contextPath);
	}

	/**
	 * Overwrites the properties file with the current map; Properties.store adds only its
	 * timestamp header because the comment is null.
	 */
	public void storeProperties() throws IOException {
		OutputStream os = new FileOutputStream(getPropertiesFile());
		try {
			_properties.store(os, null);
		} finally {
			os.close();
		}
	}

	public void removeSeasarNature() throws CoreException {
		removeSeasarNature(getJavaProject());
	}

	/**
	 * Order matters: source entries are cleared before WEB-INF/src is added back as the sole
	 * source folder, and jars are copied into lib before the lib directory is listed for classpath
	 * entries.
	 */
	public void configureAll() throws CoreException, IOException {

		clearDefaultSourceEntriesFromClasspath();
		configureWebinfFolder();
		copyWebXMLToWebinf();
		copySeasarJarsToLib();
		addLibJarsToProjectClasspath();
		setClassesAsOutputFolder();
		setSrcAsSourceFolder();

		copySeasarClassesFilesToSrc();

		updateWebApplicationInJettyXML();

	}

	public void updateWebApplicationInJettyXML()
			throws CoreException, IOException {

		// The backup is taken before any edit, so the previous contents survive next to the file;
		// each call overwrites the earlier backup.
		backupJettyXML();
		File jettyXMLFile = getJettyXMLFile();
		updateWebApplicationInJettyXML(jettyXMLFile, getContextPath(), getRoot());
	}

	public void removeWebApplicationInJettyXML() throws CoreException, IOException {

		backupJettyXML();
		File jettyXMLFile = getJettyXMLFile();
		removeWebApplicationInJettyXML(jettyXMLFile, getRoot());
	}

	/**
	 * Needs the text to contain the closing Configure tag, otherwise indexOf yields -1 and
	 * substring throws; only text before the first such tag is kept before the tag is re-added.
	 */
	private static void appendWebApplicationWhenNotFound(
			StringBuffer buf, String text, String contextPath, String root) {

		int configureEndStartPos = text.indexOf(CONFIGURE_END);
		buf.append(text.substring(0, configureEndStartPos));
		appendWebApplication(buf, contextPath, root);
		buf.append('\n');
		buf.append(CONFIGURE_END);
	}

	private static void appendWebApplicationWhenFound(
			StringBuffer buf, String text, int startPos, String contextPath, String root) {

		// Keeps everything before the old block's Call start, writes the new block, then keeps
		// everything after the old block's closing Call line.
		buf.append(text.substring(0, startPos));
		appendWebApplication(buf, contextPath, root);
		buf.append(getCallEndRemainText(text, startPos));
	}

	private static void appendWebApplication(
			StringBuffer buf, String contextPath, String root) {

		buf.append(CALL_START);
		buf.append(ARG_START);
		buf.append(contextPath);
		buf.append(ARG_END);
		buf.append(ARG_START);
		buf.append(root);
		buf.append(ARG_END);
		buf.append(SET_CONTENTS);
		buf.append(CALL_END);
	}

	/**
	 * Uses the project passed to setProject, not the one behind the attached Java project, and
	 * resolves it to a canonical file-system path so it matches the Arg text written earlier.
	 */
	private String getRoot()
			throws IOException {
		return _project.getLocation().toFile().getCanonicalPath();
	}

	// Start of the addWebApplication call whose Arg is the given root, or a negative value.
	private static int findWebApplicationStartPos(String text, String root)
			throws IOException {

		// Matches the exact Arg line with its indentation and trailing newline, then searches
		// backwards for the nearest Call start.
		int rootStartPos = text.indexOf(ARG_START + root + ARG_END);
		if (rootStartPos < 0) {
			return rootStartPos;
		}
		return text.lastIndexOf(CALL_START, rootStartPos);
	}

	private static String getCallEndRemainText(String text, int startPos) {

		// Finds the first closing Call at or after startPos and returns everything following it.
		int callEndStartPos = text.indexOf(CALL_END, startPos);
		return text.substring(callEndStartPos + CALL_END.length());
	}

	private static IClasspathEntry[] convertClasspathEntryFromListToArray(
			List cp) {

		return (IClasspathEntry[]) cp.toArray(
				new IClasspathEntry[cp.size()]);

	}

	private List getRawClasspathAsList() throws CoreException {

		IClasspathEntry[] entries = _javaProject.getRawClasspath();
		// Capacity leaves room for one extra entry beyond the current ones.
		List cp = new ArrayList(entries.length + 1);
		cp.addAll(Arrays.asList(entries));
		return cp;
	}

	private void setRawClasspath(List cp) throws CoreException {

		_javaProject.setRawClasspath(
				convertClasspathEntryFromListToArray(cp),
				null);

	}

	private IFolder getWebinfFolder() {
		return getProject().getFolder("WEB-INF");
	}

	private File getWebinfDir() {
		return getWebinfFolder().getLocation().toFile();
	}

	private IFolder getClassesFolder() {
		return getWebinfFolder().getFolder("classes");
	}

	private IFolder getSrcFolder() {
		return getWebinfFolder().getFolder("src");
	}

	private File getSrcDir() {
		return getSrcFolder().getLocation().toFile();
	}

	private IFolder getLibFolder() {
		return getWebinfFolder().getFolder("lib");
	}

	private File getLibDir() {
		return getLibFolder().getLocation().toFile();
	}

	/**
	 * Existing folders are left as they are; new ones are created without forcing and marked
	 * local.
	 */
	private void configureFolder(IFolder folder) throws CoreException {
		if (!folder.exists()) {
			folder.create(false, true, null);
		}
	}

	private void configureWebinfFolder() throws CoreException {
		IFolder webinfFolder = getWebinfFolder();
		configureFolder(webinfFolder);
		configureFolder(webinfFolder.getFolder("classes"));
		configureFolder(webinfFolder.getFolder("lib"));
		configureFolder(webinfFolder.getFolder("src"));
	}

	private void copySeasarJarsToLib() throws CoreException, IOException {
		File libDir = getLibDir();
		SeasarPlugin.getDefault().copySeasarLibJarsToDir(libDir);
	}

	private void copySeasarClassesFilesToSrc()
			throws CoreException, IOException {

		File srcDir = getSrcDir();
		SeasarPlugin.getDefault().copySeasarClassesFilesToDir(srcDir);
		SeasarPlugin.getDefault().copyLog4jPropertiesToDir(srcDir);
	}

	private void copyWebXMLToWebinf() throws CoreException, IOException {
		File webinfDir = getWebinfDir();
		SeasarPlugin.getDefault().copyWebXMLToDir(webinfDir);
	}

	/**
	 * Keeps every non-source entry, such as libraries and containers, and drops all source
	 * entries.
	 */
	private void clearDefaultSourceEntriesFromClasspath()
			throws CoreException {

		IClasspathEntry[] entries = _javaProject.getRawClasspath();
		List cp = new ArrayList(entries.length + 1);
		for (int i = 0; i < entries.length; ++i) {
			if (entries[i].getEntryKind() != IClasspathEntry.CPE_SOURCE) {
				cp.add(entries[i]);
			}
		}
		setRawClasspath(cp);
	}

	private void addLibJarsToProjectClasspath() throws CoreException, IOException {

		File libDir = getLibDir();
		// Each jar or zip listed in WEB-INF/lib is appended as a library entry by canonical
		// absolute path; seasar.jar also gets the plugin's source path attached.
		File[] jars = JarZipFilter.listFiles(libDir);
		List cp = getRawClasspathAsList();
		for (int i = 0; i < jars.length; ++i) {
			Path jarPath = new Path(jars[i].getCanonicalPath());
			if (jars[i].getName().equals("seasar.jar")) {
				cp.add(JavaCore.newLibraryEntry(
						jarPath,
						SeasarPlugin.getDefault().getSeasarSrcPath(),
						null));
			} else {
				cp.add(JavaCore.newLibraryEntry(jarPath, null, null));
			}
		}
		setRawClasspath(cp);
	}

	private void setClassesAsOutputFolder() throws CoreException {
		IFolder classesFolder = getClassesFolder();
		// Compiled classes go to WEB-INF/classes, using the workspace-relative full path the Java
		// model expects.
		_javaProject.setOutputLocation(classesFolder.getFullPath(), null);
	}

	private void setFolderAsSourceEntry(IFolder folder) throws CoreException {
		// Appends the folder as a new source entry after all existing raw classpath entries.
		IClasspathEntry[] entries = _javaProject.getRawClasspath();
		IClasspathEntry[] newEntries =
			new IClasspathEntry[entries.length + 1];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		newEntries[entries.length] =
			JavaCore.newSourceEntry(folder.getFullPath());
		_javaProject.setRawClasspath(newEntries, null);

	}

	private void setSrcAsSourceFolder() throws CoreException {
		setFolderAsSourceEntry(getSrcFolder());
	}

	private void backupJettyXML() throws CoreException, IOException {

		// The backup sits beside the Jetty file and is named after it with ".backup" appended.
		String backup = getJettyXML() + ".backup";
		File jettyXMLFile = getJettyXMLFile();
		if (!jettyXMLFile.exists()) {
			String msg = "jetty.xml file is not found in " +
				jettyXMLFile.getAbsolutePath();
			SeasarPlugin.handleException(msg);
		}
		File backupFile = new File(backup);
		FileUtil.copyFile(jettyXMLFile, backupFile);
	}

	private File getJettyXMLFile() {
		return new File(getJettyXML());
	}

	private String getJettyXML() {
		return SeasarPlugin.getDefault().getJettyXML();
	}

	private File getPropertiesFile() {
		// The settings file lives on disk in the project's root directory, named ".seasarproject".
		return getProject().getLocation().append(PROPERTIES_FILENAME).toFile();
	}

	private void loadProperties() {

		File file = getPropertiesFile();
		// A missing file leaves the current properties unchanged; read failures go to the plugin's
		// exception handler instead of being thrown, and the stream is closed in finally.
		if (file.exists()) {
			try {
				InputStream is = new FileInputStream(file);
				try {
					_properties.load(is);
				} finally {
					is.close();
				}
			} catch (IOException ex) {
				SeasarPlugin.handleException(ex);
			}
		}
	}

	private String getProperty(String key) {
		return _properties.getProperty(key);
	}

	private void setProperty(String key, String value) {
		_properties.setProperty(key, value);
	}

}
