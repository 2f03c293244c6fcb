package torrolio;

import java.util.regex.Pattern;

/**
 * The rules of an automatic oligo placement and its progress.
 */
public class OligoSearchInfo {
	public int progress = 0;
	public int maxSearch = 0;
	public int oligosFound = 0;

	/**
	 * A start already in the list is always rejected, even at distance 0.
	 */
	public int minOligoDist = 1;
	public int maxOligoDist = -1;
	public int maxOligos = -1; // -1: unlimited
	/**
	 * Candidates whose weighted total falls below this are not placed.
	 */
	public double minTotalScore = 0.8;
	public boolean replaceExisting = true;
	public String oligoIncl = "";
	public String oligoExcl = "";
	public String regionIncl = "";
	public String regionExcl = "";
	public boolean searchAnnotation = false;
	public boolean ignoreCase = false;

	// "" when the search is sound, else a line for each fault
	public String sanityCheck() {
		String s = "";
		if (minOligoDist < 0)
			s += "The minimum distance must not be negative.\n";
		s += checkRx("Oligo include", oligoIncl);
		s += checkRx("Oligo exclude", oligoExcl);
		s += checkRx("Region include", regionIncl);
		s += checkRx("Region exclude", regionExcl);
		return s;
	}

	private String checkRx(String name, String rx) {
		try {
			// An empty pattern compiles, and SeqSet treats "" as no filter.
			Pattern.compile(rx);
			return "";
		} catch (Exception e) {
			return name + ": " + e.getMessage() + "\n";
		}
	}
}
