package torrolio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * One sequence entry with the data of every possible oligo start, and the oligos the user has
 * selected on it. The heavy fields live compressed in SeqSetManager.globalSSM: every reader
 * expands them first, as the manager clears them when it evicts the entry.
 */
public class SeqSet extends SimpleEventHandler implements Debug {
	String seqName = "";
	String seqNote = "";
	int numOligos = 0;
	/**
	 * This is the same array as the collection's getWeights. weightsChanged clears twScores when
	 * it changes.
	 */
	double[] scoreWeights; // shared by the collection
	SeqSetCollection collection = null;

	// heavy fields, filled by SeqSetManager.expandData
	String seqStr;
	String annStr;
	double[][] oScores; // [score][position], 0..1
	int[] oligoLenghts;
	double[] oligoTm;
	double[] twScores; // weighted total, computed when null

	// selected oligos: start positions in the order added, and the active one
	private ArrayList selOligos = new ArrayList();
	private int activeOligo = -1;

	SeqSet() {
	}

	/**
	 * Runs before every read of a heavy field, as the manager may have cleared them since.
	 */
	private void expand() {
		SeqSetManager.globalSSM.expandData(this);
	}

	public int numOligos() {
		return numOligos;
	}

	public String getSeq() {
		expand();
		return seqStr;
	}

	public String getAnnotation() {
		expand();
		return annStr;
	}

	// a position outside the oligo starts is taken as the nearest start
	private int clamp(int pos) {
		// With 100 starts, -3 becomes 0 and 120 becomes 99.
		return Math.max(0, Math.min(numOligos - 1, pos));
	}

	public int getOligoLength(int pos) {
		expand();
		return oligoLenghts[clamp(pos)];
	}

	public double getOligoTm(int pos) {
		expand();
		return oligoTm[clamp(pos)];
	}

	public double getScore(int score, int pos) {
		expand();
		return oScores[score][clamp(pos)];
	}

	public synchronized double[] getTotalScores() {
		expand();
		if (twScores == null) {
			// Totals are built in a local array and stored only when complete.
			double[] tw = new double[numOligos];
			double sumW = 0;
			for (int i = 0; i < oScores.length; i++)
				sumW += scoreWeights[i];
			for (int i = 0; i < oScores.length; i++)
				for (int p = 0; p < numOligos; p++)
					tw[p] += scoreWeights[i] * oScores[i][p];
			// This is a weighted average. Weights 1 and 3 on scores 0.5 and 0.9 give (0.5 + 2.7) /
			// 4 = 0.8. With all weights 0 the totals stay 0.
			for (int p = 0; p < numOligos && sumW > 0; p++)
				tw[p] /= sumW;
			twScores = tw;
		}
		return twScores;
	}

	public double getTotalScore(int pos) {
		return getTotalScores()[clamp(pos)];
	}

	public String getOligoSeq(int pos) {
		return subText(getSeq(), pos);
	}

	public String getOligoAnn(int pos) {
		return subText(getAnnotation(), pos);
	}

	// the part of s under the oligo at pos
	private String subText(String s, int pos) {
		if (s == null || s.length() == 0)
			return "";
		int p = clamp(pos);
		// Both ends are capped at s.length(), so a text shorter than the oligo range gives a
		// shorter or empty string.
		int start = Math.min(p, s.length());
		return s.substring(start, Math.min(s.length(), p + getOligoLength(p)));
	}

	public int getSelectedOligoListSize() {
		return selOligos.size();
	}

	public int getSelectedOligoFromList(int i) {
		return ((Integer) selOligos.get(i)).intValue();
	}

	public int getActiveSelecedOligo() {
		return activeOligo;
	}

	public void setActiveSeletedOligo(int i) {
		// -1 clears the active oligo. The same index or one out of range is ignored without an
		// event.
		if (i == activeOligo || i < -1 || i >= selOligos.size())
			return;
		activeOligo = i;
		fireChangeEvent();
	}

	// position of the active oligo, -1 when none
	public int getSelectedOligo() {
		return (activeOligo == -1) ? -1 : getSelectedOligoFromList(activeOligo);
	}

	// move the active oligo to pos
	public void setSelectedOligo(int pos) {
		if (activeOligo == -1)
			return;
		// The active index stays the same; only its position changes.
		selOligos.set(activeOligo, new Integer(clamp(pos)));
		fireChangeEvent();
	}

	// add a selected oligo at pos (not made active)
	void addSelectedOligo(int pos) {
		selOligos.add(new Integer(clamp(pos)));
		fireChangeEvent();
	}

	// add an oligo at the best total score not yet in the list
	public void addNewSelectedOligo(boolean makeActive) {
		double[] tw = getTotalScores();
		int best = -1;
		for (int p = 0; p < numOligos; p++)
			if ((best == -1 || tw[p] > tw[best]) && !selOligos.contains(new Integer(p)))
				best = p;
		if (best == -1)
			return;
		selOligos.add(new Integer(best));
		if (makeActive)
			activeOligo = selOligos.size() - 1;
		fireChangeEvent();
	}

	public void removeSelectedOligo(int i) {
		if (i < 0 || i >= selOligos.size())
			return;
		selOligos.remove(i);
		// Later indices shift down by one, so the active index keeps pointing at its oligo.
		if (activeOligo == i)
			activeOligo = -1;
		else if (activeOligo > i)
			activeOligo--;
		fireChangeEvent();
	}

	// move the active oligo to the best total score within pos-before..pos+after
	public void localOptimize(int before, int after) {
		int pos = getSelectedOligo();
		if (pos == -1)
			return;
		double[] tw = getTotalScores();
		int best = pos;
		// The window is clamped at both ends: pos 2 with before 5 scans from 0. Equal totals keep
		// the current position.
		for (int p = clamp(pos - before); p <= clamp(pos + after); p++)
			if (tw[p] > tw[best] && !selOligos.contains(new Integer(p)))
				best = p;
		setSelectedOligo(best);
	}

	/**
	 * Places oligos by the rules of info, best total score first; returns how many were added.
	 */
	public int searchForOligos(OligoSearchInfo info) {
		final double[] tw = getTotalScores();
		// built aside and swapped in at the end, so the page never draws a half-built list
		ArrayList list = info.replaceExisting ? new ArrayList() : new ArrayList(selOligos);
		int flags = info.ignoreCase ? Pattern.CASE_INSENSITIVE : 0;
		Pattern incl = compile(info.oligoIncl, flags);
		Pattern excl = compile(info.oligoExcl, flags);
		boolean[] allowed = allowedPositions(compile(info.regionIncl, flags), compile(info.regionExcl, flags));

		Integer[] cand = new Integer[numOligos];
		for (int p = 0; p < numOligos; p++)
			cand[p] = new Integer(p);
		// Sorts by descending total. The sort is stable, so equal totals keep ascending position.
		Arrays.sort(cand, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(tw[((Integer) b).intValue()], tw[((Integer) a).intValue()]);
			}
		});

		int added = 0;
		for (int c = 0; c < cand.length; c++) {
			if (info.maxOligos != -1 && list.size() >= info.maxOligos)
				break;
			int p = cand[c].intValue();
			// Totals only fall from here on, so the first one below the threshold ends the search.
			if (tw[p] < info.minTotalScore)
				break;
			if (tooClose(list, p, info.minOligoDist))
				continue;
			// Include and exclude patterns look for a match anywhere in the text under the oligo.
			String text = info.searchAnnotation ? getOligoAnn(p) : getOligoSeq(p);
			if (incl != null && !incl.matcher(text).find())
				continue;
			if (excl != null && excl.matcher(text).find())
				continue;
			if (allowed != null && !inAllowedRegion(allowed, p))
				continue;
			list.add(cand[c]);
			added++;
		}
		// The old active index would point into the discarded list.
		if (info.replaceExisting)
			activeOligo = -1;
		selOligos = list;
		fireChangeEvent();
		return added;
	}

	private static Pattern compile(String rx, int flags) {
		return (rx == null || rx.equals("")) ? null : Pattern.compile(rx, flags);
	}

	private static boolean tooClose(ArrayList list, int p, int minDist) {
		for (int i = 0; i < list.size(); i++) {
			int d = Math.abs(((Integer) list.get(i)).intValue() - p);
			// With minDist 5, starts 10 and 14 are too close and 10 and 15 are not. d == 0 also
			// rejects a repeated start.
			if (d < minDist || d == 0)
				return true;
		}
		return false;
	}

	private boolean inAllowedRegion(boolean[] allowed, int p) {
		// Every base under the oligo must be allowed. Bases past the annotation's end are not
		// checked.
		int end = Math.min(allowed.length, p + getOligoLength(p));
		for (int i = p; i < end; i++)
			if (!allowed[i])
				return false;
		return true;
	}

	/**
	 * Bases lying in a region that matches incl and none that matches excl. Each run of one
	 * annotation character is a region, tested as "(" + run + ")". null when nothing filters.
	 */
	private boolean[] allowedPositions(Pattern incl, Pattern excl) {
		String ann = getAnnotation();
		if ((incl == null && excl == null) || ann == null || ann.length() == 0)
			return null;
		boolean[] allowed = new boolean[ann.length()];
		int start = 0;
		while (start < ann.length()) {
			// Runs split at each change of character: "AAABB" gives the regions "(AAA)" and
			// "(BB)". The parentheses mark where a run begins and ends.
			int end = start + 1;
			while (end < ann.length() && ann.charAt(end) == ann.charAt(start))
				end++;
			String region = "(" + ann.substring(start, end) + ")";
			boolean ok = (incl == null || incl.matcher(region).find())
					&& (excl == null || !excl.matcher(region).find());
			Arrays.fill(allowed, start, end, ok);
			start = end;
		}
		return allowed;
	}

	public String toString() {
		return seqName;
	}
}
