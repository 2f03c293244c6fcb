/*
 * Runs the main window of the OligoWiz client, with a Query tab for server settings, the species
 * tree, the parameter panel and the query table, plus one extra tab for each opened data file or
 * project. The constructor calls jbInit to build and wire the widgets, then customInit, which sets
 * up the table's button column, adds a first empty query and connects to the server so that
 * connectToServer can fill the species tree and the predefined parameter combo. Queries enter
 * through the newQuery overloads, which add them to oqdm and make them curQuery with a
 * QueryRunner. The frame is a ChangeListener on every query and project it creates, so
 * stateChanged refreshes the parameter panel or replaces a loading page with an editor. The
 * collections oligoPages, oligoPagesByQuery and oligoPagesByComponent describe the same open pages
 * and are kept in step by doLoad, miClose and stateChanged.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main OligoWiz Web application. Creates and manages oligo pages, provides
 * main menu functionality. Creates and manages parameter panel.
 */
public class FrameSeqSet extends JFrame
		implements ChangeListener, ClipboardOwner, Debug {
	/**
	 * Table model behind jtabQuery, holding each query together with its QueryRunner; rows are
	 * looked up by index in the mouse and button handlers, and newQuery selects the row found
	 * through indexOf.
	 */
	protected OwzQueryDataModel oqdm = new OwzQueryDataModel();

	/**
	 * Every open OligoPage in opening order; canClose walks it to find projects with unsaved
	 * changes.
	 */
	ArrayList oligoPages = new ArrayList();
	/**
	 * Maps the component currently shown in a tab to its OligoPage; stateChanged re-keys the entry
	 * when the loading panel is replaced, so miClose can find the page from the selected tab.
	 */
	HashMap oligoPagesByComponent = new HashMap();
	/**
	 * Maps an OwzQuery to its OligoPage; a double click checks it to avoid opening the same query
	 * twice, and stateChanged uses it to find the page of a changed project's query.
	 */
	HashMap oligoPagesByQuery = new HashMap();

	HashMap mapPreDef = new HashMap();

	/**
	 * Project of the selected tab, or null while the Query tab is shown; the project menu handlers
	 * read it and most of them guard against null.
	 */
	protected OwzProject curProject = null;
	// query that is displayed and modified w/ the current parameter panel
	protected OwzQuery curQuery = new OwzQuery();
	/**
	 * Runner wrapping curQuery, replaced together with curQuery in setCurQuery; Submit asks it for
	 * the STARTING status.
	 */
	protected QueryRunner curQueryRunner = null;

	BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jlbInputFasta = new JLabel();
	private JTextField jtxtFastaFile = new JTextField();
	private JLabel jLabel12 = new JLabel();
	private JTextField jtxtOutFile = new JTextField();
	private JButton jcmdFastaBrowse = new JButton();
	private JButton jcmdOwzBrowse = new JButton();

	GridLayout gridLayout1 = new GridLayout();
	JTabbedPane jtabGlobal = new JTabbedPane();
	JPanel jpQuery = new JPanel();
	private JButton jbutNewQuery = new JButton();
	BorderLayout borderLayout10 = new BorderLayout();

	JPanel jPanel16 = new JPanel();
	JMenuBar jmbarGlobal = new JMenuBar();
	JMenu jmnuFile = new JMenu();
	JMenu jmnuHelp = new JMenu();
	JMenuItem miAbout = new JMenuItem();

	JLabel jLabel13 = new JLabel();

	JMenuItem miOpenFile = new JMenuItem();
	JMenuItem miExportOligos = new JMenuItem();
	JMenuItem miSaveProject = new JMenuItem();
	JMenuItem miSaveProjectAs = new JMenuItem();

	private JPanel jPanel14 = new JPanel();
	BorderLayout borderLayout11 = new BorderLayout();
	ButtonGroup bgrpOligoType = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JMenuItem miOpenProject = new JMenuItem();
	private JMenuItem miClose = new JMenuItem();
	private JMenu jmnuProject = new JMenu();
	private JMenuItem miHelp = new JMenuItem();
	JMenuItem miQuit = new JMenuItem();
	JScrollPane jScrollPane1 = new JScrollPane();
	JLabel jLabel3 = new JLabel();
	JTextField jtxtOwzServer = new JTextField();
	JLabel jLabel11 = new JLabel();
	JTextField jtxtEmail = new JTextField();
	private JMenuItem miProjectProp = new JMenuItem();
	private JPanel jPanel13 = new JPanel();
	private BorderLayout borderLayout17 = new BorderLayout();
	private JPanel jpnlParameters = new JPanel();
	private JPanel jPanel18 = new JPanel();
	private JPanel jPanel15 = new JPanel();
	private JPanel jpnlMain = new JPanel();
	private BorderLayout borderLayout18 = new BorderLayout();
	private BorderLayout borderLayout19 = new BorderLayout();
	private JPanel jPanel24 = new JPanel();
	private JScrollPane jScrollPane3 = new JScrollPane();
	private BorderLayout borderLayout20 = new BorderLayout();
	private BorderLayout borderLayout21 = new BorderLayout();
	private BorderLayout borderLayout22 = new BorderLayout();
	private JLabel jLabel15 = new JLabel();
	private JPanel jPanel25 = new JPanel();
	private JPanel jPanel26 = new JPanel();
	private JButton jcmdSubmit = new JButton();
	private JPanel jpnlImport = new JPanel();
	private JLabel jLabel9 = new JLabel();
	private JTextField jtxtJobIdImport = new JTextField();
	private JButton jbutImport = new JButton();
	/**
	 * Parameter panel that shows a query's values and builds a query back from its fields;
	 * buildQuery returns null when a field is invalid.
	 */
	private JQueryData jpQueryInfo = new JQueryData();
	TitledBorder titledBorder11;
	private TitledBorder titledBorder12;
	private JMenuItem miColScheme = new JMenuItem();
	private JMenu jmnuTools = new JMenu();
	private JMenuItem miOligoPlacement = new JMenuItem();
	private TitledBorder titledBorder13;
	private TitledBorder titledBorder14;
	private TitledBorder titledBorder15;
	private TitledBorder titledBorder16;
	TitledBorder titledBorder17;
	TitledBorder titledBorder18;
	TitledBorder titledBorder19;
	Border border1;
	Border border2;
	Border border3;
	Border border4;
	Border border5;
	Border border6;
	Border border7;
	Border border8;
	Border border9;
	private Border border10;
	private Border border11;
	private Border border12;
	private Border border13;
	private Border border14;
	private Border border15;
	private Border border16;
	private Border border17;
	private Border border18;
	Border border19;
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JButton jbutLoadPreDef = new JButton();
	/**
	 * Holds one OwzQuery for each "#!predef" line read in connectToServer; the Load button copies
	 * the selected item into the parameter panel.
	 */
	JComboBox jcboPredefined = new JComboBox();

	JButton jbutServerWebPage = new JButton();
	JButton jbutDbPage = new JButton();

	/**
	 * Table that shows the current query and all previous queries
	 */
	private JTable jtabQuery = new JTable(oqdm);

	/**
	 * Size of the nodeList array in connectToServer, which is indexed by the level number of
	 * SECTION lines.
	 */
	final int MAXNODEDEPT = 40; // max depth of species sections

	/**
	 * Root of the species tree; its three branches below are detached and re-added on every
	 * successful connect.
	 */
	DefaultMutableTreeNode topNodeRoot = new DefaultMutableTreeNode(
			"Species databases");
	/**
	 * Taxonomy collects the nested SECTION structure, Custom takes the section named "Custom", and
	 * Alphabetical groups every species by its first character; being CountingTreeNodes, their
	 * labels show leaf counts.
	 */
	DefaultMutableTreeNode topNodeTax = new CountingTreeNode("Taxonomy");
	DefaultMutableTreeNode topNodeCus = new CountingTreeNode("Custom");
	DefaultMutableTreeNode topNodeLex = new CountingTreeNode("Alphabetical");
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JPanel jPanel17 = new JPanel();
	TitledBorder titledBorder2;
	TitledBorder titledBorder3;
	TitledBorder titledBorder4;
	TitledBorder titledBorder5;
	TitledBorder titledBorder6;
	TitledBorder titledBorder7;
	TitledBorder titledBorder8;
	TitledBorder titledBorder9;
	TitledBorder titledBorder10;
	TitledBorder titledBorder20;
	/**
	 * Only a selected leaf counts as a species: buildQuery and jbutDbPage use its user object, the
	 * species description, as the key into server.dbMap.
	 */
	JTree jtreeSpecies = new JTree(topNodeRoot);
	JLabel jlbServerStatus = new JLabel();
	JButton jbutConnect = new JButton();
	private JButton jcmdClone = new JButton();
	private JPanel jPanel5 = new JPanel();
	TitledBorder titledBorder1;
	Border border20;
	Border border21;

	/**
	 * The order matters: customInit looks up table column 4 and relies on the listeners that
	 * jbInit wires. An exception from either step is only printed, and the frame is still created.
	 */
	public FrameSeqSet() {
		try {
			jbInit();
			customInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// check if prj can be safely abandoned, ie no unsaved changes exist
	boolean abandonProject(OwzProject prj) {
		// Asks the user whether to drop the project's changes and returns true only for OK; it
		// does not check isModified itself, so canClose and miClose call it only for modified
		// projects.
		String msg = "The project " + prj.headLine()
				+ " has unsaved changes.\n\n" + "Discard changes?";
		int retval = JOptionPane.showConfirmDialog(this, msg,
				"Abandon current project?", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		return retval == JOptionPane.OK_OPTION;
	}

	/**
	 * The steps run in order and each failure returns null: invalid parameters (with a message),
	 * then a missing FASTA file (silently), then a missing output file, which opens owzBrowse and
	 * fails if q still has none afterwards, then a missing species (with a message). The email is
	 * copied before these checks.
	 */
	private OwzQuery buildQuery() {
		OwzQuery q = jpQueryInfo.buildQuery();
		if (q == null) {
			JOptionPane.showMessageDialog(this, "Invalid parameter(s)",
					"Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		q.server.email = jtxtEmail.getText();

		if (q.fastaFile == null) {
			return null;
		}
		if (q.owzFile == null) {
			owzBrowse(q.fastaFile);
			if (q.owzFile == null)
				return null;
		}

		// An empty selection or a section node leaves o null, and null is looked up in dbMap just
		// like a description would be.
		Object o = null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jtreeSpecies.getLastSelectedPathComponent();
		if (node != null && node.isLeaf()) {
			o = node.getUserObject();
		}
		// dbMap maps a species description to its database code, as filled in connectToServer; the
		// code becomes q.species, with a null code stored as an empty string.
		if (q.server.dbMap.containsKey(o)) {
			String s = (String) q.server.dbMap.get(o);
			q.species = s == null ? "" : s;
			return q;
		}

		JOptionPane.showMessageDialog(this,
				"Invalid or no species selected", "Error",
				JOptionPane.ERROR_MESSAGE);
		return null;
	}

	/**
	 * Copies the only server setting edited in this frame, the email address, into the query's
	 * server object.
	 */
	void buildServer(OwzQuery q) {
		q.server.email = jtxtEmail.getText();
	}

	// check if FrameSeqSet & its children can safely be closed, ie no unsaved changes exist
	private boolean canClose() {
		// Asks once per modified project in list order; the first refusal returns false at once,
		// so the window stays open and the remaining projects are not asked about.
		for (Iterator i = oligoPages.iterator(); i.hasNext();) {
			OligoPage op = (OligoPage) i.next();
			if (op.project.isModified()) {
				if (!abandonProject(op.project))
					return false;
			}
		}
		return true;
	}

	/**
	 * Actually connects to server
	 */
	void connectToServer() {
		// Uses curQuery's server, or a new OwzServer when there is no current query. On success,
		// everything built from an earlier server list is cleared and rebuilt from server.dbFile;
		// on failure only the status label changes and the old tree and combo remain.
		String s_status = "Status: ";

		QueryHandler qh = new QueryHandler();
		OwzServer server = (curQuery != null) ? curQuery.server : new OwzServer();

		if (qh.connectToServer(server)) {
			// -- clear all
			jcboPredefined.removeAllItems();
			// The branches are emptied and re-attached so that a second connect replaces the tree
			// instead of adding a duplicate set of nodes.
			topNodeRoot.removeAllChildren();
			topNodeTax.removeAllChildren();
			topNodeCus.removeAllChildren();
			topNodeLex.removeAllChildren();
			topNodeRoot.add(topNodeTax);
			topNodeRoot.add(topNodeCus);
			topNodeRoot.add(topNodeLex);
			// The maps are cleared so that species from an earlier list no longer pass the lookup
			// in buildQuery.
			server.dbMap.clear();
			server.dbNames.clear();

			// -- rebuild list
			DefaultMutableTreeNode[] nodeList = new DefaultMutableTreeNode[MAXNODEDEPT];
			// nodeList[n] holds the latest section node at depth n, and a SECTION at level n is
			// attached under nodeList[n-1]. Example: "SECTION 1 Mammals" goes under Taxonomy and
			// is stored in nodeList[1], then "SECTION 2 Primates" goes under Mammals and is stored
			// in nodeList[2].
			nodeList[0] = topNodeTax;
			// Species lines that come before any SECTION line are placed directly under Taxonomy.
			DefaultMutableTreeNode curNode = topNodeTax;
			ArrayList dbEntries = new ArrayList();
			for (Iterator i = server.dbFile.iterator(); i.hasNext();) {
				String s = (String) i.next();
				String line = s.trim();

				if (line.length() == 0)
				{// blank line
					continue;
				}

				// Of the lines starting with '#', only "#!predef" lines are used; all other
				// comment lines are skipped.
				if (line.startsWith("#")) {
					if (line.startsWith("#!predef")) {
						// A predef line holds a tag, a name and a comma-separated value list,
						// separated by tabs. The values are read in this order: aim, min and max
						// oligo length, homology minimum length, min percent, max percent and
						// cutoff, a DNA/RNA flag that is true only for "TRUE", and position
						// preference.
						String [] tokens = ToolBox.explode(line, "\t", 3);
						OwzQuery q = new OwzQuery();
						q.predefName = tokens[1];

						String [] p = ToolBox.explode(tokens[2],",",1);
						try
						{
							q.pOligoLenAim = Integer.parseInt(p[0]);
							q.pOligoLenMin = Integer.parseInt(p[1]);
							q.pOligoLenMax = Integer.parseInt(p[2]);
							// When aim, min and max are equal, the length is treated as fixed and
							// automatic length selection is switched off.
							if ((q.pOligoLenAim == q.pOligoLenMin) && (q.pOligoLenMin == q.pOligoLenMax))
								q.pAutoOligoLen = false;

							q.pHomMinLen = Integer.parseInt(p[3]);
							q.pHomMinPerc = Integer.parseInt(p[4]);
							q.pHomMaxPerc = Integer.parseInt(p[5]);
							q.pHomMaxCutoff = Integer.parseInt(p[6]);
							q.pDnaRna = "TRUE".equals(p[7])?true:false;
							q.pPosPref = Integer.parseInt(p[8]);
						}catch (Exception ex){}

						// This runs after the empty catch, so a value that fails to parse stops
						// the filling of the later fields but still adds the query to the combo
						// with what was set so far.
						jcboPredefined.addItem(q);
						continue;
					}

					continue;
				}

				// The line is split on single spaces into "SECTION", the level and the header, and
				// only tokens[2] is used as the header, so "SECTION 2 Fruit flies" gives a section
				// named "Fruit" at level 2.
				if (line.startsWith("SECTION")) {// new section
					try {
						String [] tokens = line.split(" ");
						int newLevel =  Integer.parseInt(tokens[1]);
						String header = tokens[2];
						DefaultMutableTreeNode newNode = null;
						// A "Custom" section reuses the fixed topNodeCus, which is not attached
						// under the previous level, so the species that follow land in the Custom
						// branch.
						if ("Custom".equals(header))
							newNode = topNodeCus;
						else {
							// The new section is stored at its level, so any deeper levels in
							// nodeList are overwritten only when a new section at that depth
							// appears.
							newNode = new CountingTreeNode(header);
							DefaultMutableTreeNode parentNode = nodeList[newLevel-1];
							parentNode.add(newNode);

						}
						nodeList[newLevel] = newNode;
						curNode = newNode;
						continue;
					} catch (Exception ex) {
						// A missing or non-numeric level or a missing header is reported on
						// stderr; the line is skipped and curNode stays unchanged, so the
						// following species go to the previous section.
						System.err.println("Warning: error in the following line of db-2.0.txt\n" + line + "\n" + ex);
						continue;
					}
				}

				// find dbtype code and description of species
				String [] tokens = ToolBox.explode(line, "\t", 2);

				// A species line holds a code and a description separated by a tab, and the map is
				// keyed by description. For example "hs<TAB>Human" stores "Human" → "hs", and the
				// tree leaf shows "Human".
				server.dbMap.put(tokens[1], tokens[0]);
				// The descriptions are also collected here for the Alphabetical branch, which is
				// built after the loop.
				dbEntries.add(tokens[1]);

				DefaultMutableTreeNode spNode = new DefaultMutableTreeNode(tokens[1]);
				curNode.add(spNode);
			}


			String [] dbArray = new String[dbEntries.size()];
			int j;
			for (j=0;j<dbEntries.size();j++)
				dbArray[j] = (String) dbEntries.get(j);
			// Sorting uses String ordering, which is case-sensitive, so all uppercase initials
			// come before lowercase ones.
			Arrays.sort(dbArray);
			curNode = null;
			// preCh starts at char 0, so the first entry always opens a letter node, and every
			// later change of first character opens another. Example: the sorted entries
			// "Chicken", "Cow", "Human" give "C" with two leaves and "H" with one.
			char preCh = (char)0;
			for (j=0;j<dbArray.length;j++)
			{
				String s = dbArray[j];
				if ( s.charAt(0) != preCh)
				{
					curNode = new CountingTreeNode(s.substring(0,1));
					topNodeLex.add(curNode);
					preCh = s.charAt(0);
				}

				DefaultMutableTreeNode spNode = new DefaultMutableTreeNode(s);
				curNode.add(spNode);
			}

			// the tree shows the rebuilt nodes
			((DefaultTreeModel) jtreeSpecies.getModel()).reload();
			// reload makes the tree model report the rebuilt structure before the status label and
			// scroll position are updated.
			jlbServerStatus.setText(s_status + "connected");
			jtreeSpecies.setShowsRootHandles(false);
			// scroll to the first taxonomy section
			DefaultMutableTreeNode level1Node = nodeList[1];
			// nodeList[1] is null when the list has no level-1 section, and the scroll step is
			// then skipped.
			if (level1Node != null)
		        jtreeSpecies.scrollPathToVisible(new TreePath(level1Node.getPath()));
			// The Alphabetical branch is always expanded, so its letter groups are visible right
			// after connecting.
			jtreeSpecies.expandPath(new TreePath(topNodeLex.getPath()));
		} else {
			jlbServerStatus.setText(s_status + "not connected");
		}
	}

	protected void customInit() {
		// set & init menus
		setJMenuBar(jmbarGlobal);
		// Cells of type OwzQuery use StatusCellRenderer.
		jtabQuery.setDefaultRenderer(OwzQuery.class, new StatusCellRenderer());

		// A single ButtonRenderer instance serves both as the renderer and, through ButtonEditor,
		// as the editor of the column; its action reads the table's selected row and not the cell
		// it was clicked in.
		ButtonRenderer jbutInspectWWW = new ButtonRenderer();
		jbutInspectWWW.setText("www ...");
		jbutInspectWWW.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutInspectWWW_actionPerformed(e);
			}
		});

		ButtonEditor ed = new ButtonEditor(jbutInspectWWW);

		// Set its column.
		TableColumn wwwCol = jtabQuery.getColumnModel().getColumn(4);
		// Column 4 of the query table draws and edits as the "www ..." button.
		wwwCol.setCellEditor(ed);
		wwwCol.setCellRenderer(jbutInspectWWW);

		setMenuItems();

		// newQuery gives the new query a clone of the server object from the initial field value
		// of curQuery and makes it current, so connectToServer then fills the server object that
		// belongs to the first table row.
		newQuery();
		connectToServer();
	}

	protected void doLoad(File inputFile, OwzQuery q) {
		// An "owp" extension marks a project file; any other extension is treated as a data file
		// and becomes the query's owzFile.
		String ext = ToolBox.getExtension(inputFile);
		// With no query given, a COMPLETED query is created and made current through newQuery,
		// which also gives it a clone of the current server settings and listens to it.
		if (q == null) {
			q = new OwzQuery();
			q.status = OwzQuery.COMPLETED;
			newQuery(q);
		}

		OligoPage op = new OligoPage();
		if (!ext.equals("owp"))
			q.owzFile = inputFile;
		// The project is built around the query, and stateChanged later finds the page again
		// through prj.getQuery().
		op.project = new OwzProject(q);
		if (ext.equals("owp")) {
			try {
				// If the project file name is rejected, the exception is ignored and loading
				// continues without it.
				op.project.setOwpFile(inputFile);
			} catch (Exception e) {
				// --- ignore, filename not valid
			}
		}
		// The page starts as a JLoadingData panel; stateChanged replaces it with a JSeqEdit once
		// the project reports LOADINGFINISHED.
		op.seqEditPage = new JLoadingData(op.project);
		op.query = q;
		// This listener is needed for the tab title updates and the panel swap in stateChanged.
		op.project.addChangeListener(this);

		jtabGlobal.addTab(op.project.headLine(), op.seqEditPage);
		jtabGlobal.setSelectedComponent(op.seqEditPage);
		// The page is registered in all three collections before the import thread starts, so the
		// change events fired by the import find it in oligoPagesByQuery.
		oligoPages.add(op);
		oligoPagesByQuery.put(op.query, op);
		oligoPagesByComponent.put(op.seqEditPage, op);

		// The import runs on its own thread, so this method returns while the data is still
		// loading, and the page reports progress through project change events.
		ThreadedDataImport td = new ThreadedDataImport(new DataImportFile(),
				inputFile, op.project);
		td.start();
		return;
	}

	protected void doLoadFile(File f) {
		// Passing null makes doLoad create a new COMPLETED query row for the file.
		doLoad(f, null);

		return;
	}

	// import job history
	void jbutImport_actionPerformed(ActionEvent e) {
		// The raw text of the job ID field is normalised in newQuery(String), which adds a new
		// RUNNING query.
		newQuery(jtxtJobIdImport.getText());
	}

	void jbutDbPage_actionPerformed(ActionEvent e) {
		// The anchor stays empty unless a species leaf is selected. Example: with "Human" → "hs"
		// in the map, the page opens at webDBPage + "#hs".
		String hashMark = "";
		OwzQuery q = curQuery;
		Object o = null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jtreeSpecies.getLastSelectedPathComponent();
		if (node != null && node.isLeaf()) {
			o = node.getUserObject();
		}
		if (q.server.dbMap.containsKey(o)) {
			hashMark = "#" + q.server.dbMap.get(o);
		}

		// The page address comes from a new OwzServer, while the anchor comes from the map of the
		// current query's server.
		OwzServer server = new OwzServer();

		try {
			BrowserLauncher.openURL(server.webDBPage + hashMark);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
					"Failed to open external browser", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	void jbutConnect_actionPerformed(ActionEvent e) {
		connectToServer();
	}

	// show help
	void miHelp_actionPerformed(ActionEvent e) {
		ToolBox.showDialog(new DlgHelp(), true);

	}

	void miQuit_actionPerformed(ActionEvent e) {
		// Exits only when canClose returns true, so no unsaved project is dropped without
		// confirmation.
		if (canClose())
			System.exit(0);
	}

	private void jbInit() throws Exception {
		// Creates the borders, then sets up the widgets and wires each listener to its
		// *_actionPerformed method, then lays out the panels, and finally builds the menus.
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder4 = new TitledBorder(border1,"Data");
		border2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Server options");
		border3 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder5 = new TitledBorder(border3,"Parameters");
		border4 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder6 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Homology");
		border5 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder7 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Repeats");
		border6 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder8 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"General");
		border7 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder9 = new TitledBorder(border7,"Delta G");
		border8 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder10 = new TitledBorder(border8,"3' preference");
		border9 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder11 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Query list");
		border10 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		border11 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(5,5,5,5));
		border12 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(5,5,5,5));
		titledBorder12 = new TitledBorder(BorderFactory.createLineBorder(Color.black,1),"");
		border13 = BorderFactory.createCompoundBorder(titledBorder12,BorderFactory.createEmptyBorder(5,0,0,0));
		border14 = BorderFactory.createEmptyBorder(5,0,0,0);
		border15 = BorderFactory.createEmptyBorder();
		titledBorder13 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Data");
		border16 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder14 = new TitledBorder(border16,"Score parameters / Info");
		border17 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder15 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Main");
		border18 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder16 = new TitledBorder(border18,"Control");
		border19 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder17 = new TitledBorder(border19,"Server options");
		titledBorder18 = new TitledBorder("");
		border20 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder19 = new TitledBorder(border20,"Server options");
		border21 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		titledBorder20 = new TitledBorder(BorderFactory.createEmptyBorder(),
				"Pre-defined parameter sets:");

		this.setResizable(true);

		this.getContentPane().setLayout(borderLayout1);
		borderLayout1.setHgap(2);
		borderLayout1.setVgap(2);
		jtabGlobal.setPreferredSize(new Dimension(100, 100));
		// Selecting a tab recomputes curProject and the enabled state of the project menu items.
		jtabGlobal.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jtabGlobal_stateChanged(e);
			}
		});
		jpQuery.setLayout(borderLayout10);
		jPanel16.setLayout(borderLayout11);
		borderLayout10.setHgap(5);
		borderLayout10.setVgap(5);

		// build frame menus
		jmnuFile.setMnemonic('F');
		jmnuFile.setText("File");
		jmnuHelp.setMnemonic('H');
		jmnuHelp.setText("Help");
		miAbout.setMnemonic('A');
		miAbout.setText("About OligoWiz");
		miAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miAbout_actionPerformed(e);
			}
		});

		miOpenFile.setAlignmentY((float) 0.5);
		miOpenFile.setMnemonic('O');
		miOpenFile.setText("Open file ...");
		miOpenFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK, false));
		miOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miOpenFile_actionPerformed(e);
			}
		});

		miExportOligos.setMnemonic('E');
		miExportOligos.setText("Export oligos ...");
		miExportOligos.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				ActionEvent.CTRL_MASK, false));
		miExportOligos.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miExportOligos_actionPerformed(e);
			}
		});

		miSaveProject.setMnemonic('S');
		miSaveProject.setText("Save project");
		miSaveProject.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		miSaveProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miSaveProject_actionPerformed(e);
			}
		});

		miSaveProjectAs.setMnemonic('0');
		miSaveProjectAs.setText("Save project as ...");
		miSaveProjectAs.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, ActionEvent.CTRL_MASK
						| ActionEvent.SHIFT_MASK, false));
		miSaveProjectAs
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miSaveProjectAs_actionPerformed(e);
					}
				});

		miOpenProject.setMnemonic('0');
		miOpenProject.setText("Open project ...");
		miOpenProject.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_O, ActionEvent.CTRL_MASK
						| ActionEvent.SHIFT_MASK, false));
		miOpenProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miOpenProject_actionPerformed(e);
			}
		});
		miClose.setMnemonic('C');
		miClose.setText("Close");
		miClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				ActionEvent.CTRL_MASK, false));
		miClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miClose_actionPerformed(e);
			}
		});
		jmnuProject.setMnemonic('P');
		jmnuProject.setText("Project");
		// Selection changes go to tabQuerySelectionChanged, which does nothing; switching the
		// current query happens in jtabQuery_mouseClicked.
		jtabQuery.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						tabQuerySelectionChanged(e);
					}
				});
		miProjectProp.setMnemonic('O');
		miProjectProp.setText("Project properties ...");
		miProjectProp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miProjectProp_actionPerformed(e);
			}
		});

		jpnlParameters.setBorder(titledBorder14);
		jpnlParameters.setLayout(borderLayout17);
		jPanel18.setBorder(titledBorder5);
		jPanel18.setPreferredSize(new Dimension(579, 300));
		jPanel18.setLayout(gridLayout1);
		jPanel15.setBorder(titledBorder11);
		jPanel15.setPreferredSize(new Dimension(100, 150));
		jPanel15.setLayout(borderLayout19);
		jpnlMain.setPreferredSize(new Dimension(320, 150));
		jpnlMain.setLayout(borderLayout21);
		jPanel13.setLayout(borderLayout18);
		jPanel24.setBorder(BorderFactory.createEtchedBorder());
		jPanel24.setLayout(borderLayout20);
		borderLayout20.setHgap(5);
		borderLayout20.setVgap(5);

		//  Sequence set selection
		jPanel5.setBorder(titledBorder15);
		jPanel5.setLayout(gridBagLayout1);
		jLabel12.setText("Output OWZ file:");
		jcmdFastaBrowse.setText("...");
		jcmdFastaBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmdFastaBrowse_actionPerformed(e);
			}
		});
		jlbInputFasta.setText("Input FASTA or TAB file:");
		jtxtOutFile.setBackground(Color.white);
		jLabel15.setMinimumSize(new Dimension(112, 14));
		jLabel15.setPreferredSize(new Dimension(80, 14));
		jLabel15.setText("Species databases:");
		jPanel14.setLayout(borderLayout22);
		jbutNewQuery.setMnemonic('N');
		jbutNewQuery.setText("New");
		jbutNewQuery.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutNewQuery_actionPerformed(e);
			}
		});
		jcmdSubmit.setMnemonic('S');
		jcmdSubmit.setText("Submit");
		jcmdSubmit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmdSubmit_actionPerformed(e);
			}
		});
		jLabel9.setText(" JobID from email:");
		jtxtJobIdImport.setPreferredSize(new Dimension(100, 16));
		jbutImport.setMnemonic('I');
		jbutImport.setText("Import");
		jbutImport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutImport_actionPerformed(e);
			}
		});
		jPanel25.setPreferredSize(new Dimension(100, 33));
		// Mouse clicks on the query table select the current query or open its data, depending on
		// the click count.
		jtabQuery.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jtabQuery_mouseClicked(e);
			}
		});
		jcmdClone.setMnemonic('C');
		jcmdClone.setText("Clone");
		jcmdClone.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmdClone_actionPerformed(e);
			}
		});
		jcmdOwzBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmdOwzBrowse_actionPerformed(e);
			}
		});
		jcmdOwzBrowse.setText("...");
		miHelp.setMnemonic('H');
		miHelp.setText("Help");
		miHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0,
				false));
		miHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miHelp_actionPerformed(e);
			}
		});
		jmnuTools.setMnemonic('O');
		jmnuTools.setText("Oligos");
		miOligoPlacement.setMnemonic('O');
		miOligoPlacement.setText("Place oligos ...");
		miOligoPlacement.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK, false));
		miOligoPlacement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miOligoPlacement_actionPerformed(e);
			}
		});
		miColScheme.setMnemonic('A');
		miColScheme.setText("Annotation Color Schemes ...");
		miColScheme.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miColScheme_actionPerformed(e);
			}
		});
		jbutConnect.setText("Connect");
		jbutConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutConnect_actionPerformed(e);
			}
		});
		jLabel11.setText("Email address:");
		jlbServerStatus.setHorizontalAlignment(SwingConstants.LEADING);
		jlbServerStatus.setText("Status: not connected");
		jLabel3.setFont(new Font("Dialog", Font.ITALIC, 12));
		jLabel3
				.setText("Optional: Recieve an email when the processing of a query is completed. ");
		jLabel13.setText("OligoWizServer URL:");
		jtxtOwzServer.setEditable(false);
		jPanel17.setBorder(titledBorder19);
		jPanel17.setPreferredSize(new Dimension(1, 100));
		jPanel17.setLayout(gridBagLayout2);
		jPanel1.setBorder(titledBorder20);
		jPanel1.setPreferredSize(new Dimension(1, 45));
		jPanel1.setLayout(gridBagLayout3);
		jbutLoadPreDef.setText("Load");
		jbutLoadPreDef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutLoadPreDef_actionPerformed(e);
			}
		});
		miQuit.setMnemonic('Q');
		miQuit.setText("Quit");
		miQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				miQuit_actionPerformed(e);
			}
		});
		jbutServerWebPage.setText("Web ...");
		jbutServerWebPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutServerWebPage_actionPerformed(e);
			}
		});
		jbutDbPage.setMargin(new Insets(2, 2, 2, 2));
		jbutDbPage.setText("?");
		jbutDbPage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbutDbPage_actionPerformed(e);
			}
		});

		// The Query tab is the first tab, and data pages added by doLoad follow it.
		this.getContentPane().add(jtabGlobal, BorderLayout.CENTER);
		jtabGlobal.add(jpQuery, "Query");
		jpQuery.add(jPanel16, BorderLayout.CENTER);

		jPanel16.add(jPanel13,  BorderLayout.CENTER);

		// jPanel5 rows: 0 input label, 1 FASTA field with its browse button, 2 output label, 3
		// output field with its browse button, 4 species label with the "?" button, 5 the species
		// tree, whose weights let it take the remaining space.
		jPanel5.add(jlbInputFasta,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(-5, 5, 0, 8), 170, -1));
		jPanel5.add(jLabel12, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 8), 210, -2));
		jPanel5.add(jtxtFastaFile, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 2), 306, 1));
		jPanel5.add(jcmdFastaBrowse, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), -21, -5));
		jPanel5.add(jtxtOutFile, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 2), 306, 1));
		jPanel5.add(jcmdOwzBrowse, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), -21, -5));
		jPanel5.add(jScrollPane1, new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 202, -214));
		jPanel5.add(jbutDbPage, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 0, 5), 5, -5));
		jPanel5.add(jLabel15, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						11, 5, 0, 96), 51, -2));
		// The tree sits inside jScrollPane1, which scrollPathToVisible in connectToServer relies
		// on.
		jScrollPane1.getViewport().add(jtreeSpecies, null);

		// ---- oligo pages/Query & common data
		jPanel18.add(jpnlMain, null);
		jpnlMain.add(jPanel5,  BorderLayout.CENTER);
		// jPanel18 uses a default GridLayout, which is a single row, so the input panel and the
		// parameter panel share its width equally.
		jPanel18.add(jpnlParameters, null);
		jpnlParameters.add(jpQueryInfo,  BorderLayout.CENTER);
		jpnlParameters.add(jPanel1, BorderLayout.NORTH);
		// The combo gets the horizontal weight and grows with the panel, while the Load button
		// keeps its size next to it.
		jPanel1.add(jbutLoadPreDef, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.NONE, new Insets(-3, 7, 0, 0), 17, -1));
		jPanel1.add(jcboPredefined, new GridBagConstraints(0, 0, 1, 1, 1.0,
						0.0,
						GridBagConstraints.SOUTH,
						GridBagConstraints.HORIZONTAL, new Insets(-3, 0, 0, 0),
				220, 0));

		jPanel16.add(jPanel17, BorderLayout.NORTH);
		// Server panel rows: 0 URL field (read-only) with Connect, 1 status label with the Web
		// button, 2 email field, 3 an italic hint.
		jPanel17.add(jtxtOwzServer, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(-3, 0, 0, 0), 479, 1));
		jPanel17.add(jbutConnect, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(-3, 6, 0, 7), 0, -5));
		jPanel17.add(jLabel13, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(-3, 4, 0, 0), 16, 5));
		jPanel17.add(jbutServerWebPage, new GridBagConstraints(2, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 6, 0, 7), 9, -5));
		jPanel17.add(jtxtEmail,  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 479, 1));
		jPanel17.add(jLabel11, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 46, 5));
		jPanel17.add(jLabel3, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 82, 5));
		jPanel17.add(jlbServerStatus, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 359, 5));

		// query list
		jPanel13.add(jPanel15,  BorderLayout.SOUTH);
		// Query list: the table scrolls in the centre, with a button row below holding Submit on
		// the left, Clone and New in the middle and the job ID import on the right.
		jPanel15.add(jPanel24, BorderLayout.CENTER);
		jPanel24.add(jScrollPane3, BorderLayout.CENTER);
		jPanel24.add(jPanel14,  BorderLayout.SOUTH);
		jPanel14.add(jPanel25, BorderLayout.CENTER);
		jPanel25.add(jcmdClone, null);
		jPanel25.add(jbutNewQuery, null);
		jPanel14.add(jPanel26, BorderLayout.WEST);
		jPanel26.add(jcmdSubmit, null);
		jPanel14.add(jpnlImport, BorderLayout.EAST);
		jpnlImport.add(jLabel9, null);
		jpnlImport.add(jtxtJobIdImport, null);
		jpnlImport.add(jbutImport, null);
		jScrollPane3.getViewport().add(jtabQuery);
		jPanel13.add(jPanel18,  BorderLayout.CENTER);

		// Menu bar order is File, Project, Oligos, Help; Project holds only the properties item
		// and Oligos only the placement item.
		jmbarGlobal.add(jmnuFile);
		jmbarGlobal.add(jmnuProject);
		jmbarGlobal.add(jmnuTools);
		jmbarGlobal.add(jmnuHelp);
		jmnuHelp.add(miHelp);
		jmnuHelp.add(miAbout);
		jmnuFile.add(miOpenProject);
		jmnuFile.add(miOpenFile);
		jmnuFile.addSeparator();
		jmnuFile.add(miClose);
		jmnuFile.addSeparator();
		jmnuFile.add(miSaveProject);
		jmnuFile.add(miSaveProjectAs);
		jmnuFile.addSeparator();
		jmnuFile.add(miColScheme);
		jmnuFile.addSeparator();
		jmnuFile.add(miExportOligos);
		jmnuFile.addSeparator();
		jmnuFile.add(miQuit);
		jmnuProject.add(miProjectProp);
		jmnuTools.add(miOligoPlacement);
	}

	void jbutInspectWWW_actionPerformed(ActionEvent e) {
		// Uses the selected row, so nothing opens when no row is selected or the row has no query.
		int i = jtabQuery.getSelectedRow();
		if (i < 0)
			return;
		OwzQuery q = oqdm.getQuery(i);
		if (q == null)
			return;

		// Only queries with a job ID have a server page; for example job ID "jobid=OligoWiz,42"
		// opens webFace + "?jobid=OligoWiz,42". A failure to open the browser is ignored without a
		// message.
		if (!"".equals(q.jobId)) {
			String url = q.server.webFace + "?" + q.jobId;
			try
			{
				BrowserLauncher.openURL(url);
			}catch (IOException ex){}
		}
	}

	// load selected query to parameter panel
	void jbutLoadPreDef_actionPerformed(ActionEvent e) {
		// Copies the predefined values into the panel only; curQuery changes only when the panel
		// is built again, as in buildQuery or setCurQuery.
		OwzQuery q = (OwzQuery) jcboPredefined.getSelectedItem();
		if (q == null)
			return;
		jpQueryInfo.showQuery(q);
	}

	void jbutNewQuery_actionPerformed(ActionEvent e) {
		newQuery();
	}

	void jbutServerWebPage_actionPerformed(ActionEvent e) {
		try
		{
			// Opens the page of the current query's server, and an IOException is ignored without
			// a message.
			BrowserLauncher.openURL(curQuery.server.webPageUrl);
		}catch (IOException ex){}
	}

	void jcmdClone_actionPerformed(ActionEvent e) {
		if (curQuery != null) {
			// The clone starts from curQuery, and newQuery below gives it a fresh clone of the
			// server settings and makes it current.
			OwzQuery q = (OwzQuery) curQuery.clone();
			// The clone drops the job ID and gets NOTSTARTED, which keeps its fields editable, so it
			// can be submitted as a new job.
			q.jobId = "";
			q.status = OwzQuery.NOTSTARTED;
			newQuery(q);
			// Once the clone is current, owzBrowse offers it a new output file derived from the
			// same FASTA file.
			if (q.fastaFile != null)
				owzBrowse(q.fastaFile);
		}
	}


	void jcmdFastaBrowse_actionPerformed(ActionEvent e) {
		// Returns null on cancel, and nothing then changes.
		File f = ToolBox.selectFile(new SimpleFileFilter[] { ToolBox.inputFileFilter },
				ToolBox.inputFileFilter, this,
				"Select input FASTA or TAB file");
		if (f == null)
			return;
		// owzBrowse records the chosen file in curQuery and offers an output file name next to it.
		owzBrowse(f);
		return;
	}

	void jcmdOpenFile_actionPerformed(ActionEvent e) {
		// Opens the chooser with the combined filter, the same as the "Open file" menu item.
		loadFile(ToolBox.owallFileFilter);
	}


	void jcmdOwzBrowse_actionPerformed(ActionEvent e) {
		// Without a FASTA path there is nothing to derive an output name from, so the click is
		// ignored.
		if ("".equals(jtxtFastaFile.getText()))
			return;
		owzBrowse(new File(jtxtFastaFile.getText()));
	}

	void jcmdSubmit_actionPerformed(ActionEvent e) {
		// Validation and any dialogs happen in buildQuery. curQueryRunner was already set by the
		// newQuery call in customInit. The change event that follows reaches stateChanged, which
		// calls showQueryData and locks the inputs once the status leaves the editable ones.
		OwzQuery q = buildQuery();
		if (q == null) {
			return;
		}
		curQueryRunner.requestStatusChange(OwzQuery.STARTING);
		// notify listeners of the changed query
		curQuery.fireChangeEvent();
	}

	void jtabGlobal_stateChanged(ChangeEvent e) {

		// update curProject
		Component c = jtabGlobal.getSelectedComponent();
		// curProject is null on the Query tab; a page gives its project while loading and after.
		if (c instanceof JLoadingData)
			curProject = ((JLoadingData) c).getProject();
		else if (c instanceof JSeqEdit)
			curProject = ((JSeqEdit) c).getProject();
		else
			curProject = null;
		// The menu state is updated after curProject, since project items are enabled on any tab
		// except Query.
		setMenuItems();
		return;

	}

	// single click selects the query, double click opens its loaded data
	void jtabQuery_mouseClicked(MouseEvent e) {
		// The JTable has already moved its selection for this click, so the row read here is the
		// clicked row; clicks outside any row give -1 and are ignored.
		int i = jtabQuery.getSelectedRow();
		switch (e.getClickCount()) {
		case 1:
			if (i < 0)
				return;
			// The row's own runner is passed so setCurQuery can reuse it instead of creating a new
			// one.
			QueryRunner qr = oqdm.getQueryRunner(i);
			setCurQuery(qr.getQuery(), qr, true);
			break;
		case 2:
			if (i < 0)
				return;

			OwzQuery q = oqdm.getQuery(i);
			// Data is opened only for COMPLETED queries without an open page, so the map check
			// keeps the same query from getting a second tab.
			if (q.status == OwzQuery.COMPLETED
					&& !oligoPagesByQuery.containsKey(q))
				doLoad(q.owzFile, q);
			// Clicks counted as three or more fall to the default case and do nothing.
			break;
		default:
			break;
		}
	}

	void loadFile(FileFilter defFileFilter) {
		// Invoke file selector
		JFileChooser chooser = ToolBox.getGlobalFileChooser();
		chooser.addChoosableFileFilter(ToolBox.owzFileFilter);
		chooser.addChoosableFileFilter(ToolBox.owpFileFilter);
		chooser.addChoosableFileFilter(ToolBox.owallFileFilter);
		chooser.setFileFilter(defFileFilter);
		chooser.setDialogTitle("Open OligoWiz data file or project");
		// Only APPROVE_OPTION loads a file; cancel or an error leaves everything unchanged.
		int retVal = chooser.showOpenDialog(this);
		// -- load file if valid selection
		if (retVal == JFileChooser.APPROVE_OPTION) {
			doLoadFile(chooser.getSelectedFile());
		}
	}

	/**
	 * Required by ClipboardOwner; losing clipboard ownership needs no action here.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	void miAbout_actionPerformed(ActionEvent e) {
		DlgAbout dlg = new DlgAbout();
		ToolBox.showDialog(dlg, true);
	}

	void miClose_actionPerformed(ActionEvent e) {
		// This item is enabled only off the Query tab, and a modified project must be confirmed
		// first. Only a tab that already holds a JSeqEdit is removed, both from the three
		// collections and from the tab pane.
		if (curProject.isModified()) {
			if (!abandonProject(curProject))
				return;
		}
		Component c = jtabGlobal.getSelectedComponent();
		if (c instanceof JSeqEdit) {
			OligoPage op = (OligoPage) oligoPagesByComponent.get(c);
			if (op == null) {
				System.err.println("Unknown tab-page ??");
				return;
			}
			oligoPages.remove(op);
			oligoPagesByQuery.remove(op.query);
			oligoPagesByComponent.remove(op.seqEditPage);
			jtabGlobal.remove(c);
		}
		return;

	}

	void miColScheme_actionPerformed(ActionEvent e) {
		// The colour scheme dialog is shared and non-modal, and it is pointed at the project of
		// the selected tab each time it opens.
		DlgAnnCol dlg = ToolBox.getGlobalColSchemeDlg();
		dlg.setProject(curProject);
		ToolBox.showDialog(dlg, false);
	}

	void miExportOligos_actionPerformed(ActionEvent e) {
		if (curProject != null) {
			// Export needs an open project, so on the Query tab nothing happens.
			FileOperations.exportOligos(curProject, this);
		}
	}

	void miOligoPlacement_actionPerformed(ActionEvent e) {
		if (curProject != null) {
			// The placement dialog is shared and modal; it is handed the current project before it
			// is shown.
			DlgPlacement dlg = ToolBox.getGlobalPlacementDlg();
			dlg.setProject(curProject);
			ToolBox.showDialog(dlg, true);
		}
	}

	void miOpenFile_actionPerformed(ActionEvent e) {
		loadFile(ToolBox.owallFileFilter);
	}

	void miOpenProject_actionPerformed(ActionEvent e) {
		// Same chooser as "Open file", but preselecting the project filter.
		loadFile(ToolBox.owpFileFilter);
	}

	void miProjectProp_actionPerformed(ActionEvent e) {
		if (curProject != null) {
			DlgProject dlg = new DlgProject(curProject);
			// pack sizes the dialog to its content before it is shown non-modally.
			dlg.pack();
			ToolBox.showDialog(dlg, false);
		}
	}

	void miSaveProjectAs_actionPerformed(ActionEvent e) {
		if (curProject != null) {
			// true forces the name dialog even when the project already has a file.
			saveProject(curProject, true);
		}
	}

	void miSaveProject_actionPerformed(ActionEvent e) {
		if (curProject != null) {
			// false saves to the existing project file without asking, unless the project has no
			// file yet.
			saveProject(curProject, false);
		}
	}

	void newQuery(OwzQuery q) {
		// The server settings are cloned from the current query, so each query owns its own server
		// object and later edits to one do not change another.
		if (curQuery != null)
			q.server = (OwzServer) curQuery.server.clone();
		q.addChangeListener(this);
		// The frame listens to the query so its status changes refresh the panel in stateChanged.
		QueryRunner qr = oqdm.addQuery(q);
		// The new row is selected so the table highlights the query that setCurQuery then makes
		// current.
		jtabQuery.setRowSelectionInterval(oqdm.indexOf(qr), oqdm.indexOf(qr));
		setCurQuery(q, qr, true);
		return;
	}

	void newQuery() {
		newQuery(new OwzQuery());
	}

	void newQuery(String jobId) {
		// --- Remove surrounding stuff (if copy-paste from an email)
		jobId = jobId.trim();
		int i = jobId.indexOf("jobid=");
		if (i > -1) {
			jobId = jobId.substring(i);
		} else {
			i = jobId.indexOf(",");
			if (i > -1)
				jobId = "jobid=OligoWiz," + jobId.substring(i + 1);
		}

		OwzQuery q = new OwzQuery();
		q.jobId = jobId;
		// Imported job IDs start by polling.
		q.status = OwzQuery.RUNNING;
		newQuery(q);
	}

	void owzBrowse(File fastaFile) {
		// ToolBox.owzBrowse works on curQuery, so the two text fields are refreshed from curQuery
		// afterwards.
		ToolBox.owzBrowse(fastaFile, curQuery, this, true);
		jtxtFastaFile.setText(curQuery.fastaFile.getPath());
		File f = curQuery.owzFile;
		jtxtOutFile.setText(f == null ? "" : f.getName());
	}

	protected void processWindowEvent(WindowEvent e) {
		// On a close request, a refusal in canClose keeps the window; otherwise the normal close
		// processing runs and the JVM exits.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (!canClose())
				return;
			super.processWindowEvent(e);
			System.exit(0);
		} else {
			super.processWindowEvent(e);
		}
	}

	void saveProject(OwzProject prj, boolean askForName) {
		// --- propose & maybe change filename
		JFileChooser chooser = ToolBox.getGlobalFileChooser();
		chooser.setCurrentDirectory(prj.getWorkingDir());
		File owpFile = prj.getOwpFile();
		// A project without a file always asks, and it is offered a unique ".owp" name based on
		// its data file.
		if (owpFile == null) {
			askForName = true;
			owpFile = ToolBox.getUniqueFile(prj.getOwzFile(), "owp");
		}

		// overwrite starts true only for a plain Save to an existing name, so saving over the
		// project's own file asks for no confirmation.
		boolean overwrite = !askForName;
		while (true) {
			if (askForName) {
				chooser.setDialogTitle("Save project");
				chooser.addChoosableFileFilter(ToolBox.owpSaveFilter);
				if (owpFile != null)
					chooser.setSelectedFile(owpFile);
				// This replaces the working directory set above with the data file's directory,
				// where the project file has to go.
				chooser.setCurrentDirectory(prj.getOwzFile().getParentFile());
				int retval = chooser.showSaveDialog(this);
				// -- eval answer & check validity
				if (retval != JFileChooser.APPROVE_OPTION)
					return;
				owpFile = chooser.getSelectedFile();
				// Append .owp if necessary
				if (!owpFile.getName().endsWith(".owp"))
					owpFile = new File(owpFile.getPath() + ".owp");
			}

			// check if the owz and owp files are in the same directory
			if (!owpFile.getParentFile().equals(
					prj.getOwzFile().getParentFile())) {
				// A file outside the data file's directory is refused, and the loop asks for
				// another name.
				JOptionPane
						.showMessageDialog(
								this,
								"The project file must be saved in the same\n"
										+ "directory as the input FASTA file.",
								"Invalid filename", JOptionPane.ERROR_MESSAGE);
				// ask for another name instead of repeating the same attempt
				askForName = true;
				overwrite = false;
				continue;
			}

			// -- check for overwrite
			if (owpFile.exists() && !overwrite) {
				// Declining the prompt leaves overwrite false and loops back to the name dialog.
				String msg = "File :'" + owpFile + "' already exists. \n\n"
						+ "Do you want to replace it?\n\n";
				int retval = JOptionPane.showConfirmDialog(this, msg,
						"Confirm overwrite", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				overwrite = retval == JOptionPane.OK_OPTION;
				if (!overwrite)
					continue;
			}

			// --- set name
			try {
				// A rejected name is reported together with the project's current file names, and
				// the loop asks again.
				prj.setOwpFile(owpFile);
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(
								this,
								"Failed to set project filename.\n\n"
										+ "Please check if the specified directory/filename is valid.\n\n"
										+ "Current project filenames: " + prj,
								"Error", JOptionPane.ERROR_MESSAGE);
				askForName = true;
				overwrite = false;
				continue;
			}

			// --- finally save that thing
			DataExport exp = new DataExport();
			// overwrite is true at this point when the file is new, when it was confirmed, or when
			// it is the project's own file.
			if (exp.saveProject(prj, overwrite)) {
				JOptionPane
						.showMessageDialog(
								this,
								"Project saved successfully.\n\n"
										+ "Project filename: "
										+ prj.getOwpFile(),
								"Save completed", JOptionPane.INFORMATION_MESSAGE);
				return;
			} else {
				JOptionPane
						.showMessageDialog(
								this,
								"Project save failed.\n\n"
										+ "Please check directory and file permissions and try again.",
								"Error", JOptionPane.ERROR_MESSAGE);
				askForName = true;
				overwrite = false;
				continue;
			}
		} // while
	}

	// also updates the data panel
	void setCurQuery(OwzQuery q, QueryRunner qr, boolean updateOld) {
		// Re-selecting the query that is already current does nothing, so the panel is not
		// rebuilt.
		if (q.equals(curQuery))
			return;
		// replace current data
		if (updateOld && curQuery != null) {
			buildServer(curQuery);
			curQuery = jpQueryInfo.buildQuery();
		}
		curQuery = q;
		// A runner is reused only if it wraps exactly q; a missing runner or one for another query
		// is replaced by a new QueryRunner for q.
		if (null == qr) {
			qr = new QueryRunner(q, this);
		}
		if (qr.getQuery() != q)
			qr = new QueryRunner(q, this);
		curQueryRunner = qr;
		// The panel gets the runner before showQueryData fills all fields from q.
		jpQueryInfo.setQueryRunner(qr);
		showQueryData(q);
		return;
	}

	void setMenuItems() {
		boolean p, q;

		// Project items (save, close, export, properties, placement) are enabled on every tab
		// except Query.
		if (jtabGlobal.getSelectedComponent() == jpQuery) {
			q = true;
			p = false;
		} else {
			q = false;
			p = true;
		}
		miSaveProject.setEnabled(p);
		miSaveProjectAs.setEnabled(p);
		miClose.setEnabled(p);
		miExportOligos.setEnabled(p);
		miProjectProp.setEnabled(p);
		miOligoPlacement.setEnabled(p);
	}

	// fill the whole panel with data from q (also update functional status of query panels)
	void showQueryData(OwzQuery q) {
		String s;

		// parms
		jpQueryInfo.showQuery(q);

		// Empty paths show as empty fields; the output field shows only the file name, while the
		// FASTA field shows the full path.
		s = (q.fastaFile == null) ? "" : q.fastaFile.getPath();
		jtxtFastaFile.setText(s);

		s = (q.owzFile == null) ? "" : q.owzFile.getName();
		jtxtOutFile.setText(s);

		jtxtOwzServer.setText(q.server.baseUrl);

		// Only UNKNOWN, NOTSTARTED and ERROR leave Submit and the input fields enabled; any other
		// status locks them.
		boolean b = false;
		// The three cases fall through to the same assignment; every other status leaves b false.
		switch (q.status) {
		case OwzQuery.UNKNOWN:
		case OwzQuery.NOTSTARTED:
		case OwzQuery.ERROR:
			b = true;
		}
		jcmdSubmit.setEnabled(b);
		jtxtEmail.setEnabled(b);
		jtxtFastaFile.setEnabled(b);
		jtxtOutFile.setEnabled(b);
		jcmdFastaBrowse.setEnabled(b);
	}

	// ChangeListener method for queries and projects
	public void stateChanged(ChangeEvent e) {
		// Query events matter only for curQuery; changes to other queries are shown when they are
		// selected again.
		Object o = e.getSource();
		if ((o instanceof OwzQuery) && o == curQuery)
			showQueryData(curQuery);
		else
		// --- project
		if (o instanceof OwzProject) {
			OwzProject prj = (OwzProject) o;
			// The project's query is the key the page was registered under in doLoad.
			OwzQuery q = prj.getQuery();
			OligoPage op = (OligoPage) oligoPagesByQuery.get(q);
			// The index is found from the page's current component, so it is still correct after
			// an earlier swap.
			int i = jtabGlobal.indexOfComponent(op.seqEditPage);
			jtabGlobal.setTitleAt(i, op.project.headLine());

			// New panel on finishing loading data
			if (prj.getLoadingStatus() == OwzProject.LOADINGFINISHED) {
				// On LOADINGFINISHED the loading panel is replaced in the same tab, and only
				// oligoPagesByComponent is re-keyed, since the page's query does not change.
				JSeqEdit newPanel = new JSeqEdit(op.project);
				JPanel oldPanel = op.seqEditPage;
				op.seqEditPage = newPanel;
				oligoPagesByComponent.remove(oldPanel);
				oligoPagesByComponent.put(newPanel, op);
				jtabGlobal.setComponentAt(i, newPanel);
			}
		}
	}

	void tabQuerySelectionChanged(ListSelectionEvent e)
	{
		// Selection changes cause no action; the mouse handler makes the clicked row current.
		return;

	}

	public void updateComp(Component c) {

		return;
	}


	/**
	 * renderer class for the www button column
	 */
	public class ButtonRenderer extends JButton implements TableCellRenderer {
		/**
		 * The renderer returns itself for every cell, whatever its value, so each row of the
		 * column shows the same button.
		 */
		final JLabel lbBlank = new JLabel("");

		public ButtonRenderer() {
			setOpaque(true);
			lbBlank.setOpaque(false);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			return this;
		}
	}

	/**
	 * editor class for the button
	 */
	class ButtonEditor extends DefaultCellEditor {

		public ButtonEditor(JButton b) {
			// DefaultCellEditor needs one of these components, so a check box is passed and
			// editorComponent is then replaced by the button, which is what the column shows while
			// a cell is being edited.
			super(new JCheckBox()); // Unfortunately, the constructor
									// expects a check box, combo box,
									// or text field.
			editorComponent = b;
		}
	}

	/**
	 * Caches the number of leaves below the node, with -1 meaning not yet computed; only add on
	 * this node resets the cache. Example: Taxonomy holding Mammals with 3 leaves and 2 direct
	 * species counts 5 and shows "Taxonomy (5)".
	 */
	class CountingTreeNode extends DefaultMutableTreeNode {
		int leafCount = -1;

		public CountingTreeNode(String s) {
			super(s);
		}

		public void add(MutableTreeNode node) {
			super.add(node);
			leafCount = -1;
		}

		public int getLeafCount() {
			if (leafCount == -1) {
				int c = 0;
				for (Iterator i = children.iterator(); i.hasNext();) {
					MutableTreeNode node = (MutableTreeNode) i.next();
					if (node.isLeaf()) {
						c++;
					} else {
						// A non-leaf child adds to the count only if it is also a
						// CountingTreeNode.
						if (node instanceof CountingTreeNode)
							c += ((CountingTreeNode) node).getLeafCount();
					}
				}
				leafCount = c;
			}
			return leafCount;
		}

		public String toString() {
			String s = super.toString();
			// Leaves show the plain name; section nodes append their leaf count in parentheses.
			if (isLeaf())
				return s;
			else
				return s + " (" + getLeafCount() + ")";
		}
	}

	/**
	 * One open data tab, linking its project, the query it came from and the panel currently shown
	 * in the tab.
	 */
	private class OligoPage {
		OwzProject project;
		OwzQuery query;
		JPanel seqEditPage; // either JLoadingData or JSeqEdit
	}
}
