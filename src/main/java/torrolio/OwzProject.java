/*
 * Holds the per-project state around one OwzQuery: title, owp and ann files, score colours, colour
 * scheme, loading status and a modified flag. The constructor registers the project as a change
 * listener on the query's SeqSetCollection, so stateChanged sees collection and sequence-set
 * events, marks the project modified on SeqSet changes, and passes events on only while loading or
 * when the project is the source. Title and file setters raise the flag only on a real change, and
 * clearModified resets it.
 */
package torrolio;

import java.awt.Color;
import java.io.File;

import javax.swing.event.ChangeEvent;

/**
 * <p>Title: OwzProject</p>
 * <p>Description: This class should in the scientific view be a vector containing seqset and/or seqsetcollections.
 *   In practice it is only one seqsetcollection which can contain zero or more seqsets.
 * A the same time an OwzProject contains additional information like projectname, visuals, OwzQuery
 * though it is arguable if it should be here or in the GUI parts of OligoWiz
 * </p>
 *
 */

public class OwzProject extends SimpleEventHandler implements Debug {

  /**
   * Loading phases stored in loadingStatus; NOTLOADING is the starting value.
   */
  public static int LOADINGDATA = 1;
  public static int LOADINGPROJECT = 2;
  public static int LOADINGFINISHED = 3;

  public static int NOTLOADING = 0;
  private OwzQuery query = null;
  private String title = "";
  private File owpFile = null;
  private File annFile = null;
  private boolean modified = false;
  private Color[] scoreCols = null;
  private int loadingStatus = NOTLOADING;
  private AnnColScheme colScheme = null;

  public OwzProject(OwzQuery query) {
    this.query = query;
    query.getSeqSetCollection().addChangeListener(this);
  }

  public void clearModified() {
    modified = false;
  }

  /**
   * The copy shares the same query, so it also registers on that query's collection; the colour
   * scheme is cloned, while scoreCols, modified and loadingStatus keep their defaults.
   */
  public Object clone() {
    OwzProject prj = new OwzProject(query);
    prj.title = this.title;
    prj.annFile = this.annFile;
    prj.owpFile = this.owpFile;
    if (this.colScheme != null)
	    prj.colScheme = (AnnColScheme) colScheme.clone();
    return prj;
  }

  /**
   *
   * @param file1 - may be null
   * @param file2 - may not be null
   * @return true if both refer to the same file
   */
  private boolean compFile(File file1, File file2) {
    // Covers both-null (true); with file1 null and file2 set, file2.equals(null) gives false.
    if (file1 == file2) return true;
    if (file1 != null) return file1.equals(file2);
    // then file2 != null and file1 == null
    return file2.equals(file1);
  }

  public File getAnnFile() {
    return annFile;
  }

  public String getAnnFileStr() {
    return ((annFile == null) ? "": annFile.getName());
  }

  /**
   * A project without its own scheme follows the global manager's active one.
   */
  public AnnColScheme getColScheme() {
    if (colScheme != null) return colScheme;
    // return the active global color scheme
    return AnnColSchemeManager.getGlobalManager().getActive();
  }

  public int getLoadingStatus() {
    return loadingStatus;
  }

  public File getOwpFile() {
    return owpFile;
  }

  public String getOwpFileStr() {
    return ((owpFile == null) ? "": owpFile.getName());
  }

  public File getOwzFile() {
    return query.owzFile;
  }

  public String getOwzFileStr() {
    return (getOwzFile() == null) ? "" : getOwzFile().getName();
  }

  public OwzQuery getQuery() {
    return query;
  }

  /**
   *
   * @return Color[]
   */
  public Color[] getScoreColors() {
    return scoreCols;
  }

  public SeqSetCollection getSeqSetCollection() {
    return query.getSeqSetCollection();
  }

  public String getTitle() {
    return title;
  }

  public File getWorkingDir() {
    // Without an owz file this is new File(""), an empty relative path.
    if (getOwzFile() != null) return getOwzFile().getParentFile();
    return new File("");
  }

  public String headLine() {
    // Checks run in priority order: error, nothing read yet, partial load (3 of 10 sets gives
    // "Loading [3/10]"), project settings, then title, owp name, owz name.
    if(query.status==OwzQuery.ERROR) return "File error!";
    SeqSetCollection sscol = query.getSeqSetCollection();
    if(sscol.size()==0) return "Reading file...";
    else if(sscol.size()<sscol.getTotalNumber())  return "Loading ["+sscol.size()+"/"+sscol.getTotalNumber()+"]";
    else if(loadingStatus==LOADINGPROJECT) return "Loading project settings ...";
    else if(!"".equals(title)) return title;
    else if(owpFile!=null) return owpFile.getName();
    else if(getOwzFile()!=null) return getOwzFile().getName();
    else return "<Untitled>";
  }

  public boolean isLoading() {
    // NOTLOADING counts as loading here too; only LOADINGFINISHED yields false.
    return (loadingStatus != LOADINGFINISHED);
  }

  public boolean isModified() {
    return modified;

  }

  /**
   *
   * @param newAnnFile File - may be null
   */
  public void setAnnFile(File newAnnFile) throws Exception {
    // Null clears the file; otherwise it must share the owz file's parent directory, so an owz
    // file is needed before a non-null argument is passed.
    boolean b = (newAnnFile == null);
    if (!b) b = getOwzFile().getParentFile().equals(newAnnFile.getParentFile());
    if (b) {
      // Modified is only ever raised here, never cleared, and only when the file differs according
      // to compFile.
      modified |= (!compFile(annFile, newAnnFile));
      annFile = newAnnFile;
    } else {
      throw new Exception("The Ann file must be in the same directory as the Owz file.\nAnn:" +
          newAnnFile.getPath() + " Owz:" + getOwzFile().getPath());
    }
  }

    public AnnColScheme setColScheme(AnnColScheme colScheme) {
	AnnColScheme old = this.colScheme;
	// Listeners are notified only when the reference changes; the previous scheme is returned to
	// the caller.
	if (old != colScheme) {
	    this.colScheme = colScheme;
	    fireChangeEvent();
	}
	return old;
    }

  public synchronized void setLoadingStatus(int newStatus) {
    // Fires on every call, even when the status is unchanged.
    loadingStatus = newStatus;
    fireChangeEvent();
  }

  /**
   *
   * @param newOwpFile File - may be null
   */
  public void setOwpFile(File newOwpFile) throws Exception {
    boolean b = (newOwpFile == null);
    if (!b) b = getOwzFile().getParentFile().equals(newOwpFile.getParentFile());
    if (b) {
      modified |= (!compFile(owpFile, newOwpFile));
      owpFile = newOwpFile;
    } else {
      throw new Exception("The Owp file must be in the same directory as the Owz file.\nOwp:" +
                          newOwpFile.getPath() + " Owz:" + getOwzFile().getPath());
    }

  }

  /**
   * setColors
   */
  public void setScoreColors(Color[] newScoreCols) {
    scoreCols = newScoreCols;
    try {
      // Colour i goes to index i of the collection, then one colour event refreshes everything; a
      // null array fails on length and is only printed.
      for (int i = 0; i < scoreCols.length; i++)
        getSeqSetCollection().setColor(i, scoreCols[i]);
      // update everything
      getSeqSetCollection().fireColorChangeEvent();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setTitle(String title) {
    modified |= (!this.title.equals(title));
    this.title = title;
  }

  public void stateChanged(ChangeEvent e) {
    Object o = e.getSource();
    SeqSetCollection sscol = query.getSeqSetCollection();
    // Any event from a SeqSet marks the project modified, even when the event is not passed on.
    modified = modified || (o instanceof SeqSet);
    boolean b = (o == this);
    if (o == sscol) {
      int size = sscol.size();
      // While the collection is still filling up, its event is swapped for the inherited
      // changeEvent and passed on; once the collection is complete, its events stop here.
      if (size != sscol.getTotalNumber()) {
	b = true;
	e = changeEvent;
      }
    }
    if (b) super.stateChanged(e);
  }

  public String toString() {
    String s = "OwzProject:\n" +
		"Title:       " + title + "\n" +
	"OwpFile:     " + owpFile + "\n" +
	"OwzFile:     " + getOwzFile() + "\n" +
	"AnnFile:     " + annFile + "\n" +
	"SeqSetCol size: " + query.getSeqSetCollection().size();
    return s;
  }

}
