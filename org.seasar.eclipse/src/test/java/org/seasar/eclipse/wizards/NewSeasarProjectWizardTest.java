/*
 * Drives the new-project wizard in a real WizardDialog: finish types the project name into the
 * first page, optionally shows the context path page and sets its value, calls performFinish, and
 * looks the project up by name.
 */
package org.seasar.eclipse.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.seasar.eclipse.FileUtil;
import org.seasar.eclipse.SeasarProject;
import org.seasar.eclipse.WorkbenchRunner;

@RunWith(WorkbenchRunner.class)
public class NewSeasarProjectWizardTest {

    @Test
    public void finishMakesAConfiguredSeasarProject() throws Exception {
        IProject project = finish("web", "/ctx");
        assertTrue(project.hasNature(JavaCore.NATURE_ID));
        assertTrue(project.hasNature(SeasarProject.NATURE_ID));
        assertTrue(FileUtil.readText(project.getLocation().append(".seasarproject").toFile())
                .contains("contextPath=/ctx"));
        // web.xml in WEB-INF shows configureAll ran as part of finishing.
        assertTrue(project.getFile("WEB-INF/web.xml").exists());
        assertEquals("/ctx", SeasarProject.getSeasarProject(project).getContextPath());
    }

    @Test
    public void contextPathIsTheProjectNameWhenItsPageWasNeverShown() throws Exception {
        // Null leaves the second page unshown, so the wizard derives /shop from the name.
        IProject project = finish("shop", null);
        assertEquals("/shop", SeasarProject.getSeasarProject(project).getContextPath());
    }

    private static IProject finish(String name, String contextPath) {
        NewSeasarProjectWizard wizard = new NewSeasarProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(null, wizard);
        dialog.create();
        // findText returns the name field, the first Text on the page.
        WorkbenchRunner.findText(wizard.getPage("projectPage").getControl()).setText(name);
        if (contextPath != null) {
            NewSeasarProjectWizardPage page =
                    (NewSeasarProjectWizardPage) wizard.getPage("contextPathPage");
            // Showing the page is what makes the wizard take its value instead of the project
            // name.
            dialog.showPage(page);
            page.setContextPath(contextPath);
        }
        // performFinish is called directly; it returns false after an error dialog if creation
        // fails.
        assertTrue(wizard.performFinish());
        dialog.close();
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }
}
