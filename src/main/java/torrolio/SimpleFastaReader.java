package torrolio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Helper-class that does the work of importing gene-annotations from
 * FASTA files.
 */
public class SimpleFastaReader implements Debug{
	private int minLen = 1;
	public String warnings = "";
	
	public SimpleFastaReader(int minLen){
		// Values below 1 keep the default, so empty sequences are always dropped.
		if (minLen > 0)
			this.minLen = minLen;
	}

	/**
	 * Adds a sequence as a SimpleFastaSeq object to a list of Sequences.
	 * 
	 * @param desc
	 * @param seq
	 * @param notes
	 * @param lst
	 */
	private void addSeq(String desc, String seq, String notes, ArrayList lst) {
		// desc is null until the first header, so text before it is discarded.
		if (desc == null)
			return;
		
		if (seq.length() >= minLen)	
			lst.add(new SimpleFastaSeq(desc, seq, notes));
		else
			addWarning("Removed: " + desc + " [too short]");
	}
	
	/**
	 * add an warning to the log-member. (@see warnings)
	 * @param s
	 */
	private void addWarning(String s){
		// Warnings accumulate over every call on this reader, separated by newlines.
		if (warnings.length() > 0){
			warnings += "\n";
		}
		warnings += s;
	}
	
	/**
	 * Returns a log of warnings.
	 * Sequences that are skipped because of errors or
	 * duplicates should generate a warning.
	 * @return
	 */
	public String getWarnings(){
		return warnings;
	}
	
	// Do the parsing of the file and return a List of SimpleFastaSeqs.
	public ArrayList parseFastaFile(File fastaFile) {
		ArrayList result = new ArrayList();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fastaFile));
			String line = null;
			String seq = "";
			String desc = null;
			String notes = "";
			while ((line = reader.readLine()) != null) {
				// Only a '>' in the first column starts a record. The name runs to the first space
				// and the rest is notes: ">abc def ghi" gives name "abc" and notes "def ghi".
				if (line.indexOf(">") == 0) {
					addSeq(desc, seq, notes, result);
					desc = line.substring(1);
					if (line.indexOf(" ") !=-1){
						desc = desc.substring(0,desc.indexOf(" "));
						notes = line.substring(line.indexOf(" ") + 1);
					} else {
						notes = "";
					}
					seq = "";
				} else {
					// Sequence lines are trimmed and joined without separators.
					seq += line.trim();
				}
			}
			addSeq(desc, seq, notes, result);
			
		} catch (Exception e) {
			// Read errors are printed and the records parsed so far are returned.
			e.printStackTrace();
		} finally {
			try { if (reader != null) reader.close(); } catch (Exception e) { }
		}
		return result;
	}

	// parse a file form a File and return it as a crc32-map.
	public HashMap parseFastaFileToCRC32Map(File fastaFile) throws Exception{
		ArrayList lst = parseFastaFile(fastaFile);
		return parseFastaSeqsToCRC32Map(lst, fastaFile);
		
	}

	// parse a file form a File and return it as a geneName-map.
	public HashMap parseFastaFileToMap(File fastaFile) throws Exception {
		ArrayList lst = parseFastaFile(fastaFile);
		return parseFastaSeqsToMap(lst, fastaFile);
		
	}

	// return a List of gene-sequences as a map indexed by CRC32.
	public HashMap parseFastaSeqsToCRC32Map(ArrayList lst, File fastaFile) throws Exception{
		HashMap result = new HashMap();

		Iterator it = lst.iterator();
		while (it.hasNext()) {
			SimpleFastaSeq fs = (SimpleFastaSeq) it.next();
			// Keys are hex without leading zeros. On a duplicate checksum the later sequence
			// replaces the earlier one in the map.
			String s = Long.toHexString(fs.getCRC32());
			if (result.containsKey(s)) {
				System.err.println("WARNING: Duplicate gene: '"
								+ fs.desc + "' CRC32:"
								+ s
								+ " in FASTA file: '"
								+ fastaFile
								+ "'");
				SimpleFastaSeq oldFs = (SimpleFastaSeq) result.get(s);
				addWarning("Removed: " + fs.desc + " [identical to " + oldFs.desc + "]");
			}
			result.put(s, fs);
		}
		return result;
		
	}

	// return a List of gene-sequences as a map indexed by geneName.
	public HashMap parseFastaSeqsToMap(ArrayList lst, File fastaFile) throws Exception{
		HashMap result = new HashMap();

		Iterator it = lst.iterator();
		while (it.hasNext()) {
			SimpleFastaSeq fs = (SimpleFastaSeq) it.next();
			String s = fs.getDescription();
			// Unlike the CRC32 map, a duplicate name fails the whole map.
			if (result.containsKey(s)) {
				throw new Exception("Duplicate gene name: '"
								+ s
								+ "' in FASTA file: '"
								+ fastaFile
								+ "'");
			}
			result.put(fs.getDescription(), fs);
		}
		return result;
		
	}
}
