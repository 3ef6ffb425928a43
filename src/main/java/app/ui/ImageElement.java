/*
 * Sizes an image control to fit a picture loaded from a path, and paints that picture at the
 * control's padding offset. paintOverlay draws only the image stored by the last measure call and
 * falls back to the parent's overlay when there is none.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageElement extends ImagePanel {

	public ImageElement(Control model) {
		super(model);
	}
	
	/* currently loaded image */
	private Image image = null;

	/**
	 * Tries the path as an absolute URL, then relative to the code base, then under media/ there.
	 * If all three fail, the model size is returned unchanged. An image wider than CONTROL_WIDTH
	 * minus p[1] and p[3] is scaled to that width with height -1, which keeps its aspect ratio,
	 * and MediaTracker waits so the size is known. With width 200, p[1]=p[3]=10 and a 360x240
	 * image, the image becomes 180x120 and the size is 200 by 120+p[0]+p[2].
	 */
	public Dimension measure(String imagePath) {
		Dimension d = model.getSize();
		URL u = null;
		try {
			u = new URL(imagePath);
		}
		catch (MalformedURLException mfue) {
			try {
				u = new URL(AppMain.applet.getCodeBase(), imagePath);
			}
			catch (MalformedURLException mfue2) {
				try {
					u = new URL(AppMain.applet.getCodeBase(), "media/"+imagePath);
				}
				catch (MalformedURLException mfue3) {
					u = null;
				}
			}
		}
		if (u != null) {
			image = AppMain.imageLoader.fetchImage(u, this);
			int[] p = model.getPaddings();
			int maxW = model.getInt(IntConstants.CONTROL_WIDTH)-p[1]-p[3];
			if (image.getWidth(null) > maxW) {
				image = image.getScaledInstance(maxW, -1, Image.SCALE_DEFAULT);
				try {
					MediaTracker mt = new MediaTracker(this);
					mt.addImage(image, 0);
					mt.waitForID(0);
					mt.removeImage(image, 0);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			d.setSize(image.getWidth(null)+p[1]+p[3], image.getHeight(null)+p[0]+p[2]);
		}
		return d;
	}

	public void paintOverlay(Graphics g) {
		if (image != null) {
			int[] p = model.getPaddings();
			g.drawImage(image, p[1], p[0], this);
		}
		else {
			super.paintOverlay(g);
		}
	}
}
