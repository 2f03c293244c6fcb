package torrolio;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/**
 * Data for the tests: entries built as SeqSetManager builds them, and a small OWZ file.
 */
public class TestData {

	/**
	 * Scores are named Score0, Score1 and so on; the length of weights sets how many scores each
	 * oligo carries.
	 */
	static SeqSetCollection collection(double[] weights) {
		SeqSetCollection col = new SeqSetCollection();
		String[] names = new String[weights.length];
		for (int i = 0; i < names.length; i++)
			names[i] = "Score" + i;
		col.setScores(names, weights);
		return col;
	}

	// an entry with oligos of length len at every start; scores[score][start] in thousandths
	static SeqSet entry(SeqSetCollection col, String name, String seq, String ann, int len, int[][] scores) {
		SeqData sd = new SeqData();
		sd.seqName = name;
		sd.weightSet = col.getWeights();
		sd.seqStr = seq;
		sd.seqAnn = ann;
		int m = scores[0].length;
		int[] lens = new int[m];
		int[] tms = new int[m];
		for (int p = 0; p < m; p++) {
			lens[p] = len;
			// Tm rises by one per start (700, 701, ...), so starts can be told apart.
			tms[p] = 700 + p;
		}
		SeqSet ss = SeqSetManager.globalSSM.addRaw(sd, lens, tms, scores, m);
		col.add(ss);
		return ss;
	}

	/**
	 * Three entries of 12 bases, oligos of 5 bases (8 starts), two scores: Up = 100 * start,
	 * Down = 1000 - 100 * start; the second entry has notes, the third an annotation.
	 */
	static File smallOwz(File dir, String name) throws Exception {
		File f = new File(dir, name);
		StringBuffer sb = new StringBuffer("Owz\t2.0\nFastafile\tsmall.fasta\nScores\t2\tUp\tDown\n"
				+ "Weights\t1.0\t1.0\nEntries\t3\n");
		String[] names = { "alpha", "beta", "gamma" };
		String[] notes = { "", "second entry", "" };
		String[] seqs = { "ACGTACGTACGT", "GGGGCCCCAAAA", "TTTTACGTGGGG" };
		String[] anns = { "", "", "UUEEEEEEIIII" };
		for (int e = 0; e < 3; e++) {
			sb.append(">\t" + names[e] + "\t" + notes[e] + "\nSeq\t" + seqs[e] + "\nAnn\t" + anns[e] + "\nOligos\t8\n");
			for (int p = 0; p < 8; p++)
				sb.append("5\t" + (600 + 10 * e + p) + "\t" + (100 * p) + "\t" + (1000 - 100 * p) + "\n");
		}
		FileWriter w = new FileWriter(f);
		w.write(sb.toString());
		w.close();
		return f;
	}

	// a project with the small OWZ file loaded as the program loads it
	static OwzProject loadSmall(File dir) throws Exception {
		OwzQuery q = new OwzQuery();
		q.owzFile = smallOwz(dir, "small.owz");
		OwzProject p = new OwzProject(q);
		ThreadedDataImport td = new ThreadedDataImport(new DataImportFile(), q.owzFile, p);
		td.start();
		td.join();
		// The import thread keeps its failure instead of throwing it, so it is rethrown here after
		// join.
		if (td.exception != null)
			throw td.exception;
		return p;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
