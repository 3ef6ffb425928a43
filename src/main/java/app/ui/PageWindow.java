/*
 * Frame that hosts one PageBox page and is listed in AppMain.windows under its key while shown.
 * attachTo has to run before the first hide, since that hide disposes the content. Hiding or
 * closing tears the page down only once, guarded by open. In overlapping mode a resize of the
 * inner panel is written back into the page model, and update double-buffers painting through an
 * offscreen image.
 */
package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * window that contains one page.
 */
public class PageWindow extends Frame implements WindowHandle,IntConstants,ComponentListener {
    private String key;
    private PageBox content;
    private byte layoutMode; // overlapping or scrollable
    private Container panel;
    /**
     * True until the first hide; keeps teardown from running twice.
     */
    private boolean open;

    /**
     * Kept across update calls and rebuilt only when the frame size changes.
     */
    private Image buffer;
    private Rectangle clip;

    public PageWindow(String windowTitle, String wkey, byte mode) {
        super(windowTitle);
        open = true;
        buffer = null;
        key = wkey;
        layoutMode = mode;
        panel = new Panel();
        panel.setBackground(Color.white);
        // The panel reports its own resizes, which drive componentResized.
        panel.addComponentListener(this);

        // A one-cell GridLayout stretches the panel over the whole frame.
        setLayout(new GridLayout(1, 1));
        add(panel);
        // If the icon cannot be loaded, the exception is ignored and the window keeps the default
        // icon.
        try {
            Image urlImage = AppMain.imageLoader.fetchImage(
                    AppMain.imageLoader.resolveUrl("xpage.gif", false), this);
            setIconImage(urlImage);
        } catch (Exception e) {
        }

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Goes through the overridden setVisible, so closing tears down the content; a
                // hide fires no windowClosed, so dispose releases the window here.
                setVisible(false);
                dispose();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                dispose();
            }
        });
    }

    /**
     * The panel takes the page's CONTROL_WIDTH and CONTROL_HEIGHT. Mode 0 places the content absolutely; any
     * other mode wraps it in a ScrollPane.
     */
    public void attachTo(PageBox p) {
        content = p;
        content.window = this;
        panel.setSize(new Dimension(p.model.getInt(CONTROL_WIDTH), p.model.getInt(CONTROL_HEIGHT)));
        // Overlapping mode uses a null layout, so the content keeps its own bounds; scrollable
        // mode stretches a ScrollPane over the panel.
        if(layoutMode==0) { // overlapping layout
            panel.setLayout(null);
            panel.add(content);
        } else { // scrollable layout
            panel.setLayout(new GridLayout(1, 1));
            Container scroller = new ScrollPane();
            scroller.add(content);
            panel.add(scroller);
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible) {
            AppMain.windows.put(key, this);
        } else {
            if(open) {
                open = false;
                content.dispose();
                content = null;
                // Drops the panel from the frame after the page is disposed, then the key is
                // unregistered.
                removeAll();
                AppMain.windows.remove(key);
            }
        }
    }

    public void componentResized(ComponentEvent ce) {
        // should set new width and height to PageBox and Page
        if(layoutMode==0 && content!=null) {
            Dimension dim = panel.getSize();
            content.model.putInt(CONTROL_WIDTH, dim.width);
            content.model.putInt(CONTROL_HEIGHT, dim.height);
            // set new width and height
            content.model.updateBounds(true);
            // refresh content page
            content.model.refresh();
        }
    }

    public void componentMoved(ComponentEvent ce) {

    }

    public void componentShown(ComponentEvent ce) {

    }

    public void componentHidden(ComponentEvent ce) {

    }

    public void update(Graphics g) {
        Dimension dim = getSize();
        // A null clip means the whole frame needs repainting.
        clip = g.getClipBounds();
        if (clip==null)
            clip = new Rectangle(0,0,dim.width,dim.height);
        if (buffer==null || buffer.getWidth(this)!=dim.width ||
            buffer.getHeight(this)!=dim.height)
            buffer = createImage(Math.max(0, dim.width), Math.max(0, dim.height));
        Graphics bg = buffer.getGraphics();
        // The frame is painted into the buffer without clearing it first, unlike the default
        // update, and only the clip rectangle is copied 1:1 to the screen.
        paint(bg);
        bg.dispose();
        g.drawImage(buffer, clip.x, clip.y, clip.x+clip.width, clip.y+clip.height,
                            clip.x, clip.y, clip.x+clip.width, clip.y+clip.height, null);
    }
}
