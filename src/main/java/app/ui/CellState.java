package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * class that holds the information about the state of a cell
 */
public class CellState{
    public Command data; // command that holds the data, can be null
    public boolean changed;
    public int index; // the index of current cell
    public Cell style; // the cell style, can be null
    /**
     * Reads an optional command, changed, index and an optional style. Each optional part is
     * preceded by a presence boolean.
     */
    public CellState(DataInput in) throws IOException {
        boolean has_cmd = in.readBoolean();
        if(has_cmd) data = new Command(in);
        changed = in.readBoolean();
        index = in.readInt();
        boolean has_style = in.readBoolean();
        if(has_style) style = new Cell(in);
    }
    CellState() {} // only used for copying
    /**
     * index is copied unchanged. Only data and style are derived for ind, and null parts stay
     * null.
     */
    public CellState copyFor(int ind) {
        final CellState cs = new CellState();
        if(data!=null) cs.data = data.copyFor(ind);
        cs.changed = changed;
        cs.index = index;
        if(style!=null) cs.style = style.copyFor(ind);
        return cs;
    }
}
