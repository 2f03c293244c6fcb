package torrolio;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The query list: one row a query with its runner. Column 3 is the status, column 4 the "www"
 * button.
 */
public class OwzQueryDataModel extends AbstractTableModel implements ChangeListener {
	static final String[] COLUMNS = { "Input file", "Output file", "Species", "Status", "" };
	private ArrayList runners = new ArrayList();

	public int getRowCount() {
		return runners.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class getColumnClass(int column) {
		// The status cell gets the query itself, so StatusCellRenderer can draw its text and
		// colour.
		return (column == 3) ? OwzQuery.class : Object.class;
	}

	public boolean isCellEditable(int row, int column) {
		// Only the button column is editable, so its editor receives the click.
		return column == 4;
	}

	public Object getValueAt(int row, int column) {
		OwzQuery q = getQuery(row);
		switch (column) {
		case 0:
			// A query without an input file shows its job id instead.
			return (q.fastaFile == null) ? q.jobId : q.fastaFile.getName();
		case 1:
			return (q.owzFile == null) ? "" : q.owzFile.getName();
		case 2:
			return q.species;
		case 3:
			return q;
		default:
			return "";
		}
	}

	// makes the query's runner, starts it and adds the row
	public QueryRunner addQuery(OwzQuery q) {
		QueryRunner qr = new QueryRunner(q, this);
		// Added before start, so the runner's first events already find its row.
		runners.add(qr);
		qr.start();
		fireTableRowsInserted(runners.size() - 1, runners.size() - 1);
		return qr;
	}

	public int indexOf(QueryRunner qr) {
		return runners.indexOf(qr);
	}

	public OwzQuery getQuery(int i) {
		return getQueryRunner(i).getQuery();
	}

	public QueryRunner getQueryRunner(int i) {
		return (QueryRunner) runners.get(i);
	}

	// a runner's query has changed: its row is drawn again, on the event thread
	public void stateChanged(ChangeEvent e) {
		// Runner threads call this. Events from an unknown source are dropped.
		final int i = runners.indexOf(e.getSource());
		if (i == -1)
			return;
		// Table events go to the event thread, as Swing models are not to be fired from other
		// threads.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableRowsUpdated(i, i);
			}
		});
	}
}
