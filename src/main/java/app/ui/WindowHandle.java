/*
 * Window operations for a page: attach to a PageBox, show, pack, size, position and raise.
 */
package app.ui;

import java.awt.Dimension;

public interface WindowHandle {
    void attachTo(PageBox page);

    void setVisible(boolean visible);

    void pack();

    Dimension getSize();

    void setBounds(int x, int y, int width, int height);

    void toFront();
}
