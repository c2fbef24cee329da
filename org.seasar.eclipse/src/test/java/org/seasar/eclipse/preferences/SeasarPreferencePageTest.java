/*
 * Checks the plug-in's contributions in the running workbench, then drives the Seasar home field
 * of its preference page through OK and Restore Defaults.
 */
package org.seasar.eclipse.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.seasar.eclipse.FileUtil;
import org.seasar.eclipse.SeasarPlugin;
import org.seasar.eclipse.SeasarProject;
import org.seasar.eclipse.WorkbenchRunner;

@RunWith(WorkbenchRunner.class)
public class SeasarPreferencePageTest {

    private static final String PAGE_ID = "org.seasar.eclipse.preferences.SeasarPreferencePage";

    @Test
    public void loadsAndRegistersNaturePageAndWizard() {
        assertEquals(Bundle.ACTIVE, Platform.getBundle("org.seasar.eclipse").getState());
        // The nature, preference page and new-project wizard are looked up by id, and the labels
        // and category must match.
        assertNotNull(ResourcesPlugin.getWorkspace().getNatureDescriptor(SeasarProject.NATURE_ID));
        assertEquals("Seasar", PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_ID)
                .getLabelText());
        IWizardDescriptor wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
                .findWizard("org.seasar.eclipse.wizards.NewSeasarProjectWizard");
        assertEquals("Seasar Project", wizard.getLabel());
        assertEquals("Seasar", wizard.getCategory().getLabel());
    }

    @Test
    public void preferencePageShowsStoresAndRestoresTheSeasarHome() throws Exception {
        SeasarPlugin plugin = SeasarPlugin.getDefault();
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, null,
                null);
        // create builds the page controls without opening the dialog, so the field can be reached
        // directly.
        dialog.create();
        SeasarPreferencePage page = (SeasarPreferencePage) dialog.getSelectedPage();
        // The home field is the page's first Text, depth first.
        Text home = WorkbenchRunner.findText(page.getControl());
        assertEquals(plugin.getSeasarHome(), home.getText());

        home.setText("/opt/seasar");
        // performOk stores the field's value in the plug-in preference store and saves it.
        assertTrue(page.performOk());
        assertEquals("/opt/seasar", plugin.getSeasarHome());
        // From the plug-in state location, ../org.eclipse.core.runtime/.settings reaches the
        // workspace's instance preferences file.
        File prefs = Platform.getStateLocation(plugin.getBundle()).append(
                "../org.eclipse.core.runtime/.settings/org.seasar.eclipse.prefs").toFile();
        assertTrue(FileUtil.readText(prefs).contains("SEASAR_HOME=/opt/seasar"));

        // Restore Defaults only refills the field from getDefaultSeasarHome; the stored value
        // stays until the next OK.
        page.performDefaults();
        assertEquals(plugin.getDefaultSeasarHome(), home.getText());
        assertEquals("/opt/seasar", plugin.getSeasarHome());
        dialog.close();
    }
}
