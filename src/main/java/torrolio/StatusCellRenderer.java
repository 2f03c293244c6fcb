/*
 * Renders the status column of the query table with each query's status text and colour.
 */
package torrolio;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a query's status in its status colour.
 */
public class StatusCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// This sets the selection colours and border first; any value other than OwzQuery keeps
		// that default look.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof OwzQuery) {
			OwzQuery q = (OwzQuery) value;
			setText(q.statusStr());
			setForeground(q.statusCol());
		}
		return this;
	}
}
