package torrolio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Stand-in for the table sorter of the public Swing tutorial, written here from its callers: a
 * table model over another that shows the rows sorted by one column. A click on a header sorts by
 * that column, a second click on it reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private TableModel model;
	private int sortColumn = -1;
	private boolean ascending = true;
	private Integer[] viewToModel = null; // null: to be built again
	private int[] modelToView = null;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	public void setTableHeader(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int col = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
				if (col < 0)
					return;
				// A click only flips one column between ascending and descending; the Swing
				// tutorial's sorter also has an unsorted state, steps back with Shift and sorts by
				// several columns with Ctrl.
				ascending = (col == sortColumn) ? !ascending : true;
				sortColumn = col;
				viewToModel = null;
				fireTableDataChanged();
			}
		});
	}

	// the mapping, built again when the inner model has changed
	private synchronized void buildMapping() {
		int n = model.getRowCount();
		if (viewToModel != null && viewToModel.length == n)
			return;
		viewToModel = new Integer[n];
		for (int i = 0; i < n; i++)
			viewToModel[i] = new Integer(i);
		if (sortColumn != -1)
			Arrays.sort(viewToModel, new Comparator() {
				public int compare(Object a, Object b) {
					int c = compareValues(model.getValueAt(((Integer) a).intValue(), sortColumn),
							model.getValueAt(((Integer) b).intValue(), sortColumn));
					return ascending ? c : -c;
				}
			});
		modelToView = new int[n];
		for (int i = 0; i < n; i++)
			modelToView[viewToModel[i].intValue()] = i;
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	public synchronized int modelIndex(int viewRow) {
		buildMapping();
		return (viewRow < 0 || viewRow >= viewToModel.length) ? -1 : viewToModel[viewRow].intValue();
	}

	public synchronized int viewIndex(int modelRow) {
		buildMapping();
		return (modelRow < 0 || modelRow >= modelToView.length) ? -1 : modelToView[modelRow];
	}

	public void tableChanged(TableModelEvent e) {
		synchronized (this) {
			viewToModel = null;
		}
		// unsorted, rows keep their places; sorted, an update of some rows may move any row, a
		// change of all the data or of the number of rows reaches the table as a data change
		if (sortColumn == -1)
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		else if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW
				&& e.getLastRow() != Integer.MAX_VALUE)
			fireTableRowsUpdated(0, getRowCount() - 1);
		else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelIndex(row), column);
	}
}
