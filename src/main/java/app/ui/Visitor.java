/*
 * Callback that receives DataItem objects one at a time and may fail with CXException.
 */
package app.ui;

import xdev.CXException;

public interface Visitor
{

    public abstract void visit(DataItem dataitem)
        throws CXException;
}
