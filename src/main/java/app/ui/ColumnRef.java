package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * a column of a data table: the table id, then the column id
 */
public class ColumnRef {
    public int tableId;
    public long columnId;
    /**
     * Reads an int, then a long.
     */
    public ColumnRef(DataInput in) throws IOException {
        tableId = in.readInt();
        columnId = in.readLong();
    }
    ColumnRef() {} // only for copying
    /**
     * Both fields are primitives, so the copy shares nothing with this instance.
     */
    public ColumnRef copy() {
        ColumnRef copy = new ColumnRef();
        copy.tableId = tableId;
        copy.columnId = columnId;
        return copy;
    }
}
