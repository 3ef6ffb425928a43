/*
 * Holds one character with its font, color, metrics and optional underline as a layout item.
 * Layout sets its bounds and baseline, and paintLayer draws the character at those positions.
 * withAttributes makes a positioned copy whose handler is derived from the given control.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Glyph implements Layoutable
{

    public Glyph(char c, Font font1, int ascent, int descent, int leading, int l, boolean flag, 
            int i1, int j1)
    {
        this.ch = c;
        this.text = new String(new char[] {
            c
        });
        this.ascent = ascent;
        this.descent = descent;
        this.leading = leading;
        this.underlined = flag;
        this.padding = i1;
        this.underlineThickness = j1;
        // Only name, style and size are copied into the new Font. new Color(int) takes the low 24
        // bits as RGB and makes the color fully opaque.
        this.font = new Font(font1.getName(), font1.getStyle(), font1.getSize());
        this.color = new Color(l);
        this.bounds = new Rectangle();
    }

    public Layoutable withAttributes(Control t)
    {
        Glyph glyph = new Glyph(this.text.charAt(0), this.font, this.ascent, this.descent, this.leading, this.color.getRGB(), this.underlined, this.padding, this.underlineThickness);
        glyph.bounds.setBounds(this.bounds);
        glyph.ascent = this.ascent;
        glyph.descent = this.descent;
        glyph.leading = this.leading;
        glyph.baseline = this.baseline;
        // The copy does not share the handler: it gets handler.copyWith(t), or no handler when
        // this glyph has none.
        if(this.handler != null)
            glyph.handler = this.handler.copyWith(t);
        return glyph;
    }

    public void paintLayer(Graphics g1, int i)
    {
        // Tabs and newlines take part in layout but draw nothing.
        if(!isTab() && !isNewline())
        {
            g1.setColor(this.color);
            g1.setFont(this.font);
            g1.drawString(this.text, this.bounds.x, this.baseline);
            // The underline width comes from the caller, not from the glyph bounds, and the
            // underline sits one thickness below the baseline.
            if(this.underlined)
                g1.fillRect(this.bounds.x, this.baseline + this.underlineThickness, i, this.underlineThickness);
        }
    }

    public boolean isTab()
    {
        return this.ch == '\t';
    }

    public boolean isNewline()
    {
        return this.ch == '\n';
    }

    public boolean isSpace()
    {
        return this.ch == ' ';
    }

    /**
     * Returns the font's leading.
     */
    public int getLeading()
    {
        return this.leading;
    }

    /**
     * Returns the descent given to the constructor.
     */
    public int getDescent()
    {
        return this.descent;
    }

    public int getBaseline()
    {
        return this.baseline;
    }

    public void setBaseline(int i)
    {
        this.baseline = i;
    }

    public Rectangle getBounds()
    {
        // Returns the live rectangle, so changes made to it move where paintLayer draws.
        return this.bounds;
    }

    public void setHandler(ColumnDef columndef)
    {
        this.handler = columndef;
    }

    public ColumnDef getHandler()
    {
        return this.handler;
    }

    public boolean isBreak()
    {
        // Any whitespace counts, including tab and newline, so a line may break after a hyphen or
        // after a space.
        return this.ch == '-' || Character.isWhitespace(this.ch);
    }

    public String toString()
    {
        return this.text;
    }

    protected char ch;
    protected String text;
    protected Color color;
    protected Font font;
    protected boolean underlined;
    protected Rectangle bounds;
    protected int ascent;
    protected int descent;
    protected int leading;
    protected int padding;
    protected int underlineThickness;
    protected int baseline;
    protected ColumnDef handler;
}
