package org.seasar.eclipse.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.seasar.eclipse.SeasarPlugin;

/**
 * Main page of the New Seasar Project Wizard.  Prompts for the context path.
 */
public final class NewSeasarProjectWizardPage extends WizardPage {

	private static final int TEXT_FIELD_WIDTH = 200;

	/**
	 * This is read once, when the class loads, so the plugin's resources must be available by
	 * then.
	 */
	private static final String CONTEXT_PATH_LABEL_TEXT =
		SeasarPlugin.getResourceString("contextPath.label");

	private Text _contextPathText;

	private boolean _displayedOnce = false;

	public NewSeasarProjectWizardPage(String pageName) {
		super(pageName);
		// The page counts as complete from the start, so an empty context path is accepted.
		setPageComplete(true);
	}

	/* 
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		// Composite holding the page widgets.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(
			new GridData(
				GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL
					| GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL));
		createContextPathGroup(container);
		setErrorMessage(null);
		setMessage(null);
		setControl(container);
	}

	/**
	 * Create the context root group contents.
	 */
	public void createContextPathGroup(Composite container) {

		// First group is the context path name.
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// label for the context path
		final Label newAppLabel = new Label(composite, SWT.NULL);
		newAppLabel.setText(CONTEXT_PATH_LABEL_TEXT);

		newAppLabel.setEnabled(true);

		_contextPathText = new Text(composite, SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// This is the preferred width in pixels; FILL_HORIZONTAL can still stretch the field
		// wider.
		layoutData.widthHint = TEXT_FIELD_WIDTH;
		_contextPathText.setLayoutData(layoutData);
		_contextPathText.setText("");

		_contextPathText.setEnabled(true);
	}

	/**
	 * Return the context path for the web module.
	 */
	public String getContextPath() {
		return _contextPathText.getText();
	}

	/**
	 * Set the context path for the web module.
	 */
	public void setContextPath(String contextPath) {
		// This needs createControl to have run first, and SWT rejects a null string.
		_contextPathText.setText(contextPath);
	}

	/**
	 * Set if displayed once already.
	 */
	public boolean canFlipToNextPage() {
		// This runs whenever the wizard queries the buttons, so isDisplayedOnce turns true at the
		// first button update, not when Next is pressed.
		_displayedOnce = true;
		return super.canFlipToNextPage();
	}

	/**
	 * Returns if displayed once.
	 */
	public boolean isDisplayedOnce() {
		return _displayedOnce;
	}
}
