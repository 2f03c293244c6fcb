package torrolio;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

/**
 * Reads data files (OWZ), projects (OWP) and annotation files into an OwzProject.
 *
 * OWZ file, tab-separated text lines:
 * <pre>
 * Owz         2.0
 * Fastafile   the submitted input file
 * Scores      n  name 1 ... name n
 * Weights     w 1 ... w n
 * Entries     number of entries
 * >           name  notes              (then for each entry:)
 * Seq         sequence
 * Ann         annotation, one character a base, may be empty
 * Oligos      number of oligo starts m
 * length  Tm*10  score 1*1000 ... score n*1000     (m lines of integers, start 0 first)
 * </pre>
 * OWP file: "Owp 2.0", "Title", "Owzfile" (name, same folder), "Annfile" (name or empty), then
 * "Oligos name start start ..." for each entry with selected oligos.
 *
 * Annotation file: FASTA-like, ">name" then the annotation, one character a base.
 */
public class DataImportFile extends SimpleEventHandler implements Debug {

	/**
	 * Score i gets colour i modulo 7, so an eighth score (index 7) is blue again.
	 */
	static final Color[] SCORECOLORS = { Color.blue, new Color(0, 150, 0), Color.magenta,
			new Color(200, 120, 0), Color.cyan.darker(), Color.pink.darker(), Color.gray };

	public void addListener(ChangeListener l) {
		addChangeListener(l);
	}

	/**
	 * Reads an OWZ file into p's collection. settings (null for a bare OWZ file) holds what
	 * readProject read from an OWP file: "title", "annfile" (String) and "oligos" (HashMap of
	 * entry name to an ArrayList of Integer starts); it is applied once the entries are loaded.
	 */
	public OwzProject readOwzFile(File owz, OwzProject p, HashMap settings) throws Exception {
		SeqSetCollection sscol = p.getSeqSetCollection();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(owz));
			nextLine(in, "Owz");
			nextLine(in, "Fastafile");
			String[] t = nextLine(in, "Scores");
			// Field 1 holds the count n and fields 2 .. n+1 the names. Fewer names make arraycopy
			// throw, which ends as "Not a valid OWZ file".
			int numScores = Integer.parseInt(t[1]);
			String[] names = new String[numScores];
			System.arraycopy(t, 2, names, 0, numScores);
			t = nextLine(in, "Weights");
			double[] weights = new double[numScores];
			for (int i = 0; i < numScores; i++)
				weights[i] = Double.parseDouble(t[i + 1]);
			t = nextLine(in, "Entries");
			int entries = Integer.parseInt(t[1]);

			// The collection gets its score names and entry count before any entry is added.
			sscol.setScores(names, weights);
			sscol.setTotalNumber(entries);
			Color[] cols = new Color[numScores];
			for (int i = 0; i < numScores; i++)
				cols[i] = SCORECOLORS[i % SCORECOLORS.length];
			p.setScoreColors(cols);
			p.setLoadingStatus(OwzProject.LOADINGDATA);

			for (int e = 0; e < entries; e++) {
				SeqData sd = new SeqData();
				t = nextLine(in, ">");
				sd.seqName = t[1];
				// The notes field may be absent.
				sd.notes = t.length > 2 ? t[2] : "";
				// All entries share this one weights array.
				sd.weightSet = weights;
				sd.seqStr = nextLine(in, "Seq")[1];
				t = nextLine(in, "Ann");
				// A line holding only "Ann" gives an empty annotation.
				sd.seqAnn = t.length > 1 ? t[1] : "";
				int m = Integer.parseInt(nextLine(in, "Oligos")[1]);
				int[] len = new int[m];
				int[] tm = new int[m];
				int[][] scores = new int[numScores][m];
				for (int j = 0; j < m; j++) {
					// Oligo lines carry no key. With one score, "20 605 850" means length 20, Tm
					// 60.5 and score 0.850.
					t = ToolBox.explode(in.readLine(), "\t", numScores + 2);
					len[j] = Integer.parseInt(t[0]);
					tm[j] = Integer.parseInt(t[1]);
					for (int i = 0; i < numScores; i++)
						scores[i][j] = Integer.parseInt(t[i + 2]);
				}
				sscol.add(SeqSetManager.globalSSM.addRaw(sd, len, tm, scores, m));
			}
		} catch (Exception e) {
			// Any read or parse error marks the query as failed and is rethrown, so the caller
			// stops. The reader is closed either way.
			fileError(p, "Not a valid OWZ file: " + owz.getName() + "\n" + e);
			throw e;
		} finally {
			if (in != null)
				in.close();
		}

		// Settings are applied only after all entries exist, because oligo starts are looked up by
		// entry name.
		if (settings != null) {
			p.setLoadingStatus(OwzProject.LOADINGPROJECT);
			applySettings(p, settings);
		}
		p.setLoadingStatus(OwzProject.LOADINGFINISHED);
		// Listeners hear of the file only when it loaded completely.
		fireChangeEvent();
		return p;
	}

	// the query fails with msg; the page's tab then reads "File error!"
	private void fileError(OwzProject p, String msg) {
		p.getQuery().status = OwzQuery.ERROR;
		p.getQuery().errMsg = msg;
		p.fireChangeEvent();
	}

	// the next line, split at tabs; its first field must be key
	private String[] nextLine(BufferedReader in, String key) throws Exception {
		String s = in.readLine();
		// The message names the key that was expected.
		if (s == null)
			throw new Exception("Unexpected end of file, expected " + key);
		String[] t = ToolBox.explode(s, "\t", 2);
		if (!t[0].equals(key))
			throw new Exception("Expected " + key + ", found: " + s);
		return t;
	}

	private void applySettings(OwzProject p, HashMap settings) throws Exception {
		p.setTitle((String) settings.get("title"));
		String ann = (String) settings.get("annfile");
		// An empty name means the project has no annotation file. A given name is taken relative
		// to the working folder.
		if (!"".equals(ann)) {
			p.setAnnFile(new File(p.getWorkingDir(), ann));
			readAnnFile(p.getAnnFile(), p);
		}
		HashMap oligos = (HashMap) settings.get("oligos");
		SeqSetCollection sscol = p.getSeqSetCollection();
		for (Iterator i = sscol.iterator(); i.hasNext();) {
			SeqSet ss = (SeqSet) i.next();
			// Entries with no Oligos line keep no selection. Names in the project file without a
			// matching entry are ignored.
			ArrayList starts = (ArrayList) oligos.get(ss.seqName);
			for (int j = 0; starts != null && j < starts.size(); j++)
				ss.addSelectedOligo(((Integer) starts.get(j)).intValue());
		}
	}

	/**
	 * Reads an OWP file and the OWZ file it names (same folder) into p.
	 */
	public OwzProject readProject(File owp, OwzProject p) throws Exception {
		HashMap settings = new HashMap();
		HashMap oligos = new HashMap();
		// Defaults, so a project file without Title or Annfile lines still gives empty values.
		settings.put("title", "");
		settings.put("annfile", "");
		settings.put("oligos", oligos);
		String owzName = null;
		BufferedReader in = new BufferedReader(new FileReader(owp));
		try {
			String s = in.readLine();
			// Only the prefix of the first line is checked; the version after it is not read.
			if (s == null || !s.startsWith("Owp"))
				throw new Exception("Not a project file: " + owp.getName());
			while ((s = in.readLine()) != null) {
				String[] t = ToolBox.explode(s, "\t", 2);
				// Lines with other keys are skipped.
				if (t[0].equals("Title"))
					settings.put("title", t[1]);
				else if (t[0].equals("Owzfile"))
					owzName = t[1];
				else if (t[0].equals("Annfile"))
					settings.put("annfile", t[1]);
				else if (t[0].equals("Oligos")) {
					ArrayList starts = new ArrayList();
					for (int i = 2; i < t.length; i++)
						starts.add(new Integer(t[i]));
					// A second Oligos line for the same name replaces the first.
					oligos.put(t[1], starts);
				}
			}
		} catch (Exception e) {
			fileError(p, e.getMessage());
			throw e;
		} finally {
			in.close();
		}
		File dir = owp.getAbsoluteFile().getParentFile();
		// Without an Owzfile line the path is the folder itself, and readOwzFile then fails to
		// open it.
		p.getQuery().owzFile = new File(dir, owzName == null ? "" : owzName);
		// Stored as an absolute path, so later saves go to the same place.
		p.setOwpFile(owp.getAbsoluteFile());
		readOwzFile(p.getQuery().owzFile, p, settings);
		// A freshly loaded project counts as unchanged.
		p.clearModified();
		return p;
	}

	/**
	 * Gives each entry of p the annotation of its name in the annotation file.
	 */
	public void readAnnFile(File ann, OwzProject p) throws Exception {
		HashMap map = new SimpleFastaReader(1).parseFastaFileToMap(ann);
		SeqSetCollection sscol = p.getSeqSetCollection();
		for (Iterator i = sscol.iterator(); i.hasNext();) {
			SeqSet ss = (SeqSet) i.next();
			// Entries whose name is not in the file keep their annotation. Names in the file
			// without an entry are ignored.
			SimpleFastaSeq fs = (SimpleFastaSeq) map.get(ss.seqName);
			if (fs != null)
				SeqSetManager.globalSSM.addAnn(ss, fs.seq);
		}
		// One colour event after all entries, rather than one for each entry.
		sscol.fireColorChangeEvent();
	}
}
