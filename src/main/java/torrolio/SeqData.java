package torrolio;

/**
 * The text data of one entry as it is read from a data file, handed to SeqSetManager.addRaw.
 */
public class SeqData {
	/**
	 * Fields default to "", so a missing field reads as empty text.
	 */
	public String seqName = "";
	public String notes = "";
	public double[] weightSet; // the score weights, shared by all entries of a file
	public String seqStr = "";
	public String seqAnn = ""; // "" when there is no annotation
}
