/*
 * Turns mouse presses and drags along the bar's long axis into a value clamped to [0, maximum],
 * and redraws the bar from that value. press sorts a point into an arrow, the track or the thumb:
 * arrows step by increment, the track pages, and the thumb starts a drag that the motion listener
 * follows until release. Both paths go through scrollTo. The geometry is recomputed from the
 * current size on each call, so the arrow buttons are squares as wide as the bar is thick.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A scroll bar drawn in its owner's look and faded with it: two arrow buttons and a thumb in a
 * track. Its value runs from 0 to maximum; visibleAmount is the share of the whole that the
 * thumb stands for. A user's scroll tells the owner through onLoad, with AppMain.followCaret
 * cleared so that the owner follows the bar rather than pulling it back.
 */
public class ScrollBar extends ShadeableComponent {
	private final boolean vertical;
	private int value;
	private int maximum;
	private double visibleAmount;
	private int increment;
	private final Widget owner;
	/**
	 * -1 means no thumb drag is in progress; otherwise it is the press point's distance from the
	 * thumb's start, so the thumb does not jump under the cursor.
	 */
	private int dragOffset = -1;

	public ScrollBar(int orientation, int value, int maximum, double visibleAmount, int increment, Widget owner) {
		super(owner.model);
		this.vertical = orientation == 1;
		this.owner = owner;
		this.increment = Math.max(1, increment);
		// Sets maximum before the value, so the first value is clamped against it.
		setValues(value, maximum, visibleAmount, 0);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				press(vertical ? e.getY() : e.getX());
			}

			public void mouseReleased(MouseEvent e) {
				dragOffset = -1;
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (dragOffset >= 0)
					scrollTo(valueAt((vertical ? e.getY() : e.getX()) - dragOffset));
			}
		});
	}

	public void setValues(int value, int maximum, double visibleAmount, int minimum) {
		this.maximum = Math.max(0, maximum);
		this.visibleAmount = visibleAmount;
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		// With maximum 100, a v of -5 becomes 0 and 130 becomes 100.
		value = Math.max(0, Math.min(maximum, v));
		repaint();
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int max) {
		setValues(value, max, visibleAmount, 0);
	}

	public double getVisibleAmount() {
		return visibleAmount;
	}

	public void setVisibleAmount(double amount) {
		visibleAmount = amount;
		repaint();
	}

	public void setIncrement(int step) {
		increment = Math.max(1, step);
	}

	private int length() {
		Dimension d = getSize();
		return vertical ? d.height : d.width;
	}

	private int thickness() {
		Dimension d = getSize();
		return vertical ? d.width : d.height;
	}

	// The thumb's length and start within the track between the two arrow buttons.
	private int thumbLength() {
		int track = Math.max(0, length() - 2 * thickness());
		// With length 200 and thickness 16 the track is 168; a visibleAmount of 0.25 gives 42, and
		// the thumb is never shorter than 8 unless the track is.
		return Math.max(Math.min(8, track), (int) (track * Math.min(1.0, visibleAmount)));
	}

	private int thumbStart() {
		int free = Math.max(0, length() - 2 * thickness() - thumbLength());
		// The long product avoids overflow: free 126, value 50 and maximum 100 give 16 + 63 = 79.
		return thickness() + (maximum == 0 ? 0 : (int) ((long) free * value / maximum));
	}

	private int valueAt(int thumbPos) {
		int free = length() - 2 * thickness() - thumbLength();
		// Inverts thumbStart; when the thumb fills the track, this answers 0 instead of dividing
		// by zero.
		return free <= 0 ? 0 : (int) ((long) (thumbPos - thickness()) * maximum / free);
	}

	private void press(int p) {
		int t = thickness();
		if (p < t)
			scrollTo(value - increment);
		else if (p >= length() - t)
			scrollTo(value + increment);
		else if (p < thumbStart())
			scrollTo(value - Math.max(increment, (int) (maximum * visibleAmount)));
		else if (p >= thumbStart() + thumbLength())
			scrollTo(value + Math.max(increment, (int) (maximum * visibleAmount)));
		else
			dragOffset = p - thumbStart();
	}

	private void scrollTo(int v) {
		int old = value;
		setValue(v);
		// The owner hears only of real changes, so clicking an arrow at either end does nothing.
		if (value != old) {
			AppMain.followCaret = false;
			owner.onLoad();
		}
	}

	protected void paintContent(Graphics g) {
		int len = length(), t = thickness();
		g.setColor(new Color(0xe0e0e0));
		if (vertical)
			g.fillRect(0, 0, t, len);
		else
			g.fillRect(0, 0, len, t);
		g.setColor(new Color(0xa0a0a0));
		int s = thumbStart(), l = thumbLength();
		if (vertical) {
			g.fillRect(1, s, t - 2, l);
			g.fill3DRect(0, 0, t, t, true);
			g.fill3DRect(0, len - t, t, t, true);
		} else {
			g.fillRect(s, 1, l, t - 2);
			g.fill3DRect(0, 0, t, t, true);
			g.fill3DRect(len - t, 0, t, t, true);
		}
		g.setColor(Color.black);
		// Each arrow is four lines whose half-width grows by one per line, with its point toward
		// the bar's end.
		int m = t / 2;
		for (int i = 0; i < 4; i++) {
			if (vertical) {
				g.drawLine(m - i, 5 + i, m + i, 5 + i);
				g.drawLine(m - i, len - 6 - i, m + i, len - 6 - i);
			} else {
				g.drawLine(5 + i, m - i, 5 + i, m + i);
				g.drawLine(len - 6 - i, m - i, len - 6 - i, m + i);
			}
		}
	}
}
