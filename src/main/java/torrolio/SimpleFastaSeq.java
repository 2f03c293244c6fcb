package torrolio;

import java.util.zip.CRC32;

/**
 * One record of a FASTA file: name, sequence and the notes after the name.
 */
public class SimpleFastaSeq {
	public String desc;
	public String seq;
	public String notes;

	public SimpleFastaSeq(String desc, String seq, String notes) {
		this.desc = desc;
		this.seq = seq;
		this.notes = notes;
	}

	public String getDescription() {
		return desc;
	}

	public long getCRC32() {
		CRC32 crc = new CRC32();
		// Only the sequence counts, encoded in the default charset. Name and notes do not change
		// the value.
		crc.update(seq.getBytes());
		return crc.getValue();
	}
}
