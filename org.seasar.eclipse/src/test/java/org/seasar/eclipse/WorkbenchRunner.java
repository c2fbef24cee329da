/*
 * One class plays both roles, handing state across the framework boundary through system
 * properties. run stores the test class name and the RunNotifier, then blocks in
 * EclipseStarter.run; start, inside the framework, takes the notifier back out and runs the tests
 * once the workbench is up. A notifier still present after shutdown means start never ran, and run
 * reports that as a failure.
 */
package org.seasar.eclipse;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside a started Eclipse workbench. As the JUnit runner it starts Equinox
 * with the host's bundles (eclipse.sh config), the plug-in (target/classes) and the tests as a
 * fragment of it (target/test-classes), on a new workspace under target/work; as the fragment's
 * application it starts the workbench and runs the test class loaded through the plug-in.
 */
public class WorkbenchRunner extends Runner implements IApplication {

    /**
     * Only the name crosses over, so start loads the class itself inside the framework.
     */
    private static final String TEST_CLASS = "seasar.test.class";

    /**
     * The value is the RunNotifier object, not a string, so it is read with get, not getProperty.
     */
    private static final String NOTIFIER = "seasar.test.notifier";

    private Class<?> _testClass;

    /**
     * Used when the framework creates the application; _testClass stays null, so only start and
     * stop apply.
     */
    public WorkbenchRunner() {
    }

    public WorkbenchRunner(Class<?> testClass) {
        _testClass = testClass;
    }

    public Description getDescription() {
        return Description.createSuiteDescription(_testClass);
    }

    public void run(RunNotifier notifier) {
        try {
            File target = new File("target").getAbsoluteFile();
            File work = new File(target, "work/" + _testClass.getSimpleName());
            // Deleting the last run's work directory gives each class a fresh workspace and
            // configuration.
            new ProcessBuilder("rm", "-rf", work.getPath()).start().waitFor();
            new ProcessBuilder("bash", "../eclipse.sh", "config", work.getPath())
                    .inheritIO().start().waitFor();
            Properties ini = new Properties();
            ini.load(new FileInputStream(new File(work, "config.ini")));
            Map<String, String> p = new HashMap<String, String>();
            // reference: URLs install the plug-in and test folders in place, so the freshly
            // compiled classes are used.
            p.put("osgi.bundles", ini.getProperty("osgi.bundles")
                    + ",reference:" + new File(target, "classes").toURI()
                    + ",reference:" + new File(target, "test-classes").toURI());
            p.put("osgi.bundles.defaultStartLevel", "4");
            p.put("eclipse.application", "org.seasar.eclipse.tests");
            p.put("osgi.instance.area", new File(work, "ws").toURI().toString());
            p.put("osgi.configuration.area", new File(work, "conf").toURI().toString());
            p.put("osgi.install.area", work.toURI().toString());
            // The app parent loader and boot delegation of org.junit and org.hamcrest let both
            // sides share one copy of JUnit, so the notifier and Failure objects passed across are
            // usable in the framework.
            p.put("osgi.parentClassloader", "app");
            p.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
            EclipseStarter.setInitialProperties(p);
            System.getProperties().put(NOTIFIER, notifier);
            System.setProperty(TEST_CLASS, _testClass.getName());
            // Returns only after the application has exited.
            EclipseStarter.run(new String[] { "-consoleLog" }, null);
            EclipseStarter.shutdown();
            if (System.getProperties().get(NOTIFIER) != null) {
                throw new AssertionError("the workbench did not run " + _testClass.getName());
            }
        } catch (Throwable t) {
            // Any failure, including a workbench that never ran, is reported against the whole
            // class.
            notifier.fireTestFailure(new Failure(getDescription(), t));
        }
    }

    public Object start(IApplicationContext context) throws Exception {
        context.applicationRunning();
        final Class<?> testClass = Class.forName(System.getProperty(TEST_CLASS));
        final RunNotifier notifier = (RunNotifier) System.getProperties().remove(NOTIFIER);
        PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), new WorkbenchAdvisor() {
            public String getInitialWindowPerspectiveId() {
                return null;
            }

            // Runs on the UI thread after startup so tests can create dialogs; closing the
            // workbench in finally ends createAndRunWorkbench and lets start return.
            public void postStartup() {
                try {
                    new BlockJUnit4ClassRunner(testClass).run(notifier);
                } catch (Exception ex) {
                    notifier.fireTestFailure(new Failure(
                            Description.createSuiteDescription(testClass), ex));
                } finally {
                    PlatformUI.getWorkbench().close();
                }
            }
        });
        return EXIT_OK;
    }

    public void stop() {
    }

    /**
     * The first text field in a page, depth first.
     */
    public static Text findText(Control control) {
        if (control instanceof Text) {
            return (Text) control;
        }
        // Non-composite controls have no children, so the search ends there.
        Control[] children = control instanceof Composite
                ? ((Composite) control).getChildren() : new Control[0];
        for (int i = 0; i < children.length; ++i) {
            Text text = findText(children[i]);
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
