/*
 * Tests saving and output of projects. A loaded project, given oligos, a title and an annotation
 * file, is saved and read back through the importer. The other tests cover where an annotation
 * file may sit, the oligo export, and the main window's tab and close handling.
 */
package torrolio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aSavedProjectOpensAgainWithTitleAnnotationAndOligos() throws Exception {
		OwzProject p = TestData.loadSmall(tmp.getRoot());
		SeqSetCollection col = p.getSeqSetCollection();
		SeqSet alpha = (SeqSet) col.get(0);
		alpha.addSelectedOligo(6);
		alpha.addSelectedOligo(2);
		((SeqSet) col.get(2)).addSelectedOligo(4);
		// Adding oligos marks the project modified; a successful save clears the mark.
		assertTrue(p.isModified());
		p.setTitle("Probe set");
		File ann = tmp.newFile("small_ann.fasta");
		// The two lines of alpha are joined into one annotation. The other record names no entry.
		Files.write(ann.toPath(), ">alpha\nEEEEEE\nIIIIII\n>other\nEE\n".getBytes());
		p.setAnnFile(ann);
		new DataImportFile().readAnnFile(ann, p);
		assertEquals("EEEEEEIIIIII", alpha.getAnnotation());

		File owp = new File(tmp.getRoot(), "small.owp");
		p.setOwpFile(owp);
		assertTrue(new DataExport().saveProject(p, false));
		assertFalse(p.isModified());
		// With false, an existing file is not overwritten, and the save returns false.
		assertFalse(new DataExport().saveProject(p, false)); // exists, not to be replaced

		OwzProject p2 = new OwzProject(new OwzQuery());
		ThreadedDataImport td = new ThreadedDataImport(new DataImportFile(), owp, p2);
		// run is called directly, so the import happens on this thread and needs no join.
		td.run();
		assertNull(td.exception);
		assertEquals("Probe set", p2.headLine());
		assertEquals(ann, p2.getAnnFile());
		assertEquals(owp, p2.getOwpFile());
		assertFalse(p2.isModified());
		SeqSetCollection col2 = p2.getSeqSetCollection();
		SeqSet alpha2 = (SeqSet) col2.get(0);
		assertEquals(2, alpha2.getSelectedOligoListSize());
		// The oligos come back in the order they were added, 6 then 2, not sorted.
		assertEquals(6, alpha2.getSelectedOligoFromList(0));
		assertEquals(2, alpha2.getSelectedOligoFromList(1));
		assertEquals(0, ((SeqSet) col2.get(1)).getSelectedOligoListSize());
		assertEquals(4, ((SeqSet) col2.get(2)).getSelectedOligoFromList(0));
		assertEquals("EEEEEEIIIIII", alpha2.getAnnotation());
		// gamma's annotation was not in the annotation file; it comes from the data file.
		assertEquals("UUEEEEEEIIII", ((SeqSet) col2.get(2)).getAnnotation());
	}

	@Test
	public void anAnnotationFileMustSitBesideTheDataFile() throws Exception {
		OwzProject p = TestData.loadSmall(tmp.newFolder("data"));
		File elsewhere = tmp.newFile("ann.fasta");
		try {
			p.setAnnFile(elsewhere);
			fail();
		} catch (Exception e) {
			// setAnnFile refuses a file from another folder, and the annotation file stays unset.
			assertTrue(e.getMessage().indexOf("same directory") != -1);
		}
		assertNull(p.getAnnFile());
	}

	@Test
	public void exportWritesEverySelectedOligo() throws Exception {
		OwzProject p = TestData.loadSmall(tmp.getRoot());
		((SeqSet) p.getSeqSetCollection().get(1)).addSelectedOligo(3);
		((SeqSet) p.getSeqSetCollection().get(0)).addSelectedOligo(0);
		File f = new File(tmp.getRoot(), "oligos.txt");
		// The count returned is the number of oligo lines, 2. The file holds a header plus one
		// line per oligo.
		assertEquals(2, FileOperations.writeOligos(p, f));
		List lines = Files.readAllLines(f.toPath());
		assertEquals(3, lines.size());
		assertEquals("Name\tStart\tLength\tTm\tScore\tSequence", lines.get(0));
		// Start is written 1-based, so start 0 is written as 1, and Score has three decimals.
		// alpha comes before beta, even though beta's oligo was added first.
		assertEquals("alpha\t1\t5\t60.0\t0.500\tACGTA", lines.get(1));
		assertEquals("beta\t4\t5\t61.3\t0.500\tGCCCC", lines.get(2));
	}

	@Test
	public void thePageMenusFollowTheTabsAndClosePutsThePageAway() throws Exception {
		final FrameSeqSet f = new FrameSeqSet();
		f.doLoadFile(TestData.smallOwz(tmp.getRoot(), "small.owz"));
		// The file loads in the background, so the test polls until tab 1 holds the page.
		StartTest.waitFor("the page opens", new StartTest.Condition() {
			public boolean holds() {
				return f.jtabGlobal.getComponentAt(1) instanceof JSeqEdit;
			}
		});
		OwzProject p = ((JSeqEdit) f.jtabGlobal.getComponentAt(1)).getProject();
		f.jtabGlobal.setSelectedIndex(0);
		// curProject follows the selected tab and is null on the query tab.
		assertNull(f.curProject);
		f.jtabGlobal.setSelectedIndex(1);
		assertSame(p, f.curProject);
		f.miClose_actionPerformed(null);
		// Close removes the page's tab, leaving only the query tab.
		assertEquals(1, f.jtabGlobal.getTabCount());
		f.dispose();
	}
}
