/*
 * Provides an Eclipse project nature that lays out a Java project as a Seasar web application and
 * registers that application in a Jetty XML configuration file. Static helpers add or remove the
 * nature ID in the project description, and getSeasarProject returns the nature instance after
 * binding its Java project and loading per-project properties from a file in the project root.
 * configureAll runs a fixed sequence: it clears source entries, creates the WEB-INF tree, copies
 * files supplied by SeasarPlugin, adds classpath entries, sets output and source folders, and then
 * edits the Jetty XML. That XML is edited as plain text: an addWebApplication Call block is found
 * through its root Arg and replaced, or a new one is inserted before the closing Configure tag.
 * Two project references are kept: getProject reads through _javaProject, while configureAll and
 * getRoot use _project, which only setProject assigns.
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class SeasarProject extends PlatformObject implements
        IProjectNature {
    /**
     * Identifier stored in the project description's nature list; getNature looks up the instance
     * by this same string.
     */
    public static final String NATURE_ID = "org.seasar.eclipse.seasarnature";

    /**
     * File name resolved against the project's filesystem location, not its workspace path.
     */
    private static final String PROPERTIES_FILENAME = ".seasarproject";

    private static final String KEY_CONTEXT_PATH = "contextPath";

    /**
     * The Jetty XML is matched by exact text, so findWebApplicationStartPos only finds blocks
     * written with these fragments. Changing their spacing or newlines would stop existing blocks
     * from matching, and each update would then append a new block.
     */
    private static final String CALL_START = "  <Call name=\"addWebApplication\">\n";

    private static final String CALL_END = "  </Call>\n";

    private static final String ARG_START = "    <Arg>";

    private static final String ARG_END = "</Arg>\n";

    /**
     * Anchor before which a new Call block is inserted when none exists for the project root.
     */
    private static final String CONFIGURE_END = "</Configure>";

    private static final String SET_CONTENTS = "    <Set name=\"extractWAR\">true</Set>\n"
            + "    <Set name=\"defaultsDescriptor\">webdefault.xml</Set>\n";

    private IJavaProject _javaProject;

    private IProject _project;

    /**
     * Filled by loadProperties; setContextPath changes only this in-memory map until
     * storeProperties writes it out.
     */
    private Properties _properties = new Properties();

    /**
     * Returns early when the ID is already present, so the nature is never listed twice. Otherwise
     * it appends the ID at the end, for example ["java"] becomes ["java", NATURE_ID], and saves
     * the description.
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
        System.arraycopy(prevNatureIds, 0, newNatureIds, 0,
                prevNatureIds.length);
        newNatureIds[prevNatureIds.length] = NATURE_ID;
        description.setNatureIds(newNatureIds);
        project.setDescription(description, null);
    }

    /**
     * Builds the shorter array from the parts on either side of index i. For example, [a,
     * NATURE_ID, b] with i=1 copies [a] and then [b] into index 1, giving [a, b].
     */
    public static void removeSeasarNature(IJavaProject javaProject)
            throws CoreException {
        IProject project = javaProject.getProject();
        IProjectDescription description = project.getDescription();
        String[] prevNatureIds = description.getNatureIds();
        for (int i = 0; i < prevNatureIds.length; ++i) {
            if (prevNatureIds[i].equals(NATURE_ID)) {
                String[] newNatures = new String[prevNatureIds.length - 1];
                System.arraycopy(prevNatureIds, 0, newNatures, 0, i);
                System.arraycopy(prevNatureIds, i + 1, newNatures, i,
                        prevNatureIds.length - (i + 1));
                description.setNatureIds(newNatures);
                project.setDescription(description, null);
            }
        }
    }

    /**
     * getNature yields null when the project lacks the nature. Otherwise the instance is bound to
     * the given Java project and its properties file is loaded into the existing map, so keys in
     * the file overwrite the ones already held.
     */
    public static SeasarProject getSeasarProject(IJavaProject javaProject)
            throws CoreException {
        SeasarProject result = (SeasarProject) javaProject.getProject()
                .getNature(NATURE_ID);
        if (result == null) {
            return null;
        }
        result.setJavaProject(javaProject);
        result.loadProperties();
        return result;
    }

    /**
     * Wraps the plain project as a Java project and delegates, so the same binding and loading
     * apply.
     */
    public static SeasarProject getSeasarProject(IProject project)
            throws CoreException {
        IJavaProject javaProject = JavaCore.create(project);
        return getSeasarProject(javaProject);
    }

    /**
     * Reads the whole file, rebuilds it in a buffer and writes it back. If a block for root
     * exists, it is replaced in place; otherwise a new block goes before </Configure>.
     */
    public static void updateWebApplicationInJettyXML(File jettyXMLFile,
            String contextPath, String root) throws CoreException, IOException {
        String text = FileUtil.readText(jettyXMLFile);
        StringBuffer buf = new StringBuffer(text.length());

        int webApplicationStartPos = findWebApplicationStartPos(text, root);
        if (webApplicationStartPos < 0) {
            appendWebApplicationWhenNotFound(buf, text, contextPath, root);
        } else {
            appendWebApplicationWhenFound(buf, text, webApplicationStartPos,
                    contextPath, root);
        }

        FileUtil.writeText(jettyXMLFile, buf.toString());
    }

    /**
     * Leaves the file untouched when no block for root is found. Otherwise it keeps the text up
     * to, but not including, the newline before the block and resumes right after the block's
     * CALL_END.
     */
    public static void removeWebApplicationInJettyXML(File jettyXMLFile,
            String root) throws CoreException, IOException {
        String text = FileUtil.readText(jettyXMLFile);

        int webApplicationStartPos = findWebApplicationStartPos(text, root);
        if (webApplicationStartPos < 0) {
            return;
        }

        StringBuffer buf = new StringBuffer(text.length());
        int pos = text.lastIndexOf('\n', webApplicationStartPos);
        buf.append(text.substring(0, pos));
        buf.append(getCallEndRemainText(text, webApplicationStartPos));

        FileUtil.writeText(jettyXMLFile, buf.toString());
    }

    /**
     * Natures are instantiated by the platform through this no-argument constructor and then
     * receive their project through setProject.
     */
    public SeasarProject() {
    }

    /**
     * Adding or removing the nature performs no layout work here; configureAll does that when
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

    /**
     * Fails with a NullPointerException until setJavaProject has run, which getSeasarProject does.
     */
    public IProject getProject() {
        return _javaProject.getProject();
    }

    public void setProject(IProject project) {
        _project = project;
    }

    /**
     * Null when the properties file had no contextPath key and none has been set since.
     */
    public String getContextPath() {
        return getProperty(KEY_CONTEXT_PATH);
    }

    public void setContextPath(String contextPath) {
        setProperty(KEY_CONTEXT_PATH, contextPath);
    }

    /**
     * Writes the whole map, replacing the file's previous contents.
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
     * Order matters here. Source entries are cleared before WEB-INF/src is added, so that folder
     * ends up as the only source entry. Jars are copied into lib before the lib directory is
     * listed for classpath entries. Folders exist before any file is copied into them.
     */
    public void configureAll() throws CoreException, IOException {
        clearDefaultSourceEntriesFromClasspath();
        configureWebinfFolder();
        copyWebXMLToWebinf();
        copySeasarJarsToLib();
        addLibJarsToProjectClasspath();
        addRefSeasarLibJarsToProjectClasspath();
        setClassesAsOutputFolder();
        setSrcAsSourceFolder();
        copySeasarClassesFilesToSrc();
        updateWebApplicationInJettyXML();
        // Files were written through java.io, so the workspace only sees them after this
        // full-depth refresh.
        _project.refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    public void updateWebApplicationInJettyXML() throws CoreException,
            IOException {
        // Copies the current file to a .backup sibling before editing, replacing any earlier
        // backup.
        backupJettyXML();

        File jettyXMLFile = getJettyXMLFile();
        updateWebApplicationInJettyXML(jettyXMLFile, getContextPath(),
                getRoot());
    }

    public void removeWebApplicationInJettyXML() throws CoreException,
            IOException {
        // Same backup step as the update, so a removal can also be undone from the .backup file.
        backupJettyXML();

        File jettyXMLFile = getJettyXMLFile();
        removeWebApplicationInJettyXML(jettyXMLFile, getRoot());
    }

    private static void appendWebApplicationWhenNotFound(StringBuffer buf,
            String text, String contextPath, String root) {
        // If the text lacks </Configure>, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Any text after the first </Configure> is not carried
        // over.
        int configureEndStartPos = text.indexOf(CONFIGURE_END);
        buf.append(text.substring(0, configureEndStartPos));
        appendWebApplication(buf, contextPath, root);
        buf.append('\n');
        buf.append(CONFIGURE_END);
    }

    private static void appendWebApplicationWhenFound(StringBuffer buf,
            String text, int startPos, String contextPath, String root) {
        // Everything before the block's CALL_START is kept, the block is rewritten, and the text
        // after its first CALL_END follows.
        buf.append(text.substring(0, startPos));
        appendWebApplication(buf, contextPath, root);
        buf.append(getCallEndRemainText(text, startPos));
    }

    /**
     * For contextPath "/app" and root "/ws/app", this writes a Call line, then <Arg>/app</Arg>,
     * then <Arg>/ws/app</Arg>, then the two Set lines, then </Call>, each on its own indented
     * line.
     */
    private static void appendWebApplication(StringBuffer buf,
            String contextPath, String root) {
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
     * The canonical path gives a stable string for the same location, which the Arg text match
     * relies on.
     */
    private String getRoot() throws IOException {
        return _project.getLocation().toFile().getCanonicalPath();
    }

    private static int findWebApplicationStartPos(String text, String root)
            throws IOException {
        // Takes the first Arg line that holds exactly root, as appendWebApplication writes it.
        int rootStartPos = text.indexOf(ARG_START + root + ARG_END);
        if (rootStartPos < 0) {
            return rootStartPos;
        }
        // Searches backward from that Arg line, so a block is only found when it
        // starts with exactly CALL_START, including its two-space indent and newline. If root
        // appears but no such line precedes it, this returns -1 and a new block is appended.
        return text.lastIndexOf(CALL_START, rootStartPos);
    }

    private static String getCallEndRemainText(String text, int startPos) {
        // Takes the first </Call> after the block start, so the block must not contain a nested
        // Call element.
        int callEndStartPos = text.indexOf(CALL_END, startPos);
        return text.substring(callEndStartPos + CALL_END.length());
    }

    private static IClasspathEntry[] convertClasspathEntryFromListToArray(
            List cp) {
        return (IClasspathEntry[]) cp.toArray(new IClasspathEntry[cp.size()]);
    }

    private static IClasspathEntry newLibraryEntry(IPath path,
            IPath sourceAttachmentPath, IPath sourceAttachmentRootPath) {
        return JavaCore.newLibraryEntry(path, sourceAttachmentPath,
                sourceAttachmentRootPath);
    }

    /**
     * Returns a mutable copy, because setRawClasspath replaces the whole array and callers append
     * to this list.
     */
    private List getRawClasspathAsList() throws CoreException {
        IClasspathEntry[] entries = _javaProject.getRawClasspath();
        List cp = new ArrayList(entries.length + 1);
        cp.addAll(Arrays.asList(entries));
        return cp;
    }

    private void setRawClasspath(List cp) throws CoreException {
        _javaProject.setRawClasspath(convertClasspathEntryFromListToArray(cp),
                null);
    }

    private IFolder getWebinfFolder() {
        return getProject().getFolder("WEB-INF");
    }

    /**
     * Filesystem location, used for java.io copies; getWebinfPath below is the workspace path used
     * in classpath entries.
     */
    private File getWebinfDir() {
        return getWebinfFolder().getLocation().toFile();
    }

    private IPath getWebinfPath() throws IOException {
        return getWebinfFolder().getFullPath();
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

    private IPath getLibPath() throws IOException {
        return getWebinfPath().append("lib");
    }

    /**
     * Creates the folder without forcing and locally; an existing folder is left as it is.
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

    private void copySeasarClassesFilesToSrc() throws CoreException,
            IOException {
        File srcDir = getSrcDir();
        SeasarPlugin.getDefault().copySeasarClassesFilesToDir(srcDir);
        SeasarPlugin.getDefault().copyLog4jPropertiesToDir(srcDir);
    }

    private void copyWebXMLToWebinf() throws CoreException, IOException {
        File webinfDir = getWebinfDir();
        SeasarPlugin.getDefault().copyWebXMLToDir(webinfDir);
    }

    /**
     * Drops every source entry, such as a project's default source folder, and keeps libraries,
     * containers and variables.
     */
    private void clearDefaultSourceEntriesFromClasspath() throws CoreException {
        IClasspathEntry[] entries = _javaProject.getRawClasspath();
        List cp = new ArrayList(entries.length + 1);
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i].getEntryKind() != IClasspathEntry.CPE_SOURCE) {
                cp.add(entries[i]);
            }
        }
        setRawClasspath(cp);
    }

    private void addRefSeasarLibJarsToProjectClasspath() throws CoreException,
            IOException {
        // Variable entries resolve through a classpath variable named by the first path segment,
        // so these paths are not tied to one machine's layout.
        IPath[] jars = SeasarPlugin.getDefault().getRefSeasarLibJars();
        List cp = getRawClasspathAsList();
        for (int i = 0; i < jars.length; ++i) {
            cp.add(JavaCore.newVariableEntry(jars[i], null, null));
        }
        setRawClasspath(cp);
    }

    private void addLibJarsToProjectClasspath() throws CoreException,
            IOException {
        File libDir = getLibDir();
        // Lists the jars present in lib after copySeasarJarsToLib has run, so both the copied jars
        // and any jars already there get entries.
        File[] jars = JarZipFilter.listFiles(libDir);
        List cp = getRawClasspathAsList();
        IPath libPath = getLibPath();
        for (int i = 0; i < jars.length; ++i) {
            // Paths are the workspace paths /<project>/WEB-INF/lib/<name>, which .classpath
            // lists as WEB-INF/lib/<name>. Only seasar.jar gets a source attachment.
            IPath jarPath = libPath.append(jars[i].getName());
            IPath srcPath = null;
            if (jars[i].getName().equals("seasar.jar")) {
                srcPath = SeasarPlugin.getDefault().getSeasarSrcPath();
            }
            cp.add(newLibraryEntry(jarPath, srcPath, null));
        }
        setRawClasspath(cp);
    }

    private void setClassesAsOutputFolder() throws CoreException {
        IFolder classesFolder = getClassesFolder();
        // Compiled classes go to WEB-INF/classes, matching the directory a servlet container
        // reads.
        _javaProject.setOutputLocation(classesFolder.getFullPath(), null);
    }

    /**
     * Appends without checking for an existing entry for the same folder.
     */
    private void setFolderAsSourceEntry(IFolder folder) throws CoreException {
        IClasspathEntry[] entries = _javaProject.getRawClasspath();
        IClasspathEntry[] newEntries = new IClasspathEntry[entries.length + 1];
        System.arraycopy(entries, 0, newEntries, 0, entries.length);
        newEntries[entries.length] = JavaCore
                .newSourceEntry(folder.getFullPath());
        _javaProject.setRawClasspath(newEntries, null);
    }

    private void setSrcAsSourceFolder() throws CoreException {
        setFolderAsSourceEntry(getSrcFolder());
    }

    private void backupJettyXML() throws CoreException, IOException {
        // The backup path is derived from the configured Jetty XML path by adding the .backup
        // suffix.
        String backup = getJettyXML() + ".backup";
        File jettyXMLFile = getJettyXMLFile();
        if (!jettyXMLFile.exists()) {
            String msg = "jetty.xml file is not found in "
                    + jettyXMLFile.getAbsolutePath();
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
        return getProject().getLocation().append(PROPERTIES_FILENAME)
                .toFile();
    }

    /**
     * A missing file leaves the map as it was. Read errors go to SeasarPlugin.handleException
     * instead of being thrown to the caller.
     */
    private void loadProperties() {
        File file = getPropertiesFile();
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
