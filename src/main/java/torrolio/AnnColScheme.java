package torrolio;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A named set of colours for the annotation characters of the sequence bar.
 */
public class AnnColScheme {
	static final Color DEFAULTCOL = Color.lightGray;
	private String name;
	private HashMap colors = new HashMap();

	public AnnColScheme(String name) {
		this.name = name;
	}

	// the colour of key, a default colour for unknown keys
	public Color getCol(String key) {
		Color c = (Color) colors.get(key);
		return (c == null) ? DEFAULTCOL : c;
	}

	public void setCol(String key, Color c) {
		colors.put(key, c);
	}

	public void removeKey(String key) {
		colors.remove(key);
	}

	// the keys in order
	public Object[] getKeys() {
		// A sorted copy: the keys come out in String order, such as E, I, U. Later changes to the
		// scheme do not alter the returned array.
		return new TreeSet(colors.keySet()).toArray();
	}

	/**
	 * The copy gets its own map, so adding or removing keys in one scheme leaves the other
	 * unchanged. The Color objects themselves are shared.
	 */
	public Object clone() {
		AnnColScheme res = new AnnColScheme(name);
		for (Iterator i = colors.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			res.colors.put(key, colors.get(key));
		}
		return res;
	}

	public String toString() {
		return name;
	}
}
