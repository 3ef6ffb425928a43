package app.ui;

import xdev.CXException;
import xdev.FunctionID;

/**
 * Contract for resolving an Operand to a DataItem, invoking a function by FunctionID with argument
 * values, and reporting a kind byte.
 */
public interface FunctionHandler
{

    public abstract DataItem resolve(Operand operand);

    public abstract Value invoke(FunctionID functionid, Value avalue[])
        throws CXException;

    public abstract byte getKind();
}
