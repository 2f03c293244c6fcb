/*
 * Checks colour schemes. The first test uses the scheme dialog to give a project its own copy of
 * the global scheme, then proves that editing the copy or switching the global scheme leaves the
 * two apart. The second checks per-key colours and the fallback colour.
 */
package torrolio;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.JList;

import org.junit.Test;

public class ColorTest {

	@Test
	public void theDialogGivesTheProjectItsOwnScheme() throws Exception {
		AnnColSchemeManager m = AnnColSchemeManager.getGlobalManager();
		AnnColScheme global = m.getActive();
		OwzProject p = new OwzProject(new OwzQuery());
		assertSame(global, p.getColScheme());

		DlgAnnCol dlg = new DlgAnnCol();
		dlg.setProject(p);
		dlg.jbProject_actionPerformed(null);
		AnnColScheme own = p.getColScheme();
		assertNotSame(global, own);
		assertEquals(global.getCol("E"), own.getCol("E"));
		own.setCol("E", Color.pink);
		assertFalse(Color.pink.equals(global.getCol("E")));

		// another global scheme made active: the project keeps its own
		JList schemes = (JList) TestData.field(dlg, "jlstSchemes");
		schemes.setSelectedIndex(1);
		dlg.jbActive_actionPerformed(null);
		assertSame(m.getSchemes().get(1), m.getActive());
		assertSame(own, p.getColScheme());
		// The manager is global and shared with other tests, so the test makes the original scheme
		// active again.
		m.setActive(global);
		dlg.dispose();
	}

	@Test
	public void knownAndUnknownCharactersGetAColour() {
		// Working on a clone keeps setCol and removeKey from touching the shared active scheme.
		AnnColScheme s = (AnnColScheme) AnnColSchemeManager.getGlobalManager().getActive().clone();
		s.setCol("X", Color.orange);
		assertEquals(Color.orange, s.getCol("X"));
		assertEquals(AnnColScheme.DEFAULTCOL, s.getCol("Q"));
		s.removeKey("X");
		// Once its key is removed, X falls back to the same default as a key that was never set.
		assertEquals(AnnColScheme.DEFAULTCOL, s.getCol("X"));
	}
}
