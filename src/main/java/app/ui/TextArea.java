/*
 * Multi-line text input that wraps the model's `TEXT` string into rows by pixel width, paints them
 * with a caret overlay and a selection highlight, and edits the string at a row/column caret.
 * `lines` and `lineBreaks` are parallel lists rebuilt by `rewrapText`. Each row keeps every
 * character but "\n", so the row lengths plus the break flags add up to the text length.
 * `savedRow`/`savedCol` is the selection anchor and `caretRow`/`caretCol` the moving end.
 * `paintOverlay` orders them into `selStart*`/`selEnd*` and collects the selected characters into
 * `text`, which the editing methods read afterwards. Edits build a new string, store it through
 * `setTextSilently` and then call `rewrapText` with the caret's offset shift.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class TextArea extends InputControl
{
    private ScrollBar scrollBar;
    private int caretCol = 0;
    private int caretRow = 0;
    /**
     * Pixel position of the caret overlay, recomputed on each paint.
     */
    private int caretX = 0;
    private int caretY = 0;
    /**
     * Anchor of the selection; `commitEdit` sets it to the caret, which empties the selection.
     */
    private int savedRow = 0;
    private int selStartCol = 0;
    private int selStartRow = 0;
    private int selEndCol = 0;
    private int selEndRow = 0;
    private int savedCol = 0;
    /**
     * Always holds at least one row, because every rebuild starts with `addLine`.
     */
    private Vector lines = new Vector(); //list of lines, not including breaks
    /**
     * Holds Integer 0 or 1 per row; a 1 counts as one character in offsets for the "\n" removed
     * from the row.
     */
    private Vector lineBreaks = new Vector(); //0:no break, 1:break follows
    /**
     * False only while `setTextSilently` writes, so `setData` skips the rewrap for edits made
     * here.
     */
    private boolean listening = true;


    public TextArea(Control parent)
    {
        super(parent);
        setLayout(null);
        // Adds the first empty row and creates the scroll bar before `onBounds`, because
        // `onBounds` positions the bar and rewraps.
        addLine();
        //Create the scroll bar:
        scrollBar = new ScrollBar(1, 0, 0, 1.0, 1, this);
        this.add(scrollBar);
        //Set bounds:
        onBounds(parent.getBounds());
    }


    public void setCursor(Cursor c)
    {
        super.setCursor(c);
        // The scroll bar keeps the default cursor; it is null until the constructor creates it.
        if (scrollBar != null) scrollBar.setCursor(Cursor.getDefaultCursor());
    }


    private void setTextSilently(String value)
    {
        listening = false;
        model.put2(TEXT, value);
        listening = true;
    }


    /**
     * An external change to `TEXT` rewraps with no caret shift, and a caret past the new
     * end goes to the end. Changes made through `setTextSilently` only pass on the change notice.
     */
    public void setData(Object value)
    {
        if (value.equals(EDIT_BACKGROUND)) overlay.setBackground(
                model.getReference(EDIT_BACKGROUND).toColor());
        else if (value.equals(TEXT))
        {
            // Rewraps with a zero shift, so the caret keeps its absolute offset in the new text,
            // capped at its length.
            if (listening)
            {
                rewrapText(0);
                model.refresh();
            }
            // The change notice goes out for both external and silent changes.
            model.dispatcher.dispatch(11, null, true);
        }
    }


    public void onLoad() { updateScrollBar(); }


    public void refreshState()
    {
        super.refreshState();
        scrollBar.updateShading();
    }


    public void onBounds(Rectangle bounds)
    {
        // The caret is reset, so the rewrap below maps it to offset 0.
        caretCol = 0;
        caretRow = 0;
        // `p[0]` and `p[2]` are taken off heights and `p[1]` and `p[3]` off widths.
        int[] p = model.getPaddings();
        fontMetrics = getFontMetrics(model.getFont());
        //Height fits the minimum number of rows plus paddings:
        int h = +p[0]+p[2]+fontMetrics.getHeight()*model.getInt(VISIBLE_ROWS)+2;
        // Height is forced to whole rows. For example, paddings of 2 top and bottom, a font height
        // of 15 and 4 visible rows give 2+2+60+2 = 66.
        bounds.height = h;
        model.putInt(CONTROL_HEIGHT, h);
        //Set up text area bounds:
        this.bounds = new Rectangle(p[1]+2, p[0]+1,
                bounds.width-p[1]-p[3]-4-16,
                model.getBounds().height-p[0]-p[2]-2);
        // The text region's width leaves 4 pixels of border and the 16-pixel scroll bar column.
        if (scrollBar != null)
        {
            //Right of the text area, 16 pixels wide:
            scrollBar.setBounds(this.bounds.x + this.bounds.width + 2, this.bounds.y - 1,
                    16, this.bounds.height + 2);
        }
        // The selection is collapsed before rewrapping, since the new width changes every row.
        commitEdit();
        rewrapText(0);
    }


    public void paintBackground(Graphics g)
    {
        java.awt.Dimension d = this.getSize();
        int[] p = model.getPaddings();
        // The gradient and image stop short of the 16-pixel scroll bar column.
        int w = d.width - p[1] - p[3] - 16;
        paintGradient(g, p[1], p[0], w, d.height);
        paintImage(g, p[1], p[0], w, d.height);
        paintOverlay(g);
        paintBorder(g, d.width, d.height);
    }


    public void paintOverlay(Graphics g)
    {
        try
        {
            // Row pitch used for the caret and baselines: max ascent plus max descent plus
            // leading.
            int h = this.fontMetrics.getMaxAscent() + this.fontMetrics.getMaxDescent() +
                    this.fontMetrics.getLeading();
            this.caretX = this.fontMetrics.stringWidth(getLine(this.caretRow).
                    substring(0, this.caretCol)) + bounds.x;
            // The caret's y is measured from the first scrolled-in row, so a caret above the
            // scroll position gets a negative row index.
            this.caretY = (this.caretRow - this.scrollBar.getValue()) * h + 1 + this.bounds.y;
            //Position caret:
            overlay.setBounds(this.caretX, this.caretY,
                    1,
                    h-this.fontMetrics.getLeading()-1);
            //Determine up-left and down-right extents of the selection:
            this.selStartCol = this.savedCol;
            this.selStartRow = this.savedRow;
            this.selEndCol = this.caretCol;
            this.selEndRow = this.caretRow;
            // Orders anchor and caret so the start comes first. For example, anchor (row 2, col 5)
            // and caret (row 0, col 3) give start (0,3) and end (2,5).
            if (this.selStartRow > this.selEndRow)
            {
                int tmp = this.selStartRow;
                this.selStartRow = this.selEndRow;
                this.selEndRow = tmp;
                tmp = this.selStartCol;
                this.selStartCol = this.selEndCol;
                this.selEndCol = tmp;
            }
            if (this.selStartRow == this.selEndRow
                    && this.selStartCol > this.selEndCol)
            {
                int tmp = this.selStartCol;
                this.selStartCol = this.selEndCol;
                this.selEndCol = tmp;
            }
            //Determine selected text:
            int z = 0; //->counts the painted rows
            // Reset on every paint, so an empty `text` means no selection as of the last paint.
            this.text = "";
            if (this.selStartCol != this.selEndCol ||
                    this.selStartRow != this.selEndRow)
            {
                for (int i = 0; i < this.lines.size(); i++)
                {
                    // Rows strictly between start and end count whole. The start row counts from
                    // `selStartCol`, the end row up to `selEndCol`, and a single-row selection
                    // counts between the two columns.
                    for (int j = 0; j < getLine(i).length(); j++)
                        if ((i > this.selStartRow && i < this.selEndRow) ||
                                (this.selStartRow != this.selEndRow && ((
                                i == this.selStartRow && j >= this.selStartCol) || (
                                i == this.selEndRow && j < this.selEndCol))) ||
                                (this.selStartRow == this.selEndRow &&
                                i == this.selStartRow && j >= this.selStartCol &&
                                j < this.selEndCol))
                            //Char is selected:
                            this.text += getLine(i).substring(j, j + 1);
                    //Detect break:
                    if (i >= this.selStartRow && i < this.selEndRow &&
                            getLineBreak(i) == 1) this.text += "\n";
                }
            }
            // Paints at most `VISIBLE_ROWS` rows, fewer when the text has fewer rows, starting at
            // the scroll position.
            g.setFont(model.getFont());
            //Determine number of rows necessary:
            int rL = model.getInt(VISIBLE_ROWS) > this.lines.size()
                    ? this.lines.size() : model.getInt(VISIBLE_ROWS);
            for (int i = this.scrollBar.getValue();
                    i < this.scrollBar.getValue() + rL; i++)
            {
                z++;
                // Baseline of the z-th painted row, one row pitch per row, lifted by descent and
                // leading.
                int yP = z * h - this.fontMetrics.getMaxDescent() -
                        this.fontMetrics.getLeading() + this.bounds.y;
                // An empty row that ends in a break inside the selection has no characters to
                // highlight, so a 3-pixel mark is drawn instead.
                if (getLineBreak(i) == 1 && getLine(i).length() == 0 &&
                        i >= this.selStartRow && i < this.selEndRow)
                {
                    //Empty line due to linebreak, highlight:
                    g.setColor(model.getReference(SELECTION_BACKGROUND).toColor());
                    g.fillRect(this.bounds.x, (z - 1) * this.fontMetrics.getHeight() +
                            this.bounds.y, 3, h);
                } else if (i >= this.selStartRow && i <= this.selEndRow)
                {
                    //Line is part of selection, determine color for each char:
                    for (int j = 0; j < getLine(i).length(); j++)
                    {
                        //Current character:
                        String c = getLine(i).substring(j, j + 1);
                        // The highlight of the first selected character starts one pixel to the
                        // right and is one pixel narrower.
                        int caretWidth = 1;
                        int x = this.fontMetrics.stringWidth(getLine(i).
                                substring(0, j)) + this.bounds.x;
                        if ((i > this.selStartRow && i < this.selEndRow) ||
                                (this.selStartRow != this.selEndRow && (
                                (i == this.selStartRow && j >= this.selStartCol) ||
                                (i == this.selEndRow && j < this.selEndCol))) ||
                                (this.selStartRow == this.selEndRow &&
                                i == this.selStartRow && j >= this.selStartCol &&
                                j < this.selEndCol))
                        {
                            //Char is part of selection, determine highlight width:
                            caretWidth = this.selStartCol == j && this.selStartRow == i
                                    ? 1 : 0;
                            //Paint highlight:
                            g.setColor(model.getReference(SELECTION_BACKGROUND).toColor());
                            g.fillRect(x + caretWidth,
                                    (z - 1) * this.fontMetrics.getHeight() + this.bounds.y,
                                    this.fontMetrics.stringWidth(c) - caretWidth, h);
                            //Update line color:
                            g.setColor(model.getReference(SELECTION_FOREGROUND).toColor());
                        } else g.setColor(model.getReference(FONT_COLOR).toColor());
                        // Rows touching the selection are drawn one character at a time so each
                        // can take its own colour.
                        g.drawString(c, x, yP);
                    }
                } else
                {
                    // Rows outside the selection are drawn in one call in the font colour.
                    g.setColor(model.getReference(FONT_COLOR).toColor());
                    g.drawString(getLine(i), this.bounds.x, yP);
                }
            }
        } catch (Exception e) {}
    }


    private void updateScrollBar()
    {
        // Thumb size is the visible share of the rows, capped at 1; 4 visible rows of 10 give 0.4
        // and a maximum of 6.
        double a = (double) model.getInt(VISIBLE_ROWS) / this.lines.size();
        if (a > 1.0) a = 1.0;
        if (this.scrollBar.getVisibleAmount() != a) this.scrollBar.setVisibleAmount(a);
        int b = this.lines.size() - model.getInt(VISIBLE_ROWS);
        if (b < 0) b = 0;
        if (this.scrollBar.getMaximum() != b) this.scrollBar.setMaximum(b);
        // The value is clamped, because a rewrap can shrink the row count below the current scroll
        // position.
        if (this.scrollBar.getValue() > this.scrollBar.getMaximum())
                this.scrollBar.setValue(this.scrollBar.getMaximum());
        //Update scroll position:
        if (!AppMain.followCaret)
        {
            // When scrolling is not following the caret, the caret moves at most one row into view
            // and its column is clamped to the row. `commitEdit` then collapses the selection
            // there and turns following back on.
            if (this.scrollBar.getValue() > this.caretRow) this.caretRow++;
            else if (this.scrollBar.getValue() < this.caretRow - model.getInt(VISIBLE_ROWS) + 1)
                    this.caretRow--;
            if (getLine(this.caretRow).length() < this.caretCol)
                    this.caretCol = getLine(this.caretRow).length();
            commitEdit();
        } else
        {
            // When following, the view scrolls at most one row toward the caret per call. For
            // example, caret row 9, value 5 and 4 visible rows give 10 > 9, so the value becomes
            // 6.
            if (this.caretRow + 1 > this.scrollBar.getValue() + model.getInt(VISIBLE_ROWS))
                    this.scrollBar.setValue(this.scrollBar.getValue() + 1);
            else if (this.caretRow < this.scrollBar.getValue())
                    this.scrollBar.setValue(this.scrollBar.getValue() - 1);
        }
        this.scrollBar.validate();
        this.scrollBar.repaint();
        model.refresh();
    }


    private void rewrapText(int offsetChange)
    {
        try
        {
            int lineNo = 0;
            int k = 0;
            // The caret's absolute offset is taken from the old rows before they are cleared.
            int offset = offsetOf(this.caretCol, this.caretRow);
            String text = model.getString(TEXT);
            String word = "";
            //Clear arrays:
            this.lines.removeAllElements();
            this.lineBreaks.removeAllElements();
            addLine();
            // Characters are appended one at a time; "\n" sets the current row's flag to 1 and
            // opens a new row.
            for (int i = 0; i < text.length(); i++)
            {
                //Get current character:
                String c = text.substring(i, i+1);
                //Evaluate character:
                if (c.equals("\n"))
                {
                    //Add linebreak and new line:
                    this.lineBreaks.setElementAt(new Integer(1), lineNo);
                    addLine();
                    lineNo++;
                } else
                {
                    // When the next character would overflow the width, the break goes after the
                    // last space in the row plus that character, if there is one.
                    if (this.fontMetrics.stringWidth(getLine(lineNo) + c) >
                            bounds.width)
                    {
                        //Break up lines without breaking words if possible:
                        k = (getLine(lineNo) + c).lastIndexOf(" ");
                        // For example, appending "l" to "hello wor" finds the space at 5, keeps
                        // "hello " and starts a new row with "worl". The space stays in the upper
                        // row, so no character is lost.
                        if (k >= 0)
                        {
                            //Check for overflow character:
                            word = (getLine(lineNo) + c).substring(k + 1,
                                    getLine(lineNo).length() + 1);
                            if (!word.equals(""))
                            {
                                setLine(lineNo, getLine(lineNo).substring(0, k + 1));
                                //Add in new line:
                                addLine();
                                lineNo++;
                                setLine(lineNo, word);
                            } else
                            {
                                // If the overflowing character is itself the space, the tail after
                                // it is empty and the space starts the new row.
                                addLine();
                                lineNo++;
                                setLine(lineNo, c);
                            }
                        } else
                        {
                            //Line with one or more words is too long to fit:
                            addLine();
                            lineNo++;
                            setLine(lineNo, c);
                        }
                    } else setLine(lineNo, getLine(lineNo) + c);
                }
            }
            //Adjust caret and selection/edit indicators for the new text content:
            offset = Math.min(offset + offsetChange, text.length());
            // Finds the first row whose range [i, i + length] holds the offset. An offset at a
            // row's end stays on that row rather than moving to the next.
            int c = 0;
            int i = 0;
            for (int j = 0; j < this.lines.size(); j++)
            {
                if (offset >= i && offset <= i + getLine(j).length())
                {
                    c = j;
                    break;
                }
                // For example, rows "ab" (flag 1) and "cd" put offset 3 at row 1 col 0, and offset
                // 2 at the end of row 0.
                i += getLine(j).length() + getLineBreak(j);
            }
            // Every rewrap collapses the selection to the new caret and lets the scroll bar follow
            // it.
            AppMain.followCaret = true;
            this.caretRow = c;
            this.caretCol = offset - i;
            commitEdit();
            updateScrollBar();
            model.refresh();
        } catch(StringIndexOutOfBoundsException e) {}
    }


    private void addLine()
    {
        this.lines.addElement("");
        this.lineBreaks.addElement(new Integer(0));
    }


    private String getLine(int position)
    {
        return this.lines.elementAt(position).toString();
    }


    private void setLine(int position, String line)
    {
        this.lines.setElementAt(line, position);
    }


    /**
     * The flag is stored as an Integer and parsed back through its string form.
     */
    private int getLineBreak(int position)
    {
        return Integer.parseInt(this.lineBreaks.elementAt(position).toString());
    }


    /**
     * For rows "ab" (flag 1), "cd" (flag 0) and "ef", position (col 1, row 2) gives 1 + 3 + 2 = 6,
     * the index of "f" in "ab\ncdef".
     */
    private int offsetOf(int caretCol, int caretRow)
    {
        //Convert from row/column position to absolute offset in text:
        int offset = caretCol;
        for (int i = 0; i < caretRow; i++)
        {
            offset += getLine(i).length() + getLineBreak(i);
            //-->lineBreak has 0 for no linebreak, 1 for linebreak and caretRow
            //   must be at least 0
        }
        return offset;
    }


    public void insertText(String text)
    {
        // Inserted text is cut so the whole string stays within `MAX_LENGTH`. For example, a text
        // of 8, a maximum of 10 and "abcd" give k = 2, so "ab" is inserted.
        String edit = model.getString(TEXT);
        //Longer than the maximum length?
        if ((edit + text).length() > model.getInt(MAX_LENGTH))
        {
            int k = (edit + text).length() - model.getInt(MAX_LENGTH);
            text = text.substring(0, text.length() - k);
        }
        // A non-empty `text` means a selection from the last paint. The selection is replaced, and
        // the caret goes to its start.
        if (this.text.length() > 0)
        {
            //Insert text at selected location:
            setTextSilently(edit.substring(0, offsetOf(this.selStartCol,
                    this.selStartRow)) + text +
                    edit.substring(offsetOf(this.selEndCol,
                    this.selEndRow), edit.length()));
            // The selection bounds come from the last paint, so this relies on a paint having
            // happened since the caret or anchor moved.
            this.caretCol = this.selStartCol;
            this.caretRow = this.selStartRow;
        } else
        {
            //Insert text at caret:
            int offset = offsetOf(this.caretCol, this.caretRow);
            setTextSilently(edit.substring(0, offset) +
                text + edit.substring(offset, edit.length()));
        }
        // The anchor is collapsed before the rewrap, which then moves the caret forward by the
        // inserted length.
        commitEdit();
        rewrapText(text.length());
    }


    public void submit()
    {
        {
            // A newline is inserted only when one more character still fits within `MAX_LENGTH`;
            // otherwise nothing changes.
            String edit = model.getString(TEXT);
            //Check content length:
            if (edit.length() +1 <= model.getInt(MAX_LENGTH))
            {
                if (this.text.length() > 0)
                {
                    //Insert newline at selected location:
                    setTextSilently(edit.substring(0, offsetOf(this.selStartCol,
                            this.selStartRow)) + "\n" +
                            edit.substring(offsetOf(this.selEndCol,
                            this.selEndRow), edit.length()));
                    this.caretCol = this.selStartCol;
                    this.caretRow = this.selStartRow;
                } else
                {
                    //Insert newline at caret:
                    int offset = offsetOf(this.caretCol, this.caretRow);
                    setTextSilently(edit.substring(0, offset) +
                        "\n" + edit.substring(offset, edit.length()));
                }
                // A shift of 1 puts the caret just after the new "\n", at the start of the next
                // row.
                rewrapText(1);
            }
        }
    }


    public void deleteBack()
    {
        String edit = model.getString(TEXT);
        // With a selection, deleting is inserting the empty string over it.
        if (this.text.length() > 0) insertText("");
        else if (edit.length() > 0 && (this.caretRow != 0 || this.caretCol != 0))
        {
            // Removes the character before the caret's offset, unless the caret is at row 0, col
            // 0; the caret then moves back one.
            int offset = offsetOf(this.caretCol, this.caretRow);
            setTextSilently(edit.substring(0, offset-1) +
                    edit.substring(offset, edit.length()));
            rewrapText(-1);
        }
    }


    public void deleteForward()
    {
        String edit = model.getString(TEXT);
        // Deletes the selection, or else removes the character at the caret unless the caret sits
        // at the end of the last row.
        if (this.text.length() > 0) insertText("");
        else if (edit.length() > 0 && (this.caretCol != getLine(this.caretRow).length()
                || this.caretRow != this.lines.size() - 1))
        {
            int offset = offsetOf(this.caretCol, this.caretRow);
            setTextSilently(edit.substring(0, offset) +
                    edit.substring(offset+1, edit.length()));
        }
        // The shift is zero because the caret's offset does not change when the following
        // character goes.
        rewrapText(0);
    }


    public void extendSelection(int x, int y)
    {
        //Evaluate row:
        x -= this.bounds.x;
        // Maps y to a row by dividing by the height of one visible row, rounding and adding the
        // scroll position.
        long l = Math.round((y - this.bounds.y - this.fontMetrics.getMaxAscent()) /
                ((double) this.bounds.height / model.getInt(VISIBLE_ROWS)));
        this.caretRow = Integer.parseInt(new Long(l).toString()) + this.scrollBar.getValue();
        if (this.caretRow < 0) this.caretRow = 0;
        // A point below the last row puts the caret at the very end of the text.
        if (this.caretRow > this.lines.size() - 1)
        {
            this.caretRow = this.lines.size() - 1;
            this.caretCol = getLine(this.caretRow).length();
        } else
        {
            int i = 0;
            int k = 0;
            // The column is the nearer character boundary. For prefix widths 7 and 14 and x = 10,
            // 3 < 4 picks column 1; x past the row's width gives the row's end.
            if (x <= this.fontMetrics.stringWidth(getLine(this.caretRow)))
            {
                //Evaluate column:
                for (int j = 0; j < getLine(this.caretRow).length(); j++)
                {
                    k = this.fontMetrics.stringWidth(getLine(this.caretRow).
                            substring(0, j));
                    i = this.fontMetrics.stringWidth(getLine(this.caretRow).
                            substring(0, j + 1));
                    if (k <= x && i >= x)
                    {
                        //Caret is between this position and the next:
                        if (x - k < i - x)
                        {
                            //Caret is closer to the left side of this character
                            this.caretCol = j;
                        } else this.caretCol = j + 1;
                        break;
                    }
                }
            } else this.caretCol = getLine(this.caretRow).length();
        }
        // Only the caret moves here and the anchor stays put, so dragging grows the selection;
        // `selectAt` collapses it instead.
        updateScrollBar();
        model.refresh();
    }


    /**
     * Anchors at the start and puts the caret at the end of the last row, so the next paint
     * selects everything.
     */
    public void selectAll()
    {
        this.savedCol = 0;
        this.caretCol = getLine(this.lines.size()-1).length();
        this.savedRow = 0;
        this.caretRow = this.lines.size() - 1;
        updateScrollBar();
        model.refresh();
    }


    public void extendRight()
    {
        if (this.caretCol >= getLine(this.caretRow).length())
        {
            if (this.caretRow < this.lines.size() - 1)
            {
                this.caretRow++;
                // After a break the new column is 0; the end of a wrapped row is already the new
                // row's start, so the caret goes on to column 1.
                this.caretCol = 1 - getLineBreak(this.caretRow - 1);
            }
        } else this.caretCol++;
        updateScrollBar();
        model.refresh();
    }


    public void extendLeft()
    {
        String edit = model.getString(TEXT);
        // With empty text or the caret already at the start, the caret is pinned to row 0, col 0.
        if (edit.length() > 0 && (this.caretRow > 0 || this.caretCol > 0))
        {
            // Column 1 after a row with flag 0 steps back to the end of that row, mirroring
            // `extendRight`.
            if (this.caretCol == 0 || (this.caretRow > 0 && this.caretCol == 1 &&
                    getLineBreak(this.caretRow - 1) == 0))
            {
                this.caretRow--;
                this.caretCol = getLine(this.caretRow).length();
            } else this.caretCol--;
        } else
        {
            this.caretCol = 0;
            this.caretRow = 0;
        }
        updateScrollBar();
        model.refresh();
    }


    public void extendUp()
    {
        // At the first row nothing happens, not even a refresh; the column is clamped to the
        // shorter row.
        if (this.caretRow > 0)
        {
            this.caretRow--;
            if (getLine(this.caretRow).length() < this.caretCol)
                    this.caretCol = getLine(this.caretRow).length();
            updateScrollBar();
            model.refresh();
        }
    }


    public void extendDown()
    {
        // At the last row nothing happens; otherwise the column is clamped as in `extendUp`.
        if (this.caretRow < this.lines.size() - 1)
        {
            this.caretRow++;
            if (getLine(this.caretRow).length() < this.caretCol)
                    this.caretCol = getLine(this.caretRow).length();
            updateScrollBar();
            model.refresh();
        }
    }


    /**
     * Moves the caret as `extendSelection` does, then collapses the anchor onto it, unlike the
     * `extend*` methods.
     */
    public void selectAt(int x, int y)
    {
        extendSelection(x, y);
        commitEdit();
    }


    public void moveRight()
    {
        extendRight();
        commitEdit();
    }


    public void moveLeft()
    {
        extendLeft();
        commitEdit();
    }


    public void moveUp()
    {
        extendUp();
        commitEdit();
    }


    public void moveDown()
    {
        extendDown();
        commitEdit();
    }


    public void cut() {}


    public void copy() {}


    public void paste() {}


    /**
     * Reports whether a right click falls within the selection from the last paint, without moving
     * the caret.
     */
    public boolean onRightClick(Point p)
    {
        boolean b = false;
        int x = p.x - bounds.x;
        int y = p.y - bounds.y;
        int j = 0;
        // Returns false at once when nothing is selected.
        if (this.text.length() > 0)
        {
            //Evaluate row:
            long l = Math.round((y - this.fontMetrics.getMaxAscent()) /
                    ((double) this.bounds.height / model.getInt(VISIBLE_ROWS)));
            // The row and column mapping repeats `extendSelection`'s, except that y is already
            // relative to the text region.
            int r = Integer.parseInt(new Long(l).toString()) + this.scrollBar.getValue();
            if (r < 0) r = 0;
            if (r > this.lines.size() - 1)
            {
                r = this.lines.size() - 1;
                j = getLine(r).length();
            } else
            {
                int k = 0;
                int a = 0;
                if (x <= this.fontMetrics.stringWidth(getLine(r)))
                {
                    //Evaluate column:
                    for (int c = 0; c < getLine(r).length(); c++)
                    {
                        k = this.fontMetrics.stringWidth(getLine(r).substring(0, c));
                        a = this.fontMetrics.stringWidth(getLine(r).substring(0, c+1));
                        if (k <= x && a >= x)
                        {
                            //Caret is between this position and the next:
                            if (x - k < a - x) j = c; //closer to the left side of this character
                            else j = c + 1;
                            break;
                        }
                    }
                } else j = getLine(r).length();
            }
            //Is the position within the selected text range?
            int p2 = offsetOf(j, r);
            // Both ends are inclusive, so a click on the boundary just after the last selected
            // character still counts.
            if (p2 >= offsetOf(this.selStartCol, this.selStartRow)
                    && p2 <= offsetOf(this.selEndCol, this.selEndRow)) b = true;
        }
        //Result:
        return b;
    }


    public void commitEdit()
    {
        // Sets the anchor to the caret and turns following on, so the next scroll update brings
        // the caret into view.
        AppMain.followCaret = true;
        this.savedCol = this.caretCol;
        this.savedRow = this.caretRow;
        repaint();
    }


    public void onClose()
    {
        //Wipe-out variables:
        this.caretCol = 0;
        this.caretRow = 0;
        this.caretX = 0;
        this.caretY = 0;
        this.savedRow = 0;
        this.selStartCol = 0;
        this.selStartRow = 0;
        this.selEndCol = 0;
        this.selEndRow = 0;
        this.savedCol = 0;
        // The caret is at offset 0, so the rewrap rebuilds the rows from `TEXT` with the caret at
        // the start.
        rewrapText(0); //->refresh lines
    }
}
