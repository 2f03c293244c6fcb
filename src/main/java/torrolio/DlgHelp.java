/*
 * Shows a fixed usage text in a read-only, word-wrapped text area, and a button that asks the
 * system browser to open the online instructions; a failure to open is reported in an error box
 * rather than thrown.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help > Help: short usage, and the online instructions in the browser.
 */
public class DlgHelp extends JDialog {
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTextArea jtxtHelp = new JTextArea();
	private JPanel jPanel1 = new JPanel();
	private JButton jbInstructions = new JButton();
	private JButton jbClose = new JButton();

	public DlgHelp() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Help");
		jtxtHelp.setEditable(false);
		jtxtHelp.setLineWrap(true);
		jtxtHelp.setWrapStyleWord(true);
		// The text is plain, with paragraphs split by blank lines; with line wrap on, only the
		// scroll pane's preferred size sets the dialog's width.
		jtxtHelp.setText("Query: choose an input FASTA or TAB file and an output OWZ file, pick a species "
				+ "and set the parameters (or load a pre-defined set), then Submit. The query list follows "
				+ "the job on the server; double-click a completed query to open its data.\n\n"
				+ "Oligo page: File > Open file ... opens an OWZ data file. Select an entry to see its "
				+ "scores along the sequence. Add places an oligo at the best total score, Remove removes "
				+ "the selected one; drag the box or use < and > to move it, and the 10, 25 and 50 bp "
				+ "buttons to optimize it locally. The score weights change the total score. "
				+ "Place oligos ... places oligos automatically.\n\n"
				+ "Save the work as a project (File > Save project) and export the oligos with "
				+ "File > Export oligos ....");
		// Moves the caret to the start so that the scroll pane shows the top of the text rather
		// than its end, where setText left the caret.
		jtxtHelp.setCaretPosition(0);
		jScrollPane1.setPreferredSize(new Dimension(420, 220));
		jbInstructions.setText("Online instructions ...");
		jbInstructions.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbInstructions_actionPerformed(e);
			}
		});
		jbClose.setText("Close");
		jbClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbClose_actionPerformed(e);
			}
		});
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jtxtHelp);
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jbInstructions);
		jPanel1.add(jbClose);
		pack();
	}

	void jbInstructions_actionPerformed(ActionEvent e) {
		try {
			// The help address comes from a new OwzServer; any exception, including one from
			// building it, ends in the message box.
			BrowserLauncher.openURL(new OwzServer().webHelp);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Failed to open external browser", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	void jbClose_actionPerformed(ActionEvent e) {
		dispose();
	}
}
