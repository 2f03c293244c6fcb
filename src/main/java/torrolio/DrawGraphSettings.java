package torrolio;

/**
 * Scale of the graph panel: the last position shown and the step of its ticks.
 */
public class DrawGraphSettings {
	/**
	 * Defaults: positions up to 100, with a tick every 10.
	 */
	public int xmax = 100;
	public int yTick = 10;
}
