package app.ui;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The single-line text field (type 8): TEXT on one row with a caret and a selection, edited
 * through the InputControl hooks as TextArea implements them. The anchor (`savedPos`) and the
 * caret (`caretPos`) are character offsets; `text` holds the characters between them. The row
 * scrolls sideways to keep the caret in view, MAX_LENGTH caps the length, and every change of
 * TEXT sends event 11.
 */
public class SpinWidget extends InputControl
{
    private int caretPos = 0;
    private int savedPos = 0;
    private int scrollX = 0;


    public SpinWidget(Control control)
    {
        super(control);
        onBounds(control.getBounds());
    }


    private String content()
    {
        return model.getString(TEXT);
    }


    private int widthTo(int pos)
    {
        return this.fontMetrics.stringWidth(content().substring(0, pos));
    }


    public void setData(Object value)
    {
        if (value.equals(EDIT_BACKGROUND)) overlay.setBackground(
                model.getReference(EDIT_BACKGROUND).toColor());
        else if (value.equals(TEXT))
        {
            commitEdit();
            model.refresh();
            model.dispatcher.dispatch(11, null, true);
        }
    }


    /**
     * One row high, like a TextArea with one row.
     */
    public void onBounds(Rectangle bounds)
    {
        int[] p = model.getPaddings();
        fontMetrics = getFontMetrics(model.getFont());
        int h = p[0]+p[2]+fontMetrics.getHeight()+2;
        bounds.height = h;
        model.putInt(CONTROL_HEIGHT, h);
        this.bounds = new Rectangle(p[1]+2, p[0]+1, bounds.width-p[1]-p[3]-4, h-p[0]-p[2]-2);
        update();
    }


    /**
     * Keeps the anchor and the caret inside the text, takes the selection into `text` and
     * scrolls the row so that the caret shows.
     */
    private void update()
    {
        int n = content().length();
        if (this.caretPos > n) this.caretPos = n;
        if (this.savedPos > n) this.savedPos = n;
        this.text = content().substring(Math.min(this.caretPos, this.savedPos),
                Math.max(this.caretPos, this.savedPos));
        if (this.bounds != null)
        {
            int x = widthTo(this.caretPos);
            this.scrollX = Math.max(0, Math.min(this.scrollX, widthTo(n) - this.bounds.width));
            if (x - this.scrollX > this.bounds.width) this.scrollX = x - this.bounds.width;
            if (x < this.scrollX) this.scrollX = x;
        }
        repaint();
    }


    public void paintOverlay(Graphics g)
    {
        try
        {
            String s = content();
            int a = Math.min(this.caretPos, this.savedPos);
            int b = Math.max(this.caretPos, this.savedPos);
            int y = (this.bounds.height - this.fontMetrics.getHeight()) / 2 + this.fontMetrics.getAscent();
            Graphics c = g.create(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            c.translate(-this.scrollX, 0);
            c.setFont(model.getFont());
            c.setColor(model.getReference(FONT_COLOR).toColor());
            c.drawString(s, 0, y);
            if (a < b)
            {
                c.setColor(model.getReference(SELECTION_BACKGROUND).toColor());
                c.fillRect(widthTo(a), 0, widthTo(b) - widthTo(a), this.bounds.height);
                c.setColor(model.getReference(SELECTION_FOREGROUND).toColor());
                c.drawString(s.substring(a, b), widthTo(a), y);
            }
            c.dispose();
            overlay.setBounds(this.bounds.x + widthTo(this.caretPos) - this.scrollX,
                    this.bounds.y + 1, 1,
                    this.fontMetrics.getHeight() - this.fontMetrics.getLeading() - 1);
        } catch (Exception e) {}
    }


    /**
     * The offset whose boundary lies nearest to x.
     */
    private int posAt(int x)
    {
        x += this.scrollX - this.bounds.x;
        int n = content().length();
        for (int i = 0; i < n; i++)
            if (2 * x < widthTo(i) + widthTo(i + 1)) return i;
        return n;
    }


    /**
     * Replaces the selection (or inserts at the caret) with as much of `value` as MAX_LENGTH
     * leaves room for, and puts the caret after it.
     */
    private void replace(String value)
    {
        String edit = content();
        int a = Math.min(this.caretPos, this.savedPos);
        int b = Math.max(this.caretPos, this.savedPos);
        int room = model.getInt(MAX_LENGTH) - (edit.length() - (b - a));
        if (value.length() > room) value = value.substring(0, Math.max(0, room));
        if (a == b && value.length() == 0) return;
        this.caretPos = a + value.length();
        this.savedPos = this.caretPos;
        model.put2(TEXT, edit.substring(0, a) + value + edit.substring(b));
    }


    public void insertText(String text)
    {
        replace(text);
    }


    public void deleteBack()
    {
        if (this.text.length() == 0) this.savedPos = Math.max(0, this.caretPos - 1);
        replace("");
    }


    public void deleteForward()
    {
        if (this.text.length() == 0) this.savedPos = Math.min(content().length(), this.caretPos + 1);
        replace("");
    }


    public void extendLeft()
    {
        if (this.caretPos > 0) this.caretPos--;
        update();
    }


    public void extendRight()
    {
        if (this.caretPos < content().length()) this.caretPos++;
        update();
    }


    public void moveLeft()
    {
        extendLeft();
        commitEdit();
    }


    public void moveRight()
    {
        extendRight();
        commitEdit();
    }


    public void selectAll()
    {
        this.savedPos = 0;
        this.caretPos = content().length();
        update();
    }


    public void extendSelection(int x, int y)
    {
        this.caretPos = posAt(x);
        update();
    }


    public void selectAt(int x, int y)
    {
        extendSelection(x, y);
        commitEdit();
    }


    /**
     * True when there is a selection and the point falls within it, both ends included.
     */
    public boolean onRightClick(Point p)
    {
        int pos = posAt(p.x);
        return this.text.length() > 0 && pos >= Math.min(this.caretPos, this.savedPos)
                && pos <= Math.max(this.caretPos, this.savedPos);
    }


    /**
     * Moving the anchor onto the caret collapses the selection.
     */
    public void commitEdit()
    {
        this.savedPos = this.caretPos;
        update();
    }


    public void onClose()
    {
        this.caretPos = 0;
        this.savedPos = 0;
        update();
    }
}
