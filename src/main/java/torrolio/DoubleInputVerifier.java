package torrolio;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts a field, or an editable combo box, whose text is a number within min..max.
 */
public class DoubleInputVerifier extends InputVerifier {
	private double min, max;

	public DoubleInputVerifier(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public boolean verify(JComponent input) {
		try {
			double d = parse(getText(input));
			// Both bounds are included. NaN fails both comparisons and is rejected.
			return d >= min && d <= max;
		} catch (Exception e) {
			// Unparsable or empty text fails, and so does a component that is neither a combo box
			// nor a text component.
			return false;
		}
	}

	double parse(String s) {
		return Double.parseDouble(s);
	}

	// text of a text field, or of the editor of a combo box
	static String getText(JComponent input) {
		if (input instanceof JComboBox) {
			Object o = ((JComboBox) input).getEditor().getItem();
			// A null editor item counts as empty text, which then fails to parse.
			return o == null ? "" : o.toString();
		}
		return ((JTextComponent) input).getText();
	}
}
