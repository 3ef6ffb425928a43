/*
 * An AWT dialog that shows one PageBox inside a white panel. attachTo must run first: it sizes the
 * panel from the page's model and either places the page directly (mode 0) or wraps it in a scroll
 * pane. Showing the dialog registers it in AppMain.windows under its key and, when modal, disables
 * the owner frame. Hiding it tears down once, guarded by the open flag. Resizes feed back into the
 * model in mode 0, and update paints through an offscreen buffer.
 */
package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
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

public class PanelDialog extends Dialog implements WindowHandle, IntConstants, ComponentListener {
    private Frame frame;
    private String key;
    private PageBox content;
    private byte mode;
    private boolean modal;
    private Container panel;
    /**
     * Cleared on the first hide so that later setVisible(false) calls, such as the one from
     * windowClosing, skip the teardown.
     */
    private boolean open = true;
    private Image buffer = null;   // offscreen buffer for screen update
    private Rectangle clipBounds;

    public PanelDialog(Frame appFrame, String title, boolean isModal, String key, byte mode) {
        // The dialog itself is always created non-modal; modality is kept by disabling the frame
        // in setVisible.
        super(appFrame, title, false);
        frame = appFrame;
        this.key = key;
        modal = isModal;
        this.mode = mode;
        panel = new Panel();
        panel.setBackground(Color.white);
        panel.addComponentListener(this);
        setLayout(new GridLayout(1, 1));
        add(panel);
        // Closing the window hides it, so the teardown runs in setVisible(false), and then disposes
        // it, as a hide fires no windowClosed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }

            public void windowClosed(WindowEvent e) {
                dispose();
            }
        });
    }

    public void attachTo(PageBox page) {
        content = page;
        content.window = this;
        // The page's model supplies the initial size, so the content appears at its stored width
        // and height.
        Dimension dim = new Dimension(content.model.getInt(CONTROL_WIDTH), content.model.getInt(CONTROL_HEIGHT));
        panel.setSize(dim);
        // mode 0 places the content directly, any other mode wraps it in a scroll pane
        if (mode == 0) {
            panel.setLayout(null);
            panel.add(content);
        } else {
            panel.setLayout(new GridLayout(1, 1));
            ScrollPane scroll = new ScrollPane();
            // The scroll pane is made 16 pixels larger in each direction than the content.
            scroll.setSize(dim.width + 16, dim.height + 16);
            scroll.add(content);
            panel.add(scroll);
        }

    }

    /**
     * Teardown dereferences content, so hiding assumes attachTo was called before.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            if (modal)
                frame.setEnabled(false);
            AppMain.windows.put(key, this);
        } else if (open) {
            open = false;
            content.dispose();
            content = null;
            removeAll();
            if (modal)
                frame.setEnabled(true);
            AppMain.windows.remove(key);
        }
    }

    /**
     * Only in mode 0 the panel's new size is written back into the model as width and height,
     * which then recomputes bounds and refreshes; scrolled content keeps its size.
     */
    public void componentResized(ComponentEvent e) {
        if (mode == 0 && content != null) {
            Dimension dim = panel.getSize();
            content.model.putInt(CONTROL_WIDTH, dim.width);
            content.model.putInt(CONTROL_HEIGHT, dim.height);
            content.model.updateBounds(true);
            content.model.refresh();
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Overriding update skips AWT's background clear; the full dialog is painted into the buffer,
     * but only the clip rectangle is copied to the screen.
     */
    public void update(Graphics graphics) {
        Dimension dimension = getSize();
        clipBounds = graphics.getClipBounds();
        if (clipBounds == null) {
            clipBounds = new Rectangle(0, 0, dimension.width, dimension.height);
        }
        // The buffer is recreated only when missing or when the dialog size changed; Math.max
        // guards against negative sizes.
        if (buffer == null || buffer.getWidth(this) != dimension.width || buffer.getHeight(this) != dimension.height) {
            buffer = createImage(Math.max(0, dimension.width), Math.max(0, dimension.height));
        }
        Graphics bufferGraphics = buffer.getGraphics();
        paint(bufferGraphics);
        bufferGraphics.dispose();
        graphics.drawImage(buffer,
                clipBounds.x, clipBounds.y,
                clipBounds.x + clipBounds.width,
                clipBounds.y + clipBounds.height,
                clipBounds.x, clipBounds.y,
                clipBounds.x + clipBounds.width,
                clipBounds.y + clipBounds.height,
                null);
    }

}
