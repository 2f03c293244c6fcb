/*
 * Tests the application's start, the help and about dialogs, and the FASTA reader. waitFor polls a
 * Condition every 50 ms, up to 200 times (about ten seconds), then asserts it once more with the
 * given message. ProjectTest also uses it to wait for pages that load in the background.
 */
package torrolio;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest {

	static void waitFor(String what, Condition c) throws Exception {
		for (int i = 0; i < 200 && !c.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, c.holds());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	@Test
	public void startShowsTheQueryTabAndOpensTheFileNamedOnTheCommandLine() throws Exception {
		new File("target/start").mkdirs();
		TestData.smallOwz(new File("target/start"), "start.owz");
		// main is given a file path; the test then waits for the page to load in the background.
		OligoWizApplication.main(new String[] { "target/start/start.owz" });
		FrameSeqSet frame = null;
		// main returns no reference, so the frame is found among all frames by its type and
		// visibility.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof FrameSeqSet && frames[i].isVisible())
				frame = (FrameSeqSet) frames[i];
		final FrameSeqSet f = frame;
		assertTrue(f.getTitle().length() > 0); // set by the start
		JMenuBar mb = f.getJMenuBar();
		String menus = "";
		for (int i = 0; i < mb.getMenuCount(); i++)
			menus += mb.getMenu(i).getText() + " ";
		assertEquals("File Project Oligos Help ", menus);
		assertEquals("Query", f.jtabGlobal.getTitleAt(0));

		waitFor("the page opens", new Condition() {
			public boolean holds() {
				return f.jtabGlobal.getTabCount() == 2 && f.jtabGlobal.getComponentAt(1) instanceof JSeqEdit;
			}
		});
		assertEquals("start.owz", f.jtabGlobal.getTitleAt(1));
		OwzProject p = ((JSeqEdit) f.jtabGlobal.getComponentAt(1)).getProject();
		// The project keeps the absolute form of the relative path given on the command line.
		assertEquals(new File("target/start/start.owz").getAbsoluteFile(), p.getOwzFile());
		f.dispose();
	}

	@Test
	public void helpHandsTheInstructionsToTheBrowserAndAboutShowsTheSplashVersion() throws Exception {
		final File log = new File("target/browser.log");
		// The log is deleted first, so only output from this click counts. Its contents must equal
		// the help address.
		log.delete();
		DlgHelp help = new DlgHelp();
		((javax.swing.JButton) TestData.field(help, "jbInstructions")).doClick();
		waitFor("the browser is started", new Condition() {
			public boolean holds() throws Exception {
				return log.exists() && new String(Files.readAllBytes(log.toPath())).trim().length() > 0;
			}
		});
		assertEquals(new OwzServer().webHelp, new String(Files.readAllBytes(log.toPath())).trim());
		help.dispose();

		DlgAbout about = new DlgAbout();
		// The version label is reached through the splash field of the dialog.
		JLabel version = (JLabel) TestData.field(TestData.field(about, "splash"), "jLabel1");
		assertTrue(SwingUtilities.isDescendingFrom(version, about));
		about.dispose();
	}

	@Test
	public void fastaFilesAreReadIntoNamedSequences() throws Exception {
		File f = File.createTempFile("reader", ".fasta");
		// Text before the first '>' is skipped. Lines of one record are trimmed and joined: "ACGT"
		// and " ACGT " give ACGTACGT.
		Files.write(f.toPath(), ("junk before\n>g1 first gene\nACGT\n ACGT \n>g2\nAC\n>g3 copy\nACGTACGT\n").getBytes());
		// With 3, the 2-base g2 is dropped as too short.
		SimpleFastaReader r = new SimpleFastaReader(3);
		java.util.ArrayList lst = r.parseFastaFile(f);
		assertEquals(2, lst.size());
		SimpleFastaSeq s = (SimpleFastaSeq) lst.get(0);
		assertEquals("g1", s.getDescription());
		assertEquals("first gene", s.notes);
		assertEquals("ACGTACGT", s.seq);
		assertEquals("Removed: g2 [too short]", r.getWarnings());
		// same sequence, same checksum: one entry stays and a warning names both
		assertEquals(1, r.parseFastaSeqsToCRC32Map(lst, f).size());
		assertTrue(r.getWarnings().endsWith("Removed: g3 [identical to g1]"));
		// The map built straight from the file has two entries, unlike the checksum map.
		assertEquals(2, r.parseFastaFileToMap(f).size());
		f.delete();
	}
}
