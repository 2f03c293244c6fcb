/*
 * Runs a project or OWZ import on its own thread: files with extension "owp" go to readProject and
 * all others to readOwzFile, and the returned project replaces the stored one.
 */
package torrolio;

import java.io.File;

/**
 * Thread that imports a project or OWZ file.
 * 
 */
public class ThreadedDataImport extends Thread implements Debug
{
	protected DataImportFile di;
	public String errors = "";
	public Exception exception = null;
	protected File inputFile;
	protected OwzProject project;
	
	public ThreadedDataImport(DataImportFile di, File inputFile, OwzProject project)
	{
		this.di = di;
		this.project = project;
		this.inputFile = inputFile;
	}

	// start import in threaded mode
	public void run()
	{
		exception = null;
		try
		{
			String ext = ToolBox.getExtension(inputFile);
			if (ext.equals("owp"))
			{
				project = di.readProject(inputFile, project);
			} else
			{
				project = di.readOwzFile(inputFile, project, null);
			}
			
		} catch (Exception e)
		{
			// The Exception is kept rather than thrown, so callers must check this field after the
			// thread ends.
			exception = e;
		}
	}
}
