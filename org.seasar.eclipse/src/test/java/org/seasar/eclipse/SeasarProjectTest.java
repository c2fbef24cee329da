/*
 * Exercises the project side of the plug-in in a live workspace. Each test builds its own Java
 * project with the Seasar nature through newSeasarProject, then checks one area: configureAll's
 * layout and classpath, nature edits, the .seasarproject properties file, or the addWebApplication
 * calls written into Jetty configuration. Several tests read and change the Seasar home's
 * jetty.xml and its .backup copy, and errorPaths changes the SEASAR_HOME preference, resetting it
 * before it ends.
 */
package org.seasar.eclipse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WorkbenchRunner.class)
public class SeasarProjectTest {

    private static final String OTHER_NATURE = "org.seasar.eclipse.othernature";

    @Test
    public void configureAllLaysOutTheWebApplication() throws Exception {
        SeasarProject seasarProject = newSeasarProject("configured");
        seasarProject.setContextPath("/configured");
        // Read before configureAll so the backup can later be compared with the text as it was.
        String jettyXML = FileUtil.readText(jettyXMLFile());
        seasarProject.configureAll();

        IProject project = seasarProject.getProject();
        // Each path is relative to the project; none of them, app.dicon and log4j.properties in
        // WEB-INF/src included, is made by this test.
        String[] files = { "WEB-INF/classes", "WEB-INF/lib/seasar.jar",
                "WEB-INF/lib/log4j-1.2.17.jar", "WEB-INF/web.xml", "WEB-INF/src/app.dicon",
                "WEB-INF/src/log4j.properties" };
        for (int i = 0; i < files.length; ++i) {
            assertTrue(files[i], project.findMember(files[i]) != null);
        }
        IJavaProject javaProject = seasarProject.getJavaProject();
        // Compiled classes must land in WEB-INF/classes inside the project.
        assertEquals(project.getFullPath().append("WEB-INF/classes"),
                javaProject.getOutputLocation());
        String home = SeasarPlugin.getDefault().getSeasarHome();
        List<String> entries = new ArrayList<String>();
        IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
        for (int i = 0; i < rawClasspath.length; ++i) {
            IClasspathEntry entry = rawClasspath[i];
            // Each entry becomes 'kind path sourceAttachment' so whole entries can be matched as
            // strings; a missing attachment prints as null.
            entries.add(entry.getEntryKind() + " " + entry.getPath() + " "
                    + entry.getSourceAttachmentPath());
            if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
                // Every variable entry must resolve through SEASAR_HOME to a file that exists.
                assertTrue(JavaCore.getResolvedClasspathEntry(entry).getPath().toFile().exists());
            }
        }
        // seasar.jar is copied into the project and attached to the home's src, e.g.
        // /configured/WEB-INF/lib/seasar.jar with /opt/seasar/src.
        assertTrue(entries.toString(), entries.contains(IClasspathEntry.CPE_LIBRARY
                + " /configured/WEB-INF/lib/seasar.jar " + new File(home, "src")));
        assertTrue(entries.contains(IClasspathEntry.CPE_LIBRARY
                + " /configured/WEB-INF/lib/log4j-1.2.17.jar null"));
        // Jetty jars are not copied; they stay in the home and are referenced through the
        // variable.
        assertTrue(entries.contains(IClasspathEntry.CPE_VARIABLE
                + " SEASAR_HOME/jetty/lib/jetty-6.1.26.jar null"));
        // The source folder WEB-INF/src comes last in the raw classpath.
        assertEquals(entries.get(entries.size() - 1), IClasspathEntry.CPE_SOURCE
                + " /configured/WEB-INF/src null");
        // Splitting on the source-kind prefix gives one piece more than there are source entries,
        // so 1 means exactly one source entry.
        assertEquals(1, entries.toString().split(IClasspathEntry.CPE_SOURCE + " ").length - 1);
        // On disk, .classpath stores the copied jar relative to the project.
        assertTrue(FileUtil.readText(project.getLocation().append(".classpath").toFile())
                .contains("path=\"WEB-INF/lib/seasar.jar\""));

        String root = project.getLocation().toFile().getCanonicalPath();
        String updated = FileUtil.readText(jettyXMLFile());
        // Two pieces mean the project root appears exactly once in jetty.xml, so configuring added
        // a single call.
        assertEquals(2, updated.split(root).length);
        assertTrue(updated.contains("<Arg>/configured</Arg>\n    <Arg>" + root + "</Arg>"));
        // The backup holds jetty.xml as read before configureAll.
        assertEquals(jettyXML, FileUtil.readText(new File(jettyXMLFile() + ".backup")));
    }

    @Test
    public void addsTheNatureOnceAndRemovesItKeepingTheOthersInOrder() throws Exception {
        SeasarProject seasarProject = newSeasarProject("natures");
        IJavaProject javaProject = seasarProject.getJavaProject();
        IProject project = javaProject.getProject();
        // The Seasar nature is already present in the middle, so adding must neither duplicate nor
        // move it.
        setNatures(project, new String[] { JavaCore.NATURE_ID, SeasarProject.NATURE_ID,
                OTHER_NATURE });
        SeasarProject.addSeasarNature(javaProject);
        assertArrayEquals(new String[] { JavaCore.NATURE_ID, SeasarProject.NATURE_ID,
                OTHER_NATURE }, project.getDescription().getNatureIds());

        SeasarProject.removeSeasarNature(javaProject);
        // Removal drops only the Seasar nature and keeps the others in order.
        assertArrayEquals(new String[] { JavaCore.NATURE_ID, OTHER_NATURE },
                project.getDescription().getNatureIds());
        assertNull(SeasarProject.getSeasarProject(project));

        SeasarProject.addSeasarNature(javaProject);
        // The instance form removes the nature the same way as the static one.
        SeasarProject.getSeasarProject(project).removeSeasarNature();
        assertArrayEquals(new String[] { JavaCore.NATURE_ID, OTHER_NATURE },
                project.getDescription().getNatureIds());
    }

    @Test
    public void storesAndReadsTheContextPath() throws Exception {
        SeasarProject seasarProject = newSeasarProject("properties");
        seasarProject.setContextPath("/stored");
        seasarProject.storeProperties();
        IProject project = seasarProject.getProject();
        File file = project.getLocation().append(".seasarproject").toFile();
        // storeProperties writes key=value lines into .seasarproject at the project location.
        assertTrue(FileUtil.readText(file).contains("contextPath=/stored"));

        // Rewriting the file by hand shows each getSeasarProject call reads it again, for both the
        // IProject and the IJavaProject overload.
        FileUtil.writeText(file, "contextPath=/read\n");
        assertEquals("/read", SeasarProject.getSeasarProject(project).getContextPath());
        FileUtil.writeText(file, "contextPath=/again\n");
        assertEquals("/again",
                SeasarProject.getSeasarProject(JavaCore.create(project)).getContextPath());
    }

    @Test
    public void updatesAndRemovesTheCallInAJettyXMLFile() throws Exception {
        // A scratch file in the plug-in's state area keeps this test away from the home's
        // jetty.xml.
        File file = new File(SeasarPlugin.getDefault().getStateLocation().toFile(), "jetty.xml");
        String other = "  <Call name=\"addWebApplication\">\n    <Arg>/other</Arg>\n"
                + "    <Arg>/work/other</Arg>\n  </Call>\n";
        String original = "<Configure>\n" + other + "</Configure>\n";
        FileUtil.writeText(file, original);

        SeasarProject.updateWebApplicationInJettyXML(file, "/a", "/work/a");
        String text = FileUtil.readText(file);
        // A new call goes after the existing ones, indented two spaces, with context path then
        // root as its arguments.
        assertTrue(text.startsWith("<Configure>\n" + other + "  <Call name=\"addWebApplication\">\n"
                + "    <Arg>/a</Arg>\n    <Arg>/work/a</Arg>\n"));
        // The rewrite leaves a blank line before </Configure> and drops the original's trailing
        // newline.
        assertTrue(text.endsWith("  </Call>\n\n</Configure>"));

        // Same root, new context path: the call is replaced, so calls are keyed by root, e.g.
        // /work/a appears once and /a is gone.
        SeasarProject.updateWebApplicationInJettyXML(file, "/b", "/work/a");
        text = FileUtil.readText(file);
        assertEquals(2, text.split("/work/a").length);
        assertTrue(text.contains("<Arg>/b</Arg>\n    <Arg>/work/a</Arg>"));
        assertTrue(!text.contains("<Arg>/a</Arg>"));

        SeasarProject.removeWebApplicationInJettyXML(file, "/work/absent");
        assertEquals(text, FileUtil.readText(file));
        SeasarProject.removeWebApplicationInJettyXML(file, "/work/a");
        // Removing the only added call restores the original except for its trailing newline.
        assertEquals("<Configure>\n" + other + "</Configure>", FileUtil.readText(file));

        // /work/oth is a prefix of /work/other, yet only whole roots match: nothing is removed,
        // and updating adds a separate call after the other one.
        SeasarProject.removeWebApplicationInJettyXML(file, "/work/oth");
        assertEquals("<Configure>\n" + other + "</Configure>", FileUtil.readText(file));
        SeasarProject.updateWebApplicationInJettyXML(file, "/oth", "/work/oth");
        assertTrue(FileUtil.readText(file).startsWith("<Configure>\n" + other + "  <Call"));
    }

    @Test
    public void updatesAndRemovesTheProjectInTheHomesJettyXML() throws Exception {
        SeasarProject seasarProject = newSeasarProject("jetty");
        seasarProject.setContextPath("/jetty");
        String root = seasarProject.getProject().getLocation().toFile().getCanonicalPath();
        File backup = new File(jettyXMLFile() + ".backup");

        // These instance forms act on the home's jetty.xml, using the project's canonical location
        // as root.
        seasarProject.updateWebApplicationInJettyXML();
        assertTrue(FileUtil.readText(jettyXMLFile()).contains(root));
        seasarProject.removeWebApplicationInJettyXML();
        assertTrue(!FileUtil.readText(jettyXMLFile()).contains(root));
        // The backup still has the root, so it holds the content from before the removal.
        assertTrue(FileUtil.readText(backup).contains(root));
    }

    @Test
    public void errorPaths() throws Exception {
        SeasarProject seasarProject = newSeasarProject("errors");
        SeasarPlugin plugin = SeasarPlugin.getDefault();
        File emptyHome = plugin.getStateLocation().append("emptyHome").toFile();
        emptyHome.mkdirs();
        // An empty home has no jetty/etc/jetty.xml; the finally block restores the default so
        // later tests see the real home.
        plugin.getPreferenceStore().setValue("SEASAR_HOME", emptyHome.getPath());
        try {
            seasarProject.updateWebApplicationInJettyXML();
            fail();
        } catch (CoreException expected) {
            assertEquals("jetty.xml file is not found in "
                    + new File(emptyHome, "jetty/etc/jetty.xml").getAbsolutePath(),
                    expected.getMessage());
        } finally {
            plugin.getPreferenceStore().setToDefault("SEASAR_HOME");
        }

        final List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, pluginId) -> logged.add(status);
        plugin.getLog().addLogListener(listener);
        IProject project = seasarProject.getProject();
        // A directory named .seasarproject cannot be read as a properties file; getSeasarProject
        // must still return an instance and log exactly one ERROR status instead of throwing.
        project.getLocation().append(".seasarproject").toFile().mkdir();
        assertNotNull(SeasarProject.getSeasarProject(project));
        plugin.getLog().removeLogListener(listener);
        assertEquals(1, logged.size());
        assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
    }

    private static File jettyXMLFile() {
        return new File(SeasarPlugin.getDefault().getJettyXML());
    }

    private static void setNatures(IProject project, String[] natureIds) throws CoreException {
        IProjectDescription description = project.getDescription();
        description.setNatureIds(natureIds);
        project.setDescription(description, null);
    }

    private static SeasarProject newSeasarProject(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        setNatures(project, new String[] { JavaCore.NATURE_ID });
        IJavaProject javaProject = JavaCore.create(project);
        SeasarProject.addSeasarNature(javaProject);
        return SeasarProject.getSeasarProject(javaProject);
    }
}
