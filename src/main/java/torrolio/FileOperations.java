/*
 * Lets the user pick a text file, writes the selected oligos of every entry of the project to it
 * as tab-separated rows, and then reports the count or the error in a dialog. exportOligos handles
 * the dialogs and leaves the writing to writeOligos, which returns how many rows it wrote.
 */
package torrolio;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File operations of the oligo pages.
 */
public class FileOperations implements Debug {

	// ask for a file and write every selected oligo of the project to it
	public static void exportOligos(OwzProject p, Frame owner) {
		JFileChooser chooser = ToolBox.prepareChooser(new SimpleFileFilter[0], null, "Export oligos");
		chooser.setCurrentDirectory(p.getWorkingDir());
		// This is set after prepareChooser, which clears the name. It proposes the project file's
		// name with a txt extension, numbered if taken, so run.owz gives run.txt or run1.txt.
		chooser.setSelectedFile(ToolBox.getUniqueFile(p.getOwzFile() == null ? new File("oligos.txt")
				: p.getOwzFile(), "txt"));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		if (!ToolBox.mayReplace(f, owner))
			return;
		try {
			int n = writeOligos(p, f);
			JOptionPane.showMessageDialog(owner, n + " oligo(s) exported to\n" + f, "Export completed",
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(owner, "Export failed:\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// tab-separated with a header line; returns the number of oligos written
	static int writeOligos(OwzProject p, File f) throws Exception {
		PrintWriter out = new PrintWriter(new FileWriter(f));
		out.println("Name\tStart\tLength\tTm\tScore\tSequence");
		int n = 0;
		// n is counted in the loop header, so it ends equal to the rows written across all
		// entries. Start is the position plus one, which makes it 1-based.
		for (Iterator i = p.getSeqSetCollection().iterator(); i.hasNext();) {
			SeqSet ss = (SeqSet) i.next();
			for (int j = 0; j < ss.getSelectedOligoListSize(); j++, n++) {
				int pos = ss.getSelectedOligoFromList(j);
				out.println(ss.seqName + "\t" + (pos + 1) + "\t" + ss.getOligoLength(pos) + "\t"
						+ ss.getOligoTm(pos) + "\t" + OligoDataModel.FORMAT.format(ss.getTotalScore(pos)) + "\t"
						+ ss.getOligoSeq(pos));
			}
		}
		out.close();
		// PrintWriter does not throw on write errors, so checkError is what reports them after
		// close.
		if (out.checkError())
			throw new Exception("Could not write " + f);
		return n;
	}
}
