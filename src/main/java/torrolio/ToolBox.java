/*
 * Static helpers used across the program: in-memory deflate and inflate through the shared
 * globalToolBox instance, string splitting and tag removal, file name helpers, and the choosers'
 * file filters. One JFileChooser and two dialogs are created lazily and shared, so prepareChooser
 * resets the filters, title and file name before each use. owzBrowse combines these helpers: it
 * proposes a numbered name from getUniqueFile, forces the owz extension, and asks mayReplace
 * before storing the file in the query.
 */
package torrolio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Shared helpers: compression, string and file helpers, file filters and the shared dialogs.
 */
public class ToolBox implements Debug {
	public static ToolBox globalToolBox = new ToolBox();

	public static Font globalFont = new Font("Dialog", Font.PLAIN, 9);
	public static Color darkBlue = new Color(0, 0, 128);
	public static Color darkGreen = new Color(0, 128, 0);

	public static SimpleFileFilter inputFileFilter = new SimpleFileFilter(new String[] { "fasta", "fa",
			"fsa", "fas", "tab", "txt" }, "FASTA or TAB input files");
	public static SimpleFileFilter owzFileFilter = new SimpleFileFilter(new String[] { "owz" },
			"Data files (*.owz)");
	public static SimpleFileFilter owpFileFilter = new SimpleFileFilter(new String[] { "owp" },
			"Projects (*.owp)");
	public static SimpleFileFilter owallFileFilter = new SimpleFileFilter(new String[] { "owz", "owp" },
			"Data files and projects (*.owz, *.owp)");
	public static SimpleFileFilter owpSaveFilter = new SimpleFileFilter(new String[] { "owp" },
			"Project (*.owp)");

	private static JFileChooser globalFileChooser = null;
	private static DlgPlacement globalPlacementDlg = null;
	private static DlgAnnCol globalColSchemeDlg = null;

	public synchronized byte[] doCompress(byte[] input) {
		Deflater d = new Deflater();
		d.setInput(input);
		// finish marks the input as complete, so deflate keeps producing output until finished.
		// The stream starts at half the input size plus 16 bytes and grows as needed.
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 2 + 16);
		byte[] buf = new byte[8192];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	public synchronized byte[] doDecompress(byte[] input) {
		Inflater inf = new Inflater();
		inf.setInput(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length * 4 + 16);
		byte[] buf = new byte[8192];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				// Truncated input or a needed dictionary yields no output, so the loop stops there
				// and returns what was inflated so far. An exception likewise returns the partial
				// output.
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		inf.end();
		return out.toByteArray();
	}

	// split s at every sep, padded with "" to at least n parts
	public static String[] explode(String s, String sep, int n) {
		ArrayList lst = new ArrayList();
		int start = 0, i;
		while ((i = s.indexOf(sep, start)) != -1) {
			lst.add(s.substring(start, i));
			start = i + sep.length();
		}
		// The text after the last separator is always a part. For example, a\tb with n 4 gives a,
		// b, "" and "", while a\t gives a and "".
		lst.add(s.substring(start));
		while (lst.size() < n)
			lst.add("");
		return (String[]) lst.toArray(new String[lst.size()]);
	}

	// text after the last dot of the name, case kept
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// For example, x.tar.gz gives gz, and a name without a dot gives "".
		return (i == -1) ? "" : name.substring(i + 1);
	}

	public static String removeTags(String s) {
		return s.replaceAll("<[^>]*>", "");
	}

	// the Fastafile line of an OWZ file pointing at the query's input file
	public static String FastaFileRefDecode(String line, OwzQuery q) {
		if (q.fastaFile == null)
			return line;
		// Keeps the text before the first tab and replaces the rest with the input file's path.
		// Without an input file, the line is returned unchanged.
		return explode(line, "\t", 1)[0] + "\t" + q.fastaFile.getPath();
	}

	public static String stringPseudoFileFromFastaList(ArrayList lst) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lst.size(); i++) {
			SimpleFastaSeq fs = (SimpleFastaSeq) lst.get(i);
			// Notes are added after a space only when they are not empty.
			sb.append(">" + fs.desc + ("".equals(fs.notes) ? "" : " " + fs.notes) + "\n");
			sb.append(fs.seq + "\n");
		}
		return sb.toString();
	}

	public static synchronized JFileChooser getGlobalFileChooser() {
		if (globalFileChooser == null)
			globalFileChooser = new JFileChooser();
		return globalFileChooser;
	}

	// the shared chooser with just these filters (none: all files) and no file name
	static JFileChooser prepareChooser(SimpleFileFilter[] filters, SimpleFileFilter selected, String title) {
		JFileChooser chooser = getGlobalFileChooser();
		chooser.resetChoosableFileFilters();
		for (int i = 0; i < filters.length; i++)
			chooser.addChoosableFileFilter(filters[i]);
		if (selected != null)
			chooser.setFileFilter(selected);
		chooser.setDialogTitle(title);
		// Clears the name left by the previous use of the shared chooser.
		chooser.setSelectedFile(new File(""));
		return chooser;
	}

	public static File selectFile(SimpleFileFilter[] filters, SimpleFileFilter selected, Component parent, String title) {
		JFileChooser chooser = prepareChooser(filters, selected, title);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}

	// ask where the query's OWZ output goes; q.owzFile is null when cancelled
	public static void owzBrowse(File fastaFile, OwzQuery q, Component parent, boolean confirmReplace) {
		q.fastaFile = fastaFile;
		// Cleared first, so every path that returns early leaves it null.
		q.owzFile = null;
		JFileChooser chooser = prepareChooser(new SimpleFileFilter[] { owzFileFilter }, owzFileFilter,
				"Save OWZ output file as");
		if (fastaFile != null) {
			File f = getUniqueFile(fastaFile, "owz");
			chooser.setCurrentDirectory(f.getParentFile());
			chooser.setSelectedFile(f);
		}
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		// For example, out becomes out.owz and out.txt becomes out.txt.owz. The replace check then
		// sees the final name.
		if (!getExtension(f).equalsIgnoreCase("owz"))
			f = new File(f.getPath() + ".owz");
		if (confirmReplace && !mayReplace(f, parent))
			return;
		q.owzFile = f;
	}

	// true when f does not exist or the user agrees to replace it
	static boolean mayReplace(File f, Component parent) {
		if (!f.exists())
			return true;
		int r = JOptionPane.showConfirmDialog(parent, "File '" + f + "' already exists.\n\nReplace it?",
				"Confirm overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// Closing the dialog counts as a refusal.
		return r == JOptionPane.OK_OPTION;
	}

	// f's name with the extension ext, numbered while that file exists
	public static File getUniqueFile(File f, String ext) {
		File dir = f.getAbsoluteFile().getParentFile();
		String name = f.getName();
		int i = name.lastIndexOf('.');
		String base = (i == -1) ? name : name.substring(0, i);
		// For example, data.fasta with owz tries data.owz, then data1.owz, data2.owz and so on
		// until one is free, all in the folder of the absolute path.
		File res = new File(dir, base + "." + ext);
		for (int n = 1; res.exists(); n++)
			res = new File(dir, base + n + "." + ext);
		return res;
	}

	public static void showDialog(JDialog d, boolean modal) {
		d.setModal(modal);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = d.getSize();
		// The dialog is centred by its current size, so it should be sized before this call.
		// Modality is set before setVisible, which blocks until a modal dialog closes.
		d.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
		d.setVisible(true);
	}

	public static synchronized DlgPlacement getGlobalPlacementDlg() {
		// Synchronized so that concurrent first calls create only one instance.
		if (globalPlacementDlg == null)
			globalPlacementDlg = new DlgPlacement();
		return globalPlacementDlg;
	}

	public static synchronized DlgAnnCol getGlobalColSchemeDlg() {
		if (globalColSchemeDlg == null)
			globalColSchemeDlg = new DlgAnnCol();
		return globalColSchemeDlg;
	}
}
