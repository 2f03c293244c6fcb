package torrolio;

/**
 * Drawing field of the graph panel; only its size is kept.
 */
public class DrawGraph {
	private int width, height;

	/**
	 * The size is kept as given, without checks.
	 */
	public void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
