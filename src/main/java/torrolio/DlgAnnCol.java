/*
 * Edits annotation colour schemes: the left list holds the global schemes plus the current
 * project's own scheme, and the right list holds the characters of the selected scheme, each with
 * a colour swatch. Each edit changes the selected scheme object in place, then colorsChanged
 * refreshes both lists and repaints all frames. The scheme list stays empty until setProject fills
 * it.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * File > Annotation Color Schemes: the schemes and the colours of their annotation characters.
 * Works on the global schemes, and on the current project's own scheme when it has one.
 */
public class DlgAnnCol extends JDialog {
	/**
	 * The project whose scheme is shown and can be replaced; null when only global schemes are
	 * edited.
	 */
	private OwzProject project = null;
	private DefaultListModel schemes = new DefaultListModel();
	private DefaultListModel keys = new DefaultListModel();

	private JPanel jPanel1 = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JList jlstSchemes = new JList(schemes);
	private JScrollPane jScrollPane2 = new JScrollPane();
	private JList jlstKeys = new JList(keys);
	private JPanel jPanel2 = new JPanel();
	private JButton jbColor = new JButton();
	private JButton jbAddKey = new JButton();
	private JButton jbRemoveKey = new JButton();
	private JButton jbActive = new JButton();
	private JButton jbProject = new JButton();
	private JPanel jPanel3 = new JPanel();
	private JButton jbClose = new JButton();

	public DlgAnnCol() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Annotation Color Schemes");
		jPanel1.setLayout(new GridLayout(1, 2, 5, 5));
		jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jScrollPane1.setBorder(BorderFactory.createTitledBorder("Schemes"));
		jScrollPane1.setPreferredSize(new Dimension(180, 200));
		jScrollPane2.setBorder(BorderFactory.createTitledBorder("Annotation colors"));
		jlstSchemes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlstSchemes.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				String s = value.toString();
				// Compared by identity, so only the manager's active object gets the tag, not a
				// project copy with the same name.
				if (value == AnnColSchemeManager.getGlobalManager().getActive())
					s += " (active)";
				// A scheme not in the global list is the project's own copy; AnnColScheme does not
				// override equals, so this check is by identity too.
				if (!AnnColSchemeManager.getGlobalManager().getSchemes().contains(value))
					s += " (project)";
				return super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);
			}
		});
		// Every change of the selected scheme, including the one made by showSchemes, rebuilds the
		// character list.
		jlstSchemes.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showKeys();
			}
		});
		jlstKeys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlstKeys.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				JLabel l = (JLabel) super.getListCellRendererComponent(list, "  " + value + "  ", index,
						isSelected, cellHasFocus);
				// The swatch shows the colour that the selected scheme gives this character.
				l.setIcon(new ColorIcon(getScheme().getCol((String) value)));
				return l;
			}
		});
		// Six rows: the three key buttons, an empty label as a spacer, then the two scheme
		// buttons.
		jPanel2.setLayout(new GridLayout(6, 1, 3, 3));
		jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		jbColor.setText("Change color ...");
		jbColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbColor_actionPerformed(e);
			}
		});
		jbAddKey.setText("Add ...");
		jbAddKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbAddKey_actionPerformed(e);
			}
		});
		jbRemoveKey.setText("Remove");
		jbRemoveKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbRemoveKey_actionPerformed(e);
			}
		});
		jbActive.setText("Make active");
		jbActive.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbActive_actionPerformed(e);
			}
		});
		jbProject.setText("Use for project");
		jbProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbProject_actionPerformed(e);
			}
		});
		jbClose.setText("Close");
		jbClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1);
		jScrollPane1.getViewport().add(jlstSchemes);
		jPanel1.add(jScrollPane2);
		jScrollPane2.getViewport().add(jlstKeys);
		getContentPane().add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jbColor);
		jPanel2.add(jbAddKey);
		jPanel2.add(jbRemoveKey);
		jPanel2.add(new JLabel());
		jPanel2.add(jbActive);
		jPanel2.add(jbProject);
		getContentPane().add(jPanel3, BorderLayout.SOUTH);
		jPanel3.add(jbClose);
		pack();
	}

	// p may be null: then only the global schemes are shown
	public void setProject(OwzProject p) {
		project = p;
		jbProject.setEnabled(p != null);
		showSchemes(p == null ? AnnColSchemeManager.getGlobalManager().getActive() : p.getColScheme());
	}

	/**
	 * Rebuilds the scheme list from the manager, appends the project's scheme when it is not one
	 * of the global objects, and selects selected, which fires the listener that fills the
	 * character list.
	 */
	private void showSchemes(AnnColScheme selected) {
		schemes.clear();
		Object[] lst = AnnColSchemeManager.getGlobalManager().getSchemes().toArray();
		for (int i = 0; i < lst.length; i++)
			schemes.addElement(lst[i]);
		if (project != null && !schemes.contains(project.getColScheme()))
			schemes.addElement(project.getColScheme());
		jlstSchemes.setSelectedValue(selected, true);
	}

	AnnColScheme getScheme() {
		return (AnnColScheme) jlstSchemes.getSelectedValue();
	}

	/**
	 * The selected character is read before clearing and selected again afterwards, so it stays
	 * highlighted after a colour change; if it was removed, nothing is selected.
	 */
	private void showKeys() {
		Object sel = jlstKeys.getSelectedValue();
		keys.clear();
		if (getScheme() == null)
			return;
		Object[] k = getScheme().getKeys();
		for (int i = 0; i < k.length; i++)
			keys.addElement(k[i]);
		jlstKeys.setSelectedValue(sel, true);
	}

	// the sequence bars show the new colours
	private void colorsChanged() {
		showKeys();
		jlstSchemes.repaint();
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			frames[i].repaint();
	}

	void jbColor_actionPerformed(ActionEvent e) {
		String key = (String) jlstKeys.getSelectedValue();
		if (key == null)
			return;
		// Starts from the current colour; a cancelled chooser returns null and nothing changes.
		Color c = JColorChooser.showDialog(this, "Color of '" + key + "'", getScheme().getCol(key));
		if (c == null)
			return;
		getScheme().setCol(key, c);
		colorsChanged();
	}

	void jbAddKey_actionPerformed(ActionEvent e) {
		if (getScheme() == null)
			return;
		String key = JOptionPane.showInputDialog(this, "Annotation character:");
		// Only a single character is accepted, as an annotation has one character a base; cancel
		// gives null.
		if (key == null || key.length() != 1)
			return;
		// getCol returns the default light grey for a new character, so storing it adds the key
		// with that colour; for an existing key the colour stays the same.
		getScheme().setCol(key, getScheme().getCol(key));
		colorsChanged();
		// Selected after colorsChanged, because showKeys would otherwise restore the previous
		// selection.
		jlstKeys.setSelectedValue(key, true);
	}

	void jbRemoveKey_actionPerformed(ActionEvent e) {
		String key = (String) jlstKeys.getSelectedValue();
		if (key == null)
			return;
		// After removal, the character is drawn in the default colour again, since getCol falls
		// back to it.
		getScheme().removeKey(key);
		colorsChanged();
	}

	// only a global scheme can be the active one
	void jbActive_actionPerformed(ActionEvent e) {
		// contains compares by identity here, so a project's copy, even of the active scheme, is
		// refused.
		if (!AnnColSchemeManager.getGlobalManager().getSchemes().contains(getScheme()))
			return;
		AnnColSchemeManager.getGlobalManager().setActive(getScheme());
		colorsChanged();
	}

	// the project gets its own copy of the chosen scheme
	void jbProject_actionPerformed(ActionEvent e) {
		if (getScheme() == null || project == null)
			return;
		// clone copies the name and the character map, so later edits of the project's scheme
		// leave the global scheme unchanged.
		project.setColScheme((AnnColScheme) getScheme().clone());
		// The list is rebuilt so that the new copy appears, tagged as the project's, and is
		// selected.
		showSchemes(project.getColScheme());
		colorsChanged();
	}

	// a small filled square for the colour list
	static class ColorIcon implements javax.swing.Icon {
		private Color color;

		ColorIcon(Color color) {
			this.color = color;
		}

		public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
			g.setColor(color);
			// fillRect covers 24 by 12 pixels but drawRect's outline reaches one pixel further, to
			// 25 by 13, which is the size the icon reports.
			g.fillRect(x, y, 24, 12);
			g.setColor(Color.black);
			g.drawRect(x, y, 24, 12);
		}

		public int getIconWidth() {
			return 25;
		}

		public int getIconHeight() {
			return 13;
		}
	}
}
