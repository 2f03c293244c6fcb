package torrolio;

import java.text.DecimalFormat;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The selected oligos of the collection's selected entry, one row each in the order added:
 * position (1-based), length, Tm, total score and sequence.
 */
public class OligoDataModel extends AbstractTableModel implements ChangeListener {
	static final String[] COLUMNS = { "Pos", "Length", "Tm", "Score", "Sequence" };
	static final DecimalFormat FORMAT = new DecimalFormat("0.000");
	private SeqSetCollection sscol;
	private SeqSet shown = null;
	private int rows = 0;

	public OligoDataModel(SeqSetCollection sscol) {
		this.sscol = sscol;
		sscol.addChangeListener(this);
		// Records the entry and row count the table starts with.
		update();
	}

	public int getRowCount() {
		SeqSet ss = sscol.getSelected();
		return (ss == null) ? 0 : ss.getSelectedOligoListSize();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class getColumnClass(int column) {
		switch (column) {
		case 0:
		case 1:
			return Integer.class;
		case 2:
			return Double.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int column) {
		SeqSet ss = sscol.getSelected();
		// Rows exist only while an entry is selected, so ss is not null for a valid row.
		int pos = ss.getSelectedOligoFromList(row);
		switch (column) {
		case 0:
			return new Integer(pos + 1);
		case 1:
			return new Integer(ss.getOligoLength(pos));
		case 2:
			return new Double(ss.getOligoTm(pos));
		case 3:
			return FORMAT.format(ss.getTotalScore(pos));
		default:
			return ss.getOligoSeq(pos);
		}
	}

	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		// Events of entries other than the selected one are ignored, though the collection passes
		// them all on.
		if (o == sscol || o == sscol.getSelected())
			update();
	}

	// rows are only updated while the entry and their number stay, so the selection stays
	private void update() {
		SeqSet ss = sscol.getSelected();
		int n = getRowCount();
		// A new entry or row count needs a full refresh, which clears the table selection.
		// Otherwise the rows are only redrawn.
		if (ss != shown || n != rows) {
			shown = ss;
			rows = n;
			fireTableDataChanged();
		} else if (n > 0)
			fireTableRowsUpdated(0, n - 1);
	}
}
