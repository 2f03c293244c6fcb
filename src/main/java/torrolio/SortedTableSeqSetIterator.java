package torrolio;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;

/**
 * Iterator over all selected rows in a given SeqSetCollection.
 * Can be used at every place the active table-selection of 
 * an sorted table is needed (SeqSetPanel and the SeqSetFrame).
 *
 */
public class SortedTableSeqSetIterator
{

	SeqSetCollection seqSetCol;
	JTable sortedTable;
	TableSorter tableSorter;

	public SortedTableSeqSetIterator(JTable tab, TableSorter ts, SeqSetCollection sscol)
	{
		sortedTable = tab;
		tableSorter = ts;
		seqSetCol = sscol;
	}
	
	public int elementsSelected(){
		return sortedTable.getSelectedRowCount();
	}
	
	/**
	 * Builds a snapshot, so later selection changes do not affect the returned iterator. Each
	 * selected row goes through the sorter before indexing the collection.
	 */
	public Iterator iterator(){
		ArrayList lst = new ArrayList();
		int[] selRows = sortedTable.getSelectedRows();
		for (int i = 0; i < selRows.length; i++){
			int row = selRows[i];
			int realPos = tableSorter.modelIndex(row);
			SeqSet ss = (SeqSet) seqSetCol.get(realPos);
			lst.add(ss);
		}
		return lst.iterator(); 
	}
}
