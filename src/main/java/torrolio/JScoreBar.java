/*
 * Shows one grid row per score of a collection: a colour swatch, the name, a spinner for its
 * weight and the active oligo's value. A spinner change writes the weight into the collection's
 * weight array and calls weightsChanged. Its event comes back through stateChanged, which
 * refreshes the values and repaints the graph bar.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One row a score: its colour and name, its weight, and the active oligo's value of it.
 * Changing a weight changes the weights shared by all entries and redraws the graph bar.
 */
public class JScoreBar extends JPanel implements ChangeListener {
	static final DecimalFormat FORMAT = new DecimalFormat("0.000");
	private JBoxSeqSelect graphBar = null;
	private SeqSetCollection sscol = null;
	private SeqSet seqSet = null;
	private JPanel jpRows = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JLabel[] jlbValues = new JLabel[0];
	private JSpinner[] jspWeights = new JSpinner[0];

	public JScoreBar() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		jScrollPane1.setBorder(null);
		jScrollPane1.getViewport().add(jpRows);
		add(jScrollPane1, BorderLayout.CENTER);
	}

	public void setGraphBar(JBoxSeqSelect bar) {
		graphBar = bar;
	}

	public void setSeqSetList(SeqSetCollection col) {
		// The old collection's listener is dropped so its events no longer refresh this bar.
		if (sscol != null)
			sscol.removeChangeListener(this);
		sscol = col;
		sscol.addChangeListener(this);
		String[] names = sscol.getScoreNames();
		double[] weights = sscol.getWeights();
		jpRows.removeAll();
		// There are four columns per row, matching the four components added for each score below.
		jpRows.setLayout(new GridLayout(names.length, 4, 5, 1));
		jlbValues = new JLabel[names.length];
		jspWeights = new JSpinner[names.length];
		for (int i = 0; i < names.length; i++) {
			JLabel jlbCol = new JLabel();
			jlbCol.setOpaque(true);
			jlbCol.setBackground(sscol.getColor(i));
			jlbCol.setBorder(BorderFactory.createLineBorder(Color.black));
			jlbCol.setPreferredSize(new Dimension(30, 12));
			jpRows.add(jlbCol);
			jpRows.add(new JLabel(names[i]));
			jspWeights[i] = new JSpinner(new SpinnerNumberModel(weights[i], 0, JSeqEdit.MAXWEIGHT, 0.1));
			// This final copy of the index is captured by the listener, so weight_stateChanged
			// knows which score changed.
			final int score = i;
			jspWeights[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					weight_stateChanged(score);
				}
			});
			jpRows.add(jspWeights[i]);
			jlbValues[i] = new JLabel("");
			jpRows.add(jlbValues[i]);
		}
		showValues();
		revalidate();
	}

	// the entry's events reach the bar through the collection
	public void setSeqSet(SeqSet ss) {
		seqSet = ss;
		showValues();
	}

	void weight_stateChanged(int score) {
		double w = ((Number) jspWeights[score].getValue()).doubleValue();
		// getWeights returns the collection's own array, so the write below changes the shared
		// weights. An unchanged value returns early, which skips recomputing every entry's totals.
		if (w == sscol.getWeights()[score])
			return;
		sscol.getWeights()[score] = w;
		sscol.weightsChanged();
	}

	// the active oligo's value of each score
	private void showValues() {
		// With no entry or no active oligo, pos is -1 and every value label is emptied.
		int pos = (seqSet == null) ? -1 : seqSet.getSelectedOligo();
		for (int i = 0; i < jlbValues.length; i++)
			jlbValues[i].setText(pos == -1 ? "" : FORMAT.format(seqSet.getScore(i, pos)));
	}

	public void stateChanged(ChangeEvent e) {
		showValues();
		if (graphBar != null)
			graphBar.repaint();
	}
}
