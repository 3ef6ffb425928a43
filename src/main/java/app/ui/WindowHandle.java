package app.ui;

import java.awt.Dimension;

/**
 * The window methods a PageBox host must provide, so any window type can back it.
 */
public interface WindowHandle {
    void attachTo(PageBox pagebox);

    void setVisible(boolean flag);

    void pack();

    Dimension getSize();

    void setBounds(int i, int j, int k, int l);

    void toFront();
}
