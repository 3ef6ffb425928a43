/*
 * Reads an int code, a UTF name, and lower and upper TypedValue bounds from a stream, in exactly
 * that order.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class NamedRange
{

    public NamedRange(DataInput datainput)
        throws IOException
    {
        code = datainput.readInt();
        name = datainput.readUTF();
        lower = new TypedValue(datainput);
        upper = new TypedValue(datainput);
    }

    public int code;
    public String name;
    public TypedValue lower;
    public TypedValue upper;
}
