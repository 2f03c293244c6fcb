/*
 * Bundles the parameters for one OligoWiz server run with its progress and its result
 * SeqSetCollection. The status field holds one of the status constants; statusStr and statusCol
 * turn it into a label and a colour, the label using the upload and download byte counters. The
 * p-prefixed fields are the run parameters, and clone copies them together with status, job id and
 * a cloned OwzServer.
 */
package torrolio;

import java.awt.Color;
import java.io.File;

/**
 * <p>Title: OwzQuery</p>
 * <p>Description: This class contains everything necessary to run a query to the
 * OligoWizServer. It also contains the results when in the completed status.
 * </p>
 */

public class OwzQuery extends SimpleEventHandler {

  /**
   * Status codes for the status field; UNKNOWN is shown as "Unknown" by statusStr's default
   * branch.
   */
  static final int
      UNKNOWN = 0,
      NOTSTARTED = 1,
      STARTING = 2,
      RUNNING = 3,
      COMPLETED = 4,
      RECEIVING = 5,
      ERROR = 6,
      PENDINGDOWNLOAD = 7;
  
  /**
   * Indexes into strPosScore, stored in pPosPref.
   */
  static final int POS_POLYT = 0;
  static final int POS_RAND = 1;
  static final int POS_5PREF = 2;
  static final int POS_3PREF = 3;
  static final int POS_MPREF = 4;
  static final String[] strPosScore = {"Poly T primed", "Random primed", "5' preference",
                                      "3' preference", "Mid preference"};
  /**
   * Created once per query and handed out by getSeqSetCollection; OwzProject registers as a
   * listener on it.
   */
  private SeqSetCollection querySeqSetCollection = new SeqSetCollection();
  int status = NOTSTARTED;
  String errMsg = "";
  String jobId = "";
  
  OwzServer server = new OwzServer();
  String owzURL = "";
  /**
   * Byte counters shown as kb in statusStr: the client pair while STARTING, the server pair while
   * RECEIVING.
   */
  int svrTry = 0; // how many times attempted to download
  long svrFileSize = 0;
  long svrDownloadSize = 0;
  long clientFileSize = 0;
  long clientUploadSize = 0;
  File fastaFile = null;
  File owzFile = null;
  String species = "";
  String comments = "";
  String predefName = "";
  boolean pAutoOligoLen = true;
  int pOligoLenAim = 50;
  int pOligoLenMin = 45;
  int pOligoLenMax = 55;
  int pHomMinLen = 15;
  int pHomMinPerc = 75;
  int pHomMaxPerc = 97;
  int pHomMaxCutoff = 80;
  int pRepMinLen = 8;
  int pRepWinSize = 10;
  boolean pAutoTm = true;
  double pTm = 80;
  boolean pDnaRna = false;
  /**
   * Position preference, see the POS_ constants
   */
  int pPosPref = POS_POLYT;
  /**
   * The number of virtual sequences used to ensure a complete position score
   */
  int pPseudoCount = 20;

  public OwzQuery() {
    super();
  }

  public Object clone() {
    // The new query gets a fresh empty SeqSetCollection; owzFile, comments, predefName, owzURL and
    // the byte counters keep their defaults.
    OwzQuery q = new OwzQuery();
    
    q.status = status;
    q.errMsg = errMsg;
    q.jobId = jobId;
    q.server = (OwzServer) server.clone();
    q.fastaFile = fastaFile;
    q.species = species;
    q.pAutoOligoLen = pAutoOligoLen;
    q.pOligoLenAim = pOligoLenAim;
    q.pOligoLenMax = pOligoLenMax;
    q.pOligoLenMin = pOligoLenMin;
    q.pHomMinLen = pHomMinLen;
    q.pHomMinPerc = pHomMinPerc;
    q.pHomMaxPerc = pHomMaxPerc;
    q.pHomMaxCutoff = pHomMaxCutoff;
    q.pRepMinLen = pRepMinLen;
    q.pRepWinSize = pRepWinSize;
    q.pAutoTm = pAutoTm;
    q.pTm = pTm;
    q.pDnaRna = pDnaRna;
    q.pPosPref = pPosPref;
    q.pPseudoCount = pPseudoCount;

    return q;
  }

  public SeqSetCollection getSeqSetCollection() {
    return (querySeqSetCollection);
  }

  public Color statusCol() {
    // STARTING, PENDINGDOWNLOAD and UNKNOWN fall through to the default black.
    switch(status) {
      case NOTSTARTED:
        return (Color.gray);
      case RUNNING:
        return (Color.blue);
      case RECEIVING:
        return (ToolBox.darkBlue);
      case COMPLETED:
        return (ToolBox.darkGreen);
      case ERROR:
        return (Color.red);
      default:
        return (Color.black);
    }
  }

  public String statusStr() {
    switch (status) {
      case NOTSTARTED:
        return ("Not started");
      case STARTING:
	  // A zero file size means the upload has not begun; sizes use integer division, so 1536 of
	  // 4096 bytes reads "Uploading (1kb / 4kb)".
	  if(clientFileSize==0) return ("Reading file...");
	  else return ("Uploading (" + clientUploadSize/1024L + "kb / " + clientFileSize/1024L + "kb)");
      case RUNNING:
        return ("Running...");
      case COMPLETED:
        return ("Completed - click to view");
      case RECEIVING:
          String strTry = "";
          // The prefix appears only once svrTry is above zero, e.g. "Try 2: ".
          if (svrTry > 0) strTry = "Try " + svrTry + ": ";
          return ("Downloading (" + strTry + svrDownloadSize/1024L + "kb / " + svrFileSize/1024L + "kb)");
      case ERROR:
        return ("ERROR");
      case PENDINGDOWNLOAD:
    	  return "Awaiting download";
      default:
        return ("Unknown");
    }
  }

  public String toString() {
    // A predefined query is shown by its name alone.
    if(!"".equals(predefName)) return predefName;
    String result = "FASTAFile:" + fastaFile + "\n" +
        "OwzFile:" + owzFile + "\n" +
        "pOligoLenAim:" + pOligoLenAim + "\n" +
        "pHomMinLen:" + pHomMinLen + "\n" +
        "pHomMinPerc:" + pHomMinPerc + "\n" +
        "pHomMaxPerc:" + pHomMaxPerc + "\n" +
        "pHomMaxCutoff:" + pHomMaxCutoff + "\n" +
        "pRepMinLen:" + pRepMinLen + "\n" +
        "pRepWinSize" + pRepWinSize + "\n" +
        "pTm:" + pTm;
    return result;
  }
}
