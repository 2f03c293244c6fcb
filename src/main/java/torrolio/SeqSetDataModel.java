/*
 * Table model of a collection's entries that listens to the collection and turns its events into
 * row events. The row count is cached in rows and only grows, through the insert event, so the
 * table learns of new entries before it draws them.
 */
package torrolio;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The entries of a collection, one row each: number, selected oligos, name and notes.
 */
public class SeqSetDataModel extends AbstractTableModel implements ChangeListener {
	static final String[] COLUMNS = { "#", "Oligos", "Name", "Notes" };
	private SeqSetCollection sscol;
	private int rows;

	public SeqSetDataModel(SeqSetCollection sscol) {
		this.sscol = sscol;
		rows = sscol.size();
		sscol.addChangeListener(this);
	}

	public int getRowCount() {
		return rows;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class getColumnClass(int column) {
		return (column < 2) ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		SeqSet ss = (SeqSet) sscol.get(row);
		switch (column) {
		case 0:
			return new Integer(row + 1);
		case 1:
			return new Integer(ss.getSelectedOligoListSize());
		case 2:
			return ss.seqName;
		default:
			return ss.seqNote;
		}
	}

	// new entries are added as rows, changed ones updated, keeping the table's selection
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		int n = sscol.size();
		// With rows at 3 and 5 entries, rows 3 to 4 are inserted. Entry events are forwarded with
		// the entry as their source, so only that entry's row is redrawn. Other events redraw all
		// rows.
		if (n > rows) {
			int old = rows;
			rows = n;
			fireTableRowsInserted(old, n - 1);
		} else if (o instanceof SeqSet) {
			int i = sscol.indexOf((SeqSet) o);
			if (i != -1)
				fireTableRowsUpdated(i, i);
		} else if (n > 0)
			fireTableRowsUpdated(0, n - 1);
	}
}
