package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * class which represents a Revision
 */
public class Revision {
    public int value;
    public long time;
    /**
     * Reads an int, then a long.
     */
    public Revision(DataInput in) throws IOException {
        value = in.readInt();
        time = in.readLong();
    }
    Revision() {} // only for copying
    /**
     * Both fields are primitives, so the copy shares nothing with this instance.
     */
    public Revision copy() {
        Revision rev = new Revision();
        rev.value = value;
        rev.time = time;
        return rev;
    }
}
