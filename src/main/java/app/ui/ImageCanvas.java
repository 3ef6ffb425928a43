package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * An image element (type 5): shows the image that IMAGE_PATH names under media/, over the usual
 * background. onEnabled loads it again, in its own thread when asked to dispatch; loading is set
 * meanwhile.
 */
public class ImageCanvas extends Widget implements Runnable {
	volatile boolean loading;
	MediaTracker mediaTracker;

	public ImageCanvas(Control control) {
		super(control);
		if (control.getImage() == null && control.has(IMAGE_PATH))
			onEnabled(true);
	}

	public void onEnabled(boolean dispatch) {
		loading = true;
		if (dispatch)
			new Thread(this).start();
		else
			run();
	}

	public void run() {
		try {
			Control control = model;
			String path = control == null ? "" : control.getString(IMAGE_PATH);
			if (path == null || path.length() == 0)
				return;
			Image image = AppMain.imageLoader.loadImage(path, this);
			if (image != null && model != null) {
				mediaTracker = new MediaTracker(this);
				mediaTracker.addImage(image, 0);
				mediaTracker.waitForID(0);
				control.setImage(image);
				repaint();
			}
		} catch (InterruptedException e) {
		} finally {
			loading = false;
		}
	}

	protected void paintBackground(Graphics g) {
		Dimension d = getSize();
		paintGradient(g, 0, 0, d.width, d.height);
		paintImage(g, 0, 0, d.width, d.height);
		Image image = model.getImage();
		if (image != null)
			g.drawImage(image, 0, 0, d.width, d.height, this);
		paintBorder(g, d.width, d.height);
	}
}
