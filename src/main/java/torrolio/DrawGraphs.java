package torrolio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Draws the score curves of an entry and its weighted total along the oligo starts.
 */
public class DrawGraphs implements Debug {

	/**
	 * Draws, when draw is set, each score in its collection colour and the weighted total in
	 * black inside r; the curves start leftMargin pixels into r and topMargin pixels below its
	 * top. ignored is not read.
	 */
	public void drawGraphs(SeqSet ss, Graphics2D g, Rectangle r, int leftMargin, int topMargin,
			boolean ignored, boolean draw) {
		// With no oligo starts nothing is drawn, which also keeps drawCurve from indexing empty
		// arrays.
		if (!draw || ss.numOligos() == 0)
			return;
		int x0 = r.x + leftMargin;
		int w = r.width - leftMargin;
		int y0 = r.y + topMargin;
		// The extra 1 keeps the bottom line of the scale inside r.
		int h = r.height - topMargin - 1;
		if (w <= 0 || h <= 0)
			return;

		// scale: 0 and 1 on the left
		g.setColor(Color.lightGray);
		g.drawLine(x0, y0, x0 + w, y0);
		g.drawLine(x0, y0 + h, x0 + w, y0 + h);
		g.setColor(Color.black);
		// The labels start 20 pixels left of the curves, so leftMargin needs about that much room.
		g.drawString("1.0", r.x + leftMargin - 20, y0 + 4);
		g.drawString("0.0", r.x + leftMargin - 20, y0 + h);

		SeqSetCollection sscol = ss.collection;
		// Without a collection only the black total is drawn.
		int numScores = (sscol == null) ? 0 : sscol.getScoreNames().length;
		for (int i = 0; i < numScores; i++) {
			double[] v = new double[ss.numOligos()];
			for (int p = 0; p < v.length; p++)
				v[p] = ss.getScore(i, p);
			g.setColor(sscol.getColor(i));
			drawCurve(g, v, x0, y0, w, h);
		}
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(2));
		g.setColor(Color.black);
		drawCurve(g, ss.getTotalScores(), x0, y0, w, h);
		g.setStroke(old);
	}

	// one point a pixel column: the value at the start under it
	private void drawCurve(Graphics2D g, double[] v, int x0, int y0, int w, int h) {
		int px = -1, py = 0;
		for (int x = 0; x < w; x++) {
			// The long product avoids int overflow. For example, w = 200 with 50 starts maps x =
			// 10 to start 2. Since x < w, p stays below v.length.
			int p = (int) ((long) x * v.length / w);
			// A value of 1.0 lands on the top line and 0.0 on the bottom. Values outside 0..1 are
			// drawn outside the scale.
			int y = y0 + h - (int) (v[p] * h);
			// The first column only sets the starting point.
			if (px != -1)
				g.drawLine(x0 + px, py, x0 + x, y);
			px = x;
			py = y;
		}
	}
}
