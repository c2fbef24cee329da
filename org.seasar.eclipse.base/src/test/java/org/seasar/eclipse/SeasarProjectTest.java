/*
 * Checks on a plain temporary file that removing and updating addWebApplication calls match a root
 * as a whole argument, so /work/oth never touches the call for /work/other.
 */
package org.seasar.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeasarProjectTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsTheCallOfARootThatBeginsWithThisRoot() throws Exception {
		File file = folder.newFile("jetty.xml");
		String original = "<Configure>\n  <Call name=\"addWebApplication\">\n"
				+ "    <Arg>/other</Arg>\n    <Arg>/work/other</Arg>\n  </Call>\n</Configure>";
		FileUtil.writeText(file, original);

		SeasarProject.removeWebApplicationInJettyXML(file, "/work/oth");
		// A root that is only a prefix of another must leave the file unchanged.
		assertEquals(original, FileUtil.readText(file));
		SeasarProject.updateWebApplicationInJettyXML(file, "/oth", "/work/oth");
		assertTrue(FileUtil.readText(file).contains("<Arg>/work/other</Arg>"));
		SeasarProject.removeWebApplicationInJettyXML(file, "/work/oth");
		assertEquals(original, FileUtil.readText(file));
	}
}
