/*
 * Paints a control either as a pre-rendered image looked up by control id, when read-only, or as
 * its styled text layout otherwise. One Widget.CursorListener receives both mouse and mouse-motion
 * events.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Image;

import xdev.ID;

public class ImagePanel extends InputControl
{
	private Image image;
	
	public ImagePanel(Control model)
	{
		super(model);
		Widget.CursorListener listener = new Widget.CursorListener();
		addMouseListener(listener);
		addMouseMotionListener(listener);
	}

	public void paintOverlay(Graphics g)
	{
		if (model.readOnly)
		{
			if (image == null)
			{
				ID id = model.getId(IntConstants.CONTROL_ID);
				// Loading is tried again on every paint for as long as it yields null.
				image = AppMain.imageLoader.loadImage(id.toString() + ".txtimg.jpg", this);
			}
			if (image != null)
			{
				g.drawImage(image, 0, 0, this);
			}
		}
		else
		{
			model.getLayout(IntConstants.STYLED_TEXT).paint(g);
		}
	}
}
