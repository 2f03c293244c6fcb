package torrolio;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Writes a project (OWP) file: see DataImportFile for the format.
 */
public class DataExport implements Debug {

	// true when saved; false when the file exists and may not be replaced, or on an error
	public boolean saveProject(OwzProject p, boolean overwrite) {
		File f = p.getOwpFile();
		if (f == null || (f.exists() && !overwrite))
			return false;
		try {
			PrintWriter out = new PrintWriter(new FileWriter(f));
			out.println("Owp\t2.0");
			out.println("Title\t" + p.getTitle());
			out.println("Owzfile\t" + p.getOwzFileStr());
			out.println("Annfile\t" + p.getAnnFileStr());
			for (Iterator i = p.getSeqSetCollection().iterator(); i.hasNext();) {
				SeqSet ss = (SeqSet) i.next();
				// Entries without selected oligos get no line, and readProject then gives them no
				// selection.
				if (ss.getSelectedOligoListSize() == 0)
					continue;
				out.print("Oligos\t" + ss.seqName);
				for (int j = 0; j < ss.getSelectedOligoListSize(); j++)
					out.print("\t" + ss.getSelectedOligoFromList(j));
				out.println();
			}
			// PrintWriter throws no exception on write errors. checkError reports any failure,
			// including one during close.
			out.close();
			if (out.checkError())
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when the whole file was written, so a failed save leaves the project marked
		// modified.
		p.clearModified();
		return true;
	}
}
