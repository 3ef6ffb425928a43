/*
 * Shows content larger than its bounds. A virtual size is kept in the model under VIRTUAL_WIDTH
 * and VIRTUAL_HEIGHT. On each bounds change, clampScrollSize enlarges that size to fill the
 * visible area and rebuilds 16-pixel vertical and horizontal ScrollBars as needed, then onBounds
 * places the bars and the ScrollContent. getContentPane lazily creates the ScrollContent, which in
 * turn creates the ViewportPane that children go into. The package-level static accessors give
 * those two classes the private bars and panes. getContentPane must run before onBounds,
 * updateFromDocument, onLoad, getDisplaySize or a SCROLL_MODE update, because these use content or
 * the viewport unchecked.
 */
package app.ui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;

public class ScrollPanel extends Widget
{
	static ScrollBar getVerticalBar(ScrollPanel scrollpanel)
    {
        return scrollpanel.verticalBar;
    }

    static ScrollBar getHorizontalBar(ScrollPanel scrollpanel)
    {
        return scrollpanel.horizontalBar;
    }

    static ViewportPane getViewport(ScrollPanel scrollpanel)
    {
        return scrollpanel.viewport;
    }

    static void setViewport(ScrollPanel scrollpanel, ViewportPane viewportpane)
    {
        scrollpanel.viewport = viewportpane;
    }

    static ScrollContent getContent(ScrollPanel scrollpanel)
    {
        return scrollpanel.content;
    }

    public ScrollPanel(Control control)
    {
        super(control);
        enabled = false;
        setLayout(null);
    }

    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
        // The bars keep the default cursor whatever cursor the panel gets.
        if(verticalBar != null)
            verticalBar.setCursor(Cursor.getDefaultCursor());
        if(horizontalBar != null)
            horizontalBar.setCursor(Cursor.getDefaultCursor());
    }

    public void refreshState()
    {
        super.refreshState();
        if(viewport != null)
            viewport.updateShading();
        if(content != null)
            content.updateShading();
        if(verticalBar != null)
            verticalBar.updateShading();
        if(horizontalBar != null)
            horizontalBar.updateShading();
    }

    public Dimension getDisplaySize()
    {
        // Mode 1 reports the viewport, which has the full virtual size. Any other mode reports the
        // visible content area.
        return model.getByte(SCROLL_MODE) != 1 ? content.getSize() : viewport.getSize();
    }

    public void setData(Object obj)
    {
        if(obj.equals(SCROLL_MODE))
        {
            byte byte0 = model.getByte(SCROLL_MODE);
            content.onModeChanged(byte0);
            viewport.onModeChanged(byte0);
        } else
        if(obj.equals(SCROLL_STEP))
        {
            int i = model.getInt(SCROLL_STEP);
            if(verticalBar != null)
                verticalBar.setIncrement(i);
            if(horizontalBar != null)
                horizontalBar.setIncrement(i);
        } else
        if(obj.equals(SCROLL_X))
        {
            int j = model.getInt(SCROLL_X);
            // A value above the bar's maximum is dropped, but onLoad still repositions the
            // viewport from the bars' current values.
            if(horizontalBar != null && horizontalBar.getMaximum() >= j)
                horizontalBar.setValue(j);
            onLoad();
        } else
        if(obj.equals(SCROLL_Y))
        {
            int k = model.getInt(SCROLL_Y);
            if(verticalBar != null && verticalBar.getMaximum() >= k)
                verticalBar.setValue(k);
            onLoad();
        }
    }

    public Container getContentPane()
    {
        if(content == null)
        {
            // The first call creates the content and its viewport. Applying SCROLL_MODE then
            // enables whichever of the two should paint. Later calls only return the same
            // viewport.
            content = new ScrollContent(this, model);
            add(content);
            setData(SCROLL_MODE);
        }
        
        return viewport;
    }

    public int getLeftInset()
    {
        // The insets equal the current scroll offsets, or 0 when that bar is absent.
        return horizontalBar != null ? horizontalBar.getValue() : 0;
    }

    public int getTopInset()
    {
        return verticalBar != null ? verticalBar.getValue() : 0;
    }
    
    // grows the virtual content size to the visible area and decides which scroll bars are needed
    public final void clampScrollSize(Rectangle rectangle)
    {
        int contentHeight = model.getInt(VIRTUAL_HEIGHT);
        int contentWidth = model.getInt(VIRTUAL_WIDTH);
        boolean needsSync;
        int scrollerSize = 16;
        
        needsSync = true;
        
        // At most one adjustment is made per call. With bounds 200x100 and a virtual size of
        // 300x80, only the last-but-one branch applies, raising the height to 84 so it fits above
        // a horizontal bar.
        if(contentHeight < rectangle.height && contentWidth < rectangle.width)
        {
            contentHeight = rectangle.height;
            contentWidth = rectangle.width;
        } else
        if(contentWidth == rectangle.width && contentHeight < rectangle.height)
            contentHeight = rectangle.height;
        else
        if(contentHeight == rectangle.height && contentWidth < rectangle.width)
            contentWidth = rectangle.width;
        else
        if(contentWidth < rectangle.width - scrollerSize)
            contentWidth = rectangle.width - scrollerSize;
        else
        if(contentHeight < rectangle.height - scrollerSize)
            contentHeight = rectangle.height - scrollerSize;
        else
            needsSync = false;
        // The model is written only when a size was changed.
        if(needsSync)
        {
            model.putInt(VIRTUAL_HEIGHT, contentHeight);
            model.putInt(VIRTUAL_WIDTH, contentWidth);
        }
        // A bar along one axis takes 16 pixels from the other, so the second bar is also needed if
        // that size exceeds the bounds minus 16. In the 300x80 example, 84 > 84 is false, so only
        // a horizontal bar is made.
        if(contentHeight > rectangle.height && contentWidth > rectangle.width)
            layoutScrollBars(true, true, rectangle, contentHeight, contentWidth);
        else
        if(contentHeight > rectangle.height)
            layoutScrollBars(true, contentWidth > rectangle.width - scrollerSize, rectangle, contentHeight, contentWidth);
        else
        if(contentWidth > rectangle.width)
            layoutScrollBars(contentHeight > rectangle.height - scrollerSize, true, rectangle, contentHeight, contentWidth);
        else
            layoutScrollBars(false, false, rectangle, contentHeight, contentWidth);
    }

    /**
     * Existing bars are always removed and rebuilt. flag requests the vertical bar, flag1 the
     * horizontal, and i and j are the virtual height and width.
     */
    public final void layoutScrollBars(boolean flag, boolean flag1, Rectangle rectangle, int i, int j)
    {
        if(verticalBar != null)
        {
            remove(verticalBar);
            verticalBar = null;
        }
        if(horizontalBar != null)
        {
            remove(horizontalBar);
            horizontalBar = null;
        }
        if(flag)
            createVerticalBar(flag1, rectangle, i, j);
        if(flag1)
            createHorizontalBar(flag, rectangle, i, j);
        repaint();
    }

    public void createVerticalBar(boolean flag, Rectangle rectangle, int i, int j)
    {
        // The maximum is the overflow plus 16 when a horizontal bar takes space. The ratio is the
        // visible fraction. For example, height 100, virtual 300 and a horizontal bar give a
        // maximum of 216 and a ratio of 84/300 = 0.28.
        int k = (i - rectangle.height) + (flag ? 16 : 0);
        double d = (double)(rectangle.height - (flag ? 16 : 0)) / (double)i;
        verticalBar = new ScrollBar(1, 0, k, d, model.getInt(SCROLL_STEP), this);
        add(verticalBar);
        verticalBar.updateShading();
    }

    public void createHorizontalBar(boolean flag, Rectangle rectangle, int i, int j)
    {
        int k = (j - rectangle.width) + (flag ? 16 : 0);
        double d = (double)(rectangle.width - (flag ? 16 : 0)) / (double)j;
        horizontalBar = new ScrollBar(0, 0, k, d, model.getInt(SCROLL_STEP), this);
        add(horizontalBar);
        horizontalBar.updateShading();
    }

    public void onBounds(Rectangle rectangle)
    {
        clampScrollSize(rectangle);
        if(verticalBar != null)
        {
            // The vertical bar hugs the right edge and stops 16 pixels short of the bottom when a
            // horizontal bar is present.
            verticalBar.setLocation(rectangle.width - 16, 0);
            verticalBar.setSize(16, rectangle.height - (horizontalBar != null ? 16 : 0));
        }
        if(horizontalBar != null)
        {
            horizontalBar.setLocation(0, rectangle.height - 16);
            horizontalBar.setSize(rectangle.width - (verticalBar != null ? 16 : 0), 16);
        }
        content.setLocation(0, 0);
        // The content area gets what the bars leave, then re-applies the scroll position and
        // viewport size.
        content.setSize(rectangle.width - (verticalBar != null ? 16 : 0), rectangle.height - (horizontalBar != null ? 16 : 0));
        content.onResize(rectangle);
    }

    // recomputes the virtual size from the bounds of all child elements and scrolls back to the origin
    public void updateFromDocument()
    {
        // The union starts from the panel's own size at the origin, so the virtual size is never
        // smaller than the panel. Child bounds can only extend it.
        Rectangle rectangle = new Rectangle(getSize());
        ItemList2 itemlist2 = getHostPanel().finisher.findChildren(model.getId(CONTROL_ID), false);
        for(int i = 0; i < itemlist2.count; i++)
            rectangle.add(itemlist2.items[i].getBounds());
        rectangle.setLocation(0, 0);
        // Scrolling returns to the top-left before the new size is stored and the bounds updated.
        model.putInt(SCROLL_X, 0);
        model.putInt(SCROLL_Y, 0);
        model.putInt(VIRTUAL_WIDTH, rectangle.width);
        model.putInt(VIRTUAL_HEIGHT, rectangle.height);
        model.updateBounds(false);
        content.updateScrollPosition(true);
    }

    public void onLoad()
    {
        // Repositions the viewport from the bar values without resizing it.
        content.updateScrollPosition(false);
    }

	
	private ScrollBar verticalBar;
    private ScrollBar horizontalBar;
    private ViewportPane viewport;
    private ScrollContent content;
}
