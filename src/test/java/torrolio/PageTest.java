/*
 * Tests the sequence editing page: one entry's list of chosen oligos (add, move, local optimize,
 * remove), the selection bar, score weights, and the page's sortable tables. The entry helper
 * gives two scores over eight starts of 5-mers on a 12-base sequence. As its comment shows,
 * integer scores read as thousandths and the total is their weighted mean: 900 and 100 at start 1
 * give (0.9 + 0.1) / 2 = 0.5. clickHeader sends one click to a header cell, so the TableSorter
 * sorts on that column; a second click reverses the order.
 */
package torrolio;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A single MOUSE_CLICKED event, placed 2 pixels inside the column's header rectangle so that
	 * it hits that column.
	 */
	static void clickHeader(JTable t, int column) {
		JTableHeader h = t.getTableHeader();
		Rectangle r = h.getHeaderRect(column);
		h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, 2, 1, false));
	}

	// totals with weights 1, 1: .1 .5 .15 .45 .2 .525 .1 .7
	private SeqSet entry(SeqSetCollection col) {
		return TestData.entry(col, "e", "ACGTACGTACGT", "", 5, new int[][] {
				{ 100, 900, 200, 800, 300, 950, 100, 500 }, { 100, 100, 100, 100, 100, 100, 100, 900 } });
	}

	@Test
	public void oligosAreAddedMovedOptimizedAndRemoved() {
		SeqSetCollection col = TestData.collection(new double[] { 1, 1 });
		SeqSet ss = entry(col);
		assertEquals(0.525, ss.getTotalScore(5), 1e-9);
		// The first add takes the best total, start 7 (0.7). The second takes the next best, start
		// 5 (0.525), which becomes the active list item 1.
		ss.addNewSelectedOligo(true);
		ss.addNewSelectedOligo(true);
		assertEquals(2, ss.getSelectedOligoListSize());
		assertEquals(7, ss.getSelectedOligoFromList(0));
		assertEquals(1, ss.getActiveSelecedOligo());
		assertEquals(5, ss.getSelectedOligo());

		ss.setSelectedOligo(-4); // clamped to the first start
		assertEquals(0, ss.getSelectedOligo());
		ss.setSelectedOligo(2);
		ss.localOptimize(2, 2); // 0..4: best is 1 (.5)
		assertEquals(1, ss.getSelectedOligo());
		ss.localOptimize(10, 10); // all but 7, which the other oligo holds
		assertEquals(5, ss.getSelectedOligo());

		// Removing list item 0, the oligo at 7, shifts the active index down to 0, and it still
		// points at start 5.
		ss.removeSelectedOligo(0);
		assertEquals(0, ss.getActiveSelecedOligo());
		assertEquals(5, ss.getSelectedOligo());
		ss.removeSelectedOligo(0);
		// Once the list is empty there is no active oligo, and both getters report -1.
		assertEquals(-1, ss.getActiveSelecedOligo());
		assertEquals(-1, ss.getSelectedOligo());
		ss.localOptimize(3, 3); // nothing active: nothing moves
		assertEquals(0, ss.getSelectedOligoListSize());
	}

	@Test
	public void aFreeBoxIsCentredAndTheBoxFollowsTheActiveOligo() {
		SeqSet ss = entry(TestData.collection(new double[] { 1, 1 }));
		JBoxSeqSelect bar = new JBoxSeqSelect();
		bar.setSeqSet(ss);
		// The free box is centred: (11 - 5) / 2 = 3.
		assertEquals((11 - 5) / 2, bar.value); // last base 11, oligos of 5
		ss.addNewSelectedOligo(true);
		// Once an oligo is added, the box jumps to the new active oligo's start, 7.
		assertEquals(7, bar.value);
	}

	@Test
	public void theBarsButtonsWorkBeforeAnEntryIsShown() {
		JBoxSeqSelect bar = new JBoxSeqSelect();
		// With no entry set, the plus button still changes the value without throwing.
		bar.jbPlus.doClick();
		assertEquals(41, bar.value);
		bar.jtbMove.doClick(); // nothing to move: the box stays free
		assertTrue(bar.freeBox);
		assertFalse(bar.jtbMove.isSelected());
	}

	@Test
	public void aChangedWeightChangesTheTotalAndTheBestPosition() {
		SeqSetCollection col = TestData.collection(new double[] { 1, 1 });
		SeqSet ss = entry(col);
		assertEquals(0.7, ss.getTotalScore(7), 1e-9);
		// The weights array is changed in place, and weightsChanged must follow so that totals are
		// computed again. With score 1 weighted 0, the total at 7 is the score 0 value alone, 500
		// / 1000 = 0.5.
		col.getWeights()[1] = 0;
		col.weightsChanged();
		assertEquals(0.5, ss.getTotalScore(7), 1e-9);
		ss.addNewSelectedOligo(true);
		// With only score 0 counting, the best start is 5 (950, i.e. 0.95).
		assertEquals(5, ss.getSelectedOligo());
	}

	@Test
	public void thePageSortsItsTablesAndActsOnTheRowsTheUserSees() throws Exception {
		OwzProject p = TestData.loadSmall(tmp.getRoot());
		JSeqEdit page = new JSeqEdit(p);
		SeqSetCollection col = p.getSeqSetCollection();
		JTable seqTab = (JTable) TestData.field(page, "jtabSequences");
		clickHeader(seqTab, 2);
		// The first click sorts column 2 so that model row 0 comes first. The second click
		// reverses this, putting model row 2 (gamma) first, and viewIndex maps it back.
		assertEquals(0, page.tsSeq.modelIndex(0));
		clickHeader(seqTab, 2); // again: reversed
		assertEquals(2, page.tsSeq.modelIndex(0));
		assertEquals(0, page.tsSeq.viewIndex(2));
		// Selecting view row 0 makes gamma the selected entry of both the collection and the page.
		seqTab.setRowSelectionInterval(0, 0);
		SeqSet gamma = (SeqSet) col.get(2);
		assertSame(gamma, col.getSelected());
		assertSame(gamma, page.getSeqSet());

		// weight of Up to 3: the best total moves to the last start
		JSpinner[] weights = (JSpinner[]) TestData.field(page.jpScoreBar, "jspWeights");
		// The spinner feeds the collection's weights, so the total at 7 becomes the weighted mean
		// with Up counting 3 times.
		weights[0].setValue(new Double(3));
		assertEquals((3 * 0.7 + 0.3) / 4, gamma.getTotalScore(7), 1e-9);
		page.cmdAddOligo_actionPerformed(null);
		page.cmdAddOligo_actionPerformed(null);
		page.cmdAddOligo_actionPerformed(null);
		// The list keeps the order of adding, so the third add, at start 5, is item 2.
		assertEquals(5, gamma.getSelectedOligoFromList(2));

		JTable oligoTab = (JTable) TestData.field(page, "jtabSelOligos");
		assertEquals(3, oligoTab.getRowCount());
		// the active oligo (the last added, at 5) is the selected row
		assertEquals(2, oligoTab.getSelectedRow());
		clickHeader(oligoTab, 0);
		clickHeader(oligoTab, 0); // starts, highest first: 7, 6, 5 (shown 1-based)
		// Row 1 holds start 6, shown 1-based as 7.
		assertEquals(new Integer(7), oligoTab.getValueAt(1, 0));
		oligoTab.setRowSelectionInterval(0, 0);
		// Selecting view row 0 makes its oligo, start 7, the active one.
		assertEquals(7, gamma.getSelectedOligo());
		// Removes the oligo of the selected view row, start 7, found through the sorter at list
		// index 0. Starts 6 and 5 remain in their old order.
		page.cmdRemoveOligo_actionPerformed(null);
		assertEquals(2, gamma.getSelectedOligoListSize());
		assertEquals(6, gamma.getSelectedOligoFromList(0));
		assertEquals(5, gamma.getSelectedOligoFromList(1));
		assertEquals(2, oligoTab.getRowCount());

		page.localOptimize(10);
		oligoTab.clearSelection();
		page.cmdRemoveOligo_actionPerformed(null); // no row selected: nothing happens
		assertEquals(2, gamma.getSelectedOligoListSize());

		// an entry with no oligos: the sorted table drops its rows and their selection
		oligoTab.setRowSelectionInterval(0, 0);
		// View row 1 is beta, which has no chosen oligos, so the oligo table empties and its
		// selection goes with it.
		seqTab.setRowSelectionInterval(1, 1);
		assertEquals(-1, oligoTab.getSelectedRow());
	}

	@Test
	public void theIteratorGivesTheEntriesOfTheSelectedRowsOfASortedTable() throws Exception {
		OwzProject p = TestData.loadSmall(tmp.getRoot());
		SeqSetCollection col = p.getSeqSetCollection();
		JTable t = new JTable();
		// The sorter wraps the data model and listens to the table header, so header clicks reach
		// it. The table then uses the sorter as its model.
		TableSorter ts = new TableSorter(new SeqSetDataModel(col));
		ts.setTableHeader(t.getTableHeader());
		t.setModel(ts);
		clickHeader(t, 2);
		clickHeader(t, 2); // gamma, beta, alpha
		t.setRowSelectionInterval(0, 1);
		// The iterator maps the selected view rows through the sorter back to entries of the
		// collection, in view order: gamma, then beta.
		SortedTableSeqSetIterator sti = new SortedTableSeqSetIterator(t, ts, col);
		assertEquals(2, sti.elementsSelected());
		Iterator i = sti.iterator();
		assertSame(col.get(2), i.next());
		assertSame(col.get(1), i.next());
		assertFalse(i.hasNext());
	}
}
