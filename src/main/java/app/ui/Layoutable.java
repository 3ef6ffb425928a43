package app.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface Layoutable
{

    public abstract Rectangle getBounds();

    public abstract void paintLayer(Graphics g, int i);

    public abstract Layoutable withAttributes(Control control);

    public abstract boolean isFocusable();

    public abstract boolean isLocked();

    public abstract boolean isDirty();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getOffset();

    public abstract void setDepth(int i);

    public abstract void setHandler(ColumnDef columndef);

    public abstract ColumnDef getHandler();

    public abstract boolean isReady();
}
