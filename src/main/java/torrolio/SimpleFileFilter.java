package torrolio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for file choosers: accepts folders and files with one of the extensions.
 */
public class SimpleFileFilter extends FileFilter {
	private String[] extensions;
	private String description;

	public SimpleFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		// Folders are always accepted so the user can navigate into them.
		if (f.isDirectory())
			return true;
		String ext = ToolBox.getExtension(f);
		for (int i = 0; i < extensions.length; i++)
			if (extensions[i].equalsIgnoreCase(ext))
				return true;
		return false;
	}

	public String getDescription() {
		return description;
	}
}
