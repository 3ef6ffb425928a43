/*
 * Reads one statement reference from a stream. A kind byte selects which operand comes first:
 * nothing, an int, an ID or a Command. For kinds 0 to 3, a FunctionID follows. copy rebuilds the
 * same kind and passes its argument to the ID and Command copies.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;
import xdev.ID;

public class StatementRef
{

    public StatementRef(DataInput datainput)
        throws IOException
    {
        this.kind = datainput.readByte();
        // For any other kind, only the kind byte is consumed and function stays null.
        switch(this.kind)
        {
        case 2: // '\002'
            this.id = new ID(datainput);
            this.function = new FunctionID(datainput);
            break;

        case 1: // '\001'
            this.value = datainput.readInt();
            this.function = new FunctionID(datainput);
            break;

        case 0: // '\0'
            this.function = new FunctionID(datainput);
            break;

        case 3: // '\003'
            this.data = new Command(datainput);
            this.function = new FunctionID(datainput);
            break;
        }
    }

    StatementRef()
    {
    }

    public StatementRef copy(int i)
    {
        StatementRef statementref = new StatementRef();
        statementref.kind = this.kind;
        switch(this.kind)
        {
        case 0: // '\0'
            statementref.function = this.function.copy();
            break;

        case 1: // '\001'
            statementref.value = this.value;
            statementref.function = this.function.copy();
            break;

        case 2: // '\002'
            // Only id and data receive the argument i; the FunctionID is copied the same way for
            // every kind.
            statementref.id = this.id.copy(i);
            statementref.function = this.function.copy();
            break;

        case 3: // '\003'
            statementref.data = this.data.copyFor(i);
            statementref.function = this.function.copy();
            break;
        }
        return statementref;
    }

    public byte kind;
    public FunctionID function;
    public ID id;
    public int value;
    public Command data;
}
