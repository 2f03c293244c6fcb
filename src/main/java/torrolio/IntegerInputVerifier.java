package torrolio;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Accepts a field whose text is a whole number within min..max.
 */
public class IntegerInputVerifier extends InputVerifier {
	private int min, max;

	public IntegerInputVerifier(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public boolean verify(JComponent input) {
		try {
			int i = Integer.parseInt(DoubleInputVerifier.getText(input).trim());
			return i >= min && i <= max;
		} catch (Exception e) {
			return false;
		}
	}
}
