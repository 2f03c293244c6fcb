/*
 * Holds the annotation colour schemes of the whole application in one lazily built instance: two
 * built-in schemes, "Default" and "Contrast", with "Default" active. Callers change the returned
 * scheme list and the active scheme directly.
 */
package torrolio;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The annotation colour schemes shared by all projects, one of them active.
 */
public class AnnColSchemeManager {
	private static AnnColSchemeManager globalManager = null;
	private ArrayList schemes = new ArrayList();
	private AnnColScheme active;

	private AnnColSchemeManager() {
		AnnColScheme s = new AnnColScheme("Default");
		s.setCol("E", new Color(0, 160, 0)); // exon
		s.setCol("I", new Color(230, 200, 0)); // intron
		s.setCol("U", new Color(80, 120, 255)); // UTR
		schemes.add(s);
		active = s;
		s = new AnnColScheme("Contrast");
		s.setCol("E", Color.red);
		s.setCol("I", Color.blue);
		s.setCol("U", Color.black);
		schemes.add(s);
	}

	/**
	 * Synchronized so that two first calls from different threads still build only one manager.
	 */
	public static synchronized AnnColSchemeManager getGlobalManager() {
		if (globalManager == null)
			globalManager = new AnnColSchemeManager();
		return globalManager;
	}

	public AnnColScheme getActive() {
		return active;
	}

	public void setActive(AnnColScheme s) {
		active = s;
	}

	public ArrayList getSchemes() {
		return schemes;
	}
}
