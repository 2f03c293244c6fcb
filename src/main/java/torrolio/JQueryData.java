/*
 * Provides a tabbed Swing panel for editing and viewing the parameters of one OwzQuery: oligo
 * length, Tm, cross-hybridization limits and position preference. showQuery copies a query's
 * fields into the widgets, and buildQuery validates the widgets and writes them back into the same
 * query object. setQueryRunner subscribes the panel to a QueryRunner, so each change event
 * refreshes the status line and the comment area through setQueryInfo. Every field is editable
 * only while the query's status is NOTSTARTED; any other status shows it read-only. The
 * constructor must run jbInit before setLimits, because setLimits replaces the input verifiers
 * that jbInit installs.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JQueryData extends JPanel implements ChangeListener {
    final double MAXWEIGHT = 100;
    private Border border1;
    Border border10;
    Border border11;
    Border border12;
    Border border13;
    Border border14;
    Border border15;
    private Border border2;
    private Border border3;
    private Border border4;
    private Border border5;
    private Border border6;
    private Border border7;
    private Border border8;
    private Border border9;
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private BorderLayout borderLayout4 = new BorderLayout();
    private BorderLayout borderLayout6 = new BorderLayout();
    private BorderLayout borderLayout8 = new BorderLayout();
    private ButtonGroup butGrp = new ButtonGroup();
    ButtonGroup butGrpPos = new ButtonGroup();
    ButtonGroup butGrpTM = new ButtonGroup();
    /**
     * The query being shown and edited; it stays null until setQuery or setQueryRunner runs, and
     * buildQuery returns null while it is null.
     */
    protected OwzQuery curQuery = null;
    /**
     * The runner this panel listens to, or null; setQuery detaches it whenever a different query
     * is shown.
     */
    protected QueryRunner curQueryRunner = null;
    private FlowLayout flowLayout1 = new FlowLayout();
    private FlowLayout flowLayout7 = new FlowLayout();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel21 = new JLabel();
    private JLabel jLabel213 = new JLabel();
    private JLabel jLabel215 = new JLabel();
    private JLabel jLabel216 = new JLabel();
    private JLabel jLabel22 = new JLabel();
    private JLabel jLabel23 = new JLabel();
    private JLabel jLabel24 = new JLabel();
    private JLabel jLabel25 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel10 = new JPanel();
    private JPanel jPanel15 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JPanel jPanel3 = new JPanel();
    private JPanel jPanel4 = new JPanel();
    private JPanel jPanel6 = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JCheckBox jchkAutoTm = new JCheckBox();
    private JCheckBox jchkFloatingOligoLen = new JCheckBox();
    private JLabel jlbStatus = new JLabel();
    private JPanel jpGeneral = new JPanel();
    private JPanel jpPosPref = new JPanel();
    private JPanel jpSimilarity = new JPanel();
    private JPanel jpTm = new JPanel();
    JRadioButton jrbDnaDna = new JRadioButton();
    JRadioButton jrbDnaRna = new JRadioButton();
    JRadioButton jrbPos3Pref = new JRadioButton();
    JRadioButton jrbPos5Pref = new JRadioButton();
    JRadioButton jrbPosMid = new JRadioButton();
    private JRadioButton jrbPosPolyT = new JRadioButton();
    private JRadioButton jrbPosRand = new JRadioButton();
    private JTabbedPane jtabQuery = new JTabbedPane();
    private JTextArea jtxtComments = new JTextArea();
    private JTextField jtxtHomMaxLenCutoff = new JTextField();
    private JTextField jtxtHomMaxPerc = new JTextField();
    private JTextField jtxtHomMinLen = new JTextField();
    private JTextField jtxtHomMinPerc = new JTextField();
    private JTextField jtxtOligoLenAim = new JTextField();
    private JTextField jtxtOligoLenMax = new JTextField();
    private JTextField jtxtOligoLenMin = new JTextField();
    private JTextField jtxtPrefTm = new JTextField();

    protected HashMap speciesDb = new HashMap();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private TitledBorder titledBorder3;
    private TitledBorder titledBorder4;
    private TitledBorder titledBorder5;
    private TitledBorder titledBorder6;
    private TitledBorder titledBorder7;
    private TitledBorder titledBorder8;
    private TitledBorder titledBorder9;

    /**
     * Builds the widget tree, then applies the final tab placement and field limits; each later
     * step overrides a setting made by an earlier one.
     */
    public JQueryData() {
        try {
            jbInit();


            // Overrides the BOTTOM placement set inside jbInit, so the tabs end up at the top.
            jtabQuery.setTabPlacement( JTabbedPane.TOP);

            // Must follow jbInit: it swaps the verifiers jbInit installed for the final ranges,
            // e.g. the Tm field gets a double verifier that matches the Double.parseDouble in
            // buildQuery.
            setLimits();

        } catch (Exception e) {
            // Setup failures are only printed, so the panel can still be returned with part of its
            // widgets laid out.
            e.printStackTrace();
        }
    }

    /**
     * Copies the widget values into curQuery in a fixed order and returns that same object, or
     * null at the first failing check. Fields read before the failure have already been written,
     * so a null result can still leave curQuery partly updated. Each parseInt or parseDouble
     * depends on isBad having accepted the text through the field's verifier.
     */
    public OwzQuery buildQuery() {

        if (curQuery == null) return null;

        if (isBad(jtxtOligoLenAim)) return null;
        curQuery.pOligoLenAim = Integer.parseInt(jtxtOligoLenAim.getText());

        if (isBad(jtxtOligoLenMin)) return null;
        curQuery.pOligoLenMin = Integer.parseInt(jtxtOligoLenMin.getText());

        if (isBad(jtxtOligoLenMax)) return null;
        curQuery.pOligoLenMax = Integer.parseInt(jtxtOligoLenMax.getText());

        curQuery.pAutoOligoLen = jchkFloatingOligoLen.isSelected();

        // The aim must lie between min and max only when floating length is on; e.g. min 20, aim
        // 25, max 30 passes, while aim 35 with max 30 moves focus to the aim field and returns
        // null.
        if (curQuery.pAutoOligoLen) {
            if (curQuery.pOligoLenMin > curQuery.pOligoLenAim ||
                curQuery.pOligoLenMax < curQuery.pOligoLenAim) {
                jtxtOligoLenAim.requestFocus();
                jtxtOligoLenAim.selectAll();
                // Switches to the General tab, so the focused aim field is visible even if another
                // tab was open.
                focusTabSheet(jtxtOligoLenAim);
                return null;
            }
        }

        if (isBad(jtxtHomMinPerc)) return null;
        curQuery.pHomMinPerc = Integer.parseInt(jtxtHomMinPerc.getText());

        if (isBad(jtxtHomMinLen)) return null;
        curQuery.pHomMinLen = Integer.parseInt(jtxtHomMinLen.getText());

        if (isBad(jtxtHomMaxPerc)) return null;
        curQuery.pHomMaxPerc = Integer.parseInt(jtxtHomMaxPerc.getText());

        if (isBad(jtxtHomMaxLenCutoff)) return null;
        curQuery.pHomMaxCutoff = Integer.parseInt(jtxtHomMaxLenCutoff.getText());

        if (isBad(jtxtPrefTm)) return null;
        curQuery.pTm = Double.parseDouble(jtxtPrefTm.getText());

        curQuery.pAutoTm = jchkAutoTm.isSelected();
        // Only the DNA:RNA button is read; when it is not selected the query records the DNA:DNA
        // model.
        curQuery.pDnaRna = jrbDnaRna.isSelected();

        // The POS_ codes must match the mapping in showQuery. If no button is selected,
        // pPosPref keeps its previous value.
        if (jrbPosPolyT.isSelected()) curQuery.pPosPref = OwzQuery.POS_POLYT;
        if (jrbPosRand.isSelected()) curQuery.pPosPref = OwzQuery.POS_RAND;
        if (jrbPos5Pref.isSelected()) curQuery.pPosPref = OwzQuery.POS_5PREF;
        if (jrbPos3Pref.isSelected()) curQuery.pPosPref = OwzQuery.POS_3PREF;
        if (jrbPosMid.isSelected()) curQuery.pPosPref = OwzQuery.POS_MPREF;

        return curQuery;
    }

    //post: focus is set to the tab to which com belongs; if not found anywhere, does nothing

    void focusTabSheet(JComponent com) {
        // The outer tab panels in tab order. isAncestorOf searches all descendants, which is
        // needed because every field sits inside a nested titled panel rather than directly on a
        // tab.
        JPanel[] allTabs = {jpGeneral, jpTm, jpSimilarity, jpPosPref};
        for (int i = 0; i < allTabs.length ; i++) {
            if (allTabs[i].isAncestorOf(com)) {
                jtabQuery.setSelectedComponent(allTabs[i]);
                return;
            }
        }
    }

    //if textfield is not valid (input verifier does not verify)
    //request an active focus on it, set focus to the right tab, and return true;
    //otherwise (valid or no verifier), return false;
    boolean isBad(JTextField f) {
        // Fields with no verifier count as valid, so buildQuery would then parse their text
        // unchecked.
        InputVerifier in = f.getInputVerifier();
        if (in == null) return false;
        if (in.verify(f)) return false;
        // Focus and selection are set before the tab switch, so the whole bad value is highlighted
        // once its tab becomes visible.
        f.requestFocus();
        f.selectAll();
        focusTabSheet(f);
        return true;
    }

    /**
     * Creates borders, places every widget and wires listeners. jPanel2, jPanel3, jPanel6 and
     * jPanel10 use a null layout, so their children are shown only at the pixel rectangles given
     * by setBounds. Any widget added to them needs explicit bounds.
     */
    private void jbInit() throws Exception {
        border4 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder4 = new TitledBorder(border4, "Score weight");
        border5 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder5 = new TitledBorder(border5,"Query info");
        border6 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder6 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Similarity");
        border7 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder7 = new TitledBorder(border7,"Repeats");
        border8 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder8 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Complexity");
        border9 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder9 = new TitledBorder(border9,"Position preference");
        border10 = BorderFactory.createEmptyBorder();
        border11 = BorderFactory.createEmptyBorder();
        border12 = BorderFactory.createEmptyBorder();
        border13 = BorderFactory.createEmptyBorder();
        border14 = BorderFactory.createEmptyBorder();
        border15 = BorderFactory.createEmptyBorder();
        jchkFloatingOligoLen.setBorder(null);
        jchkFloatingOligoLen.setOpaque(false);
        jchkFloatingOligoLen.setText("Optimize oligo length to fit Tm");
        jchkFloatingOligoLen.setBounds(new Rectangle(10, 14, 285, 21));
        jchkFloatingOligoLen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jchkFloatingOligoLen_actionPerformed(e);
            }
        });

        // These length verifiers, and the others set below, are replaced by setLimits when the
        // constructor runs.
        jtxtOligoLenMax.setInputVerifier(new IntegerInputVerifier(1, 10000));
        jtxtOligoLenMax.setPreferredSize(new Dimension(30, 17));
        jtxtOligoLenMax.setText("80");
        jtxtOligoLenMax.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtOligoLenMax.setBounds(new Rectangle(10, 72, 30, 17));
        jLabel215.setBounds(new Rectangle(43, 52, 219, 21));
        jLabel215.setText(": Min oligo length");
        jLabel216.setText(": Max oligo length");
        jLabel216.setBounds(new Rectangle(43, 70, 219, 21));
        border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder1 = new TitledBorder(border1,"Oligo length");
        border2 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder2 = new TitledBorder(border2,"Tm");
        border3 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder3 = new TitledBorder(border3,"Info");
        this.setLayout(borderLayout1);
        // The constructor sets the placement back to TOP after this method returns.
        jtabQuery.setTabPlacement(JTabbedPane.BOTTOM);
        jpSimilarity.setLayout(borderLayout4);
        jpSimilarity.setPreferredSize(new Dimension(300, 120));
        jpSimilarity.setMinimumSize(new Dimension(250, 32));
        jpGeneral.setMinimumSize(new Dimension(250, 32));
        jpGeneral.setPreferredSize(new Dimension(300, 32));
        jpGeneral.setLayout(borderLayout3);
        jpTm.setMinimumSize(new Dimension(250, 32));
        jpTm.setPreferredSize(new Dimension(300, 48));
        jpTm.setLayout(borderLayout2);
        jpPosPref.setMinimumSize(new Dimension(250, 32));
        jpPosPref.setPreferredSize(new Dimension(300, 36));
        jpPosPref.setLayout(borderLayout6);
        jPanel2.setBorder(titledBorder1);
        jPanel2.setPreferredSize(new Dimension(110, 96));
        jPanel2.setLayout(null);
        jLabel21.setText(": Aim oligo length");
        jLabel21.setBounds(new Rectangle(43, 31, 219, 21));
        jtxtOligoLenAim.setInputVerifier(new IntegerInputVerifier(1, 10000));
        jtxtOligoLenAim.setMinimumSize(new Dimension(4, 10));
        jtxtOligoLenAim.setPreferredSize(new Dimension(30, 16));
        jtxtOligoLenAim.setText("80");
        jtxtOligoLenAim.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtOligoLenAim.setBounds(new Rectangle(10, 33, 30, 17));
        jtxtOligoLenMin.setBounds(new Rectangle(10, 54, 30, 17));
        jtxtOligoLenMin.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtOligoLenMin.setText("80");
        jtxtOligoLenMin.setPreferredSize(new Dimension(30, 16));
        jtxtOligoLenMin.setInputVerifier(new IntegerInputVerifier(1, 10000));
        jPanel3.setLayout(null);

        jPanel3.setBorder(titledBorder2);
        jPanel3.setPreferredSize(new Dimension(100, 100));
        jchkAutoTm.setBounds(new Rectangle(10, 14, 285, 21));
        jchkAutoTm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jchkAutoTm_actionPerformed(e);
            }
        });
        jchkAutoTm.setBorder(null);
        jchkAutoTm.setOpaque(false);
        // Starts checked, while the Tm field stays enabled until the checkbox fires or showQuery
        // aligns the two.
        jchkAutoTm.setSelected(true);
        jchkAutoTm.setText("Let oligoWiz find the most optimal Tm");

        jLabel213.setBounds(new Rectangle(43, 31, 265, 21));
        jLabel213.setText(": Preferred Tm");
        jtxtPrefTm.setBounds(new Rectangle(10, 33, 30, 17));
        jtxtPrefTm.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtPrefTm.setText("80");
        jtxtPrefTm.setPreferredSize(new Dimension(30, 16));
        jtxtPrefTm.setInputVerifier(new IntegerInputVerifier(1, 10000));
        jPanel4.setBorder(titledBorder5);
        jPanel4.setLayout(borderLayout8);
        jPanel6.setBorder(titledBorder6);
        jPanel6.setPreferredSize(new Dimension(100, 200));
        jPanel6.setLayout(null);
        jtxtHomMinPerc.setText("45");
        jtxtHomMinPerc.setInputVerifier(new IntegerInputVerifier(0,100));
        jtxtHomMinPerc.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtHomMinPerc.setBounds(new Rectangle(10, 17, 30, 17));

        jtxtHomMaxLenCutoff.setText("80");
        jtxtHomMaxLenCutoff.setInputVerifier(new IntegerInputVerifier(0,100));
        jtxtHomMaxLenCutoff.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtHomMaxLenCutoff.setBounds(new Rectangle(10, 77, 30, 17));

        jtxtHomMinLen.setText("10");
        jtxtHomMinLen.setInputVerifier(new IntegerInputVerifier(0, 10000));
        jtxtHomMinLen.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtHomMinLen.setBounds(new Rectangle(10, 36, 30, 17));

        jtxtHomMaxPerc.setText("96");
        jtxtHomMaxPerc.setInputVerifier(new IntegerInputVerifier(0, 100));
        jtxtHomMaxPerc.setHorizontalAlignment(SwingConstants.TRAILING);
        jtxtHomMaxPerc.setBounds(new Rectangle(10, 58, 30, 17));

        jLabel25.setText("% (total): Max length cutoff");
        jLabel25.setBounds(new Rectangle(45, 76, 256, 19));
        jLabel24.setText("% : Maximum similarity");
        jLabel24.setBounds(new Rectangle(45, 57, 256, 19));
        jLabel23.setText("bp : Minimum length of similarity region");
        jLabel23.setBounds(new Rectangle(45, 35, 256, 19));
        jLabel22.setText("% : Minimum similarity");
        jLabel22.setBounds(new Rectangle(45, 16, 256, 19));
        jPanel10.setBorder(titledBorder9);
        jPanel10.setLayout(null);
        // border10 is an empty border, which removes the default padding around the position radio
        // buttons.
        jrbPosRand.setBorder(border10);
        jrbPosRand.setOpaque(false);
        jrbPosRand.setActionCommand("");
        jrbPosRand.setText("Random primed");
        jrbPosRand.setBounds(new Rectangle(11, 29, 384, 22));
        jrbPosRand.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jrbPosRand_actionPerformed(e);
            }
        });
        jrbPosPolyT.setBorder(border10);
        jrbPosPolyT.setOpaque(false);
        jrbPosPolyT.setActionCommand("");
        // Poly-T is the default position choice, which maps to POS_POLYT in buildQuery.
        jrbPosPolyT.setSelected(true);
        jrbPosPolyT.setText("Poly-T primed");
        jrbPosPolyT.setBounds(new Rectangle(11, 14, 384, 22));

        jPanel1.setLayout(flowLayout1);
        jLabel2.setPreferredSize(new Dimension(60, 12));
        jLabel2.setText("Status:");
        jlbStatus.setMaximumSize(new Dimension(260, 16));
        jlbStatus.setMinimumSize(new Dimension(160, 14));
        jlbStatus.setPreferredSize(new Dimension(220, 16));
        // Placeholder text; setQueryInfo replaces it with the query's status string.
        jlbStatus.setText("RUNNING...");
        jPanel1.setPreferredSize(new Dimension( 1, 15 ));
        // The read-only comment area borrows the button background and label foreground from the
        // look and feel, so it reads as a label rather than an input box.
        jtxtComments.setBackground(UIManager.getColor("Button.background"));
        jtxtComments.setForeground(UIManager.getColor("Label.foreground"));
        jtxtComments.setEditable(false);
        jScrollPane1.setBorder( null );
        jPanel15.setPreferredSize( new Dimension(70, 50 ));
        jPanel15.setLayout(flowLayout7);
        jLabel3.setText("Comments:");
        // Left alignment with no vertical gap keeps the one-row status strip, whose preferred
        // height is 15, from clipping its label.
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setVgap(0);
        flowLayout7.setAlignment(FlowLayout.LEFT);
        flowLayout7.setVgap(0);
        jLabel4.setText("Tm model:");
        jLabel4.setBounds(new Rectangle(10, 63, 144, 14));
        jrbDnaDna.setText("DNA:DNA");
        jrbDnaDna.setBounds(new Rectangle(10, 75, 103, 22));
        jrbDnaRna.setText("DNA:RNA");
        jrbDnaRna.setBounds(new Rectangle(10, 92, 103, 22));
        jrbPos3Pref.setBorder(border10);
        jrbPos3Pref.setOpaque(false);
       jrbPos3Pref.setText("3' Preference");
        jrbPos3Pref.setBounds(new Rectangle(11, 60, 384, 22));
        jrbPosMid.setBorder(border10);
        jrbPosMid.setOpaque(false);
       jrbPosMid.setText("Mid preference");
        jrbPosMid.setBounds(new Rectangle(11, 75, 384, 22));
       jrbPosMid.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               jrbPosMid_actionPerformed(e);
           }
        });
        jrbPos5Pref.setBorder(border10);
        jrbPos5Pref.setOpaque(false);
       jrbPos5Pref.setText("5' Preference");
       jrbPos5Pref.setBounds(new Rectangle(11, 44, 384, 22));

        jtabQuery.add(jpGeneral, "General");
        jtabQuery.add(jpTm,"Tm");
        jpTm.add(jPanel3,  BorderLayout.CENTER);
        jPanel3.add(jchkAutoTm, null);
        jPanel3.add(jtxtPrefTm, null);
        jPanel3.add(jLabel213, null);
        jPanel3.add(jLabel4, null);
        jPanel3.add(jrbDnaDna, null);
        jPanel3.add(jrbDnaRna, null);
        jtabQuery.add( jpSimilarity, "Cross-hybridization");
        jPanel6.add(jLabel22, null);
        jPanel6.add(jLabel23, null);
        jPanel6.add(jLabel24, null);
        jPanel6.add(jLabel25, null);
        jPanel6.add(jtxtHomMinPerc, null);
        jPanel6.add(jtxtHomMinLen, null);
        jPanel6.add(jtxtHomMaxPerc, null);
        jPanel6.add(jtxtHomMaxLenCutoff, null);
        jpSimilarity.add(jPanel6, BorderLayout.CENTER);
        jtabQuery.add( jpPosPref, "Position");
        jpPosPref.add(jPanel10, BorderLayout.CENTER);
        jPanel10.add(jrbPosPolyT, null);
        jPanel10.add(jrbPosRand, null);
        this.add(jtabQuery,BorderLayout.CENTER);
        jpGeneral.add(jPanel2,  BorderLayout.NORTH);
        jPanel2.add(jchkFloatingOligoLen, null);
        jPanel2.add(jLabel215, null);
        jPanel2.add(jLabel216, null);
        jPanel2.add(jtxtOligoLenAim, null);
        jPanel2.add(jLabel21, null);
        jPanel2.add(jtxtOligoLenMax, null);
        jPanel2.add(jtxtOligoLenMin, null);
        jpGeneral.add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jLabel2, null);
        jPanel1.add(jlbStatus, null);
        jPanel4.add(jScrollPane1, BorderLayout.CENTER);
        jPanel4.add(jPanel15, BorderLayout.WEST);
        jPanel15.add(jLabel3, null);
        jScrollPane1.getViewport().add(jtxtComments, null);
        // Makes DNA:DNA and DNA:RNA mutually exclusive; neither is selected until showQuery sets
        // one from pDnaRna.
        butGrpTM.add(jrbDnaDna);
        butGrpTM.add(jrbDnaRna);
        // All five position buttons share this group, so exactly one of the POS_ codes can be
        // picked once any button is selected.
        butGrpPos.add(jrbPosPolyT);
        butGrpPos.add(jrbPosRand);
        jPanel10.add(jrbPos5Pref, null);
        jPanel10.add(jrbPos3Pref, null);
        jPanel10.add(jrbPosMid, null);
        butGrpPos.add(jrbPos5Pref);
        butGrpPos.add(jrbPos3Pref);
        butGrpPos.add(jrbPosMid);
      }

    /**
     * Mirrors showQuery: an automatic Tm makes the preferred-Tm field read-only, and its text is
     * still parsed and stored by buildQuery.
     */
    void jchkAutoTm_actionPerformed(ActionEvent e) {
        boolean b = jchkAutoTm.isSelected();
        jtxtPrefTm.setEnabled(!b);
    }

    /**
     * Min and max length are editable only while the length floats, which is also the only case
     * where buildQuery checks them against the aim.
     */
    void jchkFloatingOligoLen_actionPerformed(ActionEvent e) {
        boolean b = jchkFloatingOligoLen.isSelected();
        jtxtOligoLenMin.setEnabled(b);
        jtxtOligoLenMax.setEnabled(b);
    }

    void jrbPosMid_actionPerformed(ActionEvent e) {

    }

    void jrbPosRand_actionPerformed(ActionEvent e) {

    }

    /**
     * Turns every input widget on or off at once, ignoring the checkbox rules. After enabling,
     * showQuery re-applies those rules, e.g. leaving min and max disabled when pAutoOligoLen is
     * false.
     */
    public void setEnableAll(boolean b) {
        jtxtOligoLenAim.setEnabled(b);
        jtxtOligoLenMin.setEnabled(b);
        jtxtOligoLenMax.setEnabled(b);
        jchkFloatingOligoLen.setEnabled(b);
        jtxtOligoLenMin.setEnabled(b);
        jtxtOligoLenMax.setEnabled(b);
        jtxtPrefTm.setEnabled(b);
        jchkAutoTm.setEnabled(b);
        jtxtPrefTm.setEnabled(b);
        jrbDnaDna.setEnabled(b);
        jrbDnaRna.setEnabled(b);
        jtxtHomMinLen.setEnabled(b);
        jtxtHomMinPerc.setEnabled(b);
        jtxtHomMaxPerc.setEnabled(b);
        jtxtHomMaxLenCutoff.setEnabled(b);

        jrbPosPolyT.setEnabled(b);
        jrbPosRand.setEnabled(b);
        jrbPos5Pref.setEnabled(b);
        jrbPos3Pref.setEnabled(b);
        jrbPosMid.setEnabled(b);

    }

    /**
     * Final verifier ranges for each field, installed by the constructor after jbInit; protected
     * so a subclass can set other limits. Lengths run from 1 up to Integer.MAX_VALUE, percentages
     * and the length cutoff from 1 to 100, and Tm from 1.0 to 9999.0.
     */
    protected void setLimits() {
        int MAXLEN = Integer.MAX_VALUE;
        jtxtOligoLenAim.setInputVerifier(new IntegerInputVerifier(1, MAXLEN));
        jtxtOligoLenMin.setInputVerifier(new IntegerInputVerifier(1, MAXLEN));
        jtxtOligoLenMax.setInputVerifier(new IntegerInputVerifier(1, MAXLEN));
        jtxtPrefTm.setInputVerifier(new DoubleInputVerifier(1.0, 9999.0));
        jtxtHomMinPerc.setInputVerifier(new IntegerInputVerifier(1, 100));
        jtxtHomMinLen.setInputVerifier(new IntegerInputVerifier(1, MAXLEN));
        jtxtHomMaxPerc.setInputVerifier(new IntegerInputVerifier(1, 100));
        jtxtHomMaxLenCutoff.setInputVerifier(new IntegerInputVerifier(1, 100));
    }

    /**
     * Does nothing when the same query object is passed again, so it cannot be used to refresh the
     * widgets. For a new query it first drops the old runner subscription, so that runner's events
     * no longer overwrite this view. q must not be null, because showQuery reads q.status.
     */
    public void setQuery(OwzQuery q) {
        if (q != curQuery) {
            if (curQueryRunner != null) {
                curQueryRunner.removeChangeListener(this);
                curQueryRunner = null;
            }
            showQuery(q);
            // Assigned after showQuery, so curQuery still points at the previous query while the
            // widgets are filled.
            curQuery = q;
        }
    }

    /**
     * Refreshes only the status label and the comment text, never the parameter fields, so it can
     * run on every runner event without undoing edits.
     */
    protected void setQueryInfo(OwzQuery q) {
        jlbStatus.setText(q.statusStr());
        try {
            // The whole document is removed before inserting, so the area always holds exactly one
            // message rather than an accumulating log.
            int i = jtxtComments.getDocument().getLength();
            jtxtComments.getDocument().remove( 0, i );
        // a failed query shows its error message instead of the comments
        String s;
        // A failed query shows its error message instead of the comments.
        if (q.status == OwzQuery.ERROR) {
        s = q.errMsg;
        } else {
        s = q.comments;
        }
        jtxtComments.getDocument().insertString(0, s, null);
            }
        catch (Exception e) {};
    }

    /**
     * Calls setQuery before storing the new runner, so setQuery detaches the previous runner and
     * not this one; the listener is added afterwards, so the new runner's events reach
     * stateChanged.
     */
    public void setQueryRunner(QueryRunner qr) {
        setQuery(qr.getQuery());
        qr.addChangeListener(this);
        curQueryRunner = qr;
    }

    /**
     * Fills every widget from q. Widgets are unlocked first so the checkbox rules can be applied,
     * and locked again at the end so a running or finished query stays read-only whatever those
     * rules set.
     */
    public void showQuery(OwzQuery q) {
        // Only NOTSTARTED leaves the fields editable; any other status shows the query read-only.
        boolean isLocked = q.status != OwzQuery.NOTSTARTED;
        if (!isLocked) setEnableAll(true);
        jtxtOligoLenAim.setText("" + q.pOligoLenAim);
        jtxtOligoLenMin.setText("" + q.pOligoLenMin);
        jtxtOligoLenMax.setText("" + q.pOligoLenMax);
        jchkFloatingOligoLen.setSelected(q.pAutoOligoLen);
        jtxtOligoLenMin.setEnabled(q.pAutoOligoLen);
        jtxtOligoLenMax.setEnabled(q.pAutoOligoLen);
        setQueryInfo(q);
        // Tm is a double, so the text takes Java's double form, e.g. 80 becomes "80.0".
        jtxtPrefTm.setText("" + q.pTm);
        jchkAutoTm.setSelected(q.pAutoTm);
        jtxtPrefTm.setEnabled(!q.pAutoTm);
        jrbDnaDna.setSelected(!q.pDnaRna);
        jrbDnaRna.setSelected(q.pDnaRna);
        jtxtHomMinLen.setText("" + q.pHomMinLen);
        jtxtHomMinPerc.setText("" + q.pHomMinPerc);
        jtxtHomMaxPerc.setText("" + q.pHomMaxPerc);
        jtxtHomMaxLenCutoff.setText("" + q.pHomMaxCutoff);
        // Each button is set from its own comparison; a pPosPref value matching none of the five
        // codes leaves the group's earlier selection in place.
        jrbPosPolyT.setSelected(q.pPosPref == OwzQuery.POS_POLYT);
        jrbPosRand.setSelected(q.pPosPref == OwzQuery.POS_RAND);
        jrbPos5Pref.setSelected(q.pPosPref == OwzQuery.POS_5PREF);
        jrbPos3Pref.setSelected(q.pPosPref == OwzQuery.POS_3PREF);
        jrbPosMid.setSelected(q.pPosPref == OwzQuery.POS_MPREF);

        // Runs last, so it overrides the enabled states set by the checkbox rules above.
        if (isLocked) setEnableAll(false);
    }

    /**
     * Called by the subscribed QueryRunner; it updates status and comments from curQuery, which
     * setQueryRunner has pointed at that runner's query.
     */
    public void stateChanged(ChangeEvent e) {
        setQueryInfo(curQuery);
    }

}
