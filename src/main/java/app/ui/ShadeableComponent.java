/*
 * Base container that paints its subclass content in one of two ways. With no ALPHA, or an ALPHA
 * of 255, it paints directly. With an ALPHA below 255, it paints into an offscreen image passed
 * through a FadeFilter. updateShading chooses the mode. paint builds the filtered image only when
 * needsShade is set and reuses it afterwards.
 */
package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;

public abstract class ShadeableComponent extends Container
    implements IntConstants, Sized
{

    public ShadeableComponent(Control control)
    {
        visible = true;
        enabled = true;
        drawEnabled = true;
        shaded = false;
        needsShade = false;
        model = control;
    }

    public Dimension getDisplaySize()
    {
        return getSize();
    }

    public void updateShading()
    {
        shaded = false;
        drawEnabled = true;
        needsShade = false;
        // No ALPHA or 255 draws directly. An ALPHA of 0 with FADE_MODE 0 draws nothing of this
        // component. Any other value, such as 128, marks the content as shaded and to be rebuilt.
        if(enabled && model.has(ALPHA))
        {
            int i = model.getInt(ALPHA);
            if(i < 255)
                if(i == 0 && model.getByte(FADE_MODE) == 0)
                    drawEnabled = false;
                else
                    needsShade = shaded = true;
        }
    }

    protected void paintContent(Graphics g)
    {
    }

    public void update(Graphics g)
    {
        // update goes straight to paint without clearing the background first.
        paint(g);
    }

    public void paint(Graphics g)
    {
        try
        {
            if(enabled && drawEnabled)
            {
                Dimension dimension = getSize();
                if(shaded)
                {
                    if(needsShade)
                    {
                        // render into an offscreen image and filter it to the current alpha level
                        Image image = createImage(dimension.width, dimension.height);
                        Graphics g2 = image.getGraphics();
                        // Clearing needsShade means later paints reuse shadedImage, even if the
                        // content changes, until updateShading runs again.
                        needsShade = false;
                        g2.setColor(new Color(0xfffd99fd));
                        g2.fillRect(0, 0, dimension.width, dimension.height);
                        paintContent(g2);
                        g2.dispose();
                        if(shadeFilter == null)
                            shadeFilter = new FadeFilter(model, this);
                        shadeFilter.setLevel(model.getInt(ALPHA));
                        shadedImage = createImage(new FilteredImageSource(image.getSource(), shadeFilter));
                    }
                    // Only the clip region is copied, at the same coordinates in source and
                    // target. A null clip means the whole component.
                    clipBounds = g.getClipBounds();
                    if(clipBounds == null)
                        clipBounds = new Rectangle(0, 0, dimension.width, dimension.height);
                    g.drawImage(shadedImage, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, null);
                } else
                {
                    paintContent(g);
                }
            }
            // Children are painted after this component's own content, and are painted even when
            // it is disabled or hidden by alpha.
            super.paint(g);
        }
        catch(Exception exception)
        {
            // Painting errors are printed and swallowed, so they do not propagate to the caller.
            exception.printStackTrace();
        }
    }

    public Control model;
    public boolean visible;
    protected boolean enabled;
    protected boolean drawEnabled;
    protected boolean shaded;
    protected boolean needsShade;
    protected FadeFilter shadeFilter;
    protected Image shadedImage;
    protected Rectangle clipBounds;
}
