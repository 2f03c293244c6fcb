package torrolio;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The entries of one data file, the names, colours and shared weights of its scores, and the
 * selected entry. Events of each entry are passed on to the collection's listeners.
 */
public class SeqSetCollection extends SimpleEventHandler implements Debug {
	private ArrayList seqSets = new ArrayList();
	private SeqSet selected = null;
	/**
	 * The announced count can be ahead of size() while entries are still being added.
	 */
	private int totalNumber = 0;
	private String[] scoreNames = new String[0];
	private double[] scoreWeights = new double[0];
	private Color[] scoreColors = new Color[0];

	public int size() {
		return seqSets.size();
	}

	public Object get(int i) {
		return seqSets.get(i);
	}

	public int indexOf(SeqSet ss) {
		return seqSets.indexOf(ss);
	}

	public Iterator iterator() {
		return seqSets.iterator();
	}

	// entries the data file announces
	public int getTotalNumber() {
		return totalNumber;
	}

	void setTotalNumber(int n) {
		totalNumber = n;
	}

	// names of the scores and their weights, shared by every entry
	void setScores(String[] names, double[] weights) {
		scoreNames = names;
		// The array is kept as given; entries and JScoreBar write weights into it.
		scoreWeights = weights;
		scoreColors = new Color[names.length];
		for (int i = 0; i < names.length; i++)
			scoreColors[i] = Color.gray;
	}

	public String[] getScoreNames() {
		return scoreNames;
	}

	public double[] getWeights() {
		return scoreWeights;
	}

	// a weight has changed: every entry computes its total again
	public void weightsChanged() {
		for (int i = 0; i < seqSets.size(); i++)
			((SeqSet) seqSets.get(i)).twScores = null;
		fireChangeEvent();
	}

	public void add(SeqSet ss) {
		ss.collection = this;
		seqSets.add(ss);
		// Listening to the entry passes its events on to the collection's listeners.
		ss.addChangeListener(this);
		fireChangeEvent();
	}

	// make sure an entry is shown: the first one when none is selected yet
	public void selectFirst() {
		if (selected == null && size() > 0)
			setSelected((SeqSet) get(0));
		else
			fireChangeEvent();
	}

	public SeqSet getSelected() {
		return selected;
	}

	public void setSelected(SeqSet ss) {
		// Reselecting the same entry changes no lock and fires no event.
		if (ss == selected)
			return;
		// the entry on screen stays in the manager's cache
		if (selected != null)
			SeqSetManager.globalSSM.unLockSeqSet(selected);
		selected = ss;
		if (ss != null)
			SeqSetManager.globalSSM.lockSeqSet(ss);
		fireChangeEvent();
	}

	public void setColor(int score, Color c) {
		scoreColors[score] = c;
	}

	public Color getColor(int score) {
		return scoreColors[score];
	}

	public void fireColorChangeEvent() {
		fireChangeEvent();
	}
}
