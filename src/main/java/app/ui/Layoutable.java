package app.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Contract for an item that can be measured, painted layer by layer and copied with new
 * attributes. It reports whether it is a tab, newline, space or break, exposes descent, leading
 * and a settable baseline, and carries a ColumnDef handler.
 */
public interface Layoutable
{

    public abstract Rectangle getBounds();

    public abstract void paintLayer(Graphics g, int i);

    public abstract Layoutable withAttributes(Control control);

    public abstract boolean isTab();

    public abstract boolean isNewline();

    public abstract boolean isSpace();

    public abstract int getDescent();

    public abstract int getLeading();

    public abstract int getBaseline();

    public abstract void setBaseline(int i);

    public abstract void setHandler(ColumnDef columndef);

    public abstract ColumnDef getHandler();

    public abstract boolean isBreak();
}
