package org.seasar.eclipse.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.seasar.eclipse.SeasarProject;

/**
 * The New Seasar Project Wizard: the project name page, then the context path page. Finish
 * makes a Java project with the Seasar nature and configures it as a web application.
 */
public class NewSeasarProjectWizard extends Wizard implements INewWizard {

	private WizardNewProjectCreationPage _projectPage;

	private NewSeasarProjectWizardPage _contextPathPage;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("New Seasar Project");
	}

	public void addPages() {
		_projectPage = new WizardNewProjectCreationPage("projectPage");
		_projectPage.setTitle("Seasar Project");
		addPage(_projectPage);
		_contextPathPage = new NewSeasarProjectWizardPage("contextPathPage");
		_contextPathPage.setTitle("Context Path");
		addPage(_contextPathPage);
	}

	public boolean performFinish() {
		IProject project = _projectPage.getProjectHandle();
		// The context path page may never have been shown; the project name gives the path then.
		String contextPath = _contextPathPage.isDisplayedOnce()
			? _contextPathPage.getContextPath() : "/" + project.getName();
		try {
			IProjectDescription description =
				project.getWorkspace().newProjectDescription(project.getName());
			if (!_projectPage.useDefaults()) {
				// Only a location chosen on the page is set; otherwise the project goes under the
				// workspace.
				description.setLocationURI(_projectPage.getLocationURI());
			}
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.create(description, null);
			// addSeasarNature reads and sets the project description, which needs an open project.
			project.open(null);
			IJavaProject javaProject = JavaCore.create(project);
			SeasarProject.addSeasarNature(javaProject);
			SeasarProject seasarProject = SeasarProject.getSeasarProject(javaProject);
			seasarProject.setContextPath(contextPath);
			// The context path is saved to .seasarproject before configureAll, so it is kept even
			// if configuration fails.
			seasarProject.storeProperties();
			seasarProject.configureAll();
		} catch (Exception ex) {
			MessageDialog.openError(getShell(), "New Seasar Project", ex.getMessage());
			return false;
		}
		return true;
	}
}
