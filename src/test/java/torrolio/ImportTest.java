/*
 * Runs the file importer against small files in a temporary folder and checks what ends up in the
 * project. run starts the import thread and joins it, so every assertion after it sees a finished
 * import. A failed import is checked through the thread's exception field, not a thrown exception.
 * One test fills the global sequence-set manager's cache instead, to check that an evicted entry
 * can rebuild its data.
 */
package torrolio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ThreadedDataImport run(File f, OwzProject p) throws Exception {
		ThreadedDataImport td = new ThreadedDataImport(new DataImportFile(), f, p);
		td.start();
		// Without the join, the assertions would race the loader thread.
		td.join();
		return td;
	}

	@Test
	public void anOwzFileIsReadEntryByEntry() throws Exception {
		OwzQuery q = new OwzQuery();
		q.owzFile = TestData.smallOwz(tmp.getRoot(), "small.owz");
		final OwzProject p = new OwzProject(q);
		final ArrayList heads = new ArrayList();
		// Records the head line at every change event, so progress texts that show only while
		// loading can still be checked afterwards.
		p.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				heads.add(p.headLine());
			}
		});
		ThreadedDataImport td = run(q.owzFile, p);
		assertNull(td.exception);
		// The counter runs over the three declared entries, as in [1/3] and [2/3].
		assertTrue(heads.toString(), heads.contains("Loading [1/3]"));
		assertTrue(heads.toString(), heads.contains("Loading [2/3]"));
		assertEquals("small.owz", p.headLine());
		assertFalse(p.isLoading());

		SeqSetCollection col = p.getSeqSetCollection();
		assertEquals(3, col.size());
		SeqSet b = (SeqSet) col.get(1);
		assertEquals("beta", b.seqName);
		assertEquals("second entry", b.seqNote);
		assertEquals(8, b.numOligos());
		assertEquals(5, b.getOligoLength(3));
		assertEquals(61.3, b.getOligoTm(3), 1e-9);
		assertEquals(0.3, b.getScore(0, 3), 1e-9);
		assertEquals(0.7, b.getScore(1, 3), 1e-9);
		assertEquals(0.5, b.getTotalScore(3), 1e-9);
		assertEquals("GCCCC", b.getOligoSeq(3));
		// positions past the last start are the last start
		assertEquals("CAAAA", b.getOligoSeq(20));
		assertEquals("UUEEE", ((SeqSet) col.get(2)).getOligoAnn(-1));
		assertEquals("", ((SeqSet) col.get(0)).getOligoAnn(3));
		assertArrayEquals(new String[] { "Up", "Down" }, col.getScoreNames());
		assertEquals(DataImportFile.SCORECOLORS[1], col.getColor(1));
	}

	@Test
	public void anEntryAddedWithItsDataIsExpandedAgainAfterEviction() {
		SeqSet ss = new SeqSet();
		ss.numOligos = 2;
		ss.scoreWeights = new double[] { 1, 1 };
		SeqSetManager.globalSSM.addSeqSet(ss, "ACGTAC", new double[][] { { 0.25, 0.75 }, { 0.5, 0.5 } },
				new int[] { 5, 5 }, new double[] { 60.1, 61.2 });
		SeqSetCollection col = TestData.collection(new double[] { 1 });
		// The loop adds CACHESIZE + 1 entries and calls getSeq on each, one more than the cache
		// holds, which pushes ss out.
		for (int i = 0; i <= SeqSetManager.globalSSM.CACHESIZE; i++)
			TestData.entry(col, "e" + i, "ACGTACGT", "", 5, new int[][] { { 1, 2, 3, 4 } }).getSeq();
		assertNull(ss.oScores); // evicted
		// After eviction the values come back from the arrays given to addSeqSet: score row 0 at
		// start 1 is 0.75, and the Tm at start 1 is 61.2.
		assertEquals(0.75, ss.getScore(0, 1), 1e-9);
		assertEquals(61.2, ss.getOligoTm(1), 1e-9);
	}

	@Test
	public void aFileThatIsNotOwzIsAFileError() throws Exception {
		File f = tmp.newFile("notes.owz");
		FileWriter w = new FileWriter(f);
		w.write("Some notes\nnot data\n");
		w.close();
		OwzQuery q = new OwzQuery();
		q.owzFile = f;
		OwzProject p = new OwzProject(q);
		ThreadedDataImport td = run(f, p);
		assertNotNull(td.exception);
		assertEquals(OwzQuery.ERROR, q.status);
		assertEquals("File error!", p.headLine());
		// After the failure the project still reports that it is loading.
		assertTrue(p.isLoading());
	}

	@Test
	public void aTruncatedOwzFileIsAFileError() throws Exception {
		File f = TestData.smallOwz(tmp.getRoot(), "cut.owz");
		// The header declares three entries, but the file stops after the first entry's Seq line.
		java.nio.file.Files.write(f.toPath(), "Owz\t2.0\nFastafile\tx\nScores\t2\tUp\tDown\nWeights\t1\t1\nEntries\t3\n>\tonly\t\nSeq\tACGT\n".getBytes());
		OwzQuery q = new OwzQuery();
		OwzProject p = new OwzProject(q);
		assertNotNull(run(f, p).exception);
		assertEquals("File error!", p.headLine());
	}
}
