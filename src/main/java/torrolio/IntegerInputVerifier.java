package torrolio;

/**
 * Accepts a field whose text is a whole number within min..max.
 */
public class IntegerInputVerifier extends DoubleInputVerifier {

	public IntegerInputVerifier(int min, int max) {
		super(min, max);
	}

	double parse(String s) {
		// Text with a fraction such as "2.5" throws NumberFormatException here.
		return Integer.parseInt(s);
	}
}
