/*
 * Lets the user edit a project's title and choose or clear its annotation file, while the data and
 * project file names are shown read-only. The annotation choice is kept in annFile until OK, which
 * stores it in the project, reads it into the entries and then sets the title; Cancel drops all of
 * it.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Project > Project properties: the title, the files and the annotation file of a project.
 * Nothing changes until OK.
 */
public class DlgProject extends JDialog {
	private OwzProject project;
	/**
	 * The pending annotation file, starting as the project's own; null means none and is what None
	 * sets.
	 */
	private File annFile;

	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabel1 = new JLabel();
	private JTextField jtxtTitle = new JTextField();
	private JLabel jLabel2 = new JLabel();
	private JLabel jlbOwzFile = new JLabel();
	private JLabel jLabel3 = new JLabel();
	private JLabel jlbOwpFile = new JLabel();
	private JLabel jLabel4 = new JLabel();
	private JTextField jtxtAnnFile = new JTextField();
	private JButton jbAnnBrowse = new JButton();
	private JButton jbAnnClear = new JButton();
	private JPanel jPanel2 = new JPanel();
	private JButton jbOk = new JButton();
	private JButton jbCancel = new JButton();

	public DlgProject(OwzProject project) {
		this.project = project;
		// Read once here, so Cancel leaves the project's file untouched.
		annFile = project.getAnnFile();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Project properties");
		jPanel1.setLayout(gridBagLayout1);
		jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jLabel1.setText("Title:");
		jtxtTitle.setColumns(30);
		jtxtTitle.setText(project.getTitle());
		jLabel2.setText("Data file (OWZ):");
		jlbOwzFile.setText(project.getOwzFileStr());
		jLabel3.setText("Project file (OWP):");
		jlbOwpFile.setText(project.getOwpFileStr());
		jLabel4.setText("Annotation file:");
		// Not editable: the file is chosen only with the browse button, so the text always follows
		// annFile.
		jtxtAnnFile.setEditable(false);
		jtxtAnnFile.setText(project.getAnnFileStr());
		jbAnnBrowse.setText("...");
		jbAnnBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbAnnBrowse_actionPerformed(e);
			}
		});
		jbAnnClear.setText("None");
		jbAnnClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbAnnClear_actionPerformed(e);
			}
		});
		jbOk.setText("OK");
		jbOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbOk_actionPerformed(e);
			}
		});
		jbCancel.setText("Cancel");
		jbCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbCancel_actionPerformed(e);
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		addRow(0, jLabel1, jtxtTitle);
		addRow(1, jLabel2, jlbOwzFile);
		addRow(2, jLabel3, jlbOwpFile);
		addRow(3, jLabel4, jtxtAnnFile);
		jPanel1.add(jbAnnBrowse, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		jPanel1.add(jbAnnClear, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jbOk);
		jPanel2.add(jbCancel);
	}

	/**
	 * Puts the label in column 0 and the component in column 1; weight 1.0 gives column 1 all the
	 * extra width, and row 3 also gets the two annotation buttons in columns 2 and 3.
	 */
	private void addRow(int row, JLabel label, java.awt.Component c) {
		jPanel1.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 8), 0, 0));
		jPanel1.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
	}

	void jbAnnBrowse_actionPerformed(ActionEvent e) {
		JFileChooser chooser = ToolBox.prepareChooser(new SimpleFileFilter[0], null, "Select annotation file");
		// Opens in the project's working folder, the same one applySettings resolves an OWP's
		// annotation file name in.
		chooser.setCurrentDirectory(project.getWorkingDir());
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		annFile = chooser.getSelectedFile();
		// Only the name is shown; annFile keeps the full path.
		jtxtAnnFile.setText(annFile.getName());
	}

	void jbAnnClear_actionPerformed(ActionEvent e) {
		annFile = null;
		jtxtAnnFile.setText("");
	}

	/**
	 * The annotation file is stored before it is read; if reading throws, the error is shown, the
	 * dialog stays open and the title is not applied, but the project already holds the new file.
	 */
	void jbOk_actionPerformed(ActionEvent e) {
		try {
			project.setAnnFile(annFile);
			if (annFile != null)
				new DataImportFile().readAnnFile(annFile, project);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		project.setTitle(jtxtTitle.getText());
		// the tab shows the new title
		project.fireChangeEvent();
		dispose();
	}

	void jbCancel_actionPerformed(ActionEvent e) {
		dispose();
	}
}
