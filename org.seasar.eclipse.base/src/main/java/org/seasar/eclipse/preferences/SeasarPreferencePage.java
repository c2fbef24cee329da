/*
 * Shows a preference page with one directory field for the Seasar home, filled from the plugin's
 * current value when the page is built. Restoring defaults puts the plugin's default home in the
 * field, and OK writes the field's text to the plugin preference store under "SEASAR_HOME" and
 * saves the plugin preferences. createContents must run before performDefaults or performOk, since
 * both use the editor it creates.
 */
package org.seasar.eclipse.preferences;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.seasar.eclipse.SeasarPlugin;

public class SeasarPreferencePage extends PreferencePage 
							   implements IWorkbenchPreferencePage {

	/**
	 * Stays null until createContents runs.
	 */
	private DirectoryFieldEditor _homeEditor = null;

	public SeasarPreferencePage() {
		super();
		SeasarPlugin sKrakatuPlugin = SeasarPlugin.getDefault();
		// Binds the page to the plugin's store, so getPreferenceStore in performOk writes there.
		setPreferenceStore(sKrakatuPlugin.getPreferenceStore());		
	}
	/** 
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	/** 
	 * createContents
	 * Creates the contents of the Seasar preference page.
	 * 
	 * @param parent Container PreferencePage's control.
	 * @return  UI Control.
	 */
	protected Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.justify = true;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight =5;
		rowLayout.spacing = 5;
		composite.setLayout(rowLayout);

		// The editor places its own widgets into the row-layout composite.
		_homeEditor = new DirectoryFieldEditor("seasarHome", SeasarPlugin.getResourceString("home.label"), composite);
		_homeEditor.setStringValue(SeasarPlugin.getDefault().getSeasarHome());
		
		return composite;
	}
	
	protected void performDefaults() {
		_homeEditor.setStringValue(SeasarPlugin.getDefault().getDefaultSeasarHome());
	}
	
	public boolean performOk() {
		// store the editor value in the preference store
		String seasarHome = _homeEditor.getStringValue();
		getPreferenceStore().setValue("SEASAR_HOME", seasarHome);	
		_homeEditor.store();
		// Writes the plugin preferences out so the new home is kept beyond this session.
		SeasarPlugin.getDefault().savePluginPreferences();
		// Returning true lets the dialog accept the change and close.
		return true;
	}
	
}
