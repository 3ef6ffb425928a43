/*
 * Serves as the host panel for one page. It sizes itself from the model's width and height, reads
 * the page number from the control id, and holds per-page state (elements, a cache, the open popup
 * and the hover widget) that dispose empties.
 */
package app.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

public class PageBox extends PaintablePanel
{
	public WindowHandle window;
	public TargetList finisher;
	public boolean loading = true;
	public Vector elements = new Vector();
	public Hashtable cache = new Hashtable();
	public Widget openPopup = null;
	public Widget hoverWidget = null;
	
	public PageBox(Control model, TargetList finisher)
	{
		super(model);
		this.finisher = finisher;
		// Stays registered in AppMain.openPages until dispose. Dispose unregisters it, starts the
		// finisher on a new thread and drops elements and handlers.
		AppMain.openPages.addElement(this);
	}
	public PageBox getHostPanel()
	{
		return this;
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(model.getInt(IntConstants.CONTROL_WIDTH), model.getInt(IntConstants.CONTROL_HEIGHT));
	}
	
	public short getPageNumber()
	{
		// The page number is taken from the control's id, not stored separately.
		return model.getId(IntConstants.CONTROL_ID).page;
	}

	public void dispose()
	{
		AppMain.openPages.removeElement(this);
		// The finisher runs on its own thread, so dispose does not wait for it, and the clearing
		// below may happen before or while it runs.
		new Thread(finisher).start();
		elements.removeAllElements();
		cache.clear();
		openPopup = null;
		hoverWidget = null;
	}
}
