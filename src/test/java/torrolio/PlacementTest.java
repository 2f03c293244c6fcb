package torrolio;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlacementTest {
	static final String SEQ = "AAAAACCCCCGGGGGTTTTTAAAAACCCCC";
	static final String ANN = "EEEEEEEEEEIIIIIIIIIIEEEEEEEEEE";
	private SeqSetCollection col;
	private SeqSet plain, annotated;
	private OligoSearchInfo info;

	@Before
	public void setUp() {
		// one score, falling along the sequence: the best oligos lie first
		int[][] scores = new int[1][26];
		for (int p = 0; p < 26; p++)
			scores[0][p] = 1000 - 10 * p;
		col = TestData.collection(new double[] { 1 });
		plain = TestData.entry(col, "plain", SEQ, "", 5, scores);
		annotated = TestData.entry(col, "annotated", SEQ, ANN, 5, scores);
		col.setSelected(plain);
		info = new OligoSearchInfo();
		info.minOligoDist = 1;
		info.minTotalScore = 0;
	}

	private int search(boolean applyToAll) {
		new SearchRunner(col, info, applyToAll, new DlgSearching(col, info, applyToAll)).run();
		return info.oligosFound;
	}

	@Test
	public void theScoreThresholdDistanceAndMaximumDecide() {
		info.minOligoDist = 5;
		info.minTotalScore = 0.9; // starts 0..10
		// With a distance of 5 starting from 0, starts 0, 5 and 10 are taken. Only plain is
		// selected, so annotated gets none.
		assertEquals(3, search(false));
		assertEquals(0, plain.getSelectedOligoFromList(0));
		assertEquals(5, plain.getSelectedOligoFromList(1));
		assertEquals(10, plain.getSelectedOligoFromList(2));
		assertEquals(0, annotated.getSelectedOligoListSize());
		// The maximum cuts the same search down to its first two oligos.
		info.maxOligos = 2;
		assertEquals(2, search(false));
		assertEquals(2, plain.getSelectedOligoListSize());
	}

	@Test
	public void existingOligosAreReplacedOrKept() {
		info.minOligoDist = 5;
		info.minTotalScore = 0.9;
		plain.addSelectedOligo(2);
		info.replaceExisting = false;
		assertEquals(1, search(false)); // 2 keeps 0..6 out, 7 keeps 8..10 out
		assertEquals(2, plain.getSelectedOligoListSize());
		assertEquals(7, plain.getSelectedOligoFromList(1));
		// When replacing, the oligo at 2 is dropped first, so 0, 5 and 10 are found again.
		info.replaceExisting = true;
		assertEquals(3, search(false));
		assertEquals(0, plain.getSelectedOligoFromList(0));
	}

	@Test
	public void oligoExpressionsIncludeAndExclude() {
		info.oligoIncl = "ggg";
		// Matching is case-sensitive by default, and the sequence is upper case, so ggg finds
		// nothing.
		assertEquals(0, search(false));
		info.ignoreCase = true;
		assertEquals(5, search(false)); // starts 8..12 hold GGG
		for (int i = 0; i < plain.getSelectedOligoListSize(); i++)
			assertTrue(plain.getOligoSeq(plain.getSelectedOligoFromList(i)).indexOf("GGG") != -1);
		info.oligoExcl = "C";
		assertEquals(3, search(false)); // 10..12: GGGGG, GGGGT, GGGTT
		info.searchAnnotation = true;
		info.oligoIncl = "I";
		info.oligoExcl = "E";
		assertEquals(6, search(true)); // annotated 10..15; no annotation: nothing to match
		assertEquals(0, plain.getSelectedOligoListSize());
	}

	@Test
	public void regionsComeFromTheAnnotation() {
		info.regionIncl = "\\(E+\\)";
		// annotated gets 12: starts 0 to 5 and 20 to 25, where the whole 5-base oligo lies inside
		// an E run. The plain entry gets all 26 starts, since the distance is 1.
		assertEquals(26 + 12, search(true)); // the plain entry is not filtered
		for (int i = 0; i < annotated.getSelectedOligoListSize(); i++) {
			int p = annotated.getSelectedOligoFromList(i);
			assertTrue("" + p, p <= 5 || p >= 20);
		}
		info.regionIncl = "";
		info.regionExcl = "\\(I+\\)";
		col.setSelected(annotated);
		assertEquals(12, search(false));
	}

	@Test
	public void aSearchIsCheckedBeforeItRuns() {
		// An empty string means the settings passed every check.
		assertEquals("", info.sanityCheck());
		info.oligoIncl = "[AC";
		info.minOligoDist = -1;
		// Both faults are reported together in one string.
		String s = info.sanityCheck();
		assertTrue(s, s.indexOf("Oligo include") != -1);
		assertTrue(s, s.indexOf("distance") != -1);

		DlgPlacement dlg = new DlgPlacement();
		OwzQuery q = new OwzQuery();
		q.pOligoLenAim = 24;
		dlg.setProject(new OwzProject(q));
		// The field is filled from the project's query: with an aimed length of 24 it reads 12.
		assertEquals("12", dlg.jtxtMinDist.getText());
		dlg.jtxtMinDist.setText("0");
		assertFalse(dlg.compileInfo());
		dlg.jtxtMinDist.setText(" 12"); // refused, not thrown by the parse
		assertFalse(dlg.compileInfo());
		dlg.dispose();
	}
}
