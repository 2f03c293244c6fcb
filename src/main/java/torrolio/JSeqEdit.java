/*
 * Shows a project's sequence sets as entries and the oligos chosen for the current entry, and lets
 * the user add, remove, locally optimise, place and export those oligos. Both tables are wrapped
 * in TableSorter models, so every row index read from a table is a view index and goes through
 * modelIndex or viewIndex before it reaches the data. Picking an entry row marks that SeqSet as
 * selected in the project's collection. Collection change events arrive in stateChanged, which
 * calls setSeqSet to rebind the score bar, the annotation bar and this panel's listener to the new
 * set. Events from the current set push its active oligo back into the oligo table's selection.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Acts as a ChangeListener for three sources: the project's SeqSetCollection, the SeqSet now on
 * show, and the DataImportFile; stateChanged tells them apart by the event source.
 */
public class JSeqEdit extends JPanel implements ChangeListener, Debug
{
  protected boolean lockedForLoading = false;
  /**
   * SeqSet now on show, or null when none is selected; change it only through setSeqSet so the
   * change-listener registration moves with it.
   */
  protected SeqSet curSeqSet = null;
  protected OwzProject curProject=null;
  protected QueryRunner curQueryRunner = null;
  /**
   * Collection shared with the rest of the project; its selection decides which SeqSet this panel
   * shows, and it backs both table models.
   */
  protected SeqSetCollection globalSeqSetList=null;
  /**
   * This panel registers on it in customInit, but stateChanged returns at once for its events.
   */
  protected DataImportFile dataimp = new DataImportFile();


  BorderLayout borderLayout6 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  GridLayout gridLayout1 = new GridLayout();
  TitledBorder titledBorder24;
  TitledBorder titledBorder23;
  BorderLayout borderLayout7 = new BorderLayout();
  TitledBorder titledBorder22;
  public static final double MAXWEIGHT = 5;
  private TitledBorder titledBorder13;
  private TitledBorder titledBorder14;
  private Border border12;
  private Border border11;
  private Border border10;
  Border border9;
  TitledBorder titledBorder11;
  Border border8;
  TitledBorder titledBorder10;
  Border border7;
  TitledBorder titledBorder9;
  Border border6;
  TitledBorder titledBorder8;
  Border border5;
  TitledBorder titledBorder7;
  Border border4;
  TitledBorder titledBorder6;
  Border border3;
  private JPanel jpViewEdit = new JPanel();
  JToolBar jpanelToolBar = new JToolBar();
  private JPanel jPanel20 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  JToolBar jToolBar1 = new JToolBar();
  TitledBorder titledBorder2;
  ButtonGroup bgrpOligoType = new ButtonGroup();
  JButton cmdRemoveOligo = new JButton();
  JButton cmdAddOligo = new JButton();
  JButton jbutMultiple = new JButton();
  TitledBorder titledBorder5;
  TitledBorder titledBorder3;
  Border border2;
  private JPanel jPanel1 = new JPanel(), jPanel2 = new JPanel();
  JButton jbutLocOpt = new JButton();
  JButton jbutLocOpt1 = new JButton();
  JButton jbutLocOpt2 = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Oligos of the current entry; its rows are view indices of tsOligo.
   */
  private JTable jtabSelOligos = new JTable();

  private BorderLayout borderLayout13 = new BorderLayout();
  TitledBorder titledBorder1;
  JButton jbutExportOligos = new JButton();
  /**
   * One row per sequence set in globalSeqSetList; its rows are view indices of tsSeq.
   */
  private JTable jtabSequences = new JTable();
  private JPanel jPanel21 = new JPanel();
  private JPanel jPanel3 = new JPanel();
  /**
   * Annotation bar for the current SeqSet; the score bar is linked to it in customInit.
   */
  private JBoxSeqSelect jpAnnBar = new JBoxSeqSelect();
  private BorderLayout borderLayout5 = new BorderLayout();
  private BorderLayout borderLayout4 = new BorderLayout();
  private BorderLayout borderLayout3 = new BorderLayout();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JScrollPane jScrollPane2 = new JScrollPane();
  Border border19;
  JPanel jPanel4 = new JPanel();
  JScoreBar jpScoreBar = new JScoreBar();
  Border border21;
  TitledBorder titledBorder20;
  Border border22;
  TitledBorder titledBorder21;
  Border border1;
  private Border border13;
  private Border border14;
  private Border border15;
  private Border border16;
  private Border border17;
  private Border border18;
  Border border20;
  Border border23;
  Border border24;
  Border border25;
  Border border26;
  Border border27;
  TitledBorder titledBorder4;
  private TitledBorder titledBorder12;
  private TitledBorder titledBorder15;
  private TitledBorder titledBorder16;
  TitledBorder titledBorder17;
  TitledBorder titledBorder18;
  TitledBorder titledBorder19;
  JPanel jPanel5 = new JPanel();

  /**
   * Builds the widgets in jbInit before customInit, because customInit installs models on those
   * tables and then sizes their columns. Any exception is printed and swallowed, which can leave
   * the panel only partly set up.
   */
  public JSeqEdit(OwzProject project)
  {
    try
    {
      curProject = project;
      globalSeqSetList = project.getSeqSetCollection();
      globalSeqSetList.addChangeListener(this);
      jbInit();
      customInit();
      jpAnnBar.setProject(curProject);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing while no entry is selected.
   */
  void cmdAddOligo_actionPerformed(ActionEvent e)
  {
    if (curSeqSet != null)
    {
      curSeqSet.addNewSelectedOligo(true);
    }
  }

  /**
   * The selected row is a view index, so it is turned into a model index before removal. Sorting
   * can reorder rows: if model row 3 sorts to the top, view row 0 must map back to 3. No selection
   * (-1) means nothing is removed.
   */
  void cmdRemoveOligo_actionPerformed(ActionEvent e)
  {
    if (curSeqSet != null)
    {
      int vrow = jtabSelOligos.getSelectedRow();
      if (vrow==-1)
        return;
      int mrow = tsOligo.modelIndex(vrow);
      if (mrow > -1)
      {
        curSeqSet.removeSelectedOligo(mrow);
      }
    }
  }

  /**
   * Sorting wrappers around the oligo and sequence-set data models; they stay null until
   * customInit runs, and all view/model index conversion goes through them.
   */
  protected TableSorter tsOligo = null, tsSeq = null;
  
  /**
   * Wraps each data model in a TableSorter tied to its table's header, then makes an initial
   * selection in the collection. Any selection that reaches stateChanged sets the first current
   * SeqSet.
   */
  protected void customInit()
  {
    dataimp.addListener(this);
    globalSeqSetList.addChangeListener(this);
    jpScoreBar.setGraphBar(jpAnnBar);
    jpScoreBar.setSeqSetList(globalSeqSetList);

    OligoDataModel dmOligo = new OligoDataModel(globalSeqSetList);
    tsOligo = new TableSorter(dmOligo);
    tsOligo.setTableHeader(jtabSelOligos.getTableHeader());
    jtabSelOligos.setModel(tsOligo);

    SeqSetDataModel dmSeq = new SeqSetDataModel(globalSeqSetList);
    tsSeq = new TableSorter(dmSeq);
    tsSeq.setTableHeader(jtabSequences.getTableHeader());
    jtabSequences.setModel(tsSeq);
    // Sets widths for the sequence table. Column 0 is capped at 30 px and column 1 at 50 px, while
    // every column asks for 200 px. For the first two columns the cap wins, so the remaining
    // columns take most of the width.
    for (int c = 0; c < jtabSequences.getColumnCount(); c++)
    {
      TableColumn col = jtabSequences.getColumnModel().getColumn(c);
      switch (c)
      {
        case 0:
          col.setMaxWidth(30);
          break;
        case 1:
          col.setMaxWidth(50);
      }
      col.setPreferredWidth(200);
    }

    // Runs last, after both models are in place, so that any change it triggers finds the tables
    // ready.
    globalSeqSetList.selectFirst();
  }

  public OwzProject getProject()
  {
    return curProject;
  }

  public SeqSet getSeqSet()
  {
    return curSeqSet;
  }

  /**
   * Component initialization.
   *
   * @throws java.lang.Exception
   */
  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    titledBorder3 = new TitledBorder("");
    border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder4 = new TitledBorder(border1, "Data");
    border2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), "Server options");
    border3 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder5 = new TitledBorder(border3,"Parameters");
    border4 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder6 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "Homology");
    border5 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder7 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "Repeats");
    border6 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder8 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "General");
    border7 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder9 = new TitledBorder(border7, "Delta G");
    border8 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder10 = new TitledBorder(border8,"3' preference");
    border9 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder11 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "Query list");
    border10 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    border11 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(
        BevelBorder.RAISED, Color.white, Color.white, new Color(99, 99, 99),
        new Color(142, 142, 142)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    border12 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(
        BevelBorder.RAISED, Color.white, Color.white, new Color(99, 99, 99),
        new Color(142, 142, 142)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    titledBorder12 = new TitledBorder(BorderFactory.createLineBorder(Color.black, 1), "");
    border13 = BorderFactory.createCompoundBorder(titledBorder12,
        BorderFactory.createEmptyBorder(5, 0, 0, 0));
    border14 = BorderFactory.createEmptyBorder(5, 0, 0, 0);
    border15 = BorderFactory.createEmptyBorder();
    titledBorder13 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "Data");
    border16 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder14 = new TitledBorder(border16,"Scores");
    border17 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder15 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)), "Files");
    border18 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder16 = new TitledBorder(border18,"Control");
    border19 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder17 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)),"Entries");
    border20 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder18 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)),"Oligo(s) for the selected entry");
    titledBorder19 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)),"Oligo placement");
    border21 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder20 = new TitledBorder(border21,"Scores");
    border22 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder21 = new TitledBorder(border22,"Tools");
    border23 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder22 = new TitledBorder(border23,"Scores");
    border24 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder23 = new TitledBorder(border24,"Oligo placement");
    border25 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder24 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(142, 142, 142)),"Score management");
    border26 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    border27 = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    // The outer panel holds only jpViewEdit in its centre. Inside it, jPanel1 at the top stacks
    // the annotation bar, the toolbar row and the score bar. jPanel2 below holds the two tables.
    setLayout(borderLayout1);
    borderLayout1.setHgap(2);
    borderLayout1.setVgap(2);
    borderLayout13.setVgap(5);
    jtabSequences.setDoubleBuffered(true);
    jtabSequences.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

    jpViewEdit.setLayout(borderLayout2);
    jpViewEdit.setPreferredSize(new Dimension(600, 600));
    jPanel21.setLayout(borderLayout13);
    // A GridLayout with default arguments puts its children in one row of equal-width cells, so
    // the entries table and the oligo table share the width evenly.
    jPanel20.setLayout(gridLayout1);
    jPanel20.setBorder(border14);
    jPanel3.setBorder(border10);
    jPanel3.setLayout(borderLayout5);
    jpAnnBar.setBackground(Color.orange);
    jpAnnBar.setBorder(BorderFactory.createLineBorder(Color.black));
    jpAnnBar.setPreferredSize(new Dimension(419, 30));
    jPanel2.setBorder(null);
    // A zero preferred size does not shrink jPanel2, because it sits in the centre of a
    // BorderLayout and gets whatever space is left.
    jPanel2.setPreferredSize(new Dimension(0, 0));
    jPanel2.setLayout(borderLayout3);
    jPanel1.setBorder(null);
    jPanel1.setPreferredSize(new Dimension(600, 450));
    jPanel1.setLayout(borderLayout4);
    borderLayout5.setHgap(5);
    borderLayout5.setVgap(5);
    borderLayout4.setHgap(2);
    borderLayout4.setVgap(2);
    borderLayout2.setHgap(2);
    borderLayout2.setVgap(2);
    jScrollPane2.setBorder(titledBorder18);
    jScrollPane2.setPreferredSize(new Dimension(150, 10));
    jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(Color.black));
    jScrollPane1.setBorder(titledBorder17);
    jScrollPane1.setPreferredSize(new Dimension(0, 0));
    jPanel21.setPreferredSize(new Dimension(250, 53));
    jPanel4.setLayout(borderLayout6);
    jpScoreBar.setBorder(titledBorder24);
    jpScoreBar.setPreferredSize(new Dimension(152, 115));
    setBorder(border26);
    jbutLocOpt.setMaximumSize(new Dimension(40, 24));
    jbutLocOpt.setMinimumSize(new Dimension(30, 24));
    jbutLocOpt.setPreferredSize(new Dimension(40, 24));
    jbutLocOpt.setSelected(false);
    // The three local-optimise buttons differ only in the window they pass to localOptimize: 10,
    // 25 or 50 bp either side.
    jbutLocOpt.setText("10 bp");
    jbutLocOpt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbutLocOpt_actionPerformed(e);
      }
    });
    jbutLocOpt.setMargin(new Insets(0, 0, 0, 0));
    jpanelToolBar.setBorder(null);
    jpanelToolBar.setPreferredSize(new Dimension(1, 32));
    jpanelToolBar.setMargin(new Insets(2, 2, 2, 2));
    jpanelToolBar.setFloatable(false);

    jbutLocOpt2.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbutLocOpt2_actionPerformed(e);
      }
    });
    jbutLocOpt2.setText("50 bp");
    jbutLocOpt2.setSelected(false);
    jbutLocOpt2.setPreferredSize(new Dimension(40, 24));
    jbutLocOpt2.setMinimumSize(new Dimension(30, 24));
    jbutLocOpt2.setMaximumSize(new Dimension(40, 24));
    jbutLocOpt2.setMargin(new Insets(0, 0, 0, 0));
    cmdRemoveOligo.setMaximumSize(new Dimension(58, 24));
    cmdRemoveOligo.setMinimumSize(new Dimension(58, 24));
    cmdRemoveOligo.setPreferredSize(new Dimension(58, 24));
    cmdRemoveOligo.setText("Remove");
    cmdRemoveOligo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cmdRemoveOligo_actionPerformed(e);
      }
    });
    jLabel1.setText("Local optimize: +/-");
    jbutMultiple.setToolTipText("");
    jbutMultiple.setActionCommand("");
    jbutMultiple.setMargin(new Insets(2, 14, 2, 14));
    jbutMultiple.setText("Place oligos ...");
    jbutMultiple.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbutMultiple_actionPerformed(e);
      }
    });
    jbutLocOpt1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbutLocOpt1_actionPerformed(e);
      }
    });
    jbutLocOpt1.setText("25 bp");
    jbutLocOpt1.setSelected(false);
    jbutLocOpt1.setPreferredSize(new Dimension(40, 24));
    jbutLocOpt1.setMinimumSize(new Dimension(30, 24));
    jbutLocOpt1.setMaximumSize(new Dimension(40, 24));
    jbutLocOpt1.setMargin(new Insets(0, 0, 0, 0));
    cmdAddOligo.setMaximumSize(new Dimension(58, 24));
    cmdAddOligo.setMinimumSize(new Dimension(58, 24));
    cmdAddOligo.setPreferredSize(new Dimension(58, 24));
    cmdAddOligo.setText("Add");
    cmdAddOligo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cmdAddOligo_actionPerformed(e);
      }
    });
    jPanel5.setLayout(borderLayout7);
    jbutExportOligos.setText("Export oligos ...");
    jbutExportOligos.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbutExportOligos_actionPerformed(e);
      }
    });
    // A separate, non-floating toolbar holds the export button on the east side of the toolbar
    // row, apart from the editing buttons.
    jToolBar1.setFloatable(false);
    add(jpViewEdit, BorderLayout.CENTER);
    jPanel2.add(jPanel20, BorderLayout.CENTER);
    jPanel20.add(jScrollPane1, null);
    jPanel20.add(jPanel21, null);
    jScrollPane1.getViewport().add(jtabSequences, null);
    jPanel21.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(jtabSelOligos, null);
    jpViewEdit.add(jPanel1, BorderLayout.NORTH);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jpAnnBar, BorderLayout.CENTER);
    jPanel3.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(jpanelToolBar, BorderLayout.CENTER);
    jpanelToolBar.add(jbutMultiple, null);
    jpanelToolBar.addSeparator();
    jpanelToolBar.add(cmdAddOligo, null);
    jpanelToolBar.add(cmdRemoveOligo, null);
    jpanelToolBar.addSeparator();
    jpanelToolBar.add(jLabel1, null);
    jpanelToolBar.add(jbutLocOpt, null);
    jpanelToolBar.add(jbutLocOpt1, null);
    jpanelToolBar.add(jbutLocOpt2, null);
    jPanel5.add(jToolBar1, BorderLayout.EAST);
    jToolBar1.add(jbutExportOligos, null);
    jpViewEdit.add(jPanel2, BorderLayout.CENTER);
    jPanel1.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jpScoreBar, BorderLayout.NORTH);
    // Selection listeners fire on every selection adjustment, including when a selection is
    // cleared, so both handlers return early on row -1.
    jtabSelOligos.getSelectionModel().addListSelectionListener(new
      ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        tableSelOligosSelectionChanged();
      }
    });
    jtabSequences.getSelectionModel().addListSelectionListener(new
      ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        tableSelectionChanged();
      }
    });
  }

  /**
   * Walks up the parent chain to the nearest enclosing Frame, for use as the owner of the export
   * dialog. If the panel is not inside a Frame, f stays null and that is passed on.
   */
  void jbutExportOligos_actionPerformed(ActionEvent e)
  {
    Frame f = null;
    for (Container c = this.getParent(); c != null; c = c.getParent())
    {
      if (c instanceof Frame)
      {
        f = (Frame) c;
        break;
      }
    }
    FileOperations.exportOligos(curProject, f);
  }

  void jbutLocOpt1_actionPerformed(ActionEvent e)
  {
    localOptimize(25);
  }

  void jbutLocOpt2_actionPerformed(ActionEvent e)
  {
    localOptimize(50);
  }

  void jbutLocOpt_actionPerformed(ActionEvent e)
  {
    localOptimize(10);
  }

  /**
   * The placement dialog is one shared instance from ToolBox, so the current project is set on it
   * each time before it is shown.
   */
  void jbutMultiple_actionPerformed(ActionEvent e)
  {
    if (curProject != null)
    {
      DlgPlacement dlg = ToolBox.getGlobalPlacementDlg();
      dlg.setProject(curProject);
      ToolBox.showDialog(dlg, true);
    }
  }

  /**
   * Passes the same value as both arguments, so the search window is symmetric: the 25 bp button
   * calls localOptimize(25, 25) on the current set. Does nothing with no current set.
   */
  void localOptimize(int intervalPlusMinus)
  {
    if (curSeqSet != null)
    {
      curSeqSet.localOptimize(intervalPlusMinus, intervalPlusMinus);
    }
  }

  /**
   * Returns early when the same set comes in again, so a repeated selection does not register the
   * listener a second time. Otherwise it detaches from the old set, attaches to the new one and
   * updates the score bar even for null. The annotation bar is updated only for a non-null set, so
   * after a null it still holds the previous set.
   */
  public void setSeqSet(SeqSet seqset)
  {
    if (seqset == curSeqSet)
      return;
    if (curSeqSet != null)
      curSeqSet.removeChangeListener(this);
    curSeqSet = seqset;
    if (curSeqSet != null)
    {
      curSeqSet.addChangeListener(this);
    }
    jpScoreBar.setSeqSet(curSeqSet);
    if (curSeqSet == null)
      return;
    jpAnnBar.setSeqSet(curSeqSet);
  }

  /**
   * Routes change events by source. Import-file events are ignored. Collection events make its
   * selected set current. Events from the current set copy that set's active oligo into the oligo
   * table's selection.
   */
  public void stateChanged(ChangeEvent e)
  {
    Object os = e.getSource();
    if (os instanceof DataImportFile)
    {
      return;
    }
    if (os == globalSeqSetList)
    {
      setSeqSet(globalSeqSetList.getSelected());
    }
    else if ((os == curSeqSet) & (curSeqSet != null))
    {
      int vrow;
      // The active oligo is a model index; it is turned into a view index before the row is
      // selected, because sorting may have moved it.
      int mrow = curSeqSet.getActiveSelecedOligo();
      if (mrow!=-1)
      {
        vrow= tsOligo.viewIndex(mrow);
        // Selecting the row fires tableSelOligosSelectionChanged, which sets the same model index
        // back as the active oligo.
        jtabSelOligos.setRowSelectionInterval(vrow, vrow);
      }
    }
  }

  /**
   * Copies the user's oligo row choice into the current set as its active oligo, after turning the
   * view row into a model row.
   */
  void tableSelOligosSelectionChanged()
  {
    if (curSeqSet != null)
    {
      int mrow;
      int vrow = jtabSelOligos.getSelectedRow();
      if (vrow==-1)
        return;
      mrow = tsOligo.modelIndex(vrow);
      if (mrow > -1)
      {
        curSeqSet.setActiveSeletedOligo(mrow);
      }
    }
  }

  /**
   * Turns the selected view row into a model row and marks that SeqSet as selected in the
   * collection. If the collection then reports the change, stateChanged passes it to setSeqSet,
   * which completes the path from table click to displayed set.
   */
  void tableSelectionChanged()
  {
    int vrow= jtabSequences.getSelectedRow();
    if (vrow==-1)
      return;
    // Gives up on a row number above the table's row count before it is converted.
    if (vrow > jtabSequences.getRowCount())
      return;

    int mrow= tsSeq.modelIndex(vrow);
    // The sequence-set model row is used directly as a position in globalSeqSetList, so model
    // order must match the collection's order.
    SeqSet ss = (SeqSet) globalSeqSetList.get(mrow);
    globalSeqSetList.setSelected(ss);
  }
}
