/*
 * Shows the progress of an oligo search run by a SearchRunner thread that startSearch creates and
 * starts. Progress updates and the closing are posted to the Swing event thread, and the finished
 * flag, set when the dialog is disposed, stops a later setVisible(true) from opening it. The Stop
 * button and closing the window both ask the runner to stop.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress of an oligo search with a stop button. Closes by itself when the search ends, also
 * when it ends before the dialog is shown.
 */
public class DlgSearching extends JDialog {
	private SeqSetCollection seqs;
	private OligoSearchInfo searchInfo;
	private boolean applyToAll;
	private SearchRunner runner = null;
	/**
	 * Volatile because dispose writes it on the search thread and setVisible reads it on the event
	 * thread.
	 */
	private volatile boolean finished = false;

	private JPanel jPanel1 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JProgressBar jProgress = new JProgressBar();
	private JPanel jPanel2 = new JPanel();
	private JButton jbStop = new JButton();

	public DlgSearching(SeqSetCollection seqs, OligoSearchInfo searchInfo, boolean applyToAll) {
		this.seqs = seqs;
		this.searchInfo = searchInfo;
		this.applyToAll = applyToAll;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Searching");
		jPanel1.setLayout(new BorderLayout(5, 5));
		jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jLabel1.setText(applyToAll ? "Placing oligos on all entries ..." : "Placing oligos ...");
		jProgress.setPreferredSize(new Dimension(260, 18));
		jProgress.setStringPainted(true);
		jbStop.setText("Stop");
		jbStop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbStop_actionPerformed(e);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				jbStop_actionPerformed(null);
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, BorderLayout.NORTH);
		jPanel1.add(jProgress, BorderLayout.CENTER);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jbStop);
		pack();
	}

	public void startSearch() {
		runner = new SearchRunner(seqs, searchInfo, applyToAll, this);
		runner.start();
	}

	/**
	 * May be called from the search thread: the values are captured in final parameters and
	 * applied to the bar on the event thread.
	 */
	public void updateProgress(final int min, final int max, final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jProgress.setMinimum(min);
				jProgress.setMaximum(max);
				jProgress.setValue(value);
			}
		});
	}

	void jbStop_actionPerformed(ActionEvent e) {
		// Before startSearch there is no runner, and Stop does nothing.
		if (runner != null)
			runner.stop();
	}

	// called by the search thread when it ends: the dialog closes on the event thread
	public void dispose() {
		finished = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Calls JDialog's own dispose; calling dispose here would loop back into this
				// override.
				DlgSearching.super.dispose();
			}
		});
	}

	// a search that has already ended shows no dialog
	public void setVisible(boolean b) {
		if (b && finished)
			return;
		super.setVisible(b);
	}
}
