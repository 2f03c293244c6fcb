/*
 * Shows a Swing dialog that gathers oligo placement criteria into one OligoSearchInfo and starts a
 * search over the current project's sequence sets. The constructor runs jbInit to build the widget
 * tree, then customInit to install input verifiers, copy searchInfo into the form, fill the score
 * list and turn on exon-only mode. setProject must supply a project before Apply or Apply to all
 * can run. Both buttons reach applySearch, which has compileInfo copy the form back into
 * searchInfo, runs its sanity check, shows a modal DlgSearching and reports how many oligos were
 * found. The exon checkbox swaps the region include text for a fixed expression and keeps the
 * user's text in hiddenRx.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

//== Oligo placement criteria
//== Filters
//==================================================

public class DlgPlacement extends JDialog
{
	/**
	 * Base window title; setProject appends the project's headline in square brackets.
	 */
	private final String TITLE = "Oligo placement";

	/**
	 * Stays null until setProject is called, and applySearch refuses to search while it is null.
	 */
	private OwzProject project = null;

	/**
	 * Put into the region include field while the exon-only checkbox is ticked; the field is
	 * disabled then, so compileInfo reads exactly this text.
	 */
	private String exonOnlyRx = "\\(E+\\)"; 
	/**
	 * Keeps the user's region include text while exon-only mode replaces it; clearExonOnly puts it
	 * back.
	 */
	private String hiddenRx = ""; 

	/**
	 * The one search description this dialog owns: showInfo reads it into the form, compileInfo
	 * writes the form into it, and it is handed to DlgSearching, after which applySearch reads its
	 * oligosFound.
	 */
	private OligoSearchInfo searchInfo = new OligoSearchInfo(); 


	/**
	 * Makes "Search sequence" and "Search annotation" mutually exclusive.
	 */
	private ButtonGroup searchRBGroup = new ButtonGroup();
	/**
	 * Makes "Replace existing oligos" and "Keep existing oligos" mutually exclusive.
	 */
	private ButtonGroup replaceRBGroup = new ButtonGroup();
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private JPanel jPanel3 = new JPanel();
	private JPanel jPanel4 = new JPanel();
	private JPanel jPanel7 = new JPanel();
	private JButton jbApply = new JButton();
	private JButton jbApplyAll = new JButton();
	private JButton jbDismiss = new JButton();
	private BorderLayout borderLayout2 = new BorderLayout();
	private BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel8 = new JPanel();
	JTextField jtxtOligoExcl = new JTextField();
	JRadioButton jrbSequence = new JRadioButton();
	BorderLayout borderLayout4 = new BorderLayout();
	JLabel jLabel12 = new JLabel();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel13 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JCheckBox jchkIgnoreCase = new JCheckBox();
	JTextField jtxtRegionExcl = new JTextField();
	JPanel jpnlFilters = new JPanel();
	JLabel jLabel14 = new JLabel();
	JTextField jtxtRegionIncl = new JTextField();
	JLabel jLabel15 = new JLabel();
	JLabel jLabel9 = new JLabel();
	JLabel jLabel10 = new JLabel();
	JTextField jtxtOligoIncl = new JTextField();
	JRadioButton jrbAnnotation = new JRadioButton();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel8 = new JLabel();
	JRadioButton jrbKeep = new JRadioButton();
	JLabel jLabel6 = new JLabel();
	JPanel jPanel5 = new JPanel();
	JRadioButton jrbReplace = new JRadioButton();
	/**
	 * Editable, so the selected item is either a Double from the list or a String the user typed;
	 * compileInfo handles both.
	 */
	JComboBox jcboMinScore = new JComboBox(); 
	JLabel jLabel7 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JTextField jtxtMinDist = new JTextField(); 
	JTextField jtxtMaxOligos = new JTextField();
	JLabel jLabel1 = new JLabel();
	/**
	 * When ticked, compileInfo stores -1 as maxOligos and ignores jtxtMaxOligos, which is
	 * disabled.
	 */
	JCheckBox jchkMaxOligos = new JCheckBox();
	Border border8 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white, new Color(142, 142, 142));
	Border border9 = new TitledBorder(border8,"Predefined filters");
	JCheckBox jchkExons = new JCheckBox();
	JLabel jLabel2 = new JLabel();
	Border border10 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
	Border border11 = new TitledBorder(border10,"Custom filters");
	Border border12 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
	Border border13 = new TitledBorder(border12,"Filters");
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton jbHelp = new JButton();



	/**
	 * jbInit must come first: it fills the text fields with placeholder texts, and customInit's
	 * showInfo then overwrites them with real values. If this order were reversed, the
	 * placeholders would remain. An exception is only printed, so the dialog may be left half
	 * built.
	 */
	public DlgPlacement()
	{
		try {
			jbInit();
			customInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 Start search using data entered in dialog fields.
	 */
	void applySearch(boolean applyToAll)
	{

		// Without a project there are no sequence sets to search.
		if (project == null) {
			JOptionPane.showMessageDialog(this, "Internal error: No project specified", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}


		// On a rejected text field, compileInfo has already moved focus to it and selected its
		// text; in every failing case the search is not started.
		if (!compileInfo()) return;

		// An empty string from sanityCheck means the search is well formed; any other text is
		// shown to the user as the reason.
		String problem = searchInfo.sanityCheck();
		if (! problem.equals("")) {
			JOptionPane.showMessageDialog(this, "Malformed search:\n\n"+problem, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}


		//Search object
		DlgSearching dlg = new DlgSearching(project.getSeqSetCollection(), searchInfo, applyToAll);
		// Being modal, the dialog holds this method when shown until it closes, so the count read
		// below comes from the finished search.
		dlg.setModal(true);
		dlg.startSearch();                  //SEARCH

		ToolBox.showDialog(dlg, true);

		//Search is complete, display results:
		int count = searchInfo.oligosFound;
		String msg = "Search completed.\n\n";
		if (count == 1) msg += count+" oligo was found";
		else msg += count+" oligos were found";

		JOptionPane.showMessageDialog(this, msg, "Search rapport", JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * Leaves exon-only mode: restores the user's saved region include text, makes it editable
	 * again and unticks the checkbox, so it also suits calls from code and not only from the
	 * checkbox.
	 */
	void clearExonOnly()
	{
		jtxtRegionIncl.setText(hiddenRx);
		jtxtRegionIncl.setEnabled(true);
		jchkExons.setSelected(false);
	}
	

	/**
	 Get search info from form,
	 return false if error.
	 */
	boolean compileInfo()
	{
		// The text is parsed only after the verifier that setLimits installed has accepted it.
		if (isBad(jtxtMinDist)) return false;


		searchInfo.minOligoDist = Integer.parseInt(jtxtMinDist.getText());

		// -1 stands for an unlimited number of oligos per sequence.
		if (jchkMaxOligos.isSelected()) searchInfo.maxOligos = -1;

		else {
			if (isBad(jtxtMaxOligos)) return false;
			searchInfo.maxOligos = Integer.parseInt(jtxtMaxOligos.getText());
		}
		


		// A score picked from the list arrives as a Double; a typed score arrives as a String and
		// must parse and lie in 0..1. For example "0.75" is kept, while "1.2" or "abc" make the
		// method return false.
		double d = 0;
		Object obj = jcboMinScore.getSelectedItem();
		if (!(obj instanceof Double)) {
			try {
				d = Double.parseDouble((String)obj);
				if (d < 0 || d > 1) return false;
			} catch (Exception e) {
				return false;
			}
		}
		else d = ((Double)obj).doubleValue();
		searchInfo.minTotalScore = d;



		// Keep is the other button in the same group, so false here means keep existing oligos.
		searchInfo.replaceExisting = jrbReplace.isSelected();

		String rx;

		// Each of the four expression fields is copied into searchInfo as typed; an empty field
		// stays an empty string.
		rx = jtxtOligoIncl.getText();
		if (rx.equals("")) searchInfo.oligoIncl = ""; 
		else searchInfo.oligoIncl = rx;

		rx = jtxtOligoExcl.getText();
		if (rx.equals("")) searchInfo.oligoExcl = ""; 
		else searchInfo.oligoExcl = rx;

		// In exon-only mode this is exonOnlyRx, not the user's text, which sits in hiddenRx.
		rx = jtxtRegionIncl.getText();
		if (rx.equals("")) searchInfo.regionIncl = ""; 
		else searchInfo.regionIncl = rx;

		rx = jtxtRegionExcl.getText();
		if (rx.equals("")) searchInfo.regionExcl = ""; 
		else searchInfo.regionExcl = rx;

		// False means the sequence itself is searched, the other button in searchRBGroup.
		searchInfo.searchAnnotation = jrbAnnotation.isSelected();
		searchInfo.ignoreCase = jchkIgnoreCase.isSelected();

		return true;
	}


	/**
	 * Runs once from the constructor, after jbInit. setExonOnly comes after showInfo so that the
	 * region include text showInfo just wrote is saved into hiddenRx before it is replaced.
	 */
	void customInit()
	{
		setLimits();  
		showInfo();

		// List entries are Doubles, so showInfo's setSelectedItem with an equal Double picks the
		// matching entry.
		jcboMinScore.addItem(new Double(0.9));
		jcboMinScore.addItem(new Double(0.8));
		jcboMinScore.addItem(new Double(0.7));
		jcboMinScore.addItem(new Double(0.6));
		jcboMinScore.addItem(new Double(0.5));
		jcboMinScore.addItem(new Double(0.3));
		jcboMinScore.addItem(new Double(0.0));

		setSize(460, 525);
		setTitle(TITLE);
		setExonOnly();

	}	

	/**
	 * Returns true when the field is bad. A field without a verifier always counts as good. On
	 * failure, focus and selection move to the field so the user can retype at once.
	 */
	boolean isBad(final JTextField f)
	{
		InputVerifier in = f.getInputVerifier();
		if (in == null) return false;

		boolean b = in.verify(f);
		if (b) return false;        //OK

		f.requestFocus();
		f.selectAll();
		return true;
	}

	void jbApplyAll_actionPerformed(ActionEvent e)
	{
		applySearch(true);  //true= apply to ALL sequences
	}

	void jbApply_actionPerformed(ActionEvent e)
	{
		applySearch(false); //false= only apply to selected sequence
	}

	void jbDismiss_actionPerformed(ActionEvent e)
	{
		dispose();

	}

	/**
	 * The help page address comes from a new OwzServer; any failure to launch the browser ends in
	 * an error message rather than an exception.
	 */
	public void jbHelp_actionPerformed(ActionEvent e) 
	{
		OwzServer server = new OwzServer();
		try {
			BrowserLauncher.openURL(server.webHelpPlace);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Failed to open external browser", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Builds and lays out every widget. jPanel4 and jPanel5 use no layout manager, so their
	 * children are placed by setBounds. jpnlFilters uses a GridBagLayout whose rows are set in the
	 * add calls at the end.
	 */
	private void jbInit() throws Exception
	{
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142)),"Optional Filter: search for motifs");
		border2 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
		titledBorder2 = new TitledBorder(border2,"Oligos per sequence");
		border3 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
		titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142)),"General oligo placement");
		border4 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
		titledBorder4 = new TitledBorder(border4,"Oligos per sequence");
		titledBorder5 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142)),"Replacement behavior");
		border5 = BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142));
		titledBorder6 = new TitledBorder(border5,"Search progress");
		border6 = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142)),"General oligo placement"),BorderFactory.createEmptyBorder(2,0,0,0));
		border7 = BorderFactory.createCompoundBorder(titledBorder1,BorderFactory.createEmptyBorder(2,0,2,0));
		jPanel1.setLayout(borderLayout1);
		jPanel3.setLayout(borderLayout2);
		jPanel4.setBorder(border6);
		jPanel4.setPreferredSize(new Dimension(1, 120));
		// With a null layout each child needs its own setBounds, as set below.
		jPanel4.setLayout(null);
		jPanel2.setLayout(borderLayout3);
		jPanel2.setPreferredSize(new Dimension(1, 32));
		jbApply.setPreferredSize(new Dimension(95, 23));
		jbApply.setMnemonic('A');
		jbApply.setText("Apply");
		jbApply.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbApply_actionPerformed(e);
			}
		});
		jbApplyAll.setPreferredSize(new Dimension(95, 23));
		jbApplyAll.setMnemonic('L');
		jbApplyAll.setText("Apply to all");
		jbApplyAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbApplyAll_actionPerformed(e);
			}
		});
		jbDismiss.setPreferredSize(new Dimension(95, 23));
		jbDismiss.setMnemonic('D');
		jbDismiss.setText("Dismiss");
		jbDismiss.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbDismiss_actionPerformed(e);
			}
		});
		jPanel8.setLayout(borderLayout4);
		jtxtOligoExcl.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jtxtOligoExcl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
		// Placeholder texts like this are replaced by showInfo during customInit.
		jtxtOligoExcl.setText("jTextField2");
		jrbSequence.setBorder(null);
		jrbSequence.setOpaque(false);
		jrbSequence.setSelected(true);
		jrbSequence.setText("Search sequence");
		jLabel12.setLabelFor(jtxtRegionIncl);
		jLabel12.setText("Region Include:");
		jLabel11.setLabelFor(jtxtOligoExcl);
		jLabel11.setText("Oligo Exclude :");
		jLabel13.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel13.setText("Allow only oligos in regions which match the expression");
		jLabel3.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel3.setPreferredSize(new Dimension(500, 14));
		jLabel3.setText("Custom filters: PERL style Regular Expressions are supported");
		jchkIgnoreCase.setBorder(null);
		jchkIgnoreCase.setText("Ignore case");
		jtxtRegionExcl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
		jtxtRegionExcl.setText("jTextField2");
		jpnlFilters.setLayout(gridBagLayout1);
		jpnlFilters.setBorder(border13);
		jpnlFilters.setPreferredSize(new Dimension(1, 320));
		jLabel14.setLabelFor(jtxtRegionExcl);
		jLabel14.setText("Region Exclude:");
		jtxtRegionIncl.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jtxtRegionIncl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
		jtxtRegionIncl.setText("jTextField1");
		jLabel15.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel15.setText("Exclude oligos in regions which match the expression");
		jLabel9.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel9.setText("Exclude oligos matching the expression");
		jLabel10.setLabelFor(jtxtOligoIncl);
		jLabel10.setText("Oligo Include :");
		jtxtOligoIncl.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jtxtOligoIncl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
		jtxtOligoIncl.setText("jTextField2");
		jrbAnnotation.setBorder(null);
		jrbAnnotation.setOpaque(false);
		jrbAnnotation.setText("Search annotation");
		jLabel5.setText("Individual oligos must match the expression");
		jLabel5.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel8.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel8.setText("Notice: Existing oligos are considered during the search.");
		jLabel8.setBounds(new Rectangle(28, 63, 496, 14));
		jrbKeep.setOpaque(false);
		jrbKeep.setText("Keep existing oligos");
		jrbKeep.setBounds(new Rectangle(6, 46, 199, 22));
		jLabel6.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel6.setText("Existing oligos are discarded and have no effect on the placement of new oligos.");
		jLabel6.setBounds(new Rectangle(28, 35, 488, 14));
		jPanel5.setLayout(null);
		jPanel5.setBorder(titledBorder5);
		jPanel5.setPreferredSize(new Dimension(480, 90));
		jrbReplace.setOpaque(false);
		jrbReplace.setText("Replace existing oligos");
		jrbReplace.setBounds(new Rectangle(6, 17, 209, 22));
		jrbReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jrbReplace_actionPerformed(e);
			}
		});
		// Editable, so a score outside the list can be typed.
		jcboMinScore.setEditable(true);
		jcboMinScore.setBounds(new Rectangle(10, 80, 61, 23));
		jLabel7.setText(" : Minimum total score allowed");
		jLabel7.setBounds(new Rectangle(75, 84, 290, 14));
		jLabel4.setLabelFor(jtxtMaxOligos);
		jLabel4.setText(" : Max number of oligos/sequence");
		jLabel4.setBounds(new Rectangle(75, 39, 230, 16));
		jtxtMinDist.setPreferredSize(new Dimension(50, 16));
		// Starting texts; showInfo replaces the min distance and, unless maxOligos is -1, the max
		// oligos text.
		jtxtMinDist.setText("1");
		jtxtMinDist.setBounds(new Rectangle(9, 15, 61, 18));
		jtxtMaxOligos.setPreferredSize(new Dimension(50, 16));
		jtxtMaxOligos.setText("20");
		jtxtMaxOligos.setBounds(new Rectangle(9, 38, 61, 18));
		jLabel1.setLabelFor(jtxtMinDist);
		jLabel1.setText(" : Min distance between oligos (bp)");
		jLabel1.setBounds(new Rectangle(75, 16, 230, 16));
		jchkMaxOligos.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jchkMaxOligos_actionPerformed(e);
			}
		});
		jchkMaxOligos.setBorder(null);
		jchkMaxOligos.setOpaque(false);
		jchkMaxOligos.setText("Unlimited");
		jchkMaxOligos.setBounds(new Rectangle(9, 54, 80, 21));
		jchkExons.setBorder(null);
		jchkExons.setOpaque(false);
		jchkExons.setText("Only consider regions annotated as exons");
		jchkExons.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				jchkExons_actionPerformed(actionEvent);
			}
		});
		jLabel2.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel2.setText("Unselect this option to enable custom filters");
		jbHelp.setPreferredSize(new Dimension(95, 23));
		jbHelp.setMnemonic('H');
		jbHelp.setText("Help ...");
		jbHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbHelp_actionPerformed(e);
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jPanel7, BorderLayout.CENTER);
		jPanel7.add(jbApply, null);
		jPanel7.add(jbApplyAll, null);
		jPanel7.add(jbHelp);
		jPanel7.add(jbDismiss, null);
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jPanel4.add(jtxtMinDist);
		jPanel4.add(jLabel1);
		jPanel4.add(jchkMaxOligos);
		jPanel4.add(jcboMinScore);
		jPanel4.add(jLabel7);
		jPanel4.add(jtxtMaxOligos);
		jPanel4.add(jLabel4);
		jPanel3.add(jPanel8, BorderLayout.CENTER);
		jPanel8.add(jpnlFilters, BorderLayout.SOUTH);
		jPanel8.add(jPanel5, BorderLayout.NORTH);
		jPanel5.add(jrbReplace, null);
		jPanel5.add(jrbKeep, null);
		jPanel5.add(jLabel8, null);
		jPanel5.add(jLabel6, null);
		jPanel3.add(jPanel4, BorderLayout.NORTH);
		// Each group lets only one of its buttons stay selected.
		replaceRBGroup.add(jrbKeep);
		replaceRBGroup.add(jrbReplace);
		searchRBGroup.add(jrbSequence);
		searchRBGroup.add(jrbAnnotation);
		// Grid rows: 0 exon checkbox, 1 its hint, 2 custom filter note, 3 to 6 region include and
		// exclude with hints, 7 to 10 oligo include and exclude with hints, 11 and 12 the search
		// target buttons, with ignore case beside row 11.
		jpnlFilters.add(jLabel3, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 3, 0, 5), 17, 6));
		jpnlFilters.add(jLabel12, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 7, 2));
		jpnlFilters.add(jtxtRegionIncl, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 378, 4));
		jpnlFilters.add(jLabel13, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 121, 2));
		jpnlFilters.add(jtxtRegionExcl, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 420, 4));
		jpnlFilters.add(jLabel14, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 3, 2));
		jpnlFilters.add(jLabel15, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 132, 2));
		jpnlFilters.add(jtxtOligoIncl, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 5), 420, 4));
		jpnlFilters.add(jLabel10, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 3, 0, 0), 14, 6));
		jpnlFilters.add(jLabel5, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 184, 6));
		jpnlFilters.add(jtxtOligoExcl, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 420, 4));
		jpnlFilters.add(jLabel11, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 10, 0));
		jpnlFilters.add(jLabel9, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 200, 6));
		jpnlFilters.add(jchkIgnoreCase, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 56, 0, 92), 84, 2));
		jpnlFilters.add(jrbSequence, new GridBagConstraints(0, 11, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 89, -1));
		jpnlFilters.add(jrbAnnotation, new GridBagConstraints(0, 12, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 10, 0), 85, -1));
		jpnlFilters.add(jchkExons, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 3, 0, 5), 261, 8));
		jpnlFilters.add(jLabel2, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 280, 0));
	}


	/**
	 * Ticking enters exon-only mode and unticking restores the user's region include text.
	 */
	public void jchkExons_actionPerformed(ActionEvent actionEvent) 
	{
		if (jchkExons.isSelected()) setExonOnly();
		else clearExonOnly();
	}


	void jchkMaxOligos_actionPerformed(ActionEvent e)
	{
		// Disables the field while "Unlimited" is ticked, matching what compileInfo reads.
		jtxtMaxOligos.setEnabled(! jchkMaxOligos.isSelected());
	}

	void jrbReplace_actionPerformed(ActionEvent e)
	{

	}

	/**
	 Set fields to only look at exons.
	 */
	void setExonOnly()
	{
		jtxtRegionIncl.setEnabled(false);
		// Must run before setText below, or the user's text would be lost instead of kept for
		// clearExonOnly.
		hiddenRx = jtxtRegionIncl.getText();    //Store data in field
		jtxtRegionIncl.setText(exonOnlyRx);
		jchkExons.setSelected(true);
	}

	/**
	 Apply min / max limits to inputfields
	 */
	void setLimits()
	{
		// Min distance and max oligos must be integers of at least 1; the score verifier allows
		// 0.0 to 1.0. compileInfo checks the typed score range itself.
		jtxtMinDist.setInputVerifier(new IntegerInputVerifier(1, Integer.MAX_VALUE));
		jtxtMaxOligos.setInputVerifier(new IntegerInputVerifier(1, Integer.MAX_VALUE));
		jcboMinScore.setInputVerifier(new DoubleInputVerifier(0.0, 1.0));
	}


	void setProject(OwzProject p)
	{
		if (project == null) {
			// Only on the first project does the minimum distance default to half the aimed oligo
			// length; for example, an aim of 24 gives 12. Any exception, such as a null project or
			// query, keeps the current value. The form shows the new value at once.
			try { searchInfo.minOligoDist = p.getQuery().pOligoLenAim/2; } catch (Exception nop) {}                    //default assumption
			jtxtMinDist.setText(searchInfo.minOligoDist+"");
		}
		// The project is replaced on every call, even when the default above was skipped. The
		// title becomes "Oligo placement [headline]", or just the base title when the project is
		// null.
		project = p;

		String s = TITLE;
		if (project != null) s += " ["+project.headLine()+"]";
		setTitle(s);
	}

	/**
	 Display the search info in the form.
	 Call after any potential changes
	 */
	void showInfo()
	{
		// Copies searchInfo into the form; call it after searchInfo changes. It does not touch
		// exon-only mode.
		jtxtMinDist.setText(searchInfo.minOligoDist+"");
		if (searchInfo.maxOligoDist != -1) {
		}



		// -1 means unlimited: the checkbox is ticked and the field disabled, with its old text
		// left as is.
		if (searchInfo.maxOligos != -1) {
			jtxtMaxOligos.setText(searchInfo.maxOligos+"");
			jtxtMaxOligos.setEnabled(true);
			jchkMaxOligos.setSelected(false);
		}
		else {
			jtxtMaxOligos.setEnabled(false);
			jchkMaxOligos.setSelected(true);
		}


		// An equal Double selects the matching list entry, for example 0.8 selects the 0.8 entry.
		jcboMinScore.setSelectedItem(new Double(searchInfo.minTotalScore));

		jtxtOligoIncl.setText(searchInfo.oligoIncl);
		jtxtOligoExcl.setText(searchInfo.oligoExcl);
		jtxtRegionIncl.setText(searchInfo.regionIncl);
		jtxtRegionExcl.setText(searchInfo.regionExcl);

		// Both buttons of each pair are set explicitly, so the group ends in a state that matches
		// searchInfo.
		jrbAnnotation.setSelected(searchInfo.searchAnnotation);
		jrbSequence.setSelected(! searchInfo.searchAnnotation);
		jchkIgnoreCase.setSelected(searchInfo.ignoreCase);

		jrbReplace.setSelected(searchInfo.replaceExisting);
		jrbKeep.setSelected(! searchInfo.replaceExisting);
	}

	/**
	 * Borders created in jbInit; only border6 and border7 are applied to panels.
	 */
	private Border border1;
	private Border border2;
	private Border border3;
	private Border border4;
	private Border border5;

	private TitledBorder titledBorder1;
	Border border6;

	private TitledBorder titledBorder2;
	private TitledBorder titledBorder3;
	private TitledBorder titledBorder4;
	private TitledBorder titledBorder5;


	private TitledBorder titledBorder6;
	Border border7;
}
