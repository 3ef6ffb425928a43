/*
 * Builds a tree of grid bands from a binary stream; each band holds an optional header and footer
 * frame plus child cells and nested bands kept in stream order. After construction, resolveLinks
 * binds every band to its RowInfo and DataTable through a lookup table. assignCells then fills
 * each band's cells with the FormBinding entries whose descriptor falls under one of its frames.
 * Both walk the tree recursively, and findCell searches only the cells a band was assigned.
 */
package app.ui;

import java.awt.Dimension;
import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;

public class Band extends GridItem {
    public int nodeId;
    public RowInfo info;
    public DataTable target;
    public PageFrame header; // may be null
    public PageFrame footer; // may be null
    /**
     * Nested bands and PageFrame cells interleaved in stream order; subNodes repeats only the
     * bands.
     */
    private Vector children;
    private Vector subNodes;
    /**
     * When true, resolveLinks accepts a RowInfo with zero rows or columns; nested bands are always
     * built with false.
     */
    private boolean strict;
    public FormBinding[] cells; // cells where this node shows up
    public Band(Band parent, DataInput in, boolean strict) throws IOException {
        super(parent, in.readInt(), in.readInt(), in.readInt(), in.readInt()
        , new Dimension(in.readInt(), in.readInt()));
        this.strict = strict;
        nodeId = in.readInt();
        // Each optional frame is flagged by a boolean, then one byte is read and discarded before
        // the frame itself.
        if (in.readBoolean()) {
            in.readByte();
            header = new PageFrame(this, in);
        }
        if (in.readBoolean()) {
            in.readByte();
            footer = new PageFrame(this, in);
        }
        int n = in.readInt();
        children = new Vector(n);
        subNodes = new Vector();
        for (int i = 0; i < n; ++i) {
            byte dir = in.readByte(); // 0: nested band, otherwise a cell
            if (dir == 0) {
                Band band = new Band(this, in, false);
                children.addElement(band);
                subNodes.addElement(band);
            } else {
                children.addElement(new PageFrame(this, in));
            }
        }
    }
    public int getSubNodeCount() {
        return subNodes.size();
    }
    public Band getSubNode(int i) {
        return (Band) subNodes.elementAt(i);
    }
    public int getChildCount() {
        return children.size();
    }
    public GridItem getChild(int i) {
        return (GridItem) children.elementAt(i);
    }
    public int getRowCount() {
        int count = 1; // at least one row
        for (int i = 0; i < children.size(); ++i) {
            GridItem item = (GridItem) children.elementAt(i);
            // A child at row 2 spanning 3 rows yields 2 + 3 - 1 = 4; a band without children still
            // reports 1.
            count = Math.max(count, item.row + item.rowSpan - 1);
        }
        return count;
    }
    /**
     * Matches only the starting row, so an item spanning into this row from above is left out.
     */
    public Vector getChildrenInRow(int row) {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); ++i) {
            GridItem item = (GridItem) children.elementAt(i);
            if (item.row == row) {
                v.addElement(item);
            }
        }
        return v;
    }
    public void resolveLinks(Hashtable ht) throws CXException {
        Object obj = ht.get(new Integer(nodeId));
        if (obj == null) {
            info = null;
            throw new CXException(new CXError(26));
        }
        info = (RowInfo) obj;
        // Error 26 covers a missing entry, a targetId of -1 and, for non-strict bands, a zero row
        // or column count.
        if (info.targetId == -1 || (!strict && (info.columns == 0 || info.rows == 0))) throw new CXException(new CXError(26));
        // Nested bands resolve before this band's target lookup, so a failure below leaves target
        // unset here.
        for (int i = 0; i < children.size(); ++i) {
            obj = children.elementAt(i);
            if (obj instanceof Band) {
                ((Band) obj).resolveLinks(ht);
            }
        }
        target = AppMain.findById(info.targetId);
        if (target == null) throw new CXException(new CXError(26));
    }
    public void assignCells(ItemList2 ms, FormBinding[] allCells) {
        Vector v = new Vector();
        for (int i = 0; i < allCells.length; ++i) {
            if (containsId(ms, allCells[i].descriptor)) {
                Control mc = ms.findById(allCells[i].descriptor);
                // The looked-up control is stored in the shared binding even when null, but only
                // bindings with a control are kept.
                allCells[i].control = mc;
                if(mc!=null)
                    v.addElement(allCells[i]);
            }
        }
        cells = new FormBinding[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            cells[i] = (FormBinding) v.elementAt(i);
        }
        v.removeAllElements();
        for (int i = 0; i < children.size(); ++i) {
            Object obj = children.elementAt(i);
            if (obj instanceof Band) {
                Band band = (Band) obj;
                band.assignCells(ms, allCells);
            }
        }
    }
    /**
     * Searches the header, the footer and direct cell children only; nested bands are not
     * searched.
     */
    public boolean containsId(ItemList2 ms, ID id) {
        if (header != null && matchesCell(ms, header, id)) return true;
        if (footer != null && matchesCell(ms, footer, id)) return true;
        for (int i = 0; i < children.size(); ++i) {
            Object obj = children.elementAt(i);
            if (obj instanceof PageFrame) {
                PageFrame cell = (PageFrame) obj;
                if (matchesCell(ms, cell, id)) return true;
            }
        }
        return false;
    }
    private boolean matchesCell(ItemList2 ms, PageFrame cell, ID id) {
        if (cell.key.equals(id)) return true;
        if (ms.hasAncestor(cell.key, id)) return true;
        return false;
    }
    /**
     * Needs assignCells to have run, since cells is null until then; the first equal descriptor
     * wins.
     */
    public FormBinding findCell(ID id) {
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i].descriptor.equals(id)) return cells[i];
        }
        return null;
    }
}
